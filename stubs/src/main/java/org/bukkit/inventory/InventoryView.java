// Stand-in for Paper's API (README).
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    /**
     * Paper's getPlayer returns a HumanEntity, not a Player.
     */
    public Player getPlayer() { return player; }
}
