// Stand-in for the Bukkit/Spigot server API, which no registry serves: only what PulseMsg and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    String getString(String path, String def);

    boolean getBoolean(String path, boolean def);

    long getLong(String path, long def);

    int getInt(String path, int def);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
