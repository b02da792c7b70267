package com.zalvitix.griefreport.manager;

/**
 * A close notice queued for a player who was offline. Built by pop, the reason is never null.
 */
public record PendingCloseNotification(
        int reportId,
        String staffName,
        String reason
) {
}
