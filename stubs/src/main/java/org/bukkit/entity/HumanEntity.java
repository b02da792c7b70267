// Stand-in for Paper's API (README).
package org.bukkit.entity;

public interface HumanEntity {
}
