// Stand-in for the Bukkit/Spigot server API, which no registry serves: only what PulseMsg and the stand-in server call.
package org.bukkit.plugin;

public interface Plugin {

    void onEnable();

    void onDisable();
}
