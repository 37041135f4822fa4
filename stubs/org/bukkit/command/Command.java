// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.command;

public abstract class Command {

	/**
	 * Usage starts empty in this stub, while Bukkit's Command starts it as a slash plus the name.
	 */
	private String usage = "";

	public String getUsage() {
		return usage;
	}

	public Command setUsage(String usage) {
		this.usage = usage;
		return this;
	}
}
