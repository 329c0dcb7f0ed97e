// Stand-in for the Bukkit/Spigot server API, which no registry serves: only what PulseMsg and the stand-in server call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();
}
