package com.elmevik.dpac.obj;

/**
 * Anvil GUI 가 열릴 때 어떤 입력인지 식별하기 위한 컨텍스트.
 * - BID / BUYNOW: 입찰/즉구 금액 입력 (대상 경매 ID 사용)
 * - SELL_START / SELL_BUYNOW: 판매 등록 시 시작가/즉구가 입력
 */
public class AnvilContext {
    public enum Type { BID, BUYNOW, SELL_START, SELL_BUYNOW }

    private final Type type;
    private final String auctionId;

    /**
     * Neither argument is checked; auctionId is read only for BID and BUYNOW.
     */
    public AnvilContext(Type type, String auctionId) {
        this.type = type;
        this.auctionId = auctionId;
    }

    public Type getType() { return type; }
    public String getAuctionId() { return auctionId; }
}
