/*
 * Turns report events into Discord webhook posts. Both public methods go through post, which
 * returns at once unless DISCORD.ENABLED is set, builds the embed fields from the report, and
 * serializes the records with Gson into the webhook body. The HTTP call is asynchronous, and its
 * outcome only produces a log warning on failure. Every setting is read from the live config at
 * each send.
 */
package com.zalvitix.griefreport.integration;

import com.google.gson.GsonBuilder;
import com.zalvitix.griefreport.model.GriefReport;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Posts to the webhook of config.yml's DISCORD section, read at each send so a reload applies.
 */
public final class WebhookDiscordNotifier implements DiscordNotifier {

    // The webhook's JSON; Gson leaves null members out.
    private record Field(String name, String value) {}
    /**
     * Record component names become the JSON keys, so each name must match the webhook's field
     * name, as avatar_url does.
     */
    private record Embed(String title, int color, List<Field> fields) {}
    private record Body(String username, String avatar_url, String content, List<Embed> embeds) {}

    private final JavaPlugin plugin;
    /**
     * One client is reused for every post.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    public WebhookDiscordNotifier(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void sendNewReport(GriefReport report) {
        post(report, "New grief report", "COLOR-NEW", null);
    }

    @Override
    public void sendReportClosed(GriefReport report, String closer) {
        post(report, "Grief report closed", "COLOR-CLOSED", closer);
    }

    /**
     * A null closer marks a new report, the only kind that mentions the role.
     */
    private void post(GriefReport r, String title, String colorKey, String closer) {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("DISCORD.ENABLED", false)) return;

        // The list is wrapped in an ArrayList because List.of is immutable and a closed report
        // adds one more field.
        List<Field> fields = new ArrayList<>(List.of(
                new Field("Reporter", r.getReporterName()),
                new Field("Message", r.getMessage() == null || r.getMessage().isEmpty() ? "none" : r.getMessage()),
                new Field("Location", r.getWorldName() + " " + (int) r.getX() + " " + (int) r.getY() + " " + (int) r.getZ())));
        if (closer != null) fields.add(new Field("Closed by", closer));
        String avatar = cfg.getString("DISCORD.AVATAR-URL", "");
        // The role is mentioned only for a new report, and only when MENTION-ENABLED is true.
        boolean mention = closer == null && cfg.getBoolean("DISCORD.MENTION-ENABLED", false);
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(new Body(cfg.getString("DISCORD.USERNAME", "GriefReport"),
                avatar.isBlank() ? null : avatar,
                mention ? "<@&" + cfg.getString("DISCORD.MENTION-ROLE-ID", "") + ">" : null,
                List.of(new Embed(title + " #" + r.getId(), cfg.getInt("DISCORD." + colorKey, 0), fields))));

        try {
            // A malformed or scheme-less URL, including the empty default, makes URI.create or
            // newBuilder throw IllegalArgumentException, which the catch below turns into a
            // warning.
            HttpRequest request = HttpRequest.newBuilder(URI.create(cfg.getString("DISCORD.WEBHOOK-URL", "")))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            // sendAsync keeps the post off the server thread; a failure is only logged.
            http.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((res, err) -> {
                // res is non-null when err is null, and any status of 300 or above counts as a
                // failure.
                if (err != null || res.statusCode() >= 300) {
                    plugin.getLogger().warning("Discord webhook failed: " + (err != null ? err : "HTTP " + res.statusCode()));
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Discord webhook failed: bad DISCORD.WEBHOOK-URL: " + e.getMessage());
        }
    }
}
