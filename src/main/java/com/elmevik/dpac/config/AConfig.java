/*
 * Keeps the auction settings as static fields that the rest of the plugin reads directly. `load`
 * copies values from the plugin's YAML config under "auction." keys and uses the field defaults
 * when a key is missing. `save` writes the current fields back and persists the file, so edits
 * made at runtime survive only if `save` is called. Until `load` runs, the defaults declared here
 * apply.
 */
package com.elmevik.dpac.config;

import com.elmevik.dpac.Auction;
import com.elmevik.dppc.utils.ConfigUtils;

import org.bukkit.configuration.file.YamlConfiguration;

public final class AConfig {
    private AConfig() {
    }

    public static int durationHours = 24;
    public static double minBidIncrease = 1000;
    public static int defaultLimit = 10;
    public static double listingFee = 10000;
    public static double taxPercent = 5;

    /**
     * Each getter's fallback repeats the field default, so a missing key resets the field rather
     * than keeping its current value.
     */
    public static void load(Auction plugin) {
        YamlConfiguration c = plugin.config;
        durationHours = c.getInt("auction.duration-hours", 24);
        minBidIncrease = c.getDouble("auction.min-bid-increase", 1000);
        defaultLimit = c.getInt("auction.default-limit", 10);
        listingFee = c.getDouble("auction.listing-fee", 10000);
        taxPercent = c.getDouble("auction.tax-percent", 5);
    }

    public static void save(Auction plugin) {
        YamlConfiguration c = plugin.config;
        c.set("auction.duration-hours", durationHours);
        c.set("auction.min-bid-increase", minBidIncrease);
        c.set("auction.default-limit", defaultLimit);
        c.set("auction.listing-fee", listingFee);
        c.set("auction.tax-percent", taxPercent);
        // The fields are set on the shared config object first and only then written out, so the
        // saved file holds all five values together.
        ConfigUtils.savePluginConfig(plugin, c);
    }

    /**
     * The int is cast to long before multiplying, so large hour counts cannot overflow int
     * arithmetic; for example, 24 hours gives 86,400,000 ms.
     */
    public static long durationMillis() {
        return (long) durationHours * 60L * 60L * 1000L;
    }
}
