// Stand-in for the maker's core library (a small working replacement): notes a plug-in that runs on it.
package com.elmevik.dppc.utils;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginUtil {
    private PluginUtil() {
    }

    /** id: the plug-in's number with the maker; only logged here. */
    public static void addPlugin(JavaPlugin plugin, int id) {
        System.out.println("[dppc] " + plugin.getName() + " loaded (id " + id + ")");
    }

    public static void addPlugin(JavaPlugin plugin) {
        System.out.println("[dppc] " + plugin.getName() + " ready");
    }
}
