/*
 * Reads config.yml into global settings, a system-message map and an ordered message registry each
 * time load() runs. Earlier values are replaced, so the scheduler and command handler see the new
 * data. Global settings are read first because each message falls back to the global interval.
 * System messages are stored raw, with list values joined by newlines. They are colorized only on
 * lookup, after placeholder substitution.
 */
package dev.garvirel.pulsemsg.manager;

import dev.garvirel.pulsemsg.PulseMsg;
import dev.garvirel.pulsemsg.model.BroadcastMessage;
import dev.garvirel.pulsemsg.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads, reloads, and provides access to all plugin configuration.
 * <p>
 * Reads config.yml and builds a map of {@link BroadcastMessage} objects
 * keyed by their config id. Also exposes all global settings.
 * </p>
 */
public class ConfigManager {

    private final PulseMsg plugin;

    // ── Global settings ──────────────────────────────────────
    private long    globalIntervalSeconds;
    private String  globalPrefix;
    private boolean randomOrder;
    /**
     * With the default of 0 the minimum never blocks a broadcast, because the online count cannot
     * be below zero.
     */
    private int     minimumPlayers;
    /**
     * When true, players with "pulsemsg.bypass" are skipped by every broadcast.
     */
    private boolean respectBypassPermission;

    // ── System messages ──────────────────────────────────────
    private Map<String, String> systemMessages;

    // ── Message registry ─────────────────────────────────────
    private final Map<String, BroadcastMessage> messages = new LinkedHashMap<>();

    public ConfigManager(PulseMsg plugin) {
        this.plugin = plugin;
    }

    // ── Loading ──────────────────────────────────────────────

    public void load() {
        // saveDefaultConfig writes the bundled file only when none exists. reloadConfig then
        // re-reads the disk copy, so /pulsemsg reload picks up edits.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        // Each getter's second argument is used when the key is absent from the file.
        globalIntervalSeconds   = cfg.getLong("global-interval-seconds", 60);
        globalPrefix            = cfg.getString("global-prefix", "&b[PulseMsg]&r ");
        randomOrder             = cfg.getBoolean("random-order", false);
        minimumPlayers          = cfg.getInt("minimum-players", 0);
        respectBypassPermission = cfg.getBoolean("respect-bypass-permission", true);

        // The global interval must be set before loadMessages, which uses it as the per-message
        // default and as the replacement for bad values.
        loadSystemMessages(cfg);
        loadMessages(cfg);
    }

    private void loadSystemMessages(FileConfiguration cfg) {
        // A fresh map on each load drops keys that were removed from the file.
        systemMessages = new LinkedHashMap<>();
        ConfigurationSection sys = cfg.getConfigurationSection("system-messages");
        // With no section, every getSysMsg lookup falls back to the "Missing system message" text.
        if (sys == null) return;

        for (String key : sys.getKeys(false)) {
            Object val = sys.get(key);
            // Values that are neither a string nor a list, such as numbers, are silently left out.
            if (val instanceof String s) {
                systemMessages.put(key, s);
            } else if (val instanceof List<?> list) {
                // Multi-line message stored as a list
                systemMessages.put(key,
                        String.join("\n", list.stream().map(Object::toString).toList()));
            }
        }
    }

    private void loadMessages(FileConfiguration cfg) {
        // The same map instance is cleared and refilled, so views handed out by getMessages
        // reflect the reload.
        messages.clear();
        ConfigurationSection section = cfg.getConfigurationSection("messages");
        if (section == null) {
            plugin.getLogger().warning("No 'messages' section found in config.yml!");
            return;
        }

        for (String id : section.getKeys(false)) {
            ConfigurationSection ms = section.getConfigurationSection(id);
            // An id whose value is a plain scalar rather than a section is skipped without a
            // warning.
            if (ms == null) continue;

            try {
                boolean enabled          = ms.getBoolean("enabled", true);
                String title             = ms.getString("title", "");
                // Bukkit returns an empty list when "body" is absent, so the body is never null.
                List<String> body        = ms.getStringList("body");
                long interval            = ms.getLong("interval-seconds", globalIntervalSeconds);
                boolean priority         = ms.getBoolean("priority", false);
                String permission        = ms.getString("permission", "");
                String prefix            = ms.getString("prefix", "");

                ConfigurationSection click = ms.getConfigurationSection("click");
                String clickAction = "";
                String clickValue  = "";
                String clickHover  = "";
                if (click != null) {
                    clickAction = click.getString("action", "");
                    clickValue  = click.getString("value", "");
                    clickHover  = click.getString("hover", "");
                }

                // For example, interval-seconds: 0 or -5 is replaced by the global value, 60 by
                // default.
                if (interval <= 0) {
                    plugin.getLogger().warning("Message '" + id + "' has invalid interval (" + interval + "), defaulting to global.");
                    interval = globalIntervalSeconds;
                }

                BroadcastMessage msg = new BroadcastMessage(
                        id, enabled, title, body, interval, priority,
                        permission, prefix, clickAction, clickValue, clickHover
                );
                // The message is added only after it is built successfully, so one bad entry is
                // omitted without affecting the others.
                messages.put(id, msg);

            } catch (Exception e) {
                // The warning includes the stack trace, and the loop moves on to the next id.
                plugin.getLogger().log(Level.WARNING, "Failed to load message '" + id + "': " + e.getMessage(), e);
            }
        }

        // The count covers only messages that loaded, not every key under "messages".
        plugin.getLogger().info("Loaded " + messages.size() + " message(s).");
    }

    // ── Getters ──────────────────────────────────────────────

    public long    getGlobalIntervalSeconds()       { return globalIntervalSeconds; }
    public String  getGlobalPrefix()                { return globalPrefix; }
    public boolean isRandomOrder()                  { return randomOrder; }
    public int     getMinimumPlayers()              { return minimumPlayers; }
    public boolean isRespectBypassPermission()      { return respectBypassPermission; }
    /**
     * This is a read-only view over the live registry, not a snapshot.
     */
    public Map<String, BroadcastMessage> getMessages() { return Collections.unmodifiableMap(messages); }
    /**
     * Lookup is case-sensitive and returns null for unknown ids.
     */
    public BroadcastMessage getMessage(String id)   { return messages.get(id); }

    /**
     * Returns an ordered list of messages respecting the random-order setting.
     *
     * @return ordered (possibly shuffled) list
     */
    public List<BroadcastMessage> getMessageList() {
        // The list is copied so that shuffling never reorders the registry itself.
        List<BroadcastMessage> list = new ArrayList<>(messages.values());
        if (randomOrder) Collections.shuffle(list);
        return list;
    }

    /**
     * Returns a system message with the system-message prefix applied, colorized.
     *
     * @param key          the system message key from config
     * @param replacements optional key/value pairs for placeholder substitution
     * @return formatted system message
     */
    public String getSysMsg(String key, Object... replacements) {
        // Placeholders are read in pairs, and a trailing unpaired element is ignored. For example,
        // getSysMsg("sent-message", "id", "news") turns "{id}" into "news".
        String raw = systemMessages.getOrDefault(key, "&cMissing system message: " + key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace("{" + replacements[i] + "}", String.valueOf(replacements[i + 1]));
        }
        // The system prefix comes from system-messages.prefix, not from global-prefix, and has its
        // own default.
        String sysPrefix = ColorUtil.colorize(systemMessages.getOrDefault("prefix", "&b[PulseMsg]&r "));
        return sysPrefix + ColorUtil.colorize(raw);
    }

    /**
     * Returns a multi-line system message split into lines with the prefix applied.
     *
     * @param key system message key
     * @return colorized lines
     */
    public List<String> getSysMsgLines(String key) {
        // A missing or empty key yields an empty list rather than the missing-message fallback.
        String raw = systemMessages.getOrDefault(key, "");
        if (raw.isEmpty()) return List.of();
        String sysPrefix = ColorUtil.colorize(systemMessages.getOrDefault("prefix", "&b[PulseMsg]&r "));
        // Each stored line is prefixed separately, so a three-item list in config produces three
        // prefixed strings.
        return List.of(raw.split("\n")).stream()
                .map(l -> sysPrefix + ColorUtil.colorize(l))
                .toList();
    }
}
