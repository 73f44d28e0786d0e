// Stand-in for the Minecraft server API (Bukkit): a class whose @EventHandler methods hear events.
package org.bukkit.event;

public interface Listener {
}
