// Stand-in for the Minecraft server API (Bukkit): a YAML file as nested sections with dotted paths,
// read and written by SnakeYAML. Item stacks are kept as maps marked "==", also inside lists.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    private Map<String, Object> root = new LinkedHashMap<>();

    /** A missing file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        // A read failure throws UncheckedIOException and malformed YAML lets SnakeYAML's exception
        // through, unlike Bukkit, which logs the error and returns the empty configuration; a top
        // level that is not a map also gives an empty configuration here, with no error.
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object data = fromYaml(new Yaml().load(reader));
            if (data instanceof Map) config.root = (Map<String, Object>) data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(root)));
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                section.put(keys[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : String.valueOf(v);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM);
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> map = new LinkedHashMap<>();
            m.forEach((k, v) -> map.put(String.valueOf(k), toYaml(v)));
            return map;
        }
        if (value instanceof List<?> l) {
            List<Object> list = new ArrayList<>();
            for (Object v : l) list.add(toYaml(v));
            return list;
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> map = new LinkedHashMap<>();
            m.forEach((k, v) -> map.put(String.valueOf(k), fromYaml(v)));
            // Only the item-stack marker is turned back into an object, so a map marked "==" with
            // any other class stays a plain map, unlike Bukkit, which deserializes any registered
            // class named there.
            return ITEM.equals(map.get("==")) ? ItemStack.deserialize(map) : map;
        }
        if (value instanceof List<?> l) {
            List<Object> list = new ArrayList<>();
            for (Object v : l) list.add(fromYaml(v));
            return list;
        }
        return value;
    }
}
