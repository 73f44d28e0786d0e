// Stand-in for the maker's core library (a small working replacement): writes a plug-in's config.yml.
package com.elmevik.dppc.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigUtils {
    private ConfigUtils() {
    }

    public static void savePluginConfig(JavaPlugin plugin, YamlConfiguration config) {
        try {
            config.save(new File(plugin.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
