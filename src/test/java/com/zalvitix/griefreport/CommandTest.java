/*
 * Runs the plugin end to end through Host. Each test starts a fresh host, joins alice without
 * staff rights and mod with them, and sends command lines whose first word names the acting
 * player; lines without one run as the console. say returns the last message a sender got, without
 * the prefix, so most checks compare rendered message text. The tests cover reporting, status, the
 * list menu, closing with queued notices, teleporting, reload, permissions and the join alert.
 */
package com.zalvitix.griefreport;

import static org.bukkit.command.CommandSender.plain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvitix.griefreport.gui.ReportListFilter;
import com.zalvitix.griefreport.gui.ReportListHolder;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class CommandTest extends HostTest {
    Host host;
    Player alice;
    Player mod;
    CommandSender console;

    @BeforeEach
    void up() throws Exception {
        host = start();
        alice = host.server.join("Alice", false);
        mod = host.server.join("Mod", true);
        console = host.server.console;
    }

    /** Runs a console line; what the sender was sent last, without the prefix. */
    String say(CommandSender to, String line) {
        // Running "" only reads back what was already sent, as when checking a staff alert.
        host.run(line);
        // Returns null when the sender has received nothing yet.
        return to.messages.isEmpty() ? null : to.messages.get(to.messages.size() - 1).replace("[GriefReport] ", "");
    }

    @Test
    void reportTellsReporterAndStaffSavesAndLogs() throws Exception {
        List<String> log = new ArrayList<>();
        // Captures logger output so that the history line can be compared exactly.
        host.plugin.getLogger().addHandler(new ConsoleHandler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
        });
        assertEquals("Report #1 filed at your location: lava", say(alice, "Alice /gr report lava"));
        // The plain rendering includes the hover and click events, so this checks that the alert's
        // click runs "/gr tp 1".
        assertEquals("Alice filed report #1 in world (0, 64, 0): lava (hover: Click to teleport to report #1)"
                + " (click: /gr tp 1)", say(mod, ""));
        assertEquals(List.of("Report #1 created by Alice in world 0 64 0: lava"), log);
        assertTrue(Files.readString(data("reports.yml")).contains("lava"));
        // With no message, the second report uses the report-created key, and the staff alert
        // shows the missing-message text.
        assertEquals("Report #2 filed at your location. Staff will look into it.", say(alice, "Alice /gr report"));
        assertTrue(say(mod, "").contains("(0, 64, 0): no message"));

        // With both flags off, a third report adds no staff alert and no log line, so both counts
        // stay at 2.
        host.plugin.getConfig().set("IN-GAME-STAFF-ALERTS", false);
        host.plugin.getConfig().set("ENABLE-HISTORY-LOGGING", false);
        host.run("Alice /gr report");
        assertEquals(2, mod.messages.size());
        assertEquals(2, log.size());
    }

    @Test
    void statusShowsOwnReportsOrOneById() {
        assertEquals("You have not filed any reports.", say(alice, "Alice /gr status"));
        host.run("Alice /gr report a");
        assertEquals("Status: OPEN", say(alice, "Alice /gr status"));
        // Index 2 follows the no-reports reply (0) and the report confirmation (1), so it holds
        // the status header.
        assertEquals("[GriefReport] Report #1 by Alice in world (0, 64, 0): a", alice.messages.get(2));
        host.run("Alice /gr report");
        assertEquals("#2 OPEN - no message", say(alice, "Alice /gr status"));
        // After report #2's confirmation at index 4, index 5 holds the header for the list of
        // several reports.
        assertEquals("[GriefReport] Your reports:", alice.messages.get(5));
        host.run("gr close 2");
        // A console close stores its name, which status-CLOSED shows as "by console".
        assertEquals("Status: CLOSED by console", say(console, "gr status 2"));
        assertEquals("Usage from the console: /gr status <id>", say(console, "gr status"));
    }

    @Test
    void listGivesTheConsoleOpenReportsAndPlayersTheMenu() {
        assertEquals("There are no open reports.", say(console, "gr list"));
        host.run("Alice /gr report a");
        assertEquals("#1 Alice in world (0, 64, 0) - a", say(console, "gr list"));
        host.run("Mod /gr list");
        assertTrue(mod.getOpenInventory().getTopInventory().getHolder() instanceof ReportListHolder);
    }

    @Test
    void menuPagesFiltersTeleportsAndKeepsItsItems() {
        // With #1 closed, 46 reports stay open (#2 to #47). Page 1 starting at #47 means the first
        // page held 45 of them.
        for (int i = 0; i < 47; i++) host.run("Alice /gr report");
        host.run("gr close 1");
        host.run("Mod /gr list");
        host.run("click Mod 53");
        Inventory inv = mod.getOpenInventory().getTopInventory();
        assertEquals(1, ((ReportListHolder) inv.getHolder()).page());
        assertEquals("Report #47 (OPEN)", plain(inv.getItem(0).getItemMeta().displayName()));
        host.run("click Mod 49");
        inv = mod.getOpenInventory().getTopInventory();
        assertEquals(ReportListFilter.CLOSED_ONLY, ((ReportListHolder) inv.getHolder()).filter());
        assertEquals("Report #1 (CLOSED)", plain(inv.getItem(0).getItemMeta().displayName()));

        // A click in the menu is cancelled and leaves the item in place, and a drag is cancelled
        // as well.
        assertTrue(mod.click(50).isCancelled());
        assertNotNull(inv.getItem(50));
        assertTrue(host.server.getPluginManager().callEvent(new InventoryDragEvent(mod.getOpenInventory())).isCancelled());

        // mod is moved to the nether first, so arriving in "world" shows that clicking the report
        // teleported him. The menu then closes.
        host.run("move Mod nether 5 5 5");
        assertEquals("Teleported to report #1.", say(mod, "click Mod 0"));
        assertEquals("world", mod.getLocation().getWorld().getName());
        assertNull(mod.getOpenInventory());
    }

    @Test
    void closeTellsTheReporterAtOnceOrOnceOnTheNextJoin() {
        host.run("Alice /gr report a");
        host.run("Alice /gr report b");
        assertEquals("Report #1 closed.", say(mod, "Mod /gr close 1 fixed it"));
        assertEquals("Your report #1 was closed by Mod. Reason: fixed it", say(alice, ""));
        assertEquals("Report #1 is already closed.", say(mod, "Mod /gr close 1"));
        GriefReportPlugin plugin = (GriefReportPlugin) host.plugin;
        assertEquals(mod.getUniqueId(), plugin.getReportManager().getReport(1).getClosedBy());

        host.run("quit Alice");
        host.run("gr close 2 done");
        // The console close leaves closedBy null.
        assertNull(plugin.getReportManager().getReport(2).getClosedBy());
        // The first rejoin gets the queued notice after 120 ticks. The second gets nothing, so a
        // notice is delivered once.
        for (String expected : new String[] {"Your report #2 was closed by console. Reason: done", null}) {
            alice = host.server.join("Alice", false);
            host.server.getScheduler().tick(120);
            assertEquals(expected, say(alice, "quit Alice"));
        }
    }

    @Test
    void teleportMovesThePlayerOrNamesAMissingWorld() throws Exception {
        host.run("move Alice nether 10 70 -3");
        host.run("Alice /gr report");
        assertEquals("Teleported to report #1.", say(mod, "Mod /gr tp 1"));
        assertEquals("nether", mod.getLocation().getWorld().getName());
        assertEquals("Only players can do that.", say(console, "gr tp 1"));

        // onDisable saves reports.yml, and the fresh host reloads it but has no nether world, so
        // tp names the missing world.
        host.plugin.onDisable();
        host = start();
        mod = host.server.join("Mod", true);
        assertEquals("The world nether is not loaded.", say(mod, "Mod /gr tp 1"));
    }

    @Test
    void reloadReadsTheChangedFiles() throws Exception {
        // The files are rewritten on disk, so the reply "Fresh" and the 9-slot menu show that
        // reload read both.
        write("config.yml", Files.readString(data("config.yml")).replace("GriefReport reloaded.", "Fresh"));
        write("gui.yml", "list: {size: 9}");
        assertEquals("Fresh", say(console, "gr reload"));
        assertEquals("[GriefReport] Reloading GriefReport...", console.messages.get(0));
        host.run("Mod /gr list");
        assertEquals(9, mod.getOpenInventory().getTopInventory().getSize());
    }

    @Test
    void errorsUsageAndPermissions() {
        // Each gated subcommand is refused to a player without staff rights before its arguments
        // are read.
        for (String sub : List.of("list", "close 1", "tp 1", "reload")) {
            assertEquals("You do not have permission to do that.", say(alice, "Alice /gr " + sub));
        }
        assertEquals("The report id must be a number.", say(mod, "Mod /gr close x"));
        assertEquals("Report #9 does not exist.", say(mod, "Mod /gr tp 9"));
        assertTrue(say(mod, "Mod /gr").startsWith("Usage: /gr report"));
        // An unknown subcommand gets the same usage text as no subcommand.
        assertEquals(say(mod, "Mod /gr"), say(mod, "Mod /gr what"));
    }

    @Test
    void staffHearOfOpenReportsAfterTheJoinDelay() {
        host.run("Alice /gr report");
        Player staff = host.server.join("Staff", true);
        // Nothing arrives after 99 ticks and the alert arrives on the 100th, so the join delay is
        // exactly 100 ticks.
        host.server.getScheduler().tick(99);
        assertTrue(staff.messages.isEmpty());
        host.server.getScheduler().tick(1);
        assertEquals("There are 1 open grief reports. Use /gr list to view them.", say(staff, ""));
    }
}
