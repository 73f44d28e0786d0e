// Stand-in for the Minecraft server API (Bukkit): a player, played from the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, OfflinePlayer {
    private static final World WORLD = new World();

    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 36, "inventory");
    private Inventory openInventory;
    public boolean online;
    public boolean op;
    /** The item held on the cursor while a screen is open. */
    public ItemStack cursor;
    /** Every message the player was told, colour codes removed. */
    public final List<String> messages = new ArrayList<>();

    public Player(String name) {
        this.name = name;
        // An offline-mode server makes the UUID from the name alone.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        String plain = message.replaceAll("§.", "");
        messages.add(plain);
        System.out.println("[" + name + "] " + plain);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return WORLD;
    }

    public Location getLocation() {
        return new Location(name);
    }

    /** The screen open now, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Opening a screen closes the one open before, and its close event fires. */
    public void openInventory(Inventory inv) {
        closeInventory();
        openInventory = inv;
    }

    public void closeInventory() {
        Inventory inv = openInventory;
        if (inv == null) return;
        openInventory = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, inv));
        // The cursor item goes back to the inventory, or drops when there is no room.
        if (cursor != null) {
            for (ItemStack rest : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(getLocation(), rest);
            cursor = null;
        }
    }
}
