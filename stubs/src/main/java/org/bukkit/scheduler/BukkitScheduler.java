// Stand-in for Paper's API (README). Time moves only by tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long now;

    /**
     * Ignores the plugin and returns no BukkitTask, where Paper's returns one that can be
     * cancelled.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(now + Math.max(1, delay), task));
    }

    public void tick(long ticks) {
        for (long end = now + ticks; now < end; ) {
            now++;
            for (Map.Entry<Long, Runnable> t : List.copyOf(tasks)) {
                if (t.getKey() <= now && tasks.remove(t)) t.getValue().run();
            }
        }
    }
}
