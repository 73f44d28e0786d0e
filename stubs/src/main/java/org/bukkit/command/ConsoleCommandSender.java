// Stand-in for the Minecraft server API (Bukkit): the console, which holds every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    /** Every message the console was told, colour codes removed. */
    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        String plain = message.replaceAll("§.", "");
        messages.add(plain);
        System.out.println("[console] " + plain);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
