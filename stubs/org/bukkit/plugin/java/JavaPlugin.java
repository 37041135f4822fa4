// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	/** The commands of plugin.yml, filled by the server when it loads the plugin. */
	public final Map<String, PluginCommand> commands = new HashMap<>();

	/**
	 * Exact name only, while Bukkit lowercases it and also tries it with the plugin's prefix.
	 */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public void onEnable() {
	}
}
