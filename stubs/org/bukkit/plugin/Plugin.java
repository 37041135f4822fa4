// Stands in for the server's API (Bukkit): a plugin, as the scheduler takes it.
package org.bukkit.plugin;

public interface Plugin {
}
