// Stand-in for the maker's core library (a small working replacement): string and int tags kept on
// an item (a clone keeps them).
package com.elmevik.dppc.utils;

import org.bukkit.inventory.ItemStack;

public final class NBT {
    private NBT() {
    }

    public static ItemStack setStringTag(ItemStack item, String key, String value) {
        item.getTags().put(key, value);
        return item;
    }

    public static ItemStack setIntTag(ItemStack item, String key, int value) {
        item.getTags().put(key, value);
        return item;
    }

    public static boolean hasTagKey(ItemStack item, String key) {
        return item.getTags().containsKey(key);
    }

    public static String getStringTag(ItemStack item, String key) {
        Object value = item.getTags().get(key);
        return value == null ? null : value.toString();
    }

    /** 0 when the tag is missing or not a number. */
    public static int getIntegerTag(ItemStack item, String key) {
        return item.getTags().get(key) instanceof Integer i ? i : 0;
    }
}
