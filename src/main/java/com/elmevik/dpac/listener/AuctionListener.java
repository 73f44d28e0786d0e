/*
 * Routes clicks and closes from this plugin's custom inventories and anvil prompts to the auction
 * manager and GUI. Click handlers dispatch by inventory channel. Mail boxes claim an indexed
 * entry. The list views open the bid or cancel screens. The bid and sell screens store an
 * AnvilContext under the player's UUID and then open an amount anvil. The anvil confirm handler
 * reads that context and parses the typed amount. It then either bids or buys, or writes a price
 * into the player's SellSession, and reopens a screen on the next tick. SellSession state tells
 * the close handler whether the sell screen closed for an anvil prompt, after a finished listing,
 * or was abandoned with an item to hand back.
 */
package com.elmevik.dpac.listener;

import com.elmevik.dpac.Auction;
import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.gui.AuctionGUI;
import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.obj.AnvilContext;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dpac.obj.AuctionStatus;
import com.elmevik.dpac.obj.SellSession;
import com.elmevik.dpac.util.AKeys;
import com.elmevik.dpac.util.AMsg;
import com.elmevik.dppc.api.inventory.DAnvilInventory;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.events.danvilinventory.DAnvilInventoryClickEvent;
import com.elmevik.dppc.events.danvilinventory.DAnvilInventoryCloseEvent;
import com.elmevik.dppc.events.dinventory.DInventoryClickEvent;
import com.elmevik.dppc.events.dinventory.DInventoryCloseEvent;
import com.elmevik.dppc.utils.NBT;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class AuctionListener implements Listener {

    /**
     * Slot 13 is the middle of a three-row, 27-slot top inventory: row 2 starts at 9, and column 5
     * adds 4.
     */
    private static final int SELL_ITEM_SLOT = 13;
    /**
     * Raw slots 0 to 26 are the top inventory; raw slot 27 and above are the player's own
     * inventory.
     */
    private static final int SELL_TOP_SIZE = 27;

    private final Auction plugin;
    private final AuctionManager manager;
    private final AuctionGUI gui;

    public AuctionListener(Auction plugin, AuctionManager manager, AuctionGUI gui) {
        this.plugin = plugin;
        this.manager = manager;
        this.gui = gui;
    }

    @EventHandler
    public void onClick(DInventoryClickEvent e) {
        DInventory inv = e.getDInventory();
        // Inventories for which isValidHandler(plugin) is false are ignored, so their clicks stay
        // uncancelled.
        if (!inv.isValidHandler(plugin)) return;
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();
        // The sell channel does not cancel here, because handleSellClick decides per slot. Channels
        // not listed are left uncancelled.
        switch (inv.getChannel()) {
            case AKeys.CHANNEL_CLAIM:
                e.setCancelled(true);
                handleMailClick(p, item, MailKind.CLAIM);
                break;
            case AKeys.CHANNEL_EARNINGS:
                e.setCancelled(true);
                handleMailClick(p, item, MailKind.EARNING);
                break;
            case AKeys.CHANNEL_EXPIRED:
                e.setCancelled(true);
                handleMailClick(p, item, MailKind.EXPIRED);
                break;
            case AKeys.CHANNEL_LIST:
            case AKeys.CHANNEL_BIDLIST:
                e.setCancelled(true);
                // The click is already cancelled, so right and other non-left clicks simply do
                // nothing here.
                if (!e.isLeftClick()) return;
                handleListClick(p, item);
                break;
            case AKeys.CHANNEL_SELL:
                handleSellClick(p, inv, e);
                break;
            case AKeys.CHANNEL_MY:
                e.setCancelled(true);
                if (!e.isLeftClick()) return;
                handleMyClick(p, item);
                break;
            case AKeys.CHANNEL_BID:
                e.setCancelled(true);
                handleBidClick(p, inv, item);
                break;
            case AKeys.CHANNEL_CANCEL:
                e.setCancelled(true);
                handleCancelClick(p, inv, item);
                break;
        }
    }

    private void handleListClick(Player p, ItemStack item) {
        String id = getAuctionId(item);
        if (id == null) return;
        AuctionEntry e = manager.getAuction(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_ended");
            return;
        }
        gui.openBidGUI(p, e);
    }

    private void handleMyClick(Player p, ItemStack item) {
        String id = getAuctionId(item);
        if (id == null) return;
        AuctionEntry e = manager.getAuction(id);
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_ended");
            return;
        }
        gui.openCancelGUI(p, e);
    }

    private void handleBidClick(Player p, DInventory inv, ItemStack item) {
        String btn = getButton(item);
        if (btn == null) return;
        // The bid screen carries its auction id as the inventory's attached object.
        String id = (String) inv.getObj();
        if (id == null) return;
        AuctionEntry e = manager.getAuction(id);
        // The status is checked again because the auction may have ended while the screen stayed
        // open.
        if (e == null || e.getStatus() != AuctionStatus.ACTIVE) {
            AMsg.sendKey(p, "message_auction_ended");
            p.closeInventory();
            return;
        }
        if (AKeys.BTN_BID.equals(btn)) {
            // With a bidder, a highest bid of 100 and minBidIncrease of 5 give a default of 105;
            // without one, the start price is the default. The cast to long drops any fraction.
            long def = (long) (e.hasBidder() ? e.getHighestBid() + AConfig.minBidIncrease : e.getStartPrice());
            // The context must be stored before the anvil opens, because onAnvilClick relies on it
            // to know what the typed amount means.
            manager.setAnvilContext(p.getUniqueId(), new AnvilContext(AnvilContext.Type.BID, id));
            gui.openAmountAnvil(p, AMsg.lang("gui_anvil_bid_amount"), def);
        } else if (AKeys.BTN_BUYNOW.equals(btn)) {
            // A buy-now price of zero or less means the auction offers no buy-now.
            if (e.getBuyNowPrice() <= 0) {
                AMsg.sendKey(p, "message_buynow_unavailable");
                return;
            }
            manager.setAnvilContext(p.getUniqueId(), new AnvilContext(AnvilContext.Type.BUYNOW, id));
            gui.openAmountAnvil(p, AMsg.lang("gui_anvil_buynow_amount"), (long) e.getBuyNowPrice());
        }
    }

    private void handleCancelClick(Player p, DInventory inv, ItemStack item) {
        String btn = getButton(item);
        if (btn == null) return;
        String id = (String) inv.getObj();
        if (AKeys.BTN_CONFIRM_CANCEL.equals(btn)) {
            // My Auctions is reopened to refresh the view, whatever cancelAuction does.
            manager.cancelAuction(p, id);
            gui.openMyAuctions(p);
        } else if (AKeys.BTN_BACK.equals(btn)) {
            gui.openMyAuctions(p);
        }
    }

    private void handleSellClick(Player p, DInventory inv, DInventoryClickEvent e) {
        SellSession s = manager.getSellSession(p.getUniqueId());
        // A sell screen without a session cannot take input, so every click is blocked.
        if (s == null) {
            e.setCancelled(true);
            return;
        }
        int raw = e.getRawSlot();
        boolean topClick = raw < SELL_TOP_SIZE;
        if (topClick) {
            // Only the center slot is uncancelled, so the player can place or take the item
            // directly there.
            if (raw == SELL_ITEM_SLOT) {
                e.setCancelled(false);
                return;
            }
            e.setCancelled(true);
            String btn = getButton(e.getCurrentItem());
            if (btn == null) return;
            if (AKeys.BTN_SET_START.equals(btn)) {
                // ANVIL_OPEN is set first because opening the anvil closes the sell screen.
                // onClose then sees this state and keeps the session and the center item instead
                // of handing the item back.
                s.setState(SellSession.State.ANVIL_OPEN);
                manager.setAnvilContext(p.getUniqueId(), new AnvilContext(AnvilContext.Type.SELL_START, null));
                gui.openAmountAnvil(p, AMsg.lang("gui_anvil_sell_start"), (long) s.getStartPrice());
            } else if (AKeys.BTN_SET_BUYNOW.equals(btn)) {
                s.setState(SellSession.State.ANVIL_OPEN);
                manager.setAnvilContext(p.getUniqueId(), new AnvilContext(AnvilContext.Type.SELL_BUYNOW, null));
                gui.openAmountAnvil(p, AMsg.lang("gui_anvil_sell_buynow"), (long) s.getBuyNowPrice());
            } else if (AKeys.BTN_CONFIRM_SELL.equals(btn)) {
                confirmSell(p, s, inv);
            }
        } else {
            // Shift-clicks are done by hand so the item goes only to the center slot and never
            // into button slots. A copy is placed in the center and the source slot is emptied. If
            // the center is occupied, nothing moves.
            if (e.isShiftClick()) {
                e.setCancelled(true);
                ItemStack cur = e.getCurrentItem();
                if (cur == null || cur.getType().isAir()) return;
                ItemStack center = inv.getItem(SELL_ITEM_SLOT);
                if (center == null || center.getType().isAir()) {
                    inv.setItem(SELL_ITEM_SLOT, cur.clone());
                    e.setCurrentItem(null);
                } else {
                    AMsg.sendKey(p, "message_center_occupied");
                }
            } else {
                // Plain clicks in the player's own inventory pass through normally.
                e.setCancelled(false);
            }
        }
    }

    /**
     * Checks run in a fixed order: item present, then start price, then buy-now price, and only
     * the first failure is reported. On success, the slot is emptied and the session is removed
     * before closing. onClose then finds no session and hands nothing back, since the item now
     * belongs to the listing.
     */
    private void confirmSell(Player p, SellSession s, DInventory inv) {
        ItemStack item = inv.getItem(SELL_ITEM_SLOT);
        if (item == null || item.getType().isAir()) {
            AMsg.sendKey(p, "message_place_item");
            return;
        }
        if (!s.isStartSet()) {
            AMsg.sendKey(p, "message_set_start_first");
            return;
        }
        if (!s.isBuyNowSet()) {
            AMsg.sendKey(p, "message_set_buynow_first");
            return;
        }
        if (manager.createAuction(p, item, s.getStartPrice(), s.getBuyNowPrice())) {
            inv.setItem(SELL_ITEM_SLOT, null);
            s.setState(SellSession.State.DONE);
            manager.removeSellSession(p.getUniqueId());
            p.closeInventory();
        }
    }

    private enum MailKind { CLAIM, EARNING, EXPIRED }

    private void handleMailClick(Player p, ItemStack item, MailKind kind) {
        // Only items tagged with a mail index count; other items in the box are ignored.
        if (item == null || !NBT.hasTagKey(item, AKeys.K_MAIL_INDEX)) return;
        int index = NBT.getIntegerTag(item, AKeys.K_MAIL_INDEX);
        // Each box is reopened only when the manager reports success, so the shown entries and
        // their indexes match the stored mail again.
        switch (kind) {
            case CLAIM:
                if (manager.claimItemAt(p, index)) gui.openClaimBox(p);
                break;
            case EARNING:
                if (manager.claimEarningAt(p, index)) gui.openEarningsBox(p);
                break;
            case EXPIRED:
                if (manager.retrieveExpiredAt(p, index)) gui.openExpiredBox(p);
                break;
        }
    }

    @EventHandler
    public void onClose(DInventoryCloseEvent e) {
        DInventory inv = e.getDInventory();
        if (!inv.isValidHandler(plugin)) return;
        if (inv.getChannel() != AKeys.CHANNEL_SELL) return;
        if (!(e.getPlayer() instanceof Player)) return;
        Player p = (Player) e.getPlayer();
        SellSession s = manager.getSellSession(p.getUniqueId());
        if (s == null) return;
        // The sell screen closed because an anvil prompt opened, so the session and item are kept
        // for the return.
        if (s.getState() == SellSession.State.ANVIL_OPEN) return;
        // A finished listing has already taken the item, so only the session is dropped.
        if (s.getState() == SellSession.State.DONE) {
            manager.removeSellSession(p.getUniqueId());
            return;
        }
        ItemStack item = inv.getItem(SELL_ITEM_SLOT);
        if (item != null && !item.getType().isAir()) {
            // firstEmpty returns -1 when no slot is free. The item then goes to the expired box
            // instead of the player's inventory.
            if (p.getInventory().firstEmpty() == -1) {
                manager.stashToExpired(p.getUniqueId(), item);
                AMsg.sendKey(p, "message_listing_closed_stashed");
            } else {
                manager.giveItemToPlayer(p, item);
                AMsg.sendKey(p, "message_listing_closed_returned");
            }
            // The slot is cleared after the item is handed out so it cannot be returned a second
            // time.
            inv.setItem(SELL_ITEM_SLOT, null);
        }
        manager.removeSellSession(p.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        SellSession s = manager.getSellSession(uuid);
        if (s != null) {
            // The session's stored screen may still hold an item while the player is in an anvil
            // prompt. Because the player is leaving, that item always goes to the expired box.
            DInventory g = s.getGui();
            if (g != null) {
                ItemStack item = g.getItem(SELL_ITEM_SLOT);
                if (item != null && !item.getType().isAir()) {
                    manager.stashToExpired(uuid, item);
                    g.setItem(SELL_ITEM_SLOT, null);
                }
            }
            manager.removeSellSession(uuid);
        }
        // Any pending anvil prompt is dropped, whether or not a sell session existed.
        manager.removeAnvilContext(uuid);
    }

    @EventHandler
    public void onAnvilClick(DAnvilInventoryClickEvent e) {
        DAnvilInventory anvil = e.getDAnvilInventory();
        if (!anvil.isValidHandler(plugin)) return;
        // Every anvil click is cancelled, so nothing can be taken out of the prompt's slots.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        String btn = getButton(e.getCurrentItem());
        if (!AKeys.BTN_ANVIL_CONFIRM.equals(btn)) return;
        AnvilContext ctx = manager.getAnvilContext(p.getUniqueId());
        if (ctx == null) return;
        // A null result means the text held no positive number; the context is kept so the player
        // can retype.
        Double amount = parseAmount(e.getRenameText());
        if (amount == null) {
            AMsg.sendKey(p, "message_invalid_number");
            return;
        }
        UUID uuid = p.getUniqueId();
        switch (ctx.getType()) {
            case BID: {
                // The context is removed before acting, so a repeated confirm click finds no
                // context and does nothing.
                manager.removeAnvilContext(uuid);
                manager.placeBid(p, ctx.getAuctionId(), amount);
                // The screen is reopened on the next tick instead of inside this click event. The
                // online check covers a player who leaves before then.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (p.isOnline()) gui.openAuctionList(p, AuctionGUI.Sort.LATEST, null);
                });
                break;
            }
            case BUYNOW: {
                manager.removeAnvilContext(uuid);
                manager.buyNow(p, ctx.getAuctionId(), amount);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (p.isOnline()) gui.openAuctionList(p, AuctionGUI.Sort.LATEST, null);
                });
                break;
            }
            case SELL_START: {
                SellSession s = manager.getSellSession(uuid);
                manager.removeAnvilContext(uuid);
                if (s == null) return;
                s.setStartPrice(amount);
                // SELL_OPEN is set before reopening. When the new screen closes the anvil,
                // onAnvilClose finds no context and does not reopen the sell screen a second time.
                s.setState(SellSession.State.SELL_OPEN);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (p.isOnline()) gui.openSellGUI(p);
                });
                break;
            }
            case SELL_BUYNOW: {
                SellSession s = manager.getSellSession(uuid);
                manager.removeAnvilContext(uuid);
                if (s == null) return;
                s.setBuyNowPrice(amount);
                s.setState(SellSession.State.SELL_OPEN);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (p.isOnline()) gui.openSellGUI(p);
                });
                break;
            }
            default:
                // Any other context type is only discarded.
                manager.removeAnvilContext(uuid);
                break;
        }
    }

    @EventHandler
    public void onAnvilClose(DAnvilInventoryCloseEvent e) {
        DAnvilInventory anvil = e.getDAnvilInventory();
        if (!anvil.isValidHandler(plugin)) return;
        Player p = anvil.getViewer();
        // The anvil's contents are cleared on every close, before the viewer check, so the
        // prompt's items do not stay in it.
        anvil.getInventory().clear();
        if (p == null) return;
        AnvilContext ctx = manager.getAnvilContext(p.getUniqueId());
        // No context means the confirm click already handled this prompt.
        if (ctx == null) return;
        // Closing a bid or buy-now prompt without confirming just drops the context and reopens
        // nothing.
        manager.removeAnvilContext(p.getUniqueId());
        if (ctx.getType() == AnvilContext.Type.SELL_START || ctx.getType() == AnvilContext.Type.SELL_BUYNOW) {
            SellSession s = manager.getSellSession(p.getUniqueId());
            // A sell prompt closed without confirming sends the player back to the sell screen
            // with prices unchanged.
            if (s != null && s.getState() == SellSession.State.ANVIL_OPEN) {
                s.setState(SellSession.State.SELL_OPEN);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (p.isOnline()) gui.openSellGUI(p);
                });
            }
        }
    }

    /**
     * Returns null for a missing item or one without a button tag, so callers can test with a
     * single null check.
     */
    private String getButton(ItemStack item) {
        if (item == null || !NBT.hasTagKey(item, AKeys.K_BUTTON)) return null;
        return NBT.getStringTag(item, AKeys.K_BUTTON);
    }

    /**
     * Returns null for a missing item or one without an auction id tag.
     */
    private String getAuctionId(ItemStack item) {
        if (item == null || !NBT.hasTagKey(item, AKeys.K_AUCTION_ID)) return null;
        return NBT.getStringTag(item, AKeys.K_AUCTION_ID);
    }

    /**
     * Returns a boxed Double so that null can mean invalid input.
     */
    private Double parseAmount(String text) {
        if (text == null) return null;
        // Everything but digits, dots and minus signs is removed, so "1,500 coins" reads as 1500
        // and "-5" stays negative and is refused below. Text like "1.2.3" fails to parse and gives
        // null.
        String cleaned = text.replaceAll("[^0-9.-]", "");
        // Text with no digits, dots or minus signs, such as "abc", becomes empty and gives null.
        if (cleaned.isEmpty()) return null;
        try {
            double v = Double.parseDouble(cleaned);
            // Zero and negative values give null; "12.5" gives 12.5, and "0" gives null.
            return v > 0 ? v : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
