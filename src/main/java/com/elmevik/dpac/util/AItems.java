/*
 * Builds the ItemStacks shown in the auction GUIs: filler panes, action buttons, auction display
 * items and mailbox entries. Buttons carry a string NBT tag under K_BUTTON whose value names the
 * action. Display items carry the auction id under K_AUCTION_ID, and mailbox entries carry their
 * list index under K_MAIL_INDEX, so a clicked item alone tells the click handler what it stands
 * for. All visible text comes from language keys through AMsg, and amounts are formatted with
 * AMsg.money.
 */
package com.elmevik.dpac.util;

import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dppc.builder.itemstack.ItemStackBuilder;
import com.elmevik.dppc.utils.ColorUtils;
import com.elmevik.dppc.utils.NBT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI 아이템 빌더. 버튼 종류는 NBT 문자열 태그로 구분한다.
 */
public final class AItems {
    private AItems() {}

    /**
     * Shared formatter used by formatDate; the pattern gives year-month-day and a 24-hour
     * hour:minute.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // 로어 구분선 (취소선이 적용된 공백)
    private static final String SEPARATOR = "&8&m                        ";

    /** 빈 슬롯 채움용 회색 유리판. */
    public static ItemStack filler() {
        // The name is a single space, so the pane shows no visible title.
        return ItemStackBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
    }

    /** NBT 버튼 태그를 붙인 버튼을 생성. btnValue 는 클릭 분기에서 읽는다. */
    private static ItemStack button(Material mat, String btnValue, String name, String... lore) {
        ItemStack item = ItemStackBuilder.of(mat).name(name).lore(lore).build();
        // Returns the stack produced by NBT.setStringTag, which carries the button value.
        return NBT.setStringTag(item, AKeys.K_BUTTON, btnValue);
    }

    /** 남은 시간 문자열 (일/시간/분, 1분 미만이면 초). 0 이하이면 만료 문구. */
    public static String formatRemaining(long ms) {
        // A zero or negative remainder, as for an auction past its expire time, gives the expired
        // text instead of a duration.
        if (ms <= 0) return AMsg.lang("time_expired");
        // Worked example: 90061000 ms gives 90061 s, which is 1 day with 3661 s left, then 1 hour
        // with 61 s left, then 1 minute with 1 s left. The result is day, hour and minute, and the
        // leftover second is dropped.
        long sec = ms / 1000L;
        long d = sec / 86400; sec %= 86400;
        long h = sec / 3600; sec %= 3600;
        long m = sec / 60; sec %= 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append(AMsg.lang("time_day"));
        if (h > 0) sb.append(h).append(AMsg.lang("time_hour"));
        if (m > 0) sb.append(m).append(AMsg.lang("time_minute"));
        // Seconds appear only when the day, hour and minute counts are all zero; 45000 ms shows
        // "45" plus the second text, and 500 ms shows 0 seconds.
        if (d == 0 && h == 0 && m == 0) sb.append(sec).append(AMsg.lang("time_second"));
        // Removes any leading or trailing whitespace coming from the language strings.
        return sb.toString().trim();
    }

    public static String formatDate(long ms) {
        return DATE_FMT.format(new Date(ms));
    }

    /**
     * 경매 항목의 표시 아이템 (원본 아이템 + 경매 정보 로어).
     * clickHint 가 있으면 로어 끝에 추가한다. 태그: dpac_auction_id = id
     */
    public static ItemStack auctionDisplay(AuctionEntry e, String clickHint) {
        // A missing item is shown as a barrier; otherwise a clone is used, so adding lore leaves
        // the entry's own item untouched.
        ItemStack base = e.getItem() == null ? new ItemStack(Material.BARRIER) : e.getItem().clone();
        ItemMeta meta = base.getItemMeta();
        // Existing lore is copied first, so the item's own lines stay on top and the auction
        // information is appended below them.
        List<String> lore = meta != null && meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add(ColorUtils.applyColor(SEPARATOR));
        lore.add(AMsg.lang("gui_display_id", e.getId()));
        lore.add(AMsg.lang("gui_display_seller", e.getSellerName()));
        lore.add(AMsg.lang("gui_display_created", formatDate(e.getCreatedAt())));
        lore.add(AMsg.lang("gui_display_remaining", formatRemaining(e.getRemainingMillis())));
        lore.add(AMsg.lang("gui_display_start_price", AMsg.money(e.getStartPrice())));
        // A buy-now price of 0 or less counts as no buy-now and shows the none line.
        if (e.getBuyNowPrice() > 0) {
            lore.add(AMsg.lang("gui_display_buynow", AMsg.money(e.getBuyNowPrice())));
        } else {
            lore.add(AMsg.lang("gui_display_buynow_none"));
        }
        if (e.hasBidder()) {
            lore.add(AMsg.lang("gui_display_highest", AMsg.money(e.getHighestBid()), e.getHighestBidderName()));
        } else {
            lore.add(AMsg.lang("gui_display_highest_none"));
        }
        if (clickHint != null) {
            lore.add(ColorUtils.applyColor(SEPARATOR));
            lore.add(ColorUtils.applyColor(clickHint));
        }
        // If the item has no meta, the built lore is not applied, but the auction id tag is still
        // set below.
        if (meta != null) {
            meta.setLore(lore);
            base.setItemMeta(meta);
        }
        return NBT.setStringTag(base, AKeys.K_AUCTION_ID, e.getId());
    }

    public static ItemStack bidButton(AuctionEntry e) {
        // The minimum shown is the highest bid plus AConfig.minBidIncrease when someone has bid
        // (1000 + 100 = 1100), else the start price.
        double min = e.hasBidder() ? e.getHighestBid() + AConfig.minBidIncrease : e.getStartPrice();
        return button(Material.LIME_WOOL, AKeys.BTN_BID, AMsg.lang("item_bid_name"),
                AMsg.lang("item_bid_min", AMsg.money(min)),
                AMsg.lang("item_bid_click"));
    }

    public static ItemStack buyNowButton(AuctionEntry e) {
        // With no buy-now price, a grey dye without a button tag is returned, so a click on it
        // carries no action value.
        if (e.getBuyNowPrice() <= 0) {
            return ItemStackBuilder.of(Material.GRAY_DYE).name(AMsg.lang("item_buynow_disabled")).build();
        }
        return button(Material.GOLD_INGOT, AKeys.BTN_BUYNOW, AMsg.lang("item_buynow_name"),
                AMsg.lang("item_buynow_price", AMsg.money(e.getBuyNowPrice())),
                AMsg.lang("item_buynow_click"));
    }

    /**
     * The set flag only chooses the lore (current price or unset); both variants carry
     * BTN_SET_START.
     */
    public static ItemStack sellStartButton(boolean set, double value) {
        if (set) {
            return button(Material.EMERALD, AKeys.BTN_SET_START, AMsg.lang("item_sell_start_name"),
                    AMsg.lang("item_sell_start_current", AMsg.money(value)),
                    AMsg.lang("item_click_change"));
        }
        return button(Material.EMERALD, AKeys.BTN_SET_START, AMsg.lang("item_sell_start_name"),
                AMsg.lang("item_unset"), AMsg.lang("item_sell_start_click_set"));
    }

    public static ItemStack sellBuyNowButton(boolean set, double value) {
        if (set) {
            return button(Material.GOLD_INGOT, AKeys.BTN_SET_BUYNOW, AMsg.lang("item_sell_buynow_name"),
                    AMsg.lang("item_sell_buynow_current", AMsg.money(value)),
                    AMsg.lang("item_click_change"));
        }
        return button(Material.GOLD_INGOT, AKeys.BTN_SET_BUYNOW, AMsg.lang("item_sell_buynow_name"),
                AMsg.lang("item_unset"), AMsg.lang("item_sell_buynow_click_set"));
    }

    public static ItemStack sellConfirmButton() {
        // The last lore line shows the listing fee from AConfig.listingFee.
        return button(Material.LIME_WOOL, AKeys.BTN_CONFIRM_SELL, AMsg.lang("item_sell_confirm_name"),
                AMsg.lang("item_sell_confirm_lore1"),
                AMsg.lang("item_sell_confirm_lore2"),
                AMsg.lang("item_sell_confirm_fee", AMsg.money(AConfig.listingFee)));
    }

    public static ItemStack cancelConfirmButton() {
        return button(Material.LIME_WOOL, AKeys.BTN_CONFIRM_CANCEL, AMsg.lang("item_cancel_confirm_name"),
                AMsg.lang("item_cancel_confirm_lore1"),
                AMsg.lang("item_cancel_confirm_lore2"));
    }

    public static ItemStack backButton() {
        return button(Material.RED_WOOL, AKeys.BTN_BACK, AMsg.lang("item_back_name"), AMsg.lang("item_back_lore"));
    }

    /** 사물함 항목(낙찰 아이템) — 원본 아이템 + 수령 안내 로어. index 태그로 회수 식별. */
    public static ItemStack claimItem(ItemStack base, int index) {
        // A null base becomes a barrier, a real base is cloned, and the index tag records the
        // item's position in its mailbox list.
        ItemStack item = base == null ? new ItemStack(Material.BARRIER) : base.clone();
        item = appendLore(item, SEPARATOR, AMsg.lang("item_claim_click"));
        return NBT.setIntTag(item, AKeys.K_MAIL_INDEX, index);
    }

    /** 사물함 항목(만료 아이템). */
    public static ItemStack expiredItem(ItemStack base, int index) {
        ItemStack item = base == null ? new ItemStack(Material.BARRIER) : base.clone();
        item = appendLore(item, SEPARATOR, AMsg.lang("item_expired_click"));
        return NBT.setIntTag(item, AKeys.K_MAIL_INDEX, index);
    }

    /** 미수령 판매 수익 항목 (index = earnings 리스트 인덱스). */
    public static ItemStack earningItem(double amount, int index) {
        // The amount appears in the name, and the index is the position in the earnings list.
        ItemStack item = ItemStackBuilder.of(Material.SUNFLOWER)
                .name(AMsg.lang("item_earning_name", AMsg.money(amount)))
                .lore(SEPARATOR, AMsg.lang("item_claim_click")).build();
        return NBT.setIntTag(item, AKeys.K_MAIL_INDEX, index);
    }

    public static ItemStack anvilConfirmButton() {
        return button(Material.LIME_WOOL, AKeys.BTN_ANVIL_CONFIRM, AMsg.lang("item_anvil_confirm_name"),
                AMsg.lang("item_anvil_confirm_lore"));
    }

    /**
     * Changes and returns the same item, and applies colour to each added line; an item without
     * meta comes back unchanged.
     */
    private static ItemStack appendLore(ItemStack item, String... extra) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String l : extra) lore.add(ColorUtils.applyColor(l));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
