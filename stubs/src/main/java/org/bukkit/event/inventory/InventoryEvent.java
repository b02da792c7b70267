// Stand-in for Paper's API (README).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Cancellable for every subclass, unlike Paper's InventoryEvent, which does not implement
 * Cancellable itself.
 */
public class InventoryEvent extends Event implements Cancellable {
    private final InventoryView view;
    private boolean cancelled;

    public InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
