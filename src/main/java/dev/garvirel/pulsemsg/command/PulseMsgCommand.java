/*
 * Handles every /pulsemsg sub-command and its tab completion behind a single "pulsemsg.admin"
 * check. Handlers read messages and settings through the plugin's ConfigManager and act through
 * its BroadcastManager. Every reply is built with getSysMsg, so all wording and colours come from
 * config.yml.
 */
package dev.garvirel.pulsemsg.command;

import dev.garvirel.pulsemsg.PulseMsg;
import dev.garvirel.pulsemsg.model.BroadcastMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /pulsemsg and all its sub-commands.
 * <p>
 * Sub-commands:
 *  reload  — reload config and restart scheduler
 *  list    — list all configured messages
 *  send    — manually trigger a message by ID
 *  info    — show details of a message by ID
 *  toggle  — enable/disable the scheduler
 *  help    — show command usage
 * </p>
 */
public class PulseMsgCommand implements CommandExecutor, TabCompleter {

    private final PulseMsg plugin;

    public PulseMsgCommand(PulseMsg plugin) {
        this.plugin = plugin;
    }

    // ── Execute ───────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The check runs before dispatch, so even help is hidden from players without the admin
        // permission.
        if (!sender.hasPermission("pulsemsg.admin")) {
            sender.sendMessage(plugin.getCfg().getSysMsg("no-permission"));
            // Returning true every time stops Bukkit from also printing the usage text from
            // plugin.yml.
            return true;
        }
        if (args.length == 0) { doHelp(sender); return true; }
        // Only the sub-command name is lower-cased, so "RELOAD" works, but message ids in send and
        // info are looked up exactly as typed.
        switch (args[0].toLowerCase()) {
            case "reload" -> doReload(sender);
            case "list"   -> doList(sender);
            case "send"   -> doSend(sender, args);
            case "info"   -> doInfo(sender, args);
            case "toggle" -> doToggle(sender);
            case "help"   -> doHelp(sender);
            default       -> sender.sendMessage(plugin.getCfg().getSysMsg("unknown-command"));
        }
        return true;
    }

    // ── Sub-command handlers ──────────────────────────────────

    private void doReload(CommandSender sender) {
        // The config is loaded first so that restart() builds the new task with the freshly read
        // global interval. restart cancels the old task first, so only one timer runs.
        plugin.getCfg().load();
        plugin.getBroadcastManager().restart();
        sender.sendMessage(plugin.getCfg().getSysMsg("reloaded"));
    }

    private void doList(CommandSender sender) {
        // Values come back in config file order because the registry is insertion-ordered.
        Map<String, BroadcastMessage> msgs = plugin.getCfg().getMessages();
        // Placeholders are given as name/value pairs, so "count", 5 turns "{count}" in the
        // template into "5".
        sender.sendMessage(plugin.getCfg().getSysMsg("list-header", "count", msgs.size()));
        for (BroadcastMessage msg : msgs.values()) {
            if (!msg.isEnabled()) {
                sender.sendMessage(plugin.getCfg().getSysMsg("list-entry-disabled", "id", msg.getId()));
            } else {
                // The colour codes in this tag work because getSysMsg substitutes placeholders
                // before it colorizes the whole string.
                String priorityTag = msg.isPriority() ? " &c[PRIORITY]&r" : "";
                sender.sendMessage(plugin.getCfg().getSysMsg("list-entry-enabled",
                        "id", msg.getId(),
                        "interval", msg.getIntervalSeconds(),
                        "priority", priorityTag));
            }
        }
    }

    private void doSend(CommandSender sender, String[] args) {
        // A missing id argument gets the generic unknown-command reply rather than a dedicated
        // usage message.
        if (args.length < 2) {
            sender.sendMessage(plugin.getCfg().getSysMsg("unknown-command"));
            return;
        }
        String id = args[1];
        // This goes straight to broadcast(). Neither the global toggle nor the minimum-player
        // check applies, and no countdown is advanced.
        boolean sent = plugin.getBroadcastManager().sendById(id);
        if (sent) {
            sender.sendMessage(plugin.getCfg().getSysMsg("sent-message", "id", id));
        } else {
            sender.sendMessage(plugin.getCfg().getSysMsg("message-not-found", "id", id));
        }
    }

    private void doInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getCfg().getSysMsg("unknown-command"));
            return;
        }
        String id = args[1];
        // A null result means no message has exactly this id, including ids that failed to load.
        BroadcastMessage msg = plugin.getCfg().getMessage(id);
        if (msg == null) {
            sender.sendMessage(plugin.getCfg().getSysMsg("message-not-found", "id", id));
            return;
        }
        // Each detail line goes through the "info-line" template, so the layout for all rows is
        // set once in config.
        sender.sendMessage(plugin.getCfg().getSysMsg("info-header", "id", id));
        sendInfoLine(sender, "enabled",    String.valueOf(msg.isEnabled()));
        sendInfoLine(sender, "priority",   String.valueOf(msg.isPriority()));
        sendInfoLine(sender, "interval",   msg.getIntervalSeconds() + "s");
        sendInfoLine(sender, "next-in",    msg.getSecondsUntilNext() + "s");
        sendInfoLine(sender, "title",      msg.hasTitle() ? msg.getTitle() : "(none)");
        sendInfoLine(sender, "lines",      String.valueOf(msg.getBody().size()));
        sendInfoLine(sender, "permission", msg.hasPermission() ? msg.getPermission() : "(all players)");
        sendInfoLine(sender, "click",      msg.hasClick() ? msg.getClickAction() + " → " + msg.getClickValue() : "(none)");
    }

    private void sendInfoLine(CommandSender sender, String key, String value) {
        // The key and value fill "{key}" and "{value}" before colorizing, so any & codes inside a
        // message title are rendered here too.
        sender.sendMessage(plugin.getCfg().getSysMsg("info-line", "key", key, "value", value));
    }

    private void doToggle(CommandSender sender) {
        // Toggling only flips the manager's flag. The timer keeps running, but tick() returns
        // early, so message countdowns are frozen while broadcasting is off.
        boolean nowEnabled = !plugin.getBroadcastManager().isEnabled();
        plugin.getBroadcastManager().setEnabled(nowEnabled);
        sender.sendMessage(plugin.getCfg().getSysMsg(nowEnabled ? "toggled-on" : "toggled-off"));
    }

    private void doHelp(CommandSender sender) {
        sender.sendMessage(plugin.getCfg().getSysMsg("help-header"));
        // Each configured help line gets the system prefix. If "help-lines" is missing, only the
        // header is shown.
        for (String line : plugin.getCfg().getSysMsgLines("help-lines")) {
            sender.sendMessage(line);
        }
    }

    // ── Tab Completer ─────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Players without the admin permission get no suggestions, which matches the execution
        // check.
        if (!sender.hasPermission("pulsemsg.admin")) return List.of();
        if (args.length == 1) {
            return filterStart(args[0], List.of("reload", "list", "send", "info", "toggle", "help"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("send") || args[0].equalsIgnoreCase("info"))) {
            // Message ids are offered only for the second argument of send and info.
            return filterStart(args[1], new ArrayList<>(plugin.getCfg().getMessages().keySet()));
        }
        return List.of();
    }

    private List<String> filterStart(String input, List<String> options) {
        // Matching is a case-insensitive prefix test, so "we" suggests "Welcome" and empty input
        // suggests every option.
        return options.stream().filter(o -> o.toLowerCase().startsWith(input.toLowerCase())).toList();
    }
}
