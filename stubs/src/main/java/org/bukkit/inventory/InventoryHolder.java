// Stand-in for the Minecraft server API (Bukkit): whatever owns a screen's inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
