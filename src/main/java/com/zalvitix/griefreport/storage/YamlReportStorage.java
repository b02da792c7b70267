/*
 * Stores reports in reports.yml in the plugin's data folder, one section per id under "reports".
 * The file is read once at construction into an in-memory YamlConfiguration. write copies one
 * report's fields into that document, and flush saves the whole document to disk, so even a single
 * save rewrites the full file. loadAll is the reverse, and parse maps a missing string to null so
 * open reports come back without closing data.
 */
package com.zalvitix.griefreport.storage;

import com.zalvitix.griefreport.model.GriefReport;
import com.zalvitix.griefreport.model.GriefReportStatus;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps reports in reports.yml under "reports.<id>".
 */
public final class YamlReportStorage implements ReportStorage {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration config;

    public YamlReportStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "reports.yml");
        // A missing file gives an empty configuration, so loadAll then finds no reports section.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void loadAll(Map<Integer, GriefReport> target) {
        ConfigurationSection all = config.getConfigurationSection("reports");
        // No reports have been saved yet, so the target map is left as it is.
        if (all == null) return;
        for (String key : all.getKeys(false)) {
            ConfigurationSection s = all.getConfigurationSection(key);
            // Every key under "reports" must be an integer id, or Integer.parseInt throws and
            // loading stops.
            GriefReport r = new GriefReport(Integer.parseInt(key), parse(s.getString("reporter"), UUID::fromString),
                    s.getString("reporter-name"), s.getString("message"), s.getString("world"),
                    s.getDouble("x"), s.getDouble("y"), s.getDouble("z"), parse(s.getString("created-at"), Instant::parse),
                    GriefReportStatus.valueOf(s.getString("status", "OPEN")), parse(s.getString("closed-by"), UUID::fromString),
                    s.getString("closed-by-name"), parse(s.getString("closed-at"), Instant::parse));
            target.put(r.getId(), r);
        }
    }

    @Override
    public void save(GriefReport report) {
        write(report);
        flush();
    }

    @Override
    public void saveAll(Collection<GriefReport> reports) {
        reports.forEach(this::write);
        flush();
    }

    private void write(GriefReport r) {
        String p = "reports." + r.getId() + ".";
        // UUIDs and Instants are stored as their text forms, and Instant.parse reads them back. A
        // null value is passed to set unchanged, which removes the key, so an open report has no
        // closed-* keys.
        config.set(p + "reporter", Objects.toString(r.getReporter(), null));
        config.set(p + "reporter-name", r.getReporterName());
        config.set(p + "message", r.getMessage());
        config.set(p + "world", r.getWorldName());
        config.set(p + "x", r.getX());
        config.set(p + "y", r.getY());
        config.set(p + "z", r.getZ());
        config.set(p + "created-at", Objects.toString(r.getCreatedAt(), null));
        // name() matches the GriefReportStatus.valueOf call in loadAll.
        config.set(p + "status", r.getStatus().name());
        config.set(p + "closed-by", Objects.toString(r.getClosedBy(), null));
        config.set(p + "closed-by-name", r.getClosedByName());
        config.set(p + "closed-at", Objects.toString(r.getClosedAt(), null));
    }

    private static <T> T parse(String value, Function<String, T> parser) {
        // Null stays null, while text the parser rejects throws from the parser.
        return value == null ? null : parser.apply(value);
    }

    /**
     * A failed write is only logged.
     */
    private void flush() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save reports.yml: " + e.getMessage());
        }
    }
}
