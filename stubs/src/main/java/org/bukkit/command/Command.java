// Stand-in for the Bukkit/Spigot server API, which no registry serves: only what PulseMsg and the stand-in server call.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
