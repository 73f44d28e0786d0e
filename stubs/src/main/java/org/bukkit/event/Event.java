// Stand-in for the Minecraft server API (Bukkit): something the server tells the listeners about.
package org.bukkit.event;

public abstract class Event {
}
