// Stand-in for Paper's API (README). Only the materials the plug-in names.
package org.bukkit;

public enum Material {
    AIR, ARROW, HOPPER, PLAYER_HEAD, GRAY_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
