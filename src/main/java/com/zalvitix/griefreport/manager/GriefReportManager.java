/*
 * Keeps every report in memory, keyed by id in a TreeMap, so each listing comes out in ascending
 * id order. The constructor fills the map from storage. create and close change one report and
 * save it at once, while saveAll rewrites them all. The queries run a predicate over the values
 * and return a new list from Stream.toList, which cannot be modified.
 */
package com.zalvitix.griefreport.manager;

import com.zalvitix.griefreport.model.GriefReport;
import com.zalvitix.griefreport.model.GriefReportStatus;
import com.zalvitix.griefreport.storage.ReportStorage;
import com.zalvitix.griefreport.util.IdGenerator;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds every report by id and writes each change through the storage.
 */
public class GriefReportManager {

    /**
     * Id order here is the order of every list this class returns.
     */
    private final Map<Integer, GriefReport> reports = new TreeMap<>();
    private final ReportStorage storage;

    public GriefReportManager(ReportStorage storage) {
        this.storage = storage;
        // Loading happens in the constructor, so storage must be ready to read when it is passed
        // in.
        storage.loadAll(reports);
    }

    public GriefReport create(Player reporter, String message) {
        Location l = reporter.getLocation();
        // The id comes from IdGenerator given the ids already in use. The report starts OPEN with
        // no closing data.
        GriefReport r = new GriefReport(IdGenerator.next(reports.keySet()), reporter.getUniqueId(), reporter.getName(),
                message, l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), Instant.now(), GriefReportStatus.OPEN,
                null, null, null);
        // The report goes into the map before it is saved, so lookups find it even if the file
        // write fails.
        reports.put(r.getId(), r);
        storage.save(r);
        return r;
    }

    public void close(GriefReport report, UUID closedBy, String closedByName) {
        // The report is changed in place, so the instance in the map and every caller's reference
        // see the new status.
        report.close(closedBy, closedByName);
        storage.save(report);
    }

    public void saveAll() {
        storage.saveAll(reports.values());
    }

    public GriefReport getReport(int id) {
        return reports.get(id);
    }

    public List<GriefReport> getOpenReports() {
        // Any status other than CLOSED counts as open, so in-progress reports are listed too.
        return find(r -> r.getStatus() != GriefReportStatus.CLOSED);
    }

    public List<GriefReport> getClosedReports() {
        return find(r -> r.getStatus() == GriefReportStatus.CLOSED);
    }

    public List<GriefReport> getReportsBy(UUID reporter) {
        // equals is called on the argument, so a report loaded without a reporter UUID simply does
        // not match.
        return find(r -> reporter.equals(r.getReporter()));
    }

    private List<GriefReport> find(Predicate<GriefReport> filter) {
        return reports.values().stream().filter(filter).toList();
    }
}
