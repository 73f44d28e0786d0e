// Stand-in for the Minecraft server API (Bukkit): a stack of items with its name, lore and NBT tags.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();
    private final Map<String, Object> tags = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy of the meta, as on a real server; air has none. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new ItemMeta() : meta.clone();
        return true;
    }

    /** Stands for the item's NBT compound; the core library's NBT reads and writes it. */
    public Map<String, Object> getTags() {
        return tags;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        copy.tags.putAll(tags);
        return copy;
    }

    /** What a YAML file keeps of the item. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.hasDisplayName()) map.put("name", meta.getDisplayName());
        if (meta.hasLore()) map.put("lore", meta.getLore());
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        item.meta.setDisplayName((String) map.get("name"));
        if (map.get("lore") instanceof List) {
            List<String> lore = new ArrayList<>();
            for (Object line : (List<?>) map.get("lore")) lore.add(String.valueOf(line));
            item.meta.setLore(lore);
        }
        return item;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type + " x" + amount);
        if (meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.hasLore()) for (String line : meta.getLore()) sb.append(" | ").append(line);
        return sb.toString().replaceAll("§.", "");
    }
}
