/*
 * Starts the plug-in in a temporary data folder and checks the files it writes, reports kept
 * across a disable and a second start, the move of old lowercase config keys to uppercase ones,
 * and how gui.yml sizes and report slots are read.
 */
package com.zalvitix.griefreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvitix.griefreport.gui.GuiConfig;
import com.zalvitix.griefreport.manager.GriefReportManager;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import standin.Host;

class StartTest extends HostTest {

    @Test
    void enablesWritesFilesAndKeepsReportsAcrossRestart() throws Exception {
        Host host = start();
        assertTrue(Files.exists(data("config.yml")) && Files.exists(data("gui.yml")));
        GriefReportManager reports = ((GriefReportPlugin) host.plugin).getReportManager();
        reports.create(host.server.join("Alice", false), "lava");
        reports.getReport(1).close(null, "CONSOLE");
        // Disabling saves the reports, which the second start on the same folder reads back.
        host.plugin.onDisable();

        reports = ((GriefReportPlugin) start().plugin).getReportManager();
        assertEquals("lava", reports.getReport(1).getMessage());
        assertEquals("CONSOLE", reports.getClosedReports().get(0).getClosedByName());
        // Id 2 shows that the id counter resumes after the saved report.
        assertEquals(2, reports.create(host.server.join("Bob", false), null).getId());
    }

    @Test
    void migratesOldLowercaseKeys() throws Exception {
        write("config.yml", "discord:\n  enabled: true\nin-game-staff-alerts: false\n"
                + "messages:\n  prefix: '[Old] '\n  no-permission: old\nMESSAGES:\n  NO-PERMISSION: new\n");
        start();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(data("config.yml").toFile());
        assertEquals(true, cfg.get("DISCORD.ENABLED"));
        assertEquals(false, cfg.get("IN-GAME-STAFF-ALERTS"));
        assertEquals("[Old] ", cfg.get("MESSAGES.PREFIX"));
        // Where both spellings exist, the uppercase value is kept over the lowercase one.
        assertEquals("new", cfg.get("MESSAGES.NO-PERMISSION"));
        // The test never wrote this key, so this default value was added to the file.
        assertEquals(5, cfg.get("JOIN-ALERT-DELAY"));
        assertFalse(cfg.contains("discord") || cfg.contains("messages") || cfg.contains("in-game-staff-alerts"));
    }

    @Test
    void guiSizeAndSlotRules() throws Exception {
        GuiConfig gui = new GuiConfig(start().plugin);
        // Pairs of configured and expected size: 5 gives 9, 60 and 30 give 54, and 27 stays 27.
        int[][] sizes = {{5, 9}, {60, 54}, {30, 54}, {27, 27}};
        for (int[] s : sizes) {
            write("gui.yml", "list: {size: " + s[0] + "}");
            gui.reload();
            assertEquals(s[1], gui.listSize());
        }
        // For 9 slots, '5-3' gives 3 to 5, the repeated 4 counts once, and x, 99 and '-5' are
        // dropped.
        write("gui.yml", "list: {report-slots: ['5-3', 4, x, 99, '-5']}");
        gui.reload();
        assertEquals(List.of(3, 4, 5), gui.reportSlots(9));
        // With no usable entry, every one of the 9 slots is used.
        write("gui.yml", "list: {report-slots: [x]}");
        gui.reload();
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8), gui.reportSlots(9));
    }
}
