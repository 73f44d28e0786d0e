// Stand-in for the Minecraft server API (Bukkit): the base of a plug-in's main class. The server
// sets the name before it constructs the class, so the data folder is known in the constructor.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public abstract class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private final String name = server.getLoadingName();
    private final File dataFolder = new File(server.getFolder(), "plugins/" + name);

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    /** plugins/NAME/ under the server's working folder. */
    public File getDataFolder() {
        return dataFolder;
    }

    /** A file packed in the plug-in's jar, or null. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
