package com.zalvitix.griefreport.util;

import com.zalvitix.griefreport.GriefReportPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;

/**
 * Messages come from MESSAGES.<KEY> of config.yml, so "report-not-found" reads
 * MESSAGES.REPORT-NOT-FOUND.
 */
public final class MessageUtil {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private MessageUtil() {
    }

    /**
     * The unparsed text; a missing key gives the key itself.
     */
    public static String raw(String key) {
        GriefReportPlugin plugin = GriefReportPlugin.getInstance();
        return plugin.getConfig().getString(plugin.configManager().messagePath(key), key);
    }

    /**
     * The message led by the prefix. As in PlayerJoinListener, the prefix is parsed on its own.
     */
    public static Component buildComponent(String key, TagResolver... resolvers) {
        return MINI.deserialize("<prefix>" + raw(key),
                Placeholder.parsed("prefix", raw("prefix")), TagResolver.resolver(resolvers));
    }

    public static void send(CommandSender sender, String key, TagResolver... resolvers) {
        sender.sendMessage(buildComponent(key, resolvers));
    }
}
