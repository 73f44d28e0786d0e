// Stand-in for the maker's core library (a small working replacement): a chest screen owned by a
// plug-in, with a channel and an attached object; the paged form shows 45 items a page and page
// arrows in the bottom row.
package com.elmevik.dppc.api.inventory;

import com.elmevik.dppc.builder.itemstack.ItemStackBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DInventory implements InventoryHolder {
    private final Inventory inventory;
    private final JavaPlugin plugin;
    private final boolean paged;
    private final List<ItemStack> pageItems = new ArrayList<>();
    private int pages = 1;
    private int page = 0;
    private int channel;
    private Object obj;

    public DInventory(String title, int size, JavaPlugin plugin) {
        this(title, size, false, false, plugin);
    }

    /** paged with page buttons: the last row is the core library's, for turning pages. */
    public DInventory(String title, int size, boolean paged, boolean pageButtons, JavaPlugin plugin) {
        this.inventory = new Inventory(this, size, title);
        this.plugin = plugin;
        this.paged = paged && pageButtons;
    }

    public boolean isValidHandler(JavaPlugin plugin) {
        return this.plugin == plugin;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    public void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    public ItemStack getItem(int slot) {
        return inventory.getItem(slot);
    }

    /** Opens it for that player; what was open closes first. */
    public void openInventory(Player player) {
        player.openInventory(inventory);
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void addPageItem(ItemStack item) {
        pageItems.add(item);
    }

    /** Shows the current page's items above the bottom row, and the arrows in it. */
    public void update() {
        int content = inventory.getSize() - 9;
        for (int i = 0; i < content; i++) {
            int at = page * content + i;
            inventory.setItem(i, at < pageItems.size() ? pageItems.get(at) : null);
        }
        String where = " &7(" + (page + 1) + "/" + pages + ")";
        ItemStack filler = ItemStackBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
        for (int i = content; i < inventory.getSize(); i++) inventory.setItem(i, filler);
        inventory.setItem(content, ItemStackBuilder.of(Material.ARROW).name("&e이전 페이지" + where).build());
        inventory.setItem(inventory.getSize() - 1, ItemStackBuilder.of(Material.ARROW).name("&e다음 페이지" + where).build());
    }

    /** A click in the bottom row of a paged screen is the core library's: an arrow turns the page. */
    boolean clickPageRow(int slot) {
        int size = inventory.getSize();
        if (!paged || slot < size - 9 || slot >= size) return false;
        if (slot == size - 9 && page > 0) page--;
        if (slot == size - 1 && page < pages - 1) page++;
        update();
        return true;
    }
}
