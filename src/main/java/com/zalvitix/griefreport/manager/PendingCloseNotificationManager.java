/*
 * Keeps a per-player queue of report-closed notices in pending-close-notifications.yml in the
 * plugin data folder. Each player's entries sit under notifications.<uuid> as a list of maps with
 * report-id, staff and reason keys. Calling add appends one entry, while pop returns all of them
 * as records and deletes them. Every change is saved at once, and file errors are only logged as
 * warnings.
 */
package com.zalvitix.griefreport.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PendingCloseNotificationManager {

    private final JavaPlugin plugin;
    private final File file;
    /**
     * In-memory copy of the file, which reload replaces; add and pop save it after each change.
     */
    private YamlConfiguration config;

    public PendingCloseNotificationManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "pending-close-notifications.yml");
        reload();
    }

    public void reload() {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create pending-close-notifications.yml: " + e.getMessage());
            }
        }

        // Runs even if creating the file failed; a missing or empty file yields an empty
        // configuration.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void add(UUID playerUuid, int reportId, String staffName, String reason) {
        String path = "notifications." + playerUuid;
        List<Map<?, ?>> current = config.getMapList(path);

        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("report-id", reportId);
        entry.put("staff", staffName);
        // A null reason is stored as an empty string.
        entry.put("reason", reason == null ? "" : reason);

        current.add(entry);
        config.set(path, current);
        save();
    }

    public List<PendingCloseNotification> pop(UUID playerUuid) {
        String path = "notifications." + playerUuid;
        List<PendingCloseNotification> result = new ArrayList<>();

        for (Map<?, ?> map : config.getMapList(path)) {
            int reportId = getInt(map.get("report-id"));
            Object staffObj = map.get("staff");

            Object reasonObj = map.get("reason");

            // A missing staff name reads as Unknown and a missing reason as empty, so incomplete
            // entries still give a record.
            String staff = staffObj == null ? "Unknown" : String.valueOf(staffObj);
            String reason = reasonObj == null ? "" : String.valueOf(reasonObj);

            result.add(new PendingCloseNotification(reportId, staff, reason));
        }

        // Removes the player's list, and then the parent section once it has no keys left, so the
        // file does not keep empty sections.
        config.set(path, null);

        ConfigurationSection notifications = config.getConfigurationSection("notifications");
        if (notifications != null && notifications.getKeys(false).isEmpty()) {
            config.set("notifications", null);
        }

        save();
        return result;
    }

    /**
     * Accepts a YAML number or numeric text, so "12" gives 12; anything else, including a missing
     * value, gives -1.
     */
    private int getInt(Object value) {
        if (value instanceof Number number) {
            return number.intValue();
        }

        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save pending-close-notifications.yml: " + e.getMessage());
        }
    }
}
