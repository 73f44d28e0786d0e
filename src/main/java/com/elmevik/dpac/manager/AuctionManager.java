/*
 * Runs a server auction house: it lists items, takes bids and buy-now purchases, settles or
 * expires listings, and keeps a per-player mailbox of won items, returned items and pending
 * earnings. Money is held in escrow through MoneyAPI. A bid or buy-now price is taken from the
 * player up front, and the previous highest bid is refunded, directly to an online player or into
 * mailbox earnings otherwise. Listings and mailboxes live in two DataContainers that
 * loadContainers fills; most methods read them without null checks, so it must run first. Every
 * settlement path ends in endAuction, finalizeSold or adminRemove, and each of these calls
 * removeAuction. Sell sessions and anvil contexts are plain in-memory maps keyed by player UUID.
 */
package com.elmevik.dpac.manager;

import com.elmevik.dpac.Auction;
import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.obj.AnvilContext;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dpac.obj.AuctionStatus;
import com.elmevik.dpac.obj.PlayerMailbox;
import com.elmevik.dpac.obj.SellSession;
import com.elmevik.dpac.util.AMsg;
import com.elmevik.dppc.api.essentials.MoneyAPI;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.data.DataContainer;
import com.elmevik.dppc.data.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AuctionManager {

    /**
     * Owning plugin, used here only to load the two data containers.
     */
    private final Auction plugin;

    // 경매 ID -> 경매 엔트리
    public DataContainer<String, AuctionEntry> auctions;
    // 플레이어 -> 우편함
    public DataContainer<UUID, PlayerMailbox> mailboxes;

    // 판매 세션 (디스크 저장 불필요)
    private final Map<UUID, SellSession> sellSessions = new HashMap<>();

    // 모루 컨텍스트
    private final Map<UUID, AnvilContext> anvilContexts = new HashMap<>();

    /**
     * Leaves auctions and mailboxes null; loadContainers has to be called before any lookup.
     */
    public AuctionManager(Auction plugin) {
        this.plugin = plugin;
    }

    /* ------------------------------------------------------------------ */
    /*  컨테이너 로드/저장                                                   */
    /* ------------------------------------------------------------------ */

    public void loadContainers() {
        // Each container is loaded as its own type, AuctionEntry or PlayerMailbox, and replaces
        // any previous field value.
        auctions = plugin.loadDataContainer(new DataContainer<>(plugin, DataType.CUSTOM, "auctions"), AuctionEntry.class);
        mailboxes = plugin.loadDataContainer(new DataContainer<>(plugin, DataType.CUSTOM, "mailboxes"), PlayerMailbox.class);
    }

    /**
     * The null checks let this run even if loadContainers never ran or failed.
     */
    public void saveAll() {
        if (auctions != null) auctions.saveAll();
        if (mailboxes != null) mailboxes.saveAll();
    }

    /* ================================================================== */
    /*  경매 CRUD                                                          */
    /* ================================================================== */

    public AuctionEntry getAuction(String id) {
        return auctions.get(id);
    }

    /**
     * Filters on status only, not on time, so a listing past its end time still counts as active
     * until something calls endAuction on it.
     */
    public List<AuctionEntry> getActiveAuctions() {
        List<AuctionEntry> list = new ArrayList<>();
        for (AuctionEntry e : auctions.values()) {
            if (e.getStatus() == AuctionStatus.ACTIVE) list.add(e);
        }
        return list;
    }

    /**
     * seller must be non-null because equals is called on it; entries whose seller differs are
     * skipped.
     */
    public List<AuctionEntry> getActiveBySeller(UUID seller) {
        List<AuctionEntry> list = new ArrayList<>();
        for (AuctionEntry e : auctions.values()) {
            if (e.getStatus() == AuctionStatus.ACTIVE && seller.equals(e.getSeller())) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Listings with no bidder are skipped because equals on a null highest bidder returns false.
     */
    public List<AuctionEntry> getActiveByBidder(UUID bidder) {
        List<AuctionEntry> list = new ArrayList<>();
        for (AuctionEntry e : auctions.values()) {
            if (e.getStatus() == AuctionStatus.ACTIVE && bidder.equals(e.getHighestBidder())) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Builds the full filtered list just to count it, so each call scans every auction.
     */
    public int countActiveBySeller(UUID seller) {
        return getActiveBySeller(seller).size();
    }

    /* ================================================================== */
    /*  경매 등록                                                          */
    /* ================================================================== */

    public boolean createAuction(Player p, ItemStack item, double startPrice, double buyNowPrice) {
        // Every failed check sends a message and returns false before any money moves, so a
        // rejected listing costs nothing.
        if (!MoneyAPI.isEnabled()) {
            AMsg.sendKey(p, "message_no_economy");
            return false;
        }
        if (item == null || item.getType().isAir()) {
            AMsg.sendKey(p, "message_no_item_to_list");
            return false;
        }
        if (startPrice <= 0) {
            AMsg.sendKey(p, "message_start_price_positive");
            return false;
        }
        // A buy-now price of zero or less means no buy-now; for example start 100 with buy-now 50
        // is rejected, while buy-now 0 is allowed.
        if (buyNowPrice > 0 && buyNowPrice < startPrice) {
            AMsg.sendKey(p, "message_buynow_ge_start");
            return false;
        }
        // Only ACTIVE listings count toward the limit, so sold, expired or cancelled ones free a
        // slot.
        if (countActiveBySeller(p.getUniqueId()) >= AConfig.defaultLimit) {
            AMsg.sendKey(p, "message_limit_exceeded", AConfig.defaultLimit);
            return false;
        }
        // The fee is checked and then taken; no check after this point can fail, so the fee is
        // never lost on a rejected listing.
        double fee = AConfig.listingFee;
        if (!MoneyAPI.hasEnoughMoney(p, fee)) {
            AMsg.sendKey(p, "message_fee_insufficient", AMsg.money(fee));
            return false;
        }
        // 등록비 차감
        MoneyAPI.takeMoney(p, fee);

        // The id must exist before the entry is built because the entry stores it and it is the
        // container key.
        String id = genId();
        long now = System.currentTimeMillis();
        // A clone is stored so that later changes to the caller's stack do not alter the listed
        // item; the end time is now plus the configured duration.
        AuctionEntry e = new AuctionEntry(id, p.getUniqueId(), p.getName(), item.clone(),
                now, now + AConfig.durationMillis(), startPrice, buyNowPrice);
        auctions.put(id, e);
        auctions.save(id);

        AMsg.sendKey(p, "message_listed", id, AMsg.money(fee));
        return true;
    }

    private String genId() {
        String id;
        do {
            // The bounds give values from 0x10000000 to 0x7FFFFFFE, so the lowercase hex id always
            // has eight digits, e.g. 0x1a2b3c4d becomes "1a2b3c4d"; the loop redraws on a
            // collision with an existing key.
            id = Integer.toHexString(ThreadLocalRandom.current().nextInt(0x10000000, Integer.MAX_VALUE));
        } while (auctions.containsKey(id));
        return id;
    }

    /* ================================================================== */
    /*  입찰                                                              */
    /* ================================================================== */

    public void placeBid(Player p, String id, double amount) {
        // An unknown id and a listing that is no longer ACTIVE get the same not-found message.
        AuctionEntry e = auctions.get(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_not_found"); return;
        }
        // Expiry is settled lazily here: the stale listing is sold to its current bidder or
        // returned to the seller, and the new bid is refused.
        if (e.isExpired()) {
            endAuction(e);
            AMsg.sendKey(p, "message_already_expired"); return;
        }
        if (e.getSeller().equals(p.getUniqueId())) {
            AMsg.sendKey(p, "message_cannot_bid_own"); return;
        }
        if (!MoneyAPI.isEnabled()) {
            AMsg.sendKey(p, "message_no_economy"); return;
        }

        // With highest bid 100 and minBidIncrease 5 the minimum is 105; with no bidder a bid
        // exactly equal to the start price is accepted.
        double minRequired = e.hasBidder()
                ? e.getHighestBid() + AConfig.minBidIncrease
                : e.getStartPrice();
        if (amount < minRequired) {
            AMsg.sendKey(p, "message_min_bid", AMsg.money(minRequired)); return;
        }
        // The full new amount is checked even when the player already holds the top bid, because
        // the new amount is taken before the old one is refunded.
        if (!MoneyAPI.hasEnoughMoney(p, amount)) {
            AMsg.sendKey(p, "message_not_enough_balance", AMsg.money(amount)); return;
        }

        // 새 입찰 금액을 선수금으로 차감
        MoneyAPI.takeMoney(p, amount);

        // 이전 최고 입찰자 환불
        if (e.hasBidder()) {
            // When the player raises their own bid, say from 100 to 110, 110 is taken and 100 is
            // refunded, for a net cost of 10.
            UUID prev = e.getHighestBidder();
            double prevBid = e.getHighestBid();
            // Goes straight to the balance if the player is online and the economy is enabled,
            // otherwise into their mailbox earnings.
            giveMoney(prev, prevBid);
            // Players who outbid themselves are not told they were outbid.
            if (!prev.equals(p.getUniqueId())) {
                notifyIfOnline(prev, AMsg.lang("message_outbid_refund", id, AMsg.money(prevBid)));
            }
        }

        e.setHighestBid(amount);
        e.setHighestBidder(p.getUniqueId());
        e.setHighestBidderName(p.getName());
        // The entry is saved only after all three highest-bid fields are set, so the stored record
        // names the bid and bidder together.
        auctions.save(id);

        AMsg.sendKey(p, "message_bid_placed", AMsg.money(amount), id);
        // The seller is notified only if online; the message is not queued.
        notifyIfOnline(e.getSeller(), AMsg.lang("message_bid_received", id, AMsg.money(amount)));
    }

    /* ================================================================== */
    /*  즉시 구매                                                          */
    /* ================================================================== */

    public void buyNow(Player p, String id, double amount) {
        // The checks mirror placeBid, with an extra check that the listing offers buy-now.
        AuctionEntry e = auctions.get(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_not_found"); return;
        }
        if (e.isExpired()) {
            endAuction(e);
            AMsg.sendKey(p, "message_already_expired"); return;
        }
        if (e.getSeller().equals(p.getUniqueId())) {
            AMsg.sendKey(p, "message_cannot_buy_own"); return;
        }
        if (e.getBuyNowPrice() <= 0) {
            AMsg.sendKey(p, "message_buynow_unavailable"); return;
        }
        if (!MoneyAPI.isEnabled()) {
            AMsg.sendKey(p, "message_no_economy"); return;
        }

        double price = e.getBuyNowPrice();
        // amount only has to reach the price; exactly the buy-now price is charged, so an amount
        // of 150 against a price of 120 charges 120.
        if (amount < price) {
            AMsg.sendKey(p, "message_buynow_min", AMsg.money(price)); return;
        }
        if (!MoneyAPI.hasEnoughMoney(p, price)) {
            AMsg.sendKey(p, "message_not_enough_balance", AMsg.money(price)); return;
        }

        MoneyAPI.takeMoney(p, price);

        // 기존 입찰자 환불
        if (e.hasBidder()) {
            // Any existing bidder, including the buyer, gets the escrowed bid back before the sale
            // completes.
            giveMoney(e.getHighestBidder(), e.getHighestBid());
            if (!e.getHighestBidder().equals(p.getUniqueId())) {
                notifyIfOnline(e.getHighestBidder(), AMsg.lang("message_buynow_refund", id, AMsg.money(e.getHighestBid())));
            }
        }

        // finalizeSold reads the highest bid and bidder, so these fields must hold the buyer and
        // price before it is called.
        e.setHighestBid(price);
        e.setHighestBidder(p.getUniqueId());
        e.setHighestBidderName(p.getName());
        // Status is set to SOLD before settlement, matching endAuction's sold branch.
        e.setStatus(AuctionStatus.SOLD);
        finalizeSold(e);

        AMsg.sendKey(p, "message_buynow_success", AMsg.money(price));
    }

    /* ================================================================== */
    /*  경매 종료 / 만료 / 낙찰                                             */
    /* ================================================================== */

    public void endAuction(AuctionEntry e) {
        // Only ACTIVE entries are settled, so a second call for the same entry does nothing and
        // pays no one twice.
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) return;
        // A listing with a bidder is sold at its current highest bid; one without is returned to
        // the seller's expired list.
        if (e.hasBidder()) {
            e.setStatus(AuctionStatus.SOLD);
            finalizeSold(e);
        } else {
            e.setStatus(AuctionStatus.EXPIRED);
            // 만료 → 판매자 수령대기로
            PlayerMailbox mb = getMailbox(e.getSeller());
            mb.getExpired().add(e.getItem());
            saveMailbox(e.getSeller());
            notifyIfOnline(e.getSeller(), AMsg.lang("message_expired_no_bidder", e.getId()));
            removeAuction(e.getId());
        }
    }

    /**
     * Requires a non-null highest bidder; the won item goes to their claims and the proceeds to
     * the seller's earnings, and both mailboxes are saved.
     */
    private void finalizeSold(AuctionEntry e) {
        // 낙찰 → 우승자 수령대기에 아이템
        PlayerMailbox winnerMb = getMailbox(e.getHighestBidder());
        winnerMb.getClaims().add(e.getItem());
        saveMailbox(e.getHighestBidder());

        // 수수료 차감 후 판매자 수익 적립
        double proceeds = e.getHighestBid() * (100.0 - AConfig.taxPercent) / 100.0;
        // Proceeds are the bid less taxPercent; for example a bid of 200 with tax 10 gives 200 ×
        // 90 / 100 = 180 to the seller, and the other 20 is paid to no one here.
        PlayerMailbox sellerMb = getMailbox(e.getSeller());
        sellerMb.getEarnings().add(proceeds);
        saveMailbox(e.getSeller());

        notifyIfOnline(e.getHighestBidder(), AMsg.lang("message_won", e.getId(), AMsg.money(e.getHighestBid())));
        notifyIfOnline(e.getSeller(), AMsg.lang("message_sold", e.getId(), AMsg.money(e.getHighestBid()), AMsg.money(proceeds)));

        // After removal the id is no longer returned by getAuction, so later calls report not
        // found.
        removeAuction(e.getId());
    }

    /* ================================================================== */
    /*  취소 (입찰자 없을 때만)                                             */
    /* ================================================================== */

    public boolean cancelAuction(Player p, String id) {
        // The checks run in order: active, owner, no bidder, free slot; each failure returns false
        // with a message.
        AuctionEntry e = auctions.get(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_not_found"); return false;
        }
        if (!e.getSeller().equals(p.getUniqueId())) {
            AMsg.sendKey(p, "message_cancel_only_own"); return false;
        }
        // Cancelling is refused once anyone has bid, so there is never escrow to refund here.
        if (e.hasBidder()) {
            AMsg.sendKey(p, "message_cancel_has_bidder"); return false;
        }
        // A value of -1 means no empty slot. giveItem would drop any leftover anyway, but this
        // check keeps the item from landing on the ground.
        if (p.getInventory().firstEmpty() == -1) {
            AMsg.sendKey(p, "message_inventory_full"); return false;
        }
        // The item goes straight into the inventory rather than through the mailbox.
        giveItem(p, e.getItem());
        e.setStatus(AuctionStatus.CANCELLED);
        removeAuction(id);
        AMsg.sendKey(p, "message_cancelled");
        return true;
    }

    /* ================================================================== */
    /*  관리자 강제 종료                                                   */
    /* ================================================================== */

    public boolean forceEnd(String id) {
        // Returns true for any active listing, whether it ended sold or expired; inactive or
        // unknown ids return false.
        AuctionEntry e = auctions.get(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) return false;
        endAuction(e);
        return true;
    }

    /* ================================================================== */
    /*  관리자 강제 삭제 / 일괄 정리                                         */
    /* ================================================================== */

    /** 관리자가 경매를 즉시 제거. 활성 경매면 입찰금 환불 + 아이템은 판매자 수령대기로. */
    public boolean adminRemove(String id) {
        // An entry that is not ACTIVE is removed without refunds or item returns.
        AuctionEntry e = auctions.get(id);
        if (e == null) return false;
        if (e.getStatus() == AuctionStatus.ACTIVE) {
            if (e.hasBidder()) {
                // The bid is refunded and the item returned to the seller, so an admin removal
                // never completes a sale.
                giveMoney(e.getHighestBidder(), e.getHighestBid());
                notifyIfOnline(e.getHighestBidder(), AMsg.lang("message_admin_removed_refund", id));
            }
            PlayerMailbox mb = getMailbox(e.getSeller());
            mb.getExpired().add(e.getItem());
            saveMailbox(e.getSeller());
            notifyIfOnline(e.getSeller(), AMsg.lang("message_admin_removed", id));
        }
        // Runs for both active and inactive entries once the entry has been found.
        removeAuction(id);
        return true;
    }

    /** 판매자의 모든 활성 경매를 admin remove. 반환: 처리된 경매 수 */
    public int clearPlayer(UUID seller) {
        // The list is built before any removal, so adminRemove does not change the collection
        // being looped over.
        List<AuctionEntry> list = getActiveBySeller(seller);
        for (AuctionEntry e : list) {
            adminRemove(e.getId());
        }
        return list.size();
    }

    /* ================================================================== */
    /*  수령                                                              */
    /* ================================================================== */

    public boolean claimItemAt(Player p, int index) {
        // The index points into the claims list as it is at call time; an out-of-range index
        // returns false with no message.
        PlayerMailbox mb = getMailbox(p.getUniqueId());
        if (index < 0 || index >= mb.getClaims().size()) return false;
        // The full-inventory check runs before removal, so a refused claim leaves the item in the
        // mailbox.
        if (p.getInventory().firstEmpty() == -1) { AMsg.sendKey(p, "message_inventory_full"); return false; }
        // Removal shifts later entries down; after removing index 0 of three claims, the former
        // index 1 becomes 0.
        ItemStack item = mb.getClaims().remove(index);
        giveItem(p, item);
        saveMailbox(p.getUniqueId());
        AMsg.sendKey(p, "message_claimed");
        return true;
    }

    /**
     * Same flow as claimItemAt, applied to the expired list.
     */
    public boolean retrieveExpiredAt(Player p, int index) {
        PlayerMailbox mb = getMailbox(p.getUniqueId());
        if (index < 0 || index >= mb.getExpired().size()) return false;
        if (p.getInventory().firstEmpty() == -1) { AMsg.sendKey(p, "message_inventory_full"); return false; }
        ItemStack item = mb.getExpired().remove(index);
        giveItem(p, item);
        saveMailbox(p.getUniqueId());
        AMsg.sendKey(p, "message_retrieved");
        return true;
    }

    /**
     * No inventory check is needed because money is paid, but the economy check comes before
     * removal so earnings are not lost while it is disabled.
     */
    public boolean claimEarningAt(Player p, int index) {
        PlayerMailbox mb = getMailbox(p.getUniqueId());
        if (index < 0 || index >= mb.getEarnings().size()) return false;
        if (!MoneyAPI.isEnabled()) { AMsg.sendKey(p, "message_no_economy"); return false; }
        double amount = mb.getEarnings().remove(index);
        MoneyAPI.addMoney(p, amount);
        saveMailbox(p.getUniqueId());
        AMsg.sendKey(p, "message_earnings_claimed", AMsg.money(amount));
        return true;
    }

    /* ================================================================== */
    /*  내부 헬퍼                                                         */
    /* ================================================================== */

    private void removeAuction(String id) {
        // Both delete and remove are called on the container for the same id.
        auctions.delete(id);
        auctions.remove(id);
    }

    /**
     * 아이템을 대상 플레이어의 '수령대기(Expired)' 목록에 적립.
     */
    public void stashToExpired(UUID uuid, ItemStack item) {
        // Null and air stacks are ignored, so an empty GUI slot stores nothing.
        if (item == null || item.getType().isAir()) return;
        PlayerMailbox mb = getMailbox(uuid);
        mb.getExpired().add(item);
        saveMailbox(uuid);
    }

    public PlayerMailbox getMailbox(UUID uuid) {
        // A missing mailbox is created empty and put in the container; it is written only when a
        // caller saves it.
        PlayerMailbox mb = mailboxes.get(uuid);
        if (mb == null) {
            mb = new PlayerMailbox(uuid);
            mailboxes.put(uuid, mb);
        }
        return mb;
    }

    private void saveMailbox(UUID uuid) {
        mailboxes.save(uuid);
    }

    private void giveMoney(UUID uuid, double amount) {
        // Money is credited directly only when the player is online and the economy is enabled;
        // otherwise it goes to their mailbox earnings and can be claimed later.
        Player p = Bukkit.getPlayer(uuid);
        if (p != null && p.isOnline() && MoneyAPI.isEnabled()) {
            MoneyAPI.addMoney(p, amount);
        } else {
            // 오프라인이거나 경제 비활성 → 수익 우편함에 적립
            PlayerMailbox mb = getMailbox(uuid);
            mb.getEarnings().add(amount);
            saveMailbox(uuid);
        }
    }

    /**
     * 공개 헬퍼 - 플레이어 인벤토리에 아이템을 지급.
     * 인벤토리가 가득 찬 경우 남은 아이템을 월드에 드롭.
     */
    public void giveItemToPlayer(Player p, ItemStack item) {
        // Public wrapper so other classes get the same clone-and-drop behaviour.
        giveItem(p, item);
    }

    private void giveItem(Player p, ItemStack item) {
        // A clone is added so the passed stack is not changed; addItem returns whatever did not
        // fit, and that is dropped at the player's feet.
        if (item == null) return;
        Map<Integer, ItemStack> left = p.getInventory().addItem(item.clone());
        for (ItemStack rem : left.values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), rem);
        }
    }

    private void notifyIfOnline(UUID uuid, String message) {
        // Offline players miss the message; nothing is stored for them.
        Player p = Bukkit.getPlayer(uuid);
        if (p != null && p.isOnline()) AMsg.send(p, message);
    }

    /* ================================================================== */
    /*  판매 세션                                                          */
    /* ================================================================== */

    public SellSession getSellSession(UUID uuid) {
        // Returns null when the player has no session, unlike getOrCreateSellSession.
        return sellSessions.get(uuid);
    }

    public SellSession getOrCreateSellSession(UUID uuid) {
        // Creates an empty session on first use and reuses it afterwards.
        SellSession s = sellSessions.get(uuid);
        if (s == null) {
            s = new SellSession();
            sellSessions.put(uuid, s);
        }
        return s;
    }

    public void removeSellSession(UUID uuid) {
        sellSessions.remove(uuid);
    }

    /** 플러그인 종료 시: 판매 화면 가운데 칸(13)에 남은 물품을 각 플레이어의 유찰 보관함에 적립. */
    public void stashSellSessions() {
        // Slot 13 is cleared after stashing, so a second call finds it empty and stores nothing
        // twice; sessions without a GUI are skipped.
        for (Map.Entry<UUID, SellSession> en : sellSessions.entrySet()) {
            DInventory g = en.getValue().getGui();
            if (g == null) continue;
            stashToExpired(en.getKey(), g.getItem(13));
            g.setItem(13, null);
        }
    }

    /* ================================================================== */
    /*  모루 컨텍스트                                                      */
    /* ================================================================== */

    public AnvilContext getAnvilContext(UUID uuid) {
        // Returns null when no context is set; setting a new one replaces any existing context for
        // that player.
        return anvilContexts.get(uuid);
    }

    public void setAnvilContext(UUID uuid, AnvilContext context) {
        anvilContexts.put(uuid, context);
    }

    public void removeAnvilContext(UUID uuid) {
        anvilContexts.remove(uuid);
    }
}
