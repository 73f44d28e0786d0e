// Stand-in for the maker's core library (a small working replacement): a click on a DInventory.
package com.elmevik.dppc.events.dinventory;

import com.elmevik.dppc.api.inventory.DInventory;

import org.bukkit.event.inventory.InventoryClickEvent;

public class DInventoryClickEvent extends InventoryClickEvent {
    private final DInventory inventory;

    public DInventoryClickEvent(InventoryClickEvent click, DInventory inventory) {
        super(click);
        this.inventory = inventory;
    }

    public DInventory getDInventory() {
        return inventory;
    }
}
