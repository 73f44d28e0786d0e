// Stand-in for the Minecraft server API (Bukkit): the item types the plug-in names, and a few to trade.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, GRAY_STAINED_GLASS_PANE, GRAY_DYE, LIME_WOOL, RED_WOOL, GOLD_INGOT, EMERALD,
    SUNFLOWER, DIAMOND, STONE, DIRT;

    public boolean isAir() {
        return this == AIR;
    }
}
