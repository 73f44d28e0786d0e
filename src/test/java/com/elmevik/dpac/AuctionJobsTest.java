/*
 * Plays each player and admin command of the auction plug-in through console lines and checks the
 * result in the manager's maps, balances, mailboxes, messages and saved files. Each test starts
 * from a fresh server in a temporary folder, and every joined player holds 100,000. Listings cost
 * a 10,000 fee, and sales pay the seller the price less 5% tax. Screens are driven by slot clicks
 * and anvil text, while expiry and restarts are driven by ticks, sleeps and file edits.
 */
package com.elmevik.dpac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.obj.PlayerMailbox;
import com.elmevik.dpac.util.AMsg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** One test a job, played at the console as a person would. */
class AuctionJobsTest extends ServerHarness {

    /**
     * Resolves a file in the plug-in's data folder inside this test's temporary directory.
     */
    private Path data(String file) {
        return dir.resolve("plugins/Auction/" + file);
    }

    @Test
    void listShowsNewestFirstAndPagesBy45() throws Exception {
        join("alice", "bob");
        // A million pays the 46 listing fees below (46 × 10,000 = 460,000), and a limit of 100
        // lets one seller hold them all.
        run("money alice 1000000", "/dpac config limit 100");
        String old = list("alice", Material.DIAMOND, 100, 0);
        // The sleep keeps creation times a few milliseconds apart, so newest-first order has no
        // tie.
        Thread.sleep(3);
        String newest = list("alice", Material.STONE, 100, 0);
        run("bob /dpac");
        assertEquals(AMsg.lang("gui_title_list"), screen("bob").getTitle());
        assertEquals(List.of(newest, old), shownIds("bob"));
        for (int i = 0; i < 44; i++) list("alice", Material.DIRT, 100, 0);
        // The list is opened again so it shows all 2 + 44 = 46 listings; the first page holds 45
        // of them.
        run("bob /dpac open");
        assertEquals(45, shownIds("bob").size());
        // Slot 53 moves to the second page, which holds only the 46th and oldest listing.
        run("bob click 53");
        assertEquals(List.of(old), shownIds("bob"));
    }

    @Test
    void searchMatchesTypeOrDisplayName() {
        join("alice", "bob");
        String stone = list("alice", Material.STONE, 100, 0);
        list("alice", Material.DIAMOND, 100, 0);
        // "sto" matches STONE's type name but not DIAMOND's.
        run("bob /dpac search sto");
        assertEquals(List.of(stone), shownIds("bob"));
        // The named item is listed straight from inventory slot 0 so it keeps its display name,
        // which an item from list() would not have.
        run("alice give DIRT 1 Shiny Rock");
        assertTrue(manager().createAuction(p("alice"), p("alice").getInventory().getItem(0), 50, 0));
        // Upper-case "ROCK" still finds "Shiny Rock", a DIRT whose type name lacks it, so the
        // match is on the display name and ignores case; the title repeats the query as typed.
        run("bob /dpac search ROCK");
        assertEquals(1, shownIds("bob").size());
        assertEquals(Material.DIRT, screen("bob").getItem(0).getType());
        assertEquals(AMsg.lang("gui_title_list_search", "ROCK"), screen("bob").getTitle());
    }

    @Test
    void sortOrdersByTheChosenKey() throws Exception {
        join("alice", "bob");
        String a = list("alice", Material.DIAMOND, 3000, 0);
        Thread.sleep(3);
        String b = list("alice", Material.STONE, 1000, 9000);
        Thread.sleep(3);
        String c = list("alice", Material.DIRT, 2000, 4000);
        // Worked prices: a has a 3,000 start and no buy-now, b gets a 5,000 bid and has a 9,000
        // buy-now, and c has a 2,000 start and a 4,000 buy-now. highestbid ranks b 5,000, a 3,000,
        // c 2,000, counting the start price where there is no bid, and lowestbid is the reverse.
        // buynow puts c 4,000 before b 9,000, and a, which has none, comes last.
        bid("bob", b, 11, "5000");
        // oldest follows creation order, which the sleeps keep distinct.
        run("bob /dpac sort oldest");
        assertEquals(List.of(a, b, c), shownIds("bob"));
        run("bob /dpac sort highestbid");
        assertEquals(List.of(b, a, c), shownIds("bob"));
        run("bob /dpac sort lowestbid");
        assertEquals(List.of(c, a, b), shownIds("bob"));
        run("bob /dpac sort buynow");
        assertEquals(List.of(c, b, a), shownIds("bob"));
    }

    @Test
    void sellListsTheItemAndTakesTheFee() {
        join("alice");
        // The stack is taken from slot 27 and put in slot 13; slot 11 sets the start price and
        // slot 15 the buy-now price through the anvil, whose result slot 2 confirms, and slot 22
        // lists the item. Each "wait 1" lets one more tick pass before the next click.
        run("alice give DIAMOND 3", "alice /dpac sell", "alice click 27", "alice click 13",
                "alice click 11", "alice type 1500", "alice click 2", "wait 1",
                "alice click 15", "alice type 5000", "alice click 2", "wait 1", "alice click 22");
        assertEquals(1, manager().auctions.size());
        var e = manager().auctions.values().iterator().next();
        assertEquals(Material.DIAMOND, e.getItem().getType());
        assertEquals(3, e.getItem().getAmount());
        assertEquals(1500, e.getStartPrice());
        assertEquals(5000, e.getBuyNowPrice());
        // Only the 10,000 fee is taken at listing: 100,000 − 10,000 = 90,000.
        assertEquals(90000, money("alice"));
        assertTrue(told("alice", "message_listed", e.getId(), "10,000"));
        // Listing closes the screen and takes the whole stack of three diamonds out of the
        // inventory.
        assertNull(screen("alice"));
        assertEquals(0, count(p("alice").getInventory(), Material.DIAMOND));
    }

    @Test
    void sellScreenGivesTheItemBackOnCloseAndStashesItOnQuitOrStop() throws Exception {
        join("alice");
        // Shift-click moves the stack into the sell screen, and closing the screen gives it back.
        run("alice give DIAMOND 2", "alice /dpac sell", "alice click 27 shift", "alice close");
        assertEquals(2, count(p("alice").getInventory(), Material.DIAMOND));
        assertTrue(told("alice", "message_listing_closed_returned"));
        // Quitting with the item placed puts it in the expired mailbox and makes no auction.
        run("alice /dpac sell", "alice click 27 shift", "quit alice");
        assertEquals(0, count(p("alice").getInventory(), Material.DIAMOND));
        assertEquals(Material.DIAMOND, manager().getMailbox(p("alice").getUniqueId()).getExpired().get(0).getType());
        assertTrue(manager().auctions.isEmpty());
        // The server stops while a stone sits in the sell screen, its price anvil open.
        run("join alice", "alice give STONE 1", "alice /dpac sell", "alice click 27 shift", "alice click 11");
        restart();
        // The stone is at index 1 because the diamond from the quit is still at index 0; the
        // mailbox is read after the restart.
        assertEquals(Material.STONE, manager().getMailbox(p("alice").getUniqueId()).getExpired().get(1).getType());
    }

    @Test
    void bidHoldsTheMoneyAndRefundsTheOutbidPlayer() {
        join("alice", "bob", "carol");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        // Button 11 is a bid, and the 1,500 is taken from bob at once and held.
        bid("bob", id, 11, "1500");
        assertEquals(98500, money("bob"));
        assertTrue(told("alice", "message_bid_received", id, "1,500"));
        // 2,500 is the least carol may bid: bob's 1,500 plus the 1,000 minimum increase. Bob then
        // gets all 1,500 back.
        bid("carol", id, 11, "2500");
        assertEquals(97500, money("carol"));
        assertEquals(100000, money("bob"));
        assertTrue(told("bob", "message_outbid_refund", id, "1,500"));
        assertEquals("carol", manager().getAuction(id).getHighestBidderName());
        // After a bid the player is back on the list screen.
        assertEquals(AMsg.lang("gui_title_list"), screen("carol").getTitle());
    }

    @Test
    void buyNowChargesThePriceRefundsTheBidderAndPaysTheSellerLessTax() {
        join("alice", "bob", "carol");
        String id = list("alice", Material.DIAMOND, 1000, 4000);
        // A first bid equal to the 1,000 start is accepted.
        bid("bob", id, 11, "1000");
        // Button 15 buys at the buy-now price, so the typed 9,999 is not charged; only 4,000 is
        // taken (100,000 → 96,000).
        bid("carol", id, 15, "9999");
        assertEquals(96000, money("carol"));
        assertEquals(100000, money("bob"));
        assertTrue(told("bob", "message_buynow_refund", id, "1,000"));
        assertFalse(manager().auctions.containsKey(id));
        assertEquals(Material.DIAMOND, manager().getMailbox(p("carol").getUniqueId()).getClaims().get(0).getType());
        // 4,000 less 5% tax is 3,800, held in the seller's earnings box rather than paid into the
        // balance.
        assertEquals(List.of(3800.0), manager().getMailbox(p("alice").getUniqueId()).getEarnings());
    }

    @Test
    void myCancelsAListingWithoutBidsAndBackReturns() {
        join("alice");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        run("alice /dpac my");
        // In the auction's screen, slot 15 goes back to the my list and leaves the listing in
        // place.
        run("alice click " + slotOf("alice", id), "alice click 15");
        assertEquals(AMsg.lang("gui_title_my"), screen("alice").getTitle());
        assertTrue(manager().auctions.containsKey(id));
        // Slot 11 cancels: the bid-free listing is removed, its diamond goes straight to the
        // inventory and its file is deleted.
        run("alice click " + slotOf("alice", id), "alice click 11");
        assertFalse(manager().auctions.containsKey(id));
        assertEquals(1, count(p("alice").getInventory(), Material.DIAMOND));
        assertFalse(Files.exists(data("auctions/" + id + ".yml")));
    }

    @Test
    void bidListShowsOnlyWhereIAmTheTopBidder() {
        join("alice", "bob", "carol");
        String mine = list("alice", Material.DIAMOND, 1000, 0);
        String lost = list("alice", Material.STONE, 1000, 0);
        list("alice", Material.DIRT, 1000, 0);
        bid("bob", mine, 11, "1000");
        bid("bob", lost, 11, "1000");
        // carol outbids bob on lost and no one bids on the dirt, so only mine is shown.
        bid("carol", lost, 11, "2000");
        run("bob /dpac bid");
        assertEquals(List.of(mine), shownIds("bob"));
        // Opening a listing from this list shows the bid screen titled with its id.
        run("bob click " + slotOf("bob", mine));
        assertEquals(AMsg.lang("gui_title_bid", mine), screen("bob").getTitle());
    }

    @Test
    void claimGivesTheClickedItem() {
        join("alice", "bob");
        // Each buy-now at 1,000 sends the item to bob's claims, the diamond first and then the
        // stone.
        bid("bob", list("alice", Material.DIAMOND, 1000, 1000), 15, "1000");
        bid("bob", list("alice", Material.STONE, 1000, 1000), 15, "1000");
        // Click 1 takes only the second claim, the stone.
        run("bob /dpac claim", "bob click 1");
        assertEquals(1, count(p("bob").getInventory(), Material.STONE));
        assertEquals(0, count(p("bob").getInventory(), Material.DIAMOND));
        assertTrue(told("bob", "message_claimed"));
        // The diamond is still at slot 0 after the stone's removal.
        run("bob click 0");
        assertEquals(1, count(p("bob").getInventory(), Material.DIAMOND));
        assertTrue(manager().getMailbox(p("bob").getUniqueId()).getClaims().isEmpty());
    }

    @Test
    void earningsPaysTheProceeds() {
        join("alice", "bob");
        bid("bob", list("alice", Material.DIAMOND, 1000, 2000), 15, "2000");
        run("alice /dpac earnings", "alice click 0");
        // 100,000 − 10,000 fee + 2,000 × 0.95 = 91,900.
        assertEquals(100000 - 10000 + 1900, money("alice"));
        assertTrue(told("alice", "message_earnings_claimed", "1,900"));
    }

    @Test
    void expiredGivesTheItemBack() {
        join("alice");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        // Removing an auction with no bids puts its item in the seller's expired box, where slot 0
        // holds it.
        run("/dpac remove " + id, "alice /dpac expired", "alice click 0");
        assertEquals(1, count(p("alice").getInventory(), Material.DIAMOND));
        assertTrue(told("alice", "message_retrieved"));
    }

    @Test
    void expiryReturnsAnUnbidItemAndSellsABidOne() throws Exception {
        join("alice", "bob");
        // sold gets the default duration; only listings made after "duration 0" expire at the
        // moment they are made.
        String sold = list("alice", Material.STONE, 1000, 0);
        bid("bob", sold, 11, "1000");
        Path file = data("auctions/" + sold + ".yml");
        run("/dpac config duration 0");
        String unbid = list("alice", Material.DIAMOND, 1000, 0);
        run("stop");
        // The server was down when the bid auction's time ran out.
        Files.writeString(file, Files.readString(file).replaceAll("expireAt: \\d+", "expireAt: 1"));
        start();
        run("join alice", "join bob");
        // The sleep lets the clock pass unbid's expireAt strictly, and the 100 ticks let expiry
        // settle both: with no bidder the diamond goes back, and with a bidder the stone is won at
        // bob's 1,000.
        Thread.sleep(3);
        run("wait 100");
        assertTrue(manager().auctions.isEmpty());
        assertEquals(Material.DIAMOND, manager().getMailbox(p("alice").getUniqueId()).getExpired().get(0).getType());
        assertEquals(Material.STONE, manager().getMailbox(p("bob").getUniqueId()).getClaims().get(0).getType());
        assertTrue(told("alice", "message_expired_no_bidder", unbid));
        assertTrue(told("bob", "message_won", sold, "1,000"));
    }

    @Test
    void reloadReadsTheEditedFiles() throws Exception {
        // Only listing-fee is written, so the missing duration falls back to 24 on reload.
        Files.writeString(data("config.yml"), "auction:\n  listing-fee: 5\n");
        // The prefix is put before each message, giving "[A] done".
        Files.writeString(data("lang.yml"), "prefix: '[A] '\ncommand_reloaded: done\n");
        run("/dpac reload");
        assertEquals(5, AConfig.listingFee);
        assertEquals(24, AConfig.durationHours);
        assertEquals("[A] done", said("console").get(0));
    }

    @Test
    void forceEndSellsToTheTopBidder() {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "3000");
        // The second forceend finds no auction and fails.
        run("/dpac forceend " + id, "/dpac forceend " + id);
        assertTrue(told("console", "command_forceend_done", id));
        assertTrue(told("console", "command_forceend_fail"));
        assertEquals(1, manager().getMailbox(p("bob").getUniqueId()).getClaims().size());
        // 3,000 less 5% tax is 2,850.
        assertEquals(List.of(2850.0), manager().getMailbox(p("alice").getUniqueId()).getEarnings());
    }

    @Test
    void removeRefundsTheBidderAndReturnsTheItem() {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "3000");
        run("/dpac remove " + id);
        assertTrue(told("console", "command_remove_done", id));
        // Bob's held 3,000 comes back in full, and the item goes to the seller's expired box.
        assertEquals(100000, money("bob"));
        assertTrue(told("bob", "message_admin_removed_refund", id));
        assertEquals(1, manager().getMailbox(p("alice").getUniqueId()).getExpired().size());
        assertFalse(manager().auctions.containsKey(id));
    }

    @Test
    void infoShowsOneAuction() {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "1200");
        run("/dpac info " + id, "/dpac info nothing");
        assertTrue(told("console", "command_info_header", id));
        assertTrue(told("console", "command_info_item", "DIAMOND x1"));
        assertTrue(told("console", "command_info_status", "ACTIVE"));
        // A buy-now price of 0 is shown as the common_none text.
        assertTrue(told("console", "command_info_buynow", AMsg.lang("common_none")));
        // The highest bid is followed by the bidder's name in parentheses.
        assertTrue(told("console", "command_info_highest", "1,200 (bob)"));
        assertTrue(told("console", "message_auction_not_found"));
    }

    @Test
    void playerListsTheSellersActiveAuctions() {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        run("/dpac player alice", "/dpac player bob");
        assertTrue(told("console", "command_player_header", "alice", 1));
        // The line arguments are id, type name, start price and buy-now price, which here is none.
        assertTrue(told("console", "command_player_line", id, "DIAMOND", "1,000", AMsg.lang("common_none")));
        assertTrue(told("console", "command_player_empty"));
    }

    @Test
    void clearRemovesAllOfAPlayersAuctionsEvenOffline() {
        join("alice", "bob");
        list("alice", Material.DIAMOND, 1000, 0);
        list("alice", Material.STONE, 1000, 0);
        String kept = list("bob", Material.DIRT, 1000, 0);
        // Alice is offline; both of her listings go to her expired mailbox while bob's stays.
        run("quit alice", "/dpac clear alice");
        assertTrue(told("console", "command_clear_done", "alice", 2));
        assertEquals(List.of(kept), new ArrayList<>(manager().auctions.keySet()));
        assertEquals(2, manager().getMailbox(p("alice").getUniqueId()).getExpired().size());
    }

    @Test
    void statsCountsActiveAuctionsAndPendingMailboxes() {
        join("alice", "bob");
        bid("bob", list("alice", Material.DIAMOND, 1000, 0), 11, "1500");
        list("alice", Material.STONE, 800, 0);
        // The dirt is bought at once, leaving 2 active auctions, 1 of them with a bid. Total value
        // is the 1,500 bid + the 800 start = 2,300, and the 2 pending are bob's claim and alice's
        // earning.
        bid("bob", list("alice", Material.DIRT, 100, 100), 15, "100");
        run("/dpac stats");
        assertTrue(told("console", "command_stats_active", 2));
        assertTrue(told("console", "command_stats_bidding", 1));
        assertTrue(told("console", "command_stats_total_value", "2,300"));
        assertTrue(told("console", "command_stats_pending", 2));
        // These are the default settings.
        assertTrue(told("console", "command_stats_config", 24, "1,000", 10, "10,000", 5.0));
    }

    @Test
    void saveWritesEveryContainer() throws Exception {
        join("alice");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        // The file is deleted so that only the save can write it again from memory.
        Files.delete(data("auctions/" + id + ".yml"));
        run("/dpac save");
        assertTrue(told("console", "command_saved"));
        assertTrue(Files.readString(data("auctions/" + id + ".yml")).contains("DIAMOND"));
    }

    @Test
    void configChangesAndSavesASetting() throws Exception {
        // Tax keeps its fraction, while duration is cut to whole hours (2.9 → 2) in memory, in the
        // message and in the file.
        run("/dpac config tax 12.5", "/dpac config duration 2.9");
        assertEquals(12.5, AConfig.taxPercent);
        assertEquals(2, AConfig.durationHours);
        assertTrue(told("console", "command_config_duration", 2));
        String file = Files.readString(data("config.yml"));
        assertTrue(file.contains("tax-percent: 12.5") && file.contains("duration-hours: 2"), file);
    }

    @Test
    void tabCompletesSubCommandsAndArguments() {
        join("alice", "admin");
        // Only admin is made an operator; alice is not.
        run("op admin");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        // Admin sees stats and save besides the sell, search and sort that alice gets.
        assertEquals(List.of("sell", "search", "sort", "stats", "save"), tab("admin", "s"));
        assertEquals(List.of("sell", "search", "sort"), tab("alice", "s"));
        assertEquals(List.of("highestbid"), tab("alice", "sort h"));
        // Auction ids and player names complete only for admin; alice gets nothing after info.
        assertEquals(List.of(id), tab("admin", "info "));
        assertEquals(List.of("alice", "admin"), tab("admin", "player "));
        assertEquals(List.of(), tab("alice", "info "));
    }

    /**
     * Prefixes "dpac " so tests pass only the text after the command.
     */
    private List<String> tab(String who, String line) {
        return server.tabComplete(p(who), "dpac " + line);
    }

    @Test
    void permissionsKeepPlayerAndAdminCommandsApart() {
        join("alice");
        // Each of the two console commands gets one player-only reply; alice's stats gets one
        // refusal and no header.
        run("/dpac", "/dpac sell", "alice /dpac stats");
        assertTrue(told("console", "command_player_only"));
        assertEquals(2, said("console").size());
        assertEquals(1, said("alice").size());
        assertFalse(told("alice", "command_stats_header"));
    }

    @Test
    void dataIsKeptAcrossARestart() throws Exception {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "1500");
        run("/dpac info " + id);
        List<String> before = new ArrayList<>(said("console"));
        restart();
        run("/dpac info " + id);
        // The sixth message of the info output is left out on both sides, and every other line
        // must match after the restart.
        before.remove(5);
        said("console").remove(5);
        assertEquals(before, said("console"));
    }
}
