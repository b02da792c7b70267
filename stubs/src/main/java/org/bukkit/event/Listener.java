// Stand-in for Paper's API (README).
package org.bukkit.event;

public interface Listener {
}
