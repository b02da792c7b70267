// Stand-in for Paper's API (README).
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    /**
     * Only INTEGER here, while Paper defines many more types.
     */
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    final Class<C> type;

    private PersistentDataType(Class<C> type) { this.type = type; }
}
