// Stand-in for the maker's core library (a small working replacement): the base of a plug-in that
// has config.yml, optionally lang.yml, and data containers kept as YAML files.
package com.elmevik.dppc.data;

import com.elmevik.dppc.api.inventory.DInventoryListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class DPlugin extends JavaPlugin {
    private static final String UUID_NAME = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

    public YamlConfiguration config;
    public String prefix;
    private final boolean useLang;
    private DLang lang;
    private final List<DataContainer<?, ?>> containers = new ArrayList<>();

    public DPlugin(boolean useLang) {
        this.useLang = useLang;
    }

    /** Copies config.yml (and lang.yml) out of the jar when the data folder lacks them, then reads them. */
    public void init() {
        getServer().getPluginManager().registerEvents(new DInventoryListener(), this);
        saveDefault("config.yml");
        if (useLang) saveDefault("lang.yml");
        reload();
    }

    /** Reads config.yml and lang.yml again from the data folder. */
    public void reload() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        if (useLang) {
            lang = new DLang(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml")));
            prefix = lang.get("prefix");
        }
    }

    public DLang getLang() {
        return lang;
    }

    /**
     * Reads every file of the container's folder into a new instance of the type; a UUID-shaped
     * file name gives a UUID key, any other a String. The container is saved by saveAllData.
     */
    @SuppressWarnings("unchecked")
    public <K, V extends DataCargo> DataContainer<K, V> loadDataContainer(DataContainer<K, V> container, Class<V> type) {
        File[] files = container.getFolder().listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().substring(0, file.getName().length() - 4);
            try {
                V value = type.getDeclaredConstructor().newInstance();
                value.deserialize(YamlConfiguration.loadConfiguration(file));
                container.put((K) (name.matches(UUID_NAME) ? UUID.fromString(name) : name), value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        containers.add(container);
        return container;
    }

    public void saveAllData() {
        for (DataContainer<?, ?> container : containers) container.saveAll();
    }

    private void saveDefault(String name) {
        File file = new File(getDataFolder(), name);
        if (file.exists()) return;
        try (InputStream in = getResource(name)) {
            if (in == null) return;
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
