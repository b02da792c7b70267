/*
 * Handles every /griefreport subcommand. onCommand first maps the subcommand to the permission it
 * needs, stops a sender who lacks it, and then routes to a handler. Creating and closing a report
 * each fan out in the same order: the manager stores the change, the sender is told, the staff or
 * the reporter is alerted, the Discord notifier posts, and a history line is logged. find turns
 * args[1] into a report and sends its own error messages. info builds the shared placeholder set
 * that fills every report message.
 */
package com.zalvitix.griefreport.command;

import com.zalvitix.griefreport.GriefReportPlugin;
import com.zalvitix.griefreport.gui.GuiConfig;
import com.zalvitix.griefreport.gui.ReportListFilter;
import com.zalvitix.griefreport.gui.ReportListMenu;
import com.zalvitix.griefreport.integration.DiscordNotifier;
import com.zalvitix.griefreport.manager.GriefReportManager;
import com.zalvitix.griefreport.model.GriefReport;
import com.zalvitix.griefreport.model.GriefReportStatus;
import com.zalvitix.griefreport.util.MessageUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /griefreport (alias gr): report, status, list, close, tp and reload.
 */
public final class GriefReportCommand implements CommandExecutor {

    /**
     * One shared parser for the hover text and the appended reason, which are deserialized here
     * and not looked up through MessageUtil.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final GriefReportPlugin plugin;
    private final GriefReportManager manager;
    private final GuiConfig gui;
    private final ReportListMenu menu;
    private final DiscordNotifier discord;

    public GriefReportCommand(GriefReportPlugin plugin, GuiConfig gui, ReportListMenu menu, DiscordNotifier discord) {
        this.plugin = plugin;
        // The manager is captured once, so the plugin must create it before it builds this
        // executor.
        this.manager = plugin.getReportManager();
        this.gui = gui;
        this.menu = menu;
        this.discord = discord;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand is "", which falls through to the usage message.
        // Lowercasing lets "LIST" match "list".
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        // report, status and unknown subcommands map to null, so any sender may run them. Only
        // list, close, reload and tp are gated.
        String permission = switch (sub) {
            case "list", "close", "reload" -> "griefreport.staff";
            case "tp" -> "griefreport.teleport";
            default -> null;
        };
        if (permission != null && !sender.hasPermission(permission)) {
            MessageUtil.send(sender, "no-permission");
            return true;
        }

        switch (sub) {
            case "report" -> report(sender, args);
            case "status" -> status(sender, args);
            case "list" -> list(sender);
            case "close" -> close(sender, args);
            // tp moves the sender, so it needs a player; find then reports a missing or bad id
            // itself.
            case "tp" -> {
                if (!(sender instanceof Player p)) {
                    MessageUtil.send(sender, "teleport-only-player");
                } else {
                    GriefReport report = find(p, args);
                    if (report != null) menu.teleportToReport(p, report);
                }
            }
            case "reload" -> {
                MessageUtil.send(sender, "reload-start");
                // The main config is reloaded before the GUI config, and the done message is read
                // after the reload, so it already comes from the new file.
                plugin.configManager().reload();
                gui.reload();
                MessageUtil.send(sender, "reload-done");
            }
            default -> MessageUtil.send(sender, "usage-main");
        }
        // Always returns true, so Bukkit never prints the plugin.yml usage on top of these
        // messages.
        return true;
    }

    private void report(CommandSender sender, String[] args) {
        // Only a player has a location to report.
        if (!(sender instanceof Player p)) {
            MessageUtil.send(sender, "teleport-only-player");
            return;
        }
        // Words after the subcommand are joined with single spaces: "/gr report lava pit" gives
        // "lava pit". With no words the result is "", which is stored as a null message.
        String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        GriefReport r = manager.create(p, message.isEmpty() ? null : message);
        TagResolver info = info(r);
        MessageUtil.send(p, message.isEmpty() ? "report-created" : "report-created-with-message", info);

        // The alert is built once and sent to every online holder of griefreport.staff. Clicking
        // it runs "/gr tp <id>", which in turn needs griefreport.teleport.
        if (plugin.configManager().inGameStaffAlerts()) {
            Component alert = MessageUtil.buildComponent("staff-report-alert", info)
                    .hoverEvent(MINI.deserialize(MessageUtil.raw("staff-report-alert-hover"), info))
                    .clickEvent(ClickEvent.runCommand("/gr tp " + r.getId()));
            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("griefreport.staff")) staff.sendMessage(alert);
            }
        }
        // Discord and the history log run whether or not in-game alerts are on.
        discord.sendNewReport(r);
        // The int casts truncate toward zero, so x = -3.7 is logged as -3.
        history("Report #" + r.getId() + " created by " + p.getName() + " in " + r.getWorldName()
                + " " + (int) r.getX() + " " + (int) r.getY() + " " + (int) r.getZ() + (message.isEmpty() ? "" : ": " + message));
    }

    private void status(CommandSender sender, String[] args) {
        // With an id, the report is found by id alone, for a player or the console alike.
        if (args.length > 1) {
            GriefReport r = find(sender, args);
            if (r != null) showStatus(sender, r);
            return;
        }
        if (!(sender instanceof Player p)) {
            MessageUtil.send(sender, "status-console-requires-id");
            return;
        }
        // The reports come back in ascending id order because the manager keeps them in a TreeMap.
        List<GriefReport> own = manager.getReportsBy(p.getUniqueId());
        if (own.isEmpty()) {
            MessageUtil.send(p, "status-no-self");
        } else if (own.size() == 1) {
            showStatus(p, own.get(0));
        } else {
            MessageUtil.send(p, "status-multiple-header");
            own.forEach(r -> MessageUtil.send(p, "status-multiple-entry", info(r)));
        }
    }

    private void showStatus(CommandSender sender, GriefReport r) {
        TagResolver info = info(r);
        MessageUtil.send(sender, "status-header", info);
        // OPEN gives status-open, IN_PROGRESS status-in-progress.
        MessageUtil.send(sender, "status-" + r.getStatus(), info);
    }

    /**
     * A player gets the GUI on page 0 showing open reports. The console gets the same set as text
     * lines.
     */
    private void list(CommandSender sender) {
        if (sender instanceof Player p) {
            menu.open(p, 0, ReportListFilter.OPEN_ONLY);
            return;
        }
        // Open here means any status other than CLOSED.
        List<GriefReport> open = manager.getOpenReports();
        MessageUtil.send(sender, open.isEmpty() ? "list-empty" : "list-header");
        open.forEach(r -> MessageUtil.send(sender, "list-entry", info(r)));
    }

    private void close(CommandSender sender, String[] args) {
        // find has already sent the reason for a null result, and a non-null result means
        // args.length is at least 2.
        GriefReport r = find(sender, args);
        if (r == null) return;
        if (r.getStatus() == GriefReportStatus.CLOSED) {
            MessageUtil.send(sender, "close-already-closed", info(r));
            return;
        }
        // Because args.length is at least 2, copyOfRange from index 2 is in range. "/gr close 1
        // fixed it" gives "fixed it", and "/gr close 1" gives "".
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // The console closes with a null UUID but its own name, so closedByName is the field that
        // tells who closed the report.
        manager.close(r, sender instanceof Player p ? p.getUniqueId() : null, sender.getName());
        MessageUtil.send(sender, "close-success", info(r));

        // An offline reporter hears of it on the next join (PlayerJoinListener).
        Player reporter = Bukkit.getPlayer(r.getReporter());
        // Bukkit.getPlayer returns null for an offline player, so the notice is queued with the
        // reason and the closer's name.
        if (reporter == null) {
            plugin.getPendingCloseNotificationManager().add(r.getReporter(), r.getId(), sender.getName(), reason);
        } else {
            Component notice = MessageUtil.buildComponent("close-broadcast",
                    Placeholder.unparsed("id", String.valueOf(r.getId())), Placeholder.unparsed("staff", sender.getName()));
            // The reason is added as unparsed text, so any tags a staff member types show
            // literally. A blank reason adds nothing.
            if (!reason.isBlank()) {
                notice = notice.append(MINI.deserialize(" <gray>Reason:</gray> <white><reason></white>",
                        Placeholder.unparsed("reason", reason)));
            }
            reporter.sendMessage(notice);
        }
        // The closer's name is sent, not the UUID, so a console close still shows a name.
        discord.sendReportClosed(r, sender.getName());
        history("Report #" + r.getId() + " closed by " + sender.getName() + (reason.isBlank() ? "" : ": " + reason));
    }

    /**
     * The report named by args[1], or null after telling the sender why not.
     */
    private GriefReport find(CommandSender sender, String[] args) {
        // A subcommand given without an id gets the general usage message.
        if (args.length < 2) {
            MessageUtil.send(sender, "usage-main");
            return null;
        }
        try {
            // "x" throws NumberFormatException, which leads to not-a-number. A number with no
            // report echoes the raw argument in report-not-found.
            GriefReport r = manager.getReport(Integer.parseInt(args[1]));
            if (r == null) MessageUtil.send(sender, "report-not-found", Placeholder.unparsed("id", args[1]));
            return r;
        } catch (NumberFormatException e) {
            MessageUtil.send(sender, "not-a-number");
            return null;
        }
    }

    /**
     * The placeholders every report message can use. A report without a message shows
     * report-missing-message in its place.
     */
    private TagResolver info(GriefReport r) {
        // Config text for a missing message is parsed so its tags render, while player text is
        // unparsed so a player's tags do not render. staff is "" until the report is closed.
        String message = r.getMessage();
        return TagResolver.resolver(
                Placeholder.unparsed("id", String.valueOf(r.getId())),
                Placeholder.unparsed("reporter", r.getReporterName()),
                message == null || message.isEmpty()
                        ? Placeholder.parsed("message", MessageUtil.raw("report-missing-message"))
                        : Placeholder.unparsed("message", message),
                Placeholder.unparsed("world", r.getWorldName()),
                Placeholder.unparsed("x", String.valueOf((int) r.getX())),
                Placeholder.unparsed("y", String.valueOf((int) r.getY())),
                Placeholder.unparsed("z", String.valueOf((int) r.getZ())),
                Placeholder.unparsed("status", r.getStatus().name()),
                Placeholder.unparsed("staff", Objects.toString(r.getClosedByName(), "")));
    }

    private void history(String line) {
        // The flag is read on each call, so toggling it in config applies at once. A missing key
        // counts as true.
        if (plugin.getConfig().getBoolean("ENABLE-HISTORY-LOGGING", true)) plugin.getLogger().info(line);
    }
}
