// Stand-in for Paper's API (README).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends CommandSender implements HumanEntity, OfflinePlayer {
    private final UUID id;
    private final boolean op;
    private Location location;
    private InventoryView view;
    private boolean online = true;

    public Player(String name, boolean op, Location location) {
        super(name);
        // The offline-mode UUID: the same name always gets the same id.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return online; }
    public Location getLocation() { return location; }
    public InventoryView getOpenInventory() { return view; }

    @Override
    public boolean hasPermission(String permission) { return Bukkit.getServer().permits(permission, op); }

    public boolean teleport(Location to) {
        // Only moves the stored location; Paper also fires a cancellable teleport event.
        location = to;
        return true;
    }

    public InventoryView openInventory(Inventory inv) {
        InventoryView v = new InventoryView(inv, this);
        if (!Bukkit.getServer().getPluginManager().callEvent(new InventoryOpenEvent(v)).isCancelled()) view = v;
        return view;
    }

    /**
     * Fires no close event, unlike Paper's InventoryCloseEvent.
     */
    public void closeInventory() { view = null; }

    /** A click on a slot of the open menu; unless cancelled, the item is taken. */
    public InventoryClickEvent click(int slot) {
        if (view == null) return null;
        InventoryClickEvent e = Bukkit.getServer().getPluginManager().callEvent(new InventoryClickEvent(view, slot));
        if (!e.isCancelled() && e.getClickedInventory() != null) e.getClickedInventory().setItem(slot, null);
        return e;
    }

    public void quit() {
        online = false;
        view = null;
    }
}
