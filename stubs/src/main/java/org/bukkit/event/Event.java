// Stand-in for Paper's API (README).
package org.bukkit.event;

public abstract class Event {
}
