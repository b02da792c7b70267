/*
 * Contract for sending notices about newly filed grief reports and closed ones, with the closer's
 * name.
 */
package com.zalvitix.griefreport.integration;

import com.zalvitix.griefreport.model.GriefReport;

public interface DiscordNotifier {

    void sendNewReport(GriefReport report);

    void sendReportClosed(GriefReport report, String closer);
}
