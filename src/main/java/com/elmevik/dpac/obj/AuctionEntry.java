/*
 * Holds one auction's seller, item, timing, prices and top bid, and round-trips them through a
 * YamlConfiguration. serialize writes each field under a key of its own name, with the UUIDs and
 * the status stored as strings. deserialize reads the same keys back into this object and returns
 * it, so an instance from the no-argument constructor can be filled from a saved file. The bid
 * fields change only through their setters, and both expiry checks read the wall clock on every
 * call.
 */
package com.elmevik.dpac.obj;

import com.elmevik.dppc.data.DataCargo;

import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * 경매 한 건 — 판매자, 물품, 기간, 시작가/즉구가, 현재 최고 입찰을 담는 DataCargo.
 */
public class AuctionEntry implements DataCargo {
    private String id;
    private UUID seller;
    private String sellerName;
    private ItemStack item;
    /**
     * Both times are epoch milliseconds, the scale of System.currentTimeMillis() that expireAt is
     * compared with.
     */
    private long createdAt;
    private long expireAt;
    private double startPrice;
    private double buyNowPrice;                            // 0 이하 = 즉시 구매 없음
    private AuctionStatus status = AuctionStatus.ACTIVE;
    /**
     * Stays 0.0 until a bid is set; hasBidder ignores this value and looks only at highestBidder.
     */
    private double highestBid = 0.0;
    private UUID highestBidder;                            // null = 입찰자 없음
    private String highestBidderName;

    public AuctionEntry() {
    }

    /**
     * Sets no status or bid fields, so a new entry is ACTIVE with no bidder and a highest bid of
     * 0.0; the prices are stored without checks.
     */
    public AuctionEntry(String id, UUID seller, String sellerName, ItemStack item, long createdAt, long expireAt,
                        double startPrice, double buyNowPrice) {
        this.id = id;
        this.seller = seller;
        this.sellerName = sellerName;
        this.item = item;
        this.createdAt = createdAt;
        this.expireAt = expireAt;
        this.startPrice = startPrice;
        this.buyNowPrice = buyNowPrice;
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("id", id);
        // UUIDs are stored as strings, and a null one is read back as null.
        data.set("seller", seller == null ? null : seller.toString());
        data.set("sellerName", sellerName);
        data.set("item", item);
        data.set("createdAt", createdAt);
        data.set("expireAt", expireAt);
        data.set("startPrice", startPrice);
        data.set("buyNowPrice", buyNowPrice);
        // Stored by constant name, so a saved name that no longer matches an AuctionStatus
        // constant makes valueOf throw on load.
        data.set("status", status.name());
        data.set("highestBid", highestBid);
        data.set("highestBidder", highestBidder == null ? null : highestBidder.toString());
        data.set("highestBidderName", highestBidderName);
        return data;
    }

    @Override
    public AuctionEntry deserialize(YamlConfiguration data) {
        // Overwrites the fields of this object rather than building a new one, then returns it.
        this.id = data.getString("id");
        String s = data.getString("seller");
        // A string that is not a UUID makes UUID.fromString throw IllegalArgumentException.
        this.seller = s == null ? null : UUID.fromString(s);
        this.sellerName = data.getString("sellerName");
        this.item = data.getItemStack("item");
        // YAML can load whole numbers as Integer, so every number is widened.
        this.createdAt = data.getLong("createdAt", 0L);
        // A missing expireAt reads as 0, which isExpired treats as already past.
        this.expireAt = data.getLong("expireAt", 0L);
        this.startPrice = data.getDouble("startPrice", 0.0);
        this.buyNowPrice = data.getDouble("buyNowPrice", 0.0);
        String st = data.getString("status");
        // A file with no status key loads as ACTIVE.
        this.status = st == null ? AuctionStatus.ACTIVE : AuctionStatus.valueOf(st);
        this.highestBid = data.getDouble("highestBid", 0.0);
        String b = data.getString("highestBidder");
        this.highestBidder = b == null ? null : UUID.fromString(b);
        this.highestBidderName = data.getString("highestBidderName");
        return this;
    }

    /** 최고 입찰자가 정해졌으면 true. */
    public boolean hasBidder() {
        return highestBidder != null;
    }

    /** ExpireTask 와 같은 엄격한 비교: 만료 시각과 같으면 아직 만료 아님. */
    public boolean isExpired() {
        // Example: with expireAt 5000, a clock of 5000 gives false and 5001 gives true.
        return System.currentTimeMillis() > expireAt;
    }

    /** 남은 시간(ms). 0 이하이면 만료. */
    public long getRemainingMillis() {
        // Example: expireAt 5000 at clock 3000 gives 2000; the value goes negative once the time
        // has passed.
        return expireAt - System.currentTimeMillis();
    }

    public String getId() { return id; }
    public UUID getSeller() { return seller; }
    public String getSellerName() { return sellerName; }
    public ItemStack getItem() { return item; }
    public long getCreatedAt() { return createdAt; }
    public long getExpireAt() { return expireAt; }
    public double getStartPrice() { return startPrice; }
    public double getBuyNowPrice() { return buyNowPrice; }
    public AuctionStatus getStatus() { return status; }
    public void setStatus(AuctionStatus status) { this.status = status; }
    public double getHighestBid() { return highestBid; }
    /**
     * The three bid setters are independent of each other, and serialize writes whatever mix they
     * hold.
     */
    public void setHighestBid(double highestBid) { this.highestBid = highestBid; }
    public UUID getHighestBidder() { return highestBidder; }
    public void setHighestBidder(UUID highestBidder) { this.highestBidder = highestBidder; }
    public String getHighestBidderName() { return highestBidderName; }
    public void setHighestBidderName(String highestBidderName) { this.highestBidderName = highestBidderName; }
}
