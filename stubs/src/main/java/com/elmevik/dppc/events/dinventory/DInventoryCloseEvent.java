// Stand-in for the maker's core library (a small working replacement): a DInventory closes.
package com.elmevik.dppc.events.dinventory;

import com.elmevik.dppc.api.inventory.DInventory;

import org.bukkit.event.inventory.InventoryCloseEvent;

public class DInventoryCloseEvent extends InventoryCloseEvent {
    private final DInventory inventory;

    public DInventoryCloseEvent(InventoryCloseEvent close, DInventory inventory) {
        super(close.getPlayer(), close.getInventory());
        this.inventory = inventory;
    }

    public DInventory getDInventory() {
        return inventory;
    }
}
