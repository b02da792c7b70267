/*
 * Two-state report list filter whose next() flips between OPEN_ONLY and CLOSED_ONLY.
 */
package com.zalvitix.griefreport.gui;

public enum ReportListFilter {
    OPEN_ONLY,
    CLOSED_ONLY;

    public ReportListFilter next() {
        return (this == OPEN_ONLY) ? CLOSED_ONLY : OPEN_ONLY;
    }
}
