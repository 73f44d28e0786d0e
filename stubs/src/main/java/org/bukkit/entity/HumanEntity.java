// Stand-in for the Minecraft server API (Bukkit): a human who can hold an inventory and click screens.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {
    Inventory getInventory();
}
