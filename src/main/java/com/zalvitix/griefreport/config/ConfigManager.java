/*
 * Loads the plugin's YAML configuration, moves values from older lowercase dotted keys to
 * uppercase keys, fills options that the bundled defaults have but the file lacks, drops the
 * discord and messages sections once migration empties them, and saves only if one of these steps
 * changed something. load() writes the default file first when none exists, while reload() only
 * rereads disk; both then run the same update pass. The accessors read the uppercase keys that
 * migration produces.
 */
package com.zalvitix.griefreport.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {

    private final JavaPlugin plugin;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Writes the bundled config.yml only when no file exists yet; the reload that follows
        // makes getConfig reflect what is on disk.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        updateConfig();
    }

    public void reload() {
        plugin.reloadConfig();
        updateConfig();
    }

    private void updateConfig() {
        FileConfiguration cfg = plugin.getConfig();

        boolean changed = false;
        // Migration must run before defaults are filled: if the uppercase default were written
        // first, the migrated key would already count as present and the user's old value would be
        // discarded. Plain |= still runs both calls even when changed is already true.
        changed |= migrateOldKeys(cfg);
        changed |= addMissingDefaults(cfg);

        // Remove sections left empty after migration (e.g. discord: {})
        if (isEmptySection(cfg, "discord")) {
            // Setting a path to null removes it, so a left-over empty section such as discord: {}
            // disappears from the saved file.
            cfg.set("discord", null);
            changed = true;
        }
        if (isEmptySection(cfg, "messages")) {
            cfg.set("messages", null);
            changed = true;
        }

        if (changed) {
            plugin.saveConfig();
            plugin.getLogger().info("Config updated/migrated successfully.");
        }
    }

    private boolean migrateOldKeys(FileConfiguration cfg) {
        // Each entry maps an old lowercase path to its uppercase replacement.
        Map<String, String> keys = new LinkedHashMap<>();
        // Discord
        keys.put("discord.enabled", "DISCORD.ENABLED");
        keys.put("discord.webhook-url", "DISCORD.WEBHOOK-URL");
        keys.put("discord.username", "DISCORD.USERNAME");
        keys.put("discord.avatar-url", "DISCORD.AVATAR-URL");
        keys.put("discord.mention-role-id", "DISCORD.MENTION-ROLE-ID");
        keys.put("discord.mention-enabled", "DISCORD.MENTION-ENABLED");
        keys.put("discord.color-new", "DISCORD.COLOR-NEW");
        keys.put("discord.color-closed", "DISCORD.COLOR-CLOSED");

        // General options
        keys.put("in-game-staff-alerts", "IN-GAME-STAFF-ALERTS");
        keys.put("enable-history-logging", "ENABLE-HISTORY-LOGGING");
        keys.put("join-alert-delay", "JOIN-ALERT-DELAY");

        // Messages
        keys.put("messages.prefix", "MESSAGES.PREFIX");
        keys.put("messages.no-permission", "MESSAGES.NO-PERMISSION");
        keys.put("messages.not-a-number", "MESSAGES.NOT-A-NUMBER");

        keys.put("messages.report-not-found", "MESSAGES.REPORT-NOT-FOUND");
        keys.put("messages.report-missing-message", "MESSAGES.REPORT-MISSING-MESSAGE");
        keys.put("messages.report-created", "MESSAGES.REPORT-CREATED");
        keys.put("messages.report-created-with-message", "MESSAGES.REPORT-CREATED-WITH-MESSAGE");
        keys.put("messages.staff-report-alert", "MESSAGES.STAFF-REPORT-ALERT");
        keys.put("messages.staff-report-alert-hover", "MESSAGES.STAFF-REPORT-ALERT-HOVER");

        keys.put("messages.status-console-requires-id", "MESSAGES.STATUS-CONSOLE-REQUIRES-ID");
        keys.put("messages.status-no-self", "MESSAGES.STATUS-NO-SELF");
        keys.put("messages.status-header", "MESSAGES.STATUS-HEADER");
        keys.put("messages.status-open", "MESSAGES.STATUS-OPEN");
        keys.put("messages.status-in-progress", "MESSAGES.STATUS-IN-PROGRESS");
        keys.put("messages.status-closed", "MESSAGES.STATUS-CLOSED");
        keys.put("messages.status-multiple-header", "MESSAGES.STATUS-MULTIPLE-HEADER");
        keys.put("messages.status-multiple-entry", "MESSAGES.STATUS-MULTIPLE-ENTRY");

        keys.put("messages.list-header", "MESSAGES.LIST-HEADER");
        keys.put("messages.list-empty", "MESSAGES.LIST-EMPTY");
        keys.put("messages.list-entry", "MESSAGES.LIST-ENTRY");

        keys.put("messages.close-success", "MESSAGES.CLOSE-SUCCESS");
        keys.put("messages.close-already-closed", "MESSAGES.CLOSE-ALREADY-CLOSED");
        keys.put("messages.close-broadcast", "MESSAGES.CLOSE-BROADCAST");

        keys.put("messages.teleport-only-player", "MESSAGES.TELEPORT-ONLY-PLAYER");
        keys.put("messages.teleport-world-missing", "MESSAGES.TELEPORT-WORLD-MISSING");
        keys.put("messages.teleported", "MESSAGES.TELEPORTED");

        keys.put("messages.reload-start", "MESSAGES.RELOAD-START");
        keys.put("messages.reload-done", "MESSAGES.RELOAD-DONE");

        keys.put("messages.usage-main", "MESSAGES.USAGE-MAIN");

        boolean changed = false;

        for (Map.Entry<String, String> entry : keys.entrySet()) {
            String oldKey = entry.getKey();
            String newKey = entry.getValue();
            if (cfg.contains(oldKey)) {
                // An uppercase value already written in the file wins, and defaults are ignored in
                // this check. Example: discord.enabled: false with no DISCORD section becomes
                // DISCORD.ENABLED: false.
                if (!cfg.contains(newKey, true)) {
                    cfg.set(newKey, cfg.get(oldKey));
                }
                // The old key is removed whether or not its value was copied, so migration runs
                // once per stale key.
                cfg.set(oldKey, null);
                changed = true;
            }
        }

        return changed;
    }

    private boolean addMissingDefaults(FileConfiguration cfg) {
        // Without loaded defaults, write the bundled config.yml (if absent) and reload
        if (cfg.getDefaults() == null) {
            plugin.saveResource("config.yml", false);
            plugin.reloadConfig();
            // reloadConfig replaces the configuration object, so the local reference is refreshed
            // to the new one.
            cfg = plugin.getConfig();
        }

        // Populate missing options from defaults (does not overwrite your values)
        cfg.options().copyDefaults(true);

        boolean changed = false;
        // Defaults can still be missing after the reload; then there is nothing to fill.
        if (cfg.getDefaults() == null) return false;

        // Explicitly set every default key the config lacks, so the change is detected and saved
        for (String key : cfg.getDefaults().getKeys(true)) {
            // copyDefaults alone does not report a change, so each missing key is set explicitly,
            // and this flag makes updateConfig save.
            if (!cfg.contains(key, true)) {
                cfg.set(key, cfg.getDefaults().get(key));
                changed = true;
            }
        }

        return changed;
    }

    private boolean isEmptySection(FileConfiguration cfg, String path) {
        ConfigurationSection section = cfg.getConfigurationSection(path);
        // Null means the path is absent or not a section; only a section with no direct children
        // counts as empty.
        return section != null && section.getKeys(false).isEmpty();
    }

    public String messagePath(String key) {
        // Example: "report_created" becomes "MESSAGES.REPORT-CREATED".
        return "MESSAGES." + key.toUpperCase().replace("_", "-");
    }

    public boolean inGameStaffAlerts() {
        // Falls back to true when the key is absent.
        return plugin.getConfig().getBoolean("IN-GAME-STAFF-ALERTS", true);
    }

    public int joinAlertDelaySeconds() {
        // Falls back to 5 when the key is absent.
        return plugin.getConfig().getInt("JOIN-ALERT-DELAY", 5);
    }
}
