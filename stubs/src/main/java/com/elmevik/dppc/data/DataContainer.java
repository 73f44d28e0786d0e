// Stand-in for the maker's core library (a small working replacement): a map whose values are
// kept one YAML file a key, in plugins/NAME/CONTAINER/KEY.yml.
package com.elmevik.dppc.data;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataContainer<K, V extends DataCargo> extends LinkedHashMap<K, V> {
    private final File folder;

    public DataContainer(DPlugin plugin, DataType type, String name) {
        this.folder = new File(plugin.getDataFolder(), name);
    }

    File getFolder() {
        return folder;
    }

    /** Writes that key's value; a missing one writes nothing. */
    public void save(K key) {
        V value = get(key);
        if (value == null) return;
        try {
            value.serialize().save(file(key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        for (K key : new ArrayList<>(keySet())) save(key);
    }

    /** Deletes the key's file; the value stays in the map. */
    public void delete(K key) {
        file(key).delete();
    }

    private File file(K key) {
        return new File(folder, key + ".yml");
    }
}
