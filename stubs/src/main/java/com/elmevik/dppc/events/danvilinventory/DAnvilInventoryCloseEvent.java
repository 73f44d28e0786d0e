// Stand-in for the maker's core library (a small working replacement): a DAnvilInventory closes.
package com.elmevik.dppc.events.danvilinventory;

import com.elmevik.dppc.api.inventory.DAnvilInventory;

import org.bukkit.event.inventory.InventoryCloseEvent;

public class DAnvilInventoryCloseEvent extends InventoryCloseEvent {
    private final DAnvilInventory anvil;

    public DAnvilInventoryCloseEvent(InventoryCloseEvent close, DAnvilInventory anvil) {
        super(close.getPlayer(), close.getInventory());
        this.anvil = anvil;
    }

    public DAnvilInventory getDAnvilInventory() {
        return anvil;
    }
}
