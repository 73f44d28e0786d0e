// Stand-in for the Minecraft server API (Bukkit): an anvil screen, three slots and a name field.
package org.bukkit.inventory;

public class AnvilInventory extends Inventory {
    private String renameText = "";

    public AnvilInventory(InventoryHolder holder, String title) {
        super(holder, 3, title);
    }

    /** The text in the name field now. */
    public String getRenameText() {
        return renameText;
    }

    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }
}
