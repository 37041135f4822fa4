/*
 * Runs the codebook in a player's hand. Basic runs the pages under the context BasicFrame gives
 * for that player. Unless the run fails or stops itself, a repeating task then calls the program's
 * update on every tick. A new run replaces the player's CPlayer in Main.cplayers and first cancels
 * the old one's task.
 */
package code.holo.commands;

import java.awt.Toolkit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;

import code.holo.CPlayer;
import code.holo.Main;
import code.holo.interpreter.Basic;
import code.holo.interpreter.Basic.Context;
import code.holo.interpreter.Basic.Interpreter.RTResult;
import code.holo.interpreter.BasicFrame;
import code.holo.interpreter.frame.Input;

public class CommandRun implements CommandExecutor {

	private final Main plugin;

	public CommandRun(Main plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String name, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (!(player.getItemInHand().getItemMeta() instanceof BookMeta)) {
				sender.sendMessage("You must hold a codebook in your hand.");
				return true;
			}
			BookMeta bm = (BookMeta) player.getItemInHand().getItemMeta();

			CPlayer cplayer = Main.getCPlayer(player.getName());
			// Cancels the previous run's tick task so the old program stops before the new one is
			// set up.
			if (cplayer != null)
				Bukkit.getScheduler().cancelTask(cplayer.taskID);
			// Until the run ends the result is a placeholder, which stop() clears.
			cplayer = new CPlayer(player.getName(), new RTResult());
			cplayer.setContext(BasicFrame.getContext(player, new Context(null)));
			Main.cplayers.put(player.getName(), cplayer);

			RTResult result = Basic.run(String.join("\n", bm.getPages()), cplayer.getContext());
			if (result.error != null) {
				sender.sendMessage(result.error);
			} else if (cplayer.getResult() != null) {
				cplayer.setResult(result);
				CPlayer running = cplayer;
				// A delay of 0 and a period of 1 make update run at once and then every tick,
				// until the task id is cancelled.
				cplayer.taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
					running.execute("update");
					// Sends what update drew to the screen now, not with the next tick's drawing
					Toolkit.getDefaultToolkit().sync();
					Input.update();
				}, 0, 1);
			}
			return true;
		} else {
			// A false return makes Bukkit show the command's usage to a sender that is not a
			// player.
			return false;
		}
	}
}
