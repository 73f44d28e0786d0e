// Stand-in for the Minecraft server API (Bukkit): a place in the world, here only whose feet it is at.
package org.bukkit;

public class Location {
    private final String where;

    public Location(String where) {
        this.where = where;
    }

    @Override
    public String toString() {
        return where;
    }
}
