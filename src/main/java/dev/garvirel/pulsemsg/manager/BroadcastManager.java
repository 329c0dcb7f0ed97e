package dev.garvirel.pulsemsg.manager;

import dev.garvirel.pulsemsg.PulseMsg;
import dev.garvirel.pulsemsg.model.BroadcastMessage;
import dev.garvirel.pulsemsg.util.MessageBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the scheduled broadcast loop.
 * <p>
 * Uses a repeating Bukkit task that fires every {@code global-interval-seconds}
 * seconds. On each tick it advances each enabled message's countdown, then
 * broadcasts every due priority message and at most one due standard message.
 * </p>
 */
public class BroadcastManager {

    private final PulseMsg plugin;
    private final ConfigManager config;

    private BukkitTask task;
    /**
     * Runtime-only switch. restart() leaves it as is, and each new manager starts enabled.
     */
    private boolean enabled = true;

    // Round-robin index (used when random-order is false)
    private int roundRobinIndex = 0;

    public BroadcastManager(PulseMsg plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    // ── Lifecycle ────────────────────────────────────────────

    public void start() {
        // Cancel any running task first so repeated calls never leave two timers firing.
        stop();

        // Converts seconds to server ticks at 20 per second, e.g. 60s gives 1200. It is used as
        // both delay and period, so the first cycle runs one full interval after start.
        long intervalTicks = config.getGlobalIntervalSeconds() * 20L;
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, intervalTicks, intervalTicks);
        plugin.getLogger().info("Scheduler started (interval: " + config.getGlobalIntervalSeconds() + "s).");
    }

    public void stop() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
    }

    public void restart() {
        stop();
        start();
    }

    // ── Core loop ────────────────────────────────────────────

    private void tick() {
        // These early returns come before msg.tick, so countdowns stay frozen while disabled or
        // below minimum-players.
        if (!enabled) return;
        Collection<? extends Player> online = Bukkit.getOnlinePlayers();
        if (online.size() < config.getMinimumPlayers()) return;

        // Tick all messages and collect which ones fire this cycle
        long interval = config.getGlobalIntervalSeconds();
        List<BroadcastMessage> due = new ArrayList<>();
        List<BroadcastMessage> priorityDue = new ArrayList<>();

        for (BroadcastMessage msg : config.getMessageList()) {
            if (!msg.isEnabled()) continue;

            // Every enabled message advances by the global interval each cycle, whether or not it
            // is broadcast.
            boolean isDue = msg.tick(interval);

            if (isDue) {
                if (msg.isPriority()) {
                    priorityDue.add(msg);
                } else {
                    due.add(msg);
                }
            }
        }

        // Priority messages always fire first
        for (BroadcastMessage msg : priorityDue) {
            plugin.getLogger().info("[Scheduler] Firing priority message: " + msg.getId());
            broadcast(msg);
        }

        // Only one standard message fires per tick
        if (!due.isEmpty()) {
            BroadcastMessage chosen;
            if (config.isRandomOrder()) {
                // due keeps the order of the shuffled list, so its first entry is a random pick
                // among the due messages.
                chosen = due.get(0);
            } else {
                // Round-robin over the messages due this tick
                chosen = due.get(roundRobinIndex % due.size());
                // The due count can differ each cycle, so the index is also reduced on read. E.g.
                // index 2 with two due messages reads due[0].
                roundRobinIndex = (roundRobinIndex + 1) % Math.max(1, due.size());
            }
            plugin.getLogger().info("[Scheduler] Firing message: " + chosen.getId());
            broadcast(chosen);
        }
    }

    // ── Broadcasting ─────────────────────────────────────────

    /**
     * Sends a single message to all eligible online players.
     *
     * @param message the message to broadcast
     */
    public void broadcast(BroadcastMessage message) {
        // Shared by the scheduler and sendById. Neither minimum-players nor the enabled flag is
        // checked here.
        Collection<? extends Player> online = Bukkit.getOnlinePlayers();

        plugin.getLogger().info("[Broadcast] '" + message.getId() + "' → " + online.size() + " online player(s).");

        // Built once per broadcast and reused for every recipient.
        List<MessageBuilder.Line> lines = MessageBuilder.build(message, config.getGlobalPrefix());

        for (Player player : online) {
            // Check bypass permission
            if (config.isRespectBypassPermission() && player.hasPermission("pulsemsg.bypass")) {
                plugin.getLogger().info("[Broadcast] Skipping " + player.getName() + " (bypass permission).");
                continue;
            }
            // Check message-specific view permission
            if (message.hasPermission() && !player.hasPermission(message.getPermission())) {
                plugin.getLogger().info("[Broadcast] Skipping " + player.getName() + " (missing permission: " + message.getPermission() + ").");
                continue;
            }
            plugin.getLogger().info("[Broadcast] Sending to " + player.getName() + ".");
            for (MessageBuilder.Line line : lines) {
                line.send(player);
            }
        }
    }

    /**
     * Sends a specific message by ID immediately, ignoring its countdown.
     *
     * @param id message ID
     * @return true if a message with that ID was found and broadcast
     */
    public boolean sendById(String id) {
        BroadcastMessage msg = config.getMessage(id);
        if (msg == null) {
            plugin.getLogger().warning("[sendById] No message found with id: " + id);
            return false;
        }
        plugin.getLogger().info("[sendById] Manually sending: " + id);
        broadcast(msg);
        return true;
    }

    // ── State ────────────────────────────────────────────────

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled()              { return enabled; }
}
