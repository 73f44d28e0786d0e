// Stand-in for the maker's core library (a small working replacement): an anvil screen owned by a
// plug-in, whose name field the player types into.
package com.elmevik.dppc.api.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DAnvilInventory implements InventoryHolder {
    private final AnvilInventory inventory;
    private final JavaPlugin plugin;
    private Player viewer;

    public DAnvilInventory(String title, JavaPlugin plugin) {
        this.inventory = new AnvilInventory(this, title);
        this.plugin = plugin;
    }

    /** The name field's starting text. */
    public DAnvilInventory text(String text) {
        inventory.setRenameText(text);
        return this;
    }

    public DAnvilInventory setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
        return this;
    }

    public void open(Player player) {
        viewer = player;
        player.openInventory(inventory);
    }

    public boolean isValidHandler(JavaPlugin plugin) {
        return this.plugin == plugin;
    }

    /** The player it was opened for. */
    public Player getViewer() {
        return viewer;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
