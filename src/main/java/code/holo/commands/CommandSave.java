/*
 * Handles a player command that writes the pages of the book in hand to a file under plugins as
 * one serialized list. Without an argument it writes to plugins/lastcodebook. Problems with the
 * held item, the name or the write are reported to the player and still return true; only a
 * non-player sender gets false.
 */
package code.holo.commands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class CommandSave implements CommandExecutor {
	
	public boolean onCommand(CommandSender sender, Command cmd, String name, String[] args) {
		if (sender instanceof Player) {
			ItemStack onHand = ((Player) sender).getItemInHand();
			if(!(onHand.getItemMeta() instanceof BookMeta))
			{
				sender.sendMessage("You must hold a codebook in your hand.");
				return true;
			}
			BookMeta bm = (BookMeta) onHand.getItemMeta();

			try {
				File file;
				if(args.length != 0)
				{
					file = new File("plugins/"+args[0]);
				}
				else
				{
					file = new File("plugins/lastcodebook");
				}
				if(!isInsideBase(new File("plugins"), file))
				{
					sender.sendMessage("Invalid file name.");
					return true;
				}
				// The result is ignored; if the file already exists, the stream below overwrites
				// it.
				file.createNewFile();
				
				try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
					// Writes the page list in the form CommandLoad reads back.
					oos.writeObject(bm.getPages());
					oos.flush();
				}
				sender.sendMessage("Codebook has been successfully saved in \""+file.getPath()+"\"");
				
			} catch (IOException e) {
				e.printStackTrace();
				sender.sendMessage("Codebook couldn't be saved.");
			}
			
			return true;
		} else {
			return false;
		}
	}

	private static boolean isInsideBase(File base, File file) {
		try {
			// Same rule as in CommandLoad: the canonical path must start with the plugins path
			// plus a separator.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
