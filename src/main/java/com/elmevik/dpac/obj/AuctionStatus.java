package com.elmevik.dpac.obj;

/**
 * 경매 상태. ACTIVE = 진행 중, SOLD = 낙찰/즉구, EXPIRED = 기한 만료 유찰, CANCELLED = 판매자 취소.
 */
public enum AuctionStatus {
    /**
     * ExpireTask only ends entries that are still ACTIVE; the other states are skipped.
     */
    ACTIVE, SOLD, EXPIRED, CANCELLED
}
