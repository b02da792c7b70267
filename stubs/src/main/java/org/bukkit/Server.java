// Stand-in for Paper's API (README).
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final Map<String, String> permissionDefaults = new HashMap<>();
    public final CommandSender console = new CommandSender("console");

    public Server() { Bukkit.server = this; }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public Player getPlayerExact(String name) { return players.get(name); }
    public World getWorld(String name) { return worlds.get(name); }
    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public boolean permits(String permission, boolean op) {
        // Only "true" and "false" are told apart; any other default, "not op" included, acts as
        // op-only, unlike Bukkit, where "not op" grants non-ops.
        String d = permissionDefaults.getOrDefault(permission, "op");
        return d.equals("true") || op && !d.equals("false");
    }

    public Player join(String name, boolean op) {
        Player p = new Player(name, op, new Location(world("world"), 0, 64, 0));
        players.put(name, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(String name) {
        Player p = players.remove(name);
        if (p != null) p.quit();
    }

    public void dispatch(CommandSender sender, String line) {
        String[] w = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand c = commands.get(w[0].toLowerCase());
        // The executor's result is ignored; Bukkit sends the command's usage when it returns
        // false.
        if (c == null || c.getExecutor() == null) sender.sendMessage(Component.text("Unknown command: " + w[0]));
        else c.getExecutor().onCommand(sender, c, w[0], Arrays.copyOfRange(w, 1, w.length));
    }
}
