// Stand-in for the Minecraft server API (Bukkit): a player clicks a raw slot while a screen is open.
// Raw slots count the screen's slots first, then the player's 36.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity who;
    private final Inventory top;
    private final int rawSlot;
    private final String click;
    private boolean cancelled;

    /** click is left, right or shift (a shift-left click). */
    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot, String click) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    /** The same click, for an event that refines it. */
    protected InventoryClickEvent(InventoryClickEvent click) {
        this(click.who, click.top, click.rawSlot, click.click);
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    /** The screen open on top. */
    public Inventory getInventory() {
        return top;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        return !"right".equals(click);
    }

    public boolean isShiftClick() {
        return "shift".equals(click);
    }

    public ItemStack getCurrentItem() {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : who.getInventory().getItem(rawSlot - top.getSize());
    }

    public void setCurrentItem(ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else who.getInventory().setItem(rawSlot - top.getSize(), item);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
