// Stand-in for the Minecraft server API (Bukkit): the static gateway to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** The online player with that UUID, or null. */
    public static Player getPlayer(UUID uuid) {
        for (Player p : server.getOnlinePlayers()) {
            if (p.getUniqueId().equals(uuid)) return p;
        }
        return null;
    }

    /** Any name gives a player, online or not, with the UUID an offline-mode server makes. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.player(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
