// Stand-in for the Minecraft server API (Bukkit): the world; a dropped item is printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println("[world] " + item + " dropped at " + location);
    }
}
