/*
 * Persistence contract for reports: loadAll fills a map supplied by the caller with integer keys,
 * while save and saveAll write reports.
 */
package com.zalvitix.griefreport.storage;

import com.zalvitix.griefreport.model.GriefReport;

import java.util.Collection;
import java.util.Map;

public interface ReportStorage {

    void loadAll(Map<Integer, GriefReport> target);

    void save(GriefReport report);

    void saveAll(Collection<GriefReport> reports);
}
