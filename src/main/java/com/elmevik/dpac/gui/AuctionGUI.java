/*
 * Builds the auction inventory screens from AuctionManager data and opens them for a player. List
 * screens filter and sort entries, turn each one into a display item through AItems, and hand them
 * to pagedList, which sizes a 54-slot paged inventory; an empty result becomes a single barrier
 * item carrying a message. Single-entry screens fill 27 slots with filler, overlay buttons, and
 * tag the inventory with a channel constant and the entry id. The sell screen is cached in the
 * player's SellSession and reused between openings.
 */
package com.elmevik.dpac.gui;

import com.elmevik.dpac.Auction;
import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dpac.obj.PlayerMailbox;
import com.elmevik.dpac.obj.SellSession;
import com.elmevik.dpac.util.AItems;
import com.elmevik.dpac.util.AKeys;
import com.elmevik.dpac.util.AMsg;
import com.elmevik.dppc.api.inventory.DAnvilInventory;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.builder.itemstack.ItemStackBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionGUI {

    /**
     * Number of items per page, used only to work out the page count; for example, 46 items need 2
     * pages.
     */
    private static final int CONTENT_SLOTS = 45;

    public enum Sort {
        LATEST, OLDEST, HIGHESTBID, LOWESTBID, BUYNOW;

        // Unknown or missing names fall back to LATEST
        public static Sort parse(String s) {
            if (s == null) return LATEST;
            try {
                // The name is upper-cased first, so "highestbid" and "HighestBid" both resolve to
                // HIGHESTBID.
                return valueOf(s.toUpperCase());
            } catch (IllegalArgumentException e) {
                return LATEST;
            }
        }
    }

    private final Auction plugin;
    private final AuctionManager manager;

    public AuctionGUI(Auction plugin, AuctionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void openAuctionList(Player p, Sort sort, String query) {
        List<AuctionEntry> list = manager.getActiveAuctions();
        if (query != null && !query.isEmpty()) {
            // The query is lowercased once here, and matches lowercases each candidate, so the
            // search ignores case; the title still shows the query as the player typed it.
            String q = query.toLowerCase();
            // This and the sort below change the list returned by the manager in place.
            list.removeIf(e -> !matches(e, q));
        }
        sortList(list, sort);
        List<ItemStack> items = new ArrayList<>();
        for (AuctionEntry e : list) {
            items.add(AItems.auctionDisplay(e, AMsg.lang("gui_hint_list")));
        }
        String title = (query == null || query.isEmpty()) ? AMsg.lang("gui_title_list")
                : AMsg.lang("gui_title_list_search", query);
        DInventory inv = pagedList(title, AKeys.CHANNEL_LIST, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_list")) : items);
        inv.openInventory(p);
    }

    /**
     * Matches on the material's enum name or on the display name; for example, "sword" matches
     * DIAMOND_SWORD. Items without meta or without a display name can match only on their type.
     */
    private boolean matches(AuctionEntry e, String q) {
        ItemStack it = e.getItem();
        if (it == null) return false;
        if (it.getType().name().toLowerCase().contains(q)) return true;
        ItemMeta meta = it.getItemMeta();
        //noinspection deprecation
        return meta != null && meta.hasDisplayName() && meta.getDisplayName().toLowerCase().contains(q);
    }

    /**
     * Sorts in place. `sort` must not be null, because a switch on a null enum throws
     * NullPointerException; Sort.parse never returns null.
     */
    private void sortList(List<AuctionEntry> list, Sort sort) {
        switch (sort) {
            case OLDEST:
                list.sort(Comparator.comparingLong(AuctionEntry::getCreatedAt));
                break;
            case HIGHESTBID:
                // Reversed, so the highest effective price comes first.
                list.sort(Comparator.comparingDouble(this::effectivePrice).reversed());
                break;
            case LOWESTBID:
                list.sort(Comparator.comparingDouble(this::effectivePrice));
                break;
            case BUYNOW:
                list.sort(Comparator.comparingDouble(this::buyNowSortKey));
                break;
            case LATEST:
            default:
                list.sort(Comparator.comparingLong(AuctionEntry::getCreatedAt).reversed());
                break;
        }
    }

    /**
     * An entry with no bidder ranks by its start price, so auctions with and without bids sort on
     * one scale.
     */
    private double effectivePrice(AuctionEntry e) {
        return e.hasBidder() ? e.getHighestBid() : e.getStartPrice();
    }

    private double buyNowSortKey(AuctionEntry e) {
        // A buy-now price of zero or less counts as "none" and maps to MAX_VALUE, so those entries
        // go last; prices 500, 0 and 200 sort as 200, 500, then the 0 entry.
        return e.getBuyNowPrice() > 0 ? e.getBuyNowPrice() : Double.MAX_VALUE;
    }

    public void openMyAuctions(Player p) {
        List<AuctionEntry> list = manager.getActiveBySeller(p.getUniqueId());
        sortList(list, Sort.LATEST);
        List<ItemStack> items = new ArrayList<>();
        for (AuctionEntry e : list) {
            items.add(AItems.auctionDisplay(e, AMsg.lang("gui_hint_my")));
        }
        DInventory inv = pagedList(AMsg.lang("gui_title_my"), AKeys.CHANNEL_MY, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_my")) : items);
        inv.openInventory(p);
    }

    public void openBidList(Player p) {
        List<AuctionEntry> list = manager.getActiveByBidder(p.getUniqueId());
        sortList(list, Sort.LATEST);
        List<ItemStack> items = new ArrayList<>();
        for (AuctionEntry e : list) {
            items.add(AItems.auctionDisplay(e, AMsg.lang("gui_hint_bidlist")));
        }
        DInventory inv = pagedList(AMsg.lang("gui_title_bidlist"), AKeys.CHANNEL_BIDLIST, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_bidlist")) : items);
        inv.openInventory(p);
    }

    public void openBidGUI(Player p, AuctionEntry e) {
        DInventory inv = new DInventory(cap(AMsg.lang("gui_title_bid", e.getId())), 27, plugin);
        inv.setChannel(AKeys.CHANNEL_BID);
        // Stores the entry id on the inventory, so the screen carries the id rather than the entry
        // object.
        inv.setObj(e.getId());
        // Filler is placed first so the three item placements below overwrite it in the middle
        // row.
        fillAll(inv, 27);
        inv.setItem(13, AItems.auctionDisplay(e, null));
        inv.setItem(11, AItems.bidButton(e));
        inv.setItem(15, AItems.buyNowButton(e));
        inv.openInventory(p);
    }

    public void openSellGUI(Player p) {
        SellSession s = manager.getOrCreateSellSession(p.getUniqueId());
        DInventory inv = s.getGui();
        // The inventory is built once per session; slot 13 is left without filler, so whatever
        // sits there stays across reopenings.
        if (inv == null) {
            inv = new DInventory(AMsg.lang("gui_title_sell"), 27, plugin);
            inv.setChannel(AKeys.CHANNEL_SELL);
            fillAllExcept(inv, 27, 13);
            s.setGui(inv);
        }
        // The buttons are rebuilt on every open, so they show the session's current start and
        // buy-now prices.
        inv.setItem(11, AItems.sellStartButton(s.isStartSet(), s.getStartPrice()));
        inv.setItem(15, AItems.sellBuyNowButton(s.isBuyNowSet(), s.getBuyNowPrice()));
        inv.setItem(22, AItems.sellConfirmButton());
        // The state is set before the inventory opens.
        s.setState(SellSession.State.SELL_OPEN);
        inv.openInventory(p);
    }

    public void openCancelGUI(Player p, AuctionEntry e) {
        DInventory inv = new DInventory(cap(AMsg.lang("gui_title_cancel", e.getId())), 27, plugin);
        inv.setChannel(AKeys.CHANNEL_CANCEL);
        inv.setObj(e.getId());
        fillAll(inv, 27);
        inv.setItem(13, AItems.auctionDisplay(e, null));
        inv.setItem(11, AItems.cancelConfirmButton());
        inv.setItem(15, AItems.backButton());
        inv.openInventory(p);
    }

    public void openClaimBox(Player p) {
        PlayerMailbox mb = manager.getMailbox(p.getUniqueId());
        List<ItemStack> claims = mb.getClaims();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < claims.size(); i++) {
            // The index passed with each claim ties the display item to its position in the
            // mailbox list.
            items.add(AItems.claimItem(claims.get(i), i));
        }
        DInventory inv = pagedList(AMsg.lang("gui_title_claim"), AKeys.CHANNEL_CLAIM, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_claim")) : items);
        inv.openInventory(p);
    }

    public void openEarningsBox(Player p) {
        PlayerMailbox mb = manager.getMailbox(p.getUniqueId());
        List<Double> earnings = mb.getEarnings();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < earnings.size(); i++) {
            items.add(AItems.earningItem(earnings.get(i), i));
        }
        DInventory inv = pagedList(AMsg.lang("gui_title_earnings"), AKeys.CHANNEL_EARNINGS, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_earnings")) : items);
        inv.openInventory(p);
    }

    public void openExpiredBox(Player p) {
        PlayerMailbox mb = manager.getMailbox(p.getUniqueId());
        List<ItemStack> expired = mb.getExpired();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < expired.size(); i++) {
            items.add(AItems.expiredItem(expired.get(i), i));
        }
        DInventory inv = pagedList(AMsg.lang("gui_title_expired"), AKeys.CHANNEL_EXPIRED, items.isEmpty() ? emptyList(AMsg.lang("gui_empty_expired")) : items);
        inv.openInventory(p);
    }

    public void openAmountAnvil(Player p, String title, long current) {
        // The anvil's text starts as the current amount, so the player edits the existing value
        // rather than typing from scratch.
        DAnvilInventory anvil = new DAnvilInventory(cap(title), plugin)
                .text(String.valueOf(current))
                .setItem(2, AItems.anvilConfirmButton());
        anvil.open(p);
    }

    private DInventory pagedList(String title, int channel, List<ItemStack> items) {
        DInventory inv = new DInventory(cap(title), 54, true, true, plugin);
        inv.setChannel(channel);
        // At least one page is always made: 0 items give 1 page, 90 give 2, and 91 give 3.
        int pages = Math.max(1, (int) Math.ceil(items.size() / (double) CONTENT_SLOTS));
        inv.setPages(pages);
        for (ItemStack it : items) inv.addPageItem(it);
        // Called once after all page items have been added.
        inv.update();
        return inv;
    }

    /**
     * A one-item list, so an empty screen shows the message instead of blank pages.
     */
    private List<ItemStack> emptyList(String message) {
        List<ItemStack> list = new ArrayList<>();
        list.add(ItemStackBuilder.of(Material.BARRIER).name(message).build());
        return list;
    }

    private void fillAll(DInventory inv, int size) {
        ItemStack filler = AItems.filler();
        for (int i = 0; i < size; i++) inv.setItem(i, filler);
    }

    private void fillAllExcept(DInventory inv, int size, int... except) {
        ItemStack filler = AItems.filler();
        for (int i = 0; i < size; i++) {
            boolean skip = false;
            // Each slot is checked linearly against the excluded slots; the break stops at the
            // first match.
            for (int ex : except) if (ex == i) {
                skip = true;
                break;
            }
            if (!skip) inv.setItem(i, filler);
        }
    }

    /**
     * A null title becomes empty, and longer titles are cut to their first 32 characters.
     */
    private String cap(String title) {
        if (title == null) return "";
        return title.length() > 32 ? title.substring(0, 32) : title;
    }
}
