/*
 * Wires the plugin together when the server enables it: it loads configuration, starts the
 * broadcast scheduler that reads those settings, and attaches one command object for "pulsemsg".
 * Configuration must be loaded before the scheduler starts, because start() sizes its repeating
 * task from the global interval.
 */
package dev.garvirel.pulsemsg;

import dev.garvirel.pulsemsg.command.PulseMsgCommand;
import dev.garvirel.pulsemsg.manager.BroadcastManager;
import dev.garvirel.pulsemsg.manager.ConfigManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * PulseMsg — Main plugin entry point.
 * <p>
 * Lifecycle:
 *  1. onEnable  — loads config, starts scheduler, registers commands
 *  2. onDisable — stops scheduler gracefully
 * </p>
 */
public class PulseMsg extends JavaPlugin {

    private ConfigManager configManager;
    private BroadcastManager broadcastManager;

    @Override
    public void onEnable() {
        // 1. Config
        this.configManager = new ConfigManager(this);
        configManager.load();

        // 2. Broadcast scheduler
        this.broadcastManager = new BroadcastManager(this, configManager);
        // The scheduler converts seconds to server ticks at 20 per second, so a 60 s global
        // interval gives 1200 ticks before the first run and between runs.
        broadcastManager.start();

        // 3. Commands
        PulseMsgCommand cmd = new PulseMsgCommand(this);
        PluginCommand cmdObj = getCommand("pulsemsg");
        // getCommand returns null when plugin.yml does not declare the command, so registration is
        // skipped instead of failing.
        if (cmdObj != null) {
            cmdObj.setExecutor(cmd);
            cmdObj.setTabCompleter(cmd);
        }

        getLogger().info("PulseMsg v" + getDescription().getVersion() + " enabled. Crafted by ExampleDev.");
    }

    @Override
    public void onDisable() {
        // The manager can still be null if enabling failed before it was created.
        if (broadcastManager != null) broadcastManager.stop();
        getLogger().info("PulseMsg disabled.");
    }

    // ── Getters ──────────────────────────────────────────────

    public ConfigManager getCfg() { return configManager; }
    public BroadcastManager getBroadcastManager() { return broadcastManager; }
}
