// Stand-in for the Minecraft server API (Bukkit): whoever can send a command and be told things.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
