/*
 * Turns a BroadcastMessage into chat lines ready to send, with colours, a prefix and an optional
 * click and hover. build uses the message's own prefix or else the global one, puts it on the
 * title or, when there is no title, on the first non-blank body line, and picks which lines carry
 * the click. buildLine makes a clickable component only when a click is wanted and configured;
 * other lines stay plain text, and each Line sends itself.
 */
package dev.garvirel.pulsemsg.util;

import dev.garvirel.pulsemsg.model.BroadcastMessage;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public final class MessageBuilder {

    private MessageBuilder() {}

    /**
     * Holds either plain text or a component, never both; send uses whichever is set.
     */
    public static class Line {

        private final String        plain;
        private final TextComponent component;

        private Line(final String plain) {
            this.plain     = plain;
            this.component = null;
        }

        private Line(final TextComponent component) {
            this.plain     = null;
            this.component = component;
        }

        public void send(final Player player) {
            if (component != null) {
                // Components go through spigot() because the plain sendMessage only takes a
                // String.
                player.spigot().sendMessage(component);
            } else if (plain != null) {
                player.sendMessage(plain);
            }
        }
    }

    public static List<Line> build(final BroadcastMessage message, final String globalPrefix) {
        final List<Line> lines = new ArrayList<>();

        final String prefix = message.hasPrefix()
                ? ColorUtil.colorize(message.getPrefix())
                : ColorUtil.colorize(globalPrefix);

        if (message.hasTitle()) {
            final String text = prefix + ColorUtil.colorize(message.getTitle());
            lines.add(buildLine(text, message, true));
        }

        for (final String rawLine : message.getBody()) {
            // Blank body lines are sent as a single space. They do not count as the first line, so
            // after a leading blank line the first non-blank line gets the prefix and the click.
            if (rawLine.trim().isEmpty() || rawLine.equals(" ")) {
                lines.add(new Line(" "));
                continue;
            }

            // Stays true while every line built so far is a blank placeholder; a title or text
            // line ends it, since its plain value is not a single space. Example without a title:
            // body blank, A, B gives a space, then A with prefix and click, then B plain.
            final boolean isFirstLine  = lines.stream().allMatch(line -> " ".equals(line.plain));
            final String  linePrefix   = (!message.hasTitle() && isFirstLine) ? prefix : "";
            final String  text         = linePrefix + ColorUtil.colorize(rawLine);
            final boolean applyClick   = isFirstLine && !message.hasTitle();
            // With a title, every non-blank body line is offered the click; without one, only the
            // first is.
            lines.add(buildLine(text, message, applyClick || message.hasTitle()));
        }

        return lines;
    }

    private static Line buildLine(final String text, final BroadcastMessage message, final boolean withClick) {
        if (withClick && message.hasClick()) {
            final TextComponent component = new TextComponent(text);

            if (message.getClickHover() != null && !message.getClickHover().isEmpty()) {
                final TextComponent hover = new TextComponent(ColorUtil.colorize(message.getClickHover()));
                component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{hover}));
            }

            // An unknown action name leaves no click event but keeps any hover.
            final ClickEvent.Action action = resolveClickAction(message.getClickAction());
            if (action != null) {
                component.setClickEvent(new ClickEvent(action, message.getClickValue()));
            }

            return new Line(component);
        }

        return new Line(text);
    }

    /**
     * Maps the configured short names, case-insensitively, to chat click actions; any other name
     * yields null.
     */
    private static ClickEvent.Action resolveClickAction(final String raw) {
        if (raw == null || raw.isEmpty()) return null;
        switch (raw.toUpperCase()) {
            case "OPEN_URL":    return ClickEvent.Action.OPEN_URL;
            case "SUGGEST_CMD": return ClickEvent.Action.SUGGEST_COMMAND;
            case "RUN_CMD":     return ClickEvent.Action.RUN_COMMAND;
            case "COPY_TEXT":   return ClickEvent.Action.COPY_TO_CLIPBOARD;
            default:            return null;
        }
    }
}
