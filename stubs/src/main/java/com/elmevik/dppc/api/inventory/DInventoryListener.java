// Stand-in for the maker's core library (a small working replacement): turns the server's screen
// events into the core library's events for its own screens.
package com.elmevik.dppc.api.inventory;

import com.elmevik.dppc.events.danvilinventory.DAnvilInventoryClickEvent;
import com.elmevik.dppc.events.danvilinventory.DAnvilInventoryCloseEvent;
import com.elmevik.dppc.events.dinventory.DInventoryClickEvent;
import com.elmevik.dppc.events.dinventory.DInventoryCloseEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryHolder;

public class DInventoryListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        InventoryHolder holder = e.getInventory().getHolder();
        InventoryClickEvent event;
        if (holder instanceof DInventory inv) {
            if (inv.clickPageRow(e.getRawSlot())) {
                e.setCancelled(true);
                return;
            }
            event = new DInventoryClickEvent(e, inv);
        } else if (holder instanceof DAnvilInventory anvil) {
            event = new DAnvilInventoryClickEvent(e, anvil);
        } else {
            return;
        }
        Bukkit.getPluginManager().callEvent(event);
        e.setCancelled(event.isCancelled());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        InventoryHolder holder = e.getInventory().getHolder();
        if (holder instanceof DInventory inv) {
            Bukkit.getPluginManager().callEvent(new DInventoryCloseEvent(e, inv));
        } else if (holder instanceof DAnvilInventory anvil) {
            Bukkit.getPluginManager().callEvent(new DAnvilInventoryCloseEvent(e, anvil));
        }
    }
}
