// Stand-in for Paper's API (README).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
