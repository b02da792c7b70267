/*
 * Checks that report creation and closing each post one exact JSON body to the Discord webhook,
 * only while DISCORD.ENABLED is true. A loopback HttpServer queues every request body, and the
 * config points the webhook URL at its port. The report made before enabling must post nothing,
 * since the first polled body has to be report #2's.
 */
package com.zalvitix.griefreport;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import standin.Host;

class DiscordTest extends HostTest {

    @Test
    void postsNewAndClosedReportsOnlyWhileEnabled() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", x -> {
            bodies.add(new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        receiver.start();
        Host host = start();
        FileConfiguration cfg = host.plugin.getConfig();
        cfg.set("DISCORD.WEBHOOK-URL", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook");
        cfg.set("DISCORD.MENTION-ENABLED", true);
        cfg.set("DISCORD.MENTION-ROLE-ID", "42");
        host.server.join("Alice", false);
        // Discord is still disabled here; this report takes id 1, so the next one is #2.
        host.run("Alice /gr report lava");
        cfg.set("DISCORD.ENABLED", true);
        host.run("Alice /gr report fire");
        String fields = "\"fields\":[{\"name\":\"Reporter\",\"value\":\"Alice\"},{\"name\":\"Message\",\"value\":\"fire\"},"
                + "{\"name\":\"Location\",\"value\":\"world 0 64 0\"}";
        assertEquals("{\"username\":\"GriefReport\",\"content\":\"<@&42>\",\"embeds\":[{\"title\":\"New grief report #2\","
                + "\"color\":15158332," + fields + "]}]}", bodies.poll(5, SECONDS));
        // With no player name in front, this runs as the console, which the "Closed by" field
        // names.
        host.run("gr close 2");
        assertEquals("{\"username\":\"GriefReport\",\"embeds\":[{\"title\":\"Grief report closed #2\",\"color\":3066993,"
                + fields + ",{\"name\":\"Closed by\",\"value\":\"console\"}]}]}", bodies.poll(5, SECONDS));
        // One more second of waiting brings no third post.
        assertNull(bodies.poll(1, SECONDS));
        receiver.stop(0);
    }
}
