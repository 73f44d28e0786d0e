package com.elmevik.dpac;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.util.AKeys;
import com.elmevik.dpac.util.AMsg;
import com.elmevik.dppc.api.essentials.MoneyAPI;
import com.elmevik.dppc.utils.NBT;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in as the stand-in server does (plugin.yml -> Auction -> onLoad -> onEnable) in a
 * fresh folder, and drives it with console lines.
 */
abstract class ServerHarness {
    @TempDir
    Path dir;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        server.enable(getClass().getClassLoader());
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    /** Each line is handled, then a tick passes; "wait N" lets N more pass. */
    void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
            server.tick();
            while (server.waitTicks > 0) {
                server.waitTicks--;
                server.tick();
            }
        }
    }

    /** Players join with 100,000 each. */
    void join(String... names) {
        for (String name : names) run("join " + name, "money " + name + " 100000");
    }

    Player p(String name) {
        return server.player(name);
    }

    AuctionManager manager() {
        return Auction.getInstance().manager;
    }

    double money(String name) {
        return MoneyAPI.getMoney(p(name));
    }

    /** Lists one item through the manager, as the sell screen's confirm does; returns the new id. */
    String list(String seller, Material material, double start, double buyNow) {
        Set<String> before = new HashSet<>(manager().auctions.keySet());
        assertTrue(manager().createAuction(p(seller), new ItemStack(material), start, buyNow));
        Set<String> ids = new HashSet<>(manager().auctions.keySet());
        ids.removeAll(before);
        return ids.iterator().next();
    }

    /** From the list: opens the auction, clicks bid (11) or buy-now (15), types the amount, confirms. */
    void bid(String who, String id, int button, String amount) {
        run(who + " /dpac");
        run(who + " click " + slotOf(who, id), who + " click " + button, who + " type " + amount, who + " click 2");
    }

    Inventory screen(String name) {
        return p(name).getOpenInventory();
    }

    int slotOf(String name, String id) {
        Inventory inv = screen(name);
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && id.equals(NBT.getStringTag(item, AKeys.K_AUCTION_ID))) return i;
        }
        return -1;
    }

    /** The auction ids shown on the open screen, in slot order. */
    List<String> shownIds(String name) {
        List<String> ids = new ArrayList<>();
        Inventory inv = screen(name);
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && NBT.hasTagKey(item, AKeys.K_AUCTION_ID)) ids.add(NBT.getStringTag(item, AKeys.K_AUCTION_ID));
        }
        return ids;
    }

    /** The messages the player (or "console") got, colour codes removed. */
    List<String> said(String name) {
        return name.equals("console") ? server.console.messages : p(name).messages;
    }

    /** Whether the player got the language key's text, with its arguments filled. */
    boolean told(String name, String key, Object... args) {
        String text = (args.length == 0 ? AMsg.lang(key) : AMsg.lang(key, args)).replaceAll("§.", "");
        return said(name).stream().anyMatch(m -> m.endsWith(text));
    }

    int count(Inventory inv, Material material) {
        int n = 0;
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType() == material) n += inv.getItem(i).getAmount();
        }
        return n;
    }
}
