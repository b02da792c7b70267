/*
 * Holds one report: who filed it, an optional message, a world name with coordinates, the creation
 * time, and a status with its closing details. All fields are final except the status and the
 * three closing fields, and close is the only method that changes them. The place is kept as a
 * world name plus doubles rather than a Location, so a report outlives its world being unloaded
 * and is resolved again by toLocation. The full constructor lets storage rebuild a closed report
 * exactly.
 */
package com.zalvitix.griefreport.model;

import java.time.Instant;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A report at a place. Only closing changes it.
 */
public class GriefReport {

    private final int id;
    private final UUID reporter;
    private final String reporterName;
    private final String message;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final Instant createdAt;
    /**
     * The closing fields stay null until close runs. closedBy also stays null for a console close,
     * so closedByName is the one that names the closer.
     */
    private GriefReportStatus status;
    private UUID closedBy;
    private String closedByName;
    private Instant closedAt;

    public GriefReport(int id, UUID reporter, String reporterName, String message, String worldName,
                       double x, double y, double z, Instant createdAt, GriefReportStatus status,
                       UUID closedBy, String closedByName, Instant closedAt) {
        this.id = id;
        this.reporter = reporter;
        this.reporterName = reporterName;
        this.message = message;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.createdAt = createdAt;
        this.status = status;
        this.closedBy = closedBy;
        this.closedByName = closedByName;
        this.closedAt = closedAt;
    }

    /**
     * A null closer is the console.
     */
    public void close(UUID closedBy, String closedByName) {
        // Calling close twice overwrites the closer and the time, which is why the command checks
        // for CLOSED first.
        this.status = GriefReportStatus.CLOSED;
        this.closedBy = closedBy;
        this.closedByName = closedByName;
        this.closedAt = Instant.now();
    }

    /**
     * Null when the report's world is not loaded.
     */
    public Location toLocation() {
        // Bukkit.getWorld returns null for a world name that is not loaded, for example after a
        // restart that does not load that world.
        World world = Bukkit.getWorld(worldName);
        return world == null ? null : new Location(world, x, y, z);
    }

    public int getId() { return id; }
    public UUID getReporter() { return reporter; }
    public String getReporterName() { return reporterName; }
    public String getMessage() { return message; }
    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Instant getCreatedAt() { return createdAt; }
    public GriefReportStatus getStatus() { return status; }
    public UUID getClosedBy() { return closedBy; }
    public String getClosedByName() { return closedByName; }
    public Instant getClosedAt() { return closedAt; }
}
