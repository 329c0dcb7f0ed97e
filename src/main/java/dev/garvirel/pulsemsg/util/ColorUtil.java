package dev.garvirel.pulsemsg.util;

import net.md_5.bungee.api.ChatColor;

public final class ColorUtil {

    private ColorUtil() {}

    /**
     * Turns {@code &} colour and format codes (e.g. {@code &b}, {@code &l}, {@code &r}) into the
     * section-sign codes the client shows.
     */
    public static String colorize(final String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
