// Stand-in for the maker's core library (a small working replacement): one value that a
// DataContainer keeps as a YAML file.
package com.elmevik.dppc.data;

import org.bukkit.configuration.file.YamlConfiguration;

public interface DataCargo {
    YamlConfiguration serialize();

    /** Fills this instance from the file's contents and returns it. */
    DataCargo deserialize(YamlConfiguration data);
}
