/*
 * When a player joins, waits a configured number of seconds and then runs one task. That task
 * tells staff how many reports are open and delivers any close notices queued for that player.
 * Queued notices are taken through the pending-close manager's pop, which removes them from
 * storage, so a later join does not repeat them.
 */
package com.zalvitix.griefreport.listener;

import com.zalvitix.griefreport.GriefReportPlugin;
import com.zalvitix.griefreport.manager.PendingCloseNotification;
import com.zalvitix.griefreport.util.MessageUtil;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final GriefReportPlugin plugin;

    public PlayerJoinListener(GriefReportPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Converts seconds to server ticks at 20 ticks per second; for example, a 3-second setting
        // gives 60 ticks.
        long delayTicks = plugin.configManager().joinAlertDelaySeconds() * 20L;

        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The player may have quit during the delay. In that case nothing is sent and pop is
            // not called, so their pending notices stay stored for the next join.
            if (!player.isOnline()) {
                return;
            }

            sendStaffOpenReportAlert(player);
            sendPendingCloseNotifications(player);
        }, delayTicks);
    }

    private void sendStaffOpenReportAlert(Player player) {
        if (!player.hasPermission("griefreport.staff")) {
            return;
        }

        int openReports = plugin.getReportManager().getOpenReports().size();

        if (openReports <= 0) {
            return;
        }

        String prefix = plugin.getConfig().getString(
                "MESSAGES.PREFIX",
                "<gray>[<red>GriefReport</red>]</gray> "
        );

        // The prefix is inserted as parsed so that MiniMessage tags from the config render, while
        // the count goes in as plain text.
        Component message = MINI.deserialize(
                "<prefix><yellow>There are <count> open grief reports.</yellow> <gray>Use /gr list to view them.</gray>",
                Placeholder.parsed("prefix", prefix),
                Placeholder.unparsed("count", String.valueOf(openReports))
        );

        player.sendMessage(message);
    }

    private void sendPendingCloseNotifications(Player player) {
        List<PendingCloseNotification> notifications =
                plugin.getPendingCloseNotificationManager().pop(player.getUniqueId());

        if (notifications.isEmpty()) {
            return;
        }

        for (PendingCloseNotification notification : notifications) {
            // Each notice is built by MessageUtil from the close-broadcast key, with the report id
            // and staff name inserted as literal text.
            Component closeMessage = MessageUtil.buildComponent(
                    "close-broadcast",
                    Placeholder.unparsed("id", String.valueOf(notification.reportId())),
                    Placeholder.unparsed("staff", notification.staffName())
            );

            // The manager stores a missing reason as an empty string, so a blank value is the
            // usual no-reason case and adds no suffix.
            if (notification.reason() != null && !notification.reason().isBlank()) {
                closeMessage = closeMessage.append(MINI.deserialize(
                        " <gray>Reason:</gray> <white><reason></white>",
                        Placeholder.unparsed("reason", notification.reason())
                ));
            }

            player.sendMessage(closeMessage);
        }
    }
}
