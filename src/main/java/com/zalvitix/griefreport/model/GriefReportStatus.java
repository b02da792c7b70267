/*
 * Lifecycle states of a report: open, being worked on, or closed.
 */
package com.zalvitix.griefreport.model;

public enum GriefReportStatus {
    OPEN,
    IN_PROGRESS,
    CLOSED
}
