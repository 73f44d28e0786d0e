/*
 * Checks the limits behind the auction commands: bid minimums and balances, refunds to offline
 * players, the listing limit and fee, the sell screen's price order, cancel refusals, config
 * validation, anvil amount parsing and a bid on an expired auction. Each refusal is checked by its
 * message and by money, listings or files left as they were.
 */
package com.elmevik.dpac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmevik.dpac.config.AConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class AuctionRulesTest extends ServerHarness {

    @Test
    void firstBidMayEqualTheStartAndLaterOnesNeedTheIncrease() {
        join("alice", "bob", "carol");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        // 999 is under the 1,000 start and is refused, while 1,000 itself is allowed for a first
        // bid.
        bid("bob", id, 11, "999");
        assertTrue(told("bob", "message_min_bid", "1,000"));
        bid("bob", id, 11, "1000");
        // With a bid of 1,000 in place, the next must reach 1,000 + 1,000 = 2,000, so 1,999 fails
        // and carol keeps her money.
        bid("carol", id, 11, "1999");
        assertTrue(told("carol", "message_min_bid", "2,000"));
        assertEquals(100000, money("carol"));
        bid("carol", id, 11, "2000");
        assertEquals("carol", manager().getAuction(id).getHighestBidderName());
        bid("alice", id, 11, "5000");
        assertTrue(told("alice", "message_cannot_bid_own"));
        // Bob's 1,000 was refunded when carol outbid him; his balance is now set to 2,999, one
        // short of the 3,000 he tries.
        run("money bob 2999");
        bid("bob", id, 11, "3000");
        assertTrue(told("bob", "message_not_enough_balance", "3,000"));
        assertEquals(2000, manager().getAuction(id).getHighestBid());
    }

    @Test
    void anOfflineOutbidPlayerIsRefundedToTheEarningsBox() {
        join("alice", "bob", "carol");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "1500");
        run("quit bob");
        bid("carol", id, 11, "2500");
        // Offline, bob's balance stays at 98,500 and the 1,500 goes to his earnings box.
        assertEquals(98500, money("bob"));
        assertEquals(List.of(1500.0), manager().getMailbox(p("bob").getUniqueId()).getEarnings());
    }

    @Test
    void limitAndFeeRefuseAListingAndTakeNothing() {
        join("alice", "bob");
        run("/dpac config limit 1");
        list("alice", Material.DIAMOND, 1000, 0);
        // A second listing breaks the limit of 1, and alice's balance shows only the first 10,000
        // fee.
        assertFalse(manager().createAuction(p("alice"), new ItemStack(Material.STONE), 1000, 0));
        assertTrue(told("alice", "message_limit_exceeded", 1));
        assertEquals(90000, money("alice"));
        run("money bob 9999");
        // 9,999 is one short of the 10,000 fee.
        assertFalse(manager().createAuction(p("bob"), new ItemStack(Material.STONE), 1000, 0));
        assertTrue(told("bob", "message_fee_insufficient", "10,000"));
        assertEquals(9999, money("bob"));
        assertEquals(1, manager().auctions.size());
    }

    @Test
    void sellRefusesABuyNowBelowTheStartAndKeepsTheItemInPlace() {
        join("alice");
        // Confirming before a start price is set is refused.
        run("alice give DIAMOND 1", "alice /dpac sell", "alice click 27 shift", "alice click 22");
        assertTrue(told("alice", "message_set_start_first"));
        // A buy-now of 1,999 under the 2,000 start is refused; no fee is taken and the diamond
        // stays in slot 13.
        run("alice click 11", "alice type 2000", "alice click 2", "wait 1",
                "alice click 15", "alice type 1999", "alice click 2", "wait 1", "alice click 22");
        assertTrue(told("alice", "message_buynow_ge_start"));
        assertTrue(manager().auctions.isEmpty());
        assertEquals(100000, money("alice"));
        assertEquals(Material.DIAMOND, screen("alice").getItem(13).getType());
    }

    @Test
    void cancelIsRefusedWithABidderOrAFullInventory() {
        join("alice", "bob");
        String bidOn = list("alice", Material.DIAMOND, 1000, 0);
        String free = list("alice", Material.STONE, 1000, 0);
        bid("bob", bidOn, 11, "1000");
        run("alice /dpac my");
        run("alice click " + slotOf("alice", bidOn), "alice click 11");
        assertTrue(told("alice", "message_cancel_has_bidder"));
        // After 36 gives the inventory has no room, so cancelling the bid-free listing is refused
        // and both listings remain.
        for (int i = 0; i < 36; i++) run("alice give DIRT");
        run("alice click " + slotOf("alice", free), "alice click 11");
        assertTrue(told("alice", "message_inventory_full"));
        assertTrue(manager().auctions.containsKey(bidOn) && manager().auctions.containsKey(free));
    }

    @Test
    void configRefusesBadValuesWithoutChangingTheFile() throws Exception {
        Path file = dir.resolve("plugins/Auction/config.yml");
        String before = Files.readString(file);
        // This gives four refusals: "abc" is not a number, -1 is negative, 100.5 is out of the tax
        // range and "speed" is no setting. The defaults 5 and 1,000 stay, and the file is
        // unchanged.
        run("/dpac config tax abc", "/dpac config minbid -1", "/dpac config tax 100.5", "/dpac config speed 3");
        assertTrue(told("console", "command_config_not_number"));
        assertTrue(told("console", "command_config_negative"));
        assertTrue(told("console", "command_config_tax_range"));
        assertTrue(told("console", "command_config_unknown"));
        assertEquals(5, AConfig.taxPercent);
        assertEquals(1000, AConfig.minBidIncrease);
        assertEquals(before, Files.readString(file));
    }

    @Test
    void theAnvilAmountKeepsOnlyDigitsAndRefusesZero() {
        join("alice", "bob");
        String id = list("alice", Material.DIAMOND, 1000, 0);
        bid("bob", id, 11, "abc");
        assertTrue(told("bob", "message_invalid_number"));
        // The anvil stays open after a refused amount, so bob types again without reopening it.
        // Clearing the messages makes each check see only the newest reply.
        said("bob").clear();
        run("bob type 0", "bob click 2");
        assertTrue(told("bob", "message_invalid_number"));
        said("bob").clear();
        // A leading minus is refused too.
        run("bob type -1500", "bob click 2");
        assertTrue(told("bob", "message_invalid_number"));
        assertEquals(100000, money("bob"));
        // The comma and the trailing word are dropped, giving 1,500.
        run("bob type 1,500 coins", "bob click 2");
        assertEquals(1500, manager().getAuction(id).getHighestBid());
    }

    @Test
    void aBidOnAnExpiredAuctionSettlesIt() throws Exception {
        join("alice", "bob");
        run("/dpac config duration 0");
        // With duration 0, the listing's expireAt equals its creation time.
        String id = list("alice", Material.DIAMOND, 1000, 0);
        run("bob /dpac");
        run("bob click " + slotOf("bob", id), "bob click 11", "bob type 1000");
        // The sleep puts the clock past expireAt before the confirm.
        Thread.sleep(3);
        // Confirming finds the auction expired, so no money is taken, and with no bidder it is
        // settled into alice's expired box.
        run("bob click 2");
        assertTrue(told("bob", "message_already_expired"));
        assertEquals(100000, money("bob"));
        assertNull(manager().getAuction(id));
        assertEquals(1, manager().getMailbox(p("alice").getUniqueId()).getExpired().size());
    }
}
