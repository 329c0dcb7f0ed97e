// Stand-in for the Bukkit/Spigot server API, which no registry serves: only what PulseMsg and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
