// Stand-in for Paper's API (README). The console, and the base of Player.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentIteratorType;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {
    private final String name;
    /** What this sender was sent, as printed. */
    public final List<String> messages = new ArrayList<>();

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean hasPermission(String permission) { return true; }

    /**
     * Records the plain text, with the first hover text and click value found depth-first
     * appended, instead of only displaying it.
     */
    public void sendMessage(Component message) {
        String s = plain(message);
        HoverEvent<?> hover = null;
        ClickEvent click = null;
        for (Component c : message.iterable(ComponentIteratorType.DEPTH_FIRST)) {
            if (hover == null) hover = c.hoverEvent();
            if (click == null) click = c.clickEvent();
        }
        if (hover != null && hover.value() instanceof Component h) s += " (hover: " + plain(h) + ")";
        if (click != null) s += " (click: " + click.value() + ")";
        messages.add(s);
        System.out.println("[" + name + "] " + s);
    }

    public static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
}
