// Stand-in for the maker's core library (a small working replacement): builds an item with a
// coloured name and lore.
package com.elmevik.dppc.builder.itemstack;

import com.elmevik.dppc.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    private ItemStackBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public static ItemStackBuilder of(Material material) {
        return new ItemStackBuilder(material);
    }

    public ItemStackBuilder name(String name) {
        meta.setDisplayName(ColorUtils.applyColor(name));
        return this;
    }

    public ItemStackBuilder lore(String... lines) {
        List<String> lore = new ArrayList<>();
        for (String line : lines) lore.add(ColorUtils.applyColor(line));
        meta.setLore(lore);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
