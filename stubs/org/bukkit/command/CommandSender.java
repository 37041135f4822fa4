// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();
}
