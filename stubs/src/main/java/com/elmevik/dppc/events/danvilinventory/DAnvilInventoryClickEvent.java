// Stand-in for the maker's core library (a small working replacement): a click on a DAnvilInventory.
package com.elmevik.dppc.events.danvilinventory;

import com.elmevik.dppc.api.inventory.DAnvilInventory;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;

public class DAnvilInventoryClickEvent extends InventoryClickEvent {
    private final DAnvilInventory anvil;

    public DAnvilInventoryClickEvent(InventoryClickEvent click, DAnvilInventory anvil) {
        super(click);
        this.anvil = anvil;
    }

    public DAnvilInventory getDAnvilInventory() {
        return anvil;
    }

    /** The text in the name field now. */
    public String getRenameText() {
        return ((AnvilInventory) anvil.getInventory()).getRenameText();
    }
}
