// Stand-in host for a Paper server, not Paper's code (see README): loads a plug-in and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import static org.bukkit.command.CommandSender.plain;

@SuppressWarnings("unchecked")
public final class Host {
    public final Server server = new Server();
    public final JavaPlugin plugin;

    /** Loads the plug-in named by the loader's plugin.yml, its data under pluginsFolder, and enables it. */
    public Host(File pluginsFolder, ClassLoader loader) throws Exception {
        // Only name, main, commands and permissions are read from plugin.yml, and none is checked;
        // Paper also reads version, dependencies and load order.
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((cmd, spec) -> {
            PluginCommand c = new PluginCommand(cmd);
            server.commands.put(cmd, c);
            // Aliases must be a YAML list here, while Paper also accepts a single string.
            for (Object alias : (List<?>) spec.getOrDefault("aliases", List.of())) server.commands.put(alias.toString(), c);
        });
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((perm, spec) -> server.permissionDefaults.put(perm, String.valueOf(spec.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public Player player(String name) { return server.getPlayerExact(name); }

    /** One console line, as in the README. */
    public void run(String line) {
        String[] w = line.trim().split(" +");
        Player p = w.length > 1 ? player(w[1]) : null;
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(w[1]);
            case "move" -> p.teleport(new Location(server.world(w[2]),
                    Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
            case "menu" -> menu(p.getOpenInventory());
            case "click" -> p.click(Integer.parseInt(w[2]));
            case "wait" -> {
                for (long t = Math.round(Double.parseDouble(w[1]) * 20); t-- > 0; LockSupport.parkNanos(50_000_000)) {
                    server.getScheduler().tick(1);
                }
            }
            default -> {
                if (player(w[0]) != null && w.length > 1) server.dispatch(player(w[0]), line.trim().substring(w[0].length()));
                else server.dispatch(server.console, line);
            }
        }
    }

    private static void menu(InventoryView view) {
        if (view == null) {
            System.out.println("(no menu open)");
            return;
        }
        Inventory inv = view.getTopInventory();
        System.out.println(plain(inv.title()));
        for (int i = 0; i < inv.getSize(); i++) {
            ItemMeta m = inv.getItem(i) == null ? null : inv.getItem(i).getItemMeta();
            if (m == null || m.displayName() == null || plain(m.displayName()).isEmpty()) continue;
            StringBuilder s = new StringBuilder("  " + i + ": " + plain(m.displayName()));
            if (m.lore() != null) m.lore().forEach(l -> s.append(" | ").append(plain(l)));
            System.out.println(s);
        }
    }

    /** The Discord stand-in: answers 204 to each POST on 127.0.0.1 and prints its body. */
    static void receive(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", x -> {
            System.out.println(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        s.start();
        System.out.println("Receiving on http://127.0.0.1:" + port + "/");
    }

    public static void main(String[] args) throws Exception {
        if (args[0].equals("receiver")) {
            receive(Integer.parseInt(args[1]));
            return;
        }
        Host host = new Host(new File("plugins"),
                new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready; type console lines (see README), stop to end.");
        // Without input, time runs at 20 ticks a second.
        for (String l; !"stop".equals(l = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            try {
                // A tick runs only when 50 ms pass with no console line, so a stream of input
                // holds time still, unlike Paper's steady 20 ticks a second.
                if (l == null) host.server.getScheduler().tick(1);
                else host.run(l);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        host.plugin.onDisable();
    }
}
