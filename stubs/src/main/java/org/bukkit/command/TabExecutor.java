// Stand-in for the Minecraft server API (Bukkit): what runs and completes a registered command.
package org.bukkit.command;

import java.util.List;

public interface TabExecutor {
    void onCommand(CommandSender sender, String[] args);

    List<String> onTabComplete(CommandSender sender, String[] args);
}
