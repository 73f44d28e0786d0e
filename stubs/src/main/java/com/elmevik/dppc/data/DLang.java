// Stand-in for the maker's core library (a small working replacement): the plug-in's language file.
package com.elmevik.dppc.data;

import com.elmevik.dppc.utils.ColorUtils;

import org.bukkit.configuration.file.YamlConfiguration;

public class DLang {
    private final YamlConfiguration file;

    public DLang(YamlConfiguration file) {
        this.file = file;
    }

    /** The text with colour codes applied; a key the file lacks gives the key itself. */
    public String get(String key) {
        String text = file.getString(key);
        return ColorUtils.applyColor(text == null ? key : text);
    }

    /** The same, with {0}, {1}, ... filled in order. */
    public String getWithArgs(String key, String[] args) {
        String text = get(key);
        for (int i = 0; i < args.length; i++) text = text.replace("{" + i + "}", args[i]);
        return text;
    }
}
