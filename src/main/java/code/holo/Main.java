/*
 * Plugin entry point: enabling hands the save, load and run commands to their executors. The
 * static map keeps each player's running CPlayer by name, for the run command to replace and for
 * other code to read through getCPlayer.
 */
package code.holo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

import code.holo.commands.CommandLoad;
import code.holo.commands.CommandRun;
import code.holo.commands.CommandSave;

public class Main extends JavaPlugin {

	/** The running codebook of each player, by the player's name. */
	public static final Map<String, CPlayer> cplayers = new ConcurrentHashMap<>();

	@Override
	public void onEnable() {
		getCommand("save").setExecutor(new CommandSave());
		getCommand("load").setExecutor(new CommandLoad());
		getCommand("run").setExecutor(new CommandRun(this));
	}

	public static CPlayer getCPlayer(String name) {
		return cplayers.get(name);
	}
}
