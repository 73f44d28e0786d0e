// Stand-in for the maker's core library (a small working replacement): an economy kept in memory,
// balances by player UUID. The stand-in server's console sets and shows them.
package com.elmevik.dppc.api.essentials;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public final class MoneyAPI {
    private static final Map<UUID, Double> balances = new HashMap<>();

    private MoneyAPI() {
    }

    /** The in-memory economy is always there. */
    public static boolean isEnabled() {
        return true;
    }

    public static double getMoney(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public static void setMoney(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    public static boolean hasEnoughMoney(OfflinePlayer player, double amount) {
        return getMoney(player) >= amount;
    }

    public static void takeMoney(OfflinePlayer player, double amount) {
        setMoney(player, getMoney(player) - amount);
    }

    public static void addMoney(OfflinePlayer player, double amount) {
        setMoney(player, getMoney(player) + amount);
    }
}
