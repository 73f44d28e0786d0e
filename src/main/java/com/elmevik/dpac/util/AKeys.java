package com.elmevik.dpac.util;

/**
 * 채널 / NBT 태그 키 / 버튼 식별자 상수.
 */
public final class AKeys {
    private AKeys() {}

    // ===== 채널 ID =====
    public static final int CHANNEL_LIST = 1;
    /**
     * Channel ids must stay distinct, because each one selects a separate GUI.
     */
    public static final int CHANNEL_BID = 2;
    public static final int CHANNEL_SELL = 3;
    public static final int CHANNEL_MY = 4;
    public static final int CHANNEL_CANCEL = 5;
    public static final int CHANNEL_CLAIM = 6;
    public static final int CHANNEL_EARNINGS = 7;
    public static final int CHANNEL_EXPIRED = 8;
    public static final int CHANNEL_BIDLIST = 9;

    // ===== NBT 태그 키 (문자열) =====
    public static final String K_AUCTION_ID = "dpac_auction_id";   // 표시 아이템: 경매 ID
    /**
     * These key strings are written onto items, so renaming them stops existing GUI items from
     * being recognised.
     */
    public static final String K_BUTTON = "dpac_btn";              // GUI 버튼 종류
    public static final String K_MAIL_INDEX = "dpac_mail_index";   // 사물함 항목 인덱스

    // ===== 버튼 종류 값 (dpac_btn) =====
    public static final String BTN_BID = "bid";
    /**
     * Button values are compared with the dpac_btn tag and must stay unique.
     */
    public static final String BTN_BUYNOW = "buynow";
    public static final String BTN_SET_START = "set_start";
    public static final String BTN_SET_BUYNOW = "set_buynow";
    public static final String BTN_CONFIRM_SELL = "confirm_sell";
    public static final String BTN_CONFIRM_CANCEL = "confirm_cancel";
    public static final String BTN_BACK = "back";
    public static final String BTN_ANVIL_CONFIRM = "anvil_confirm";
}
