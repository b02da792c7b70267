/*
 * Starts the plugin in dependency order: it loads config.yml and the GUI config, builds the report
 * manager on YAML storage, the pending-close store and the list menu, and then registers the join
 * and GUI listeners and the griefreport command executor. The static instance lets static helpers
 * such as MessageUtil reach the config without being passed the plugin. On disable, every report
 * held in memory is written back to storage.
 */
package com.zalvitix.griefreport;

import com.zalvitix.griefreport.command.GriefReportCommand;
import com.zalvitix.griefreport.config.ConfigManager;
import com.zalvitix.griefreport.gui.GuiConfig;
import com.zalvitix.griefreport.gui.GuiListener;
import com.zalvitix.griefreport.gui.ReportListMenu;
import com.zalvitix.griefreport.integration.WebhookDiscordNotifier;
import com.zalvitix.griefreport.listener.PlayerJoinListener;
import com.zalvitix.griefreport.manager.GriefReportManager;
import com.zalvitix.griefreport.manager.PendingCloseNotificationManager;
import com.zalvitix.griefreport.storage.YamlReportStorage;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class GriefReportPlugin extends JavaPlugin {

    /**
     * Null until onEnable runs; MessageUtil.raw reads it on every message lookup.
     */
    private static GriefReportPlugin instance;

    private ConfigManager configManager;
    private GriefReportManager reportManager;
    private PendingCloseNotificationManager pendingCloseNotificationManager;

    @Override
    public void onEnable() {
        // Set before anything else so that code reached from the constructors below can already
        // call getInstance.
        instance = this;
        configManager = new ConfigManager(this);
        // Loaded before any object that sends messages is built, because message text comes from
        // this config.
        configManager.load();
        GuiConfig gui = new GuiConfig(this);
        gui.reload();

        // Must run before the command executor is built, because GriefReportCommand's constructor
        // reads getReportManager(). Building the manager also loads reports.yml into memory.
        reportManager = new GriefReportManager(new YamlReportStorage(this));
        pendingCloseNotificationManager = new PendingCloseNotificationManager(this);
        ReportListMenu menu = new ReportListMenu(this, gui);

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(this, gui, menu), this);
        getCommand("griefreport").setExecutor(new GriefReportCommand(this, gui, menu, new WebhookDiscordNotifier(this)));
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an enable which failed before the manager
        // was built.
        if (reportManager != null) reportManager.saveAll();
    }

    public static GriefReportPlugin getInstance() { return instance; }

    public ConfigManager configManager() { return configManager; }

    public GriefReportManager getReportManager() { return reportManager; }

    public PendingCloseNotificationManager getPendingCloseNotificationManager() { return pendingCloseNotificationManager; }

    /**
     * The key is namespaced to this plugin, so the same name used by another plugin gives a
     * different key.
     */
    public NamespacedKey key(String key) {
        return new NamespacedKey(this, key);
    }
}
