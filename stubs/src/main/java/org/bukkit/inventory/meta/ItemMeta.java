// Stand-in for Paper's API (README).
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    /**
     * Keeps the caller's own list, while Paper's converts and copies it.
     */
    public void lore(List<Component> lines) { lore = lines; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
