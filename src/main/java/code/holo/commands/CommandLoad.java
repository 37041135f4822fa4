/*
 * Handles a player command that reads a serialized list of page strings from a file under plugins
 * and gives the player a writable book holding those pages. The name is checked against the
 * plugins directory, then the file must exist, then it is read. Each failure sends a message and
 * returns false.
 */
package code.holo.commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class CommandLoad implements CommandExecutor {
	
	public boolean onCommand(CommandSender sender, Command cmd, String name, String[] args) {
		if (sender instanceof Player) {
			if(args.length == 0)
				return false;
			
			File file = new File("plugins/"+args[0]);
			
			if(!isInsideBase(new File("plugins"), file))
			{
				sender.sendMessage("Invalid file name.");
				return false;
			}
			
			if(!file.exists())
			{
				sender.sendMessage("File wasn't found. :(");
				return false;
			}
			
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file)))
			{
				// The cast is unchecked, so only a non-List object raises ClassCastException here;
				// the element types are not checked.
				List<String> pages = (List<String>) ois.readObject();

				ItemStack book = new ItemStack(Material.LEGACY_BOOK_AND_QUILL);
				BookMeta im = (BookMeta) book.getItemMeta();
				im.setDisplayName("§dThe Codebook");
				im.setLore(Arrays.asList(new String[]{"You can code everything in this book !"}));
				book.setItemMeta(im);
				// The meta is applied a second time so that the pages just set are stored on the
				// item.
				im.setPages(pages);
				book.setItemMeta(im);
				((Player) sender).getInventory().addItem(book);
			}
			catch(IOException | ClassNotFoundException | ClassCastException e)
			{
				e.printStackTrace();
				sender.sendMessage("File isn't a codebook. :(");
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares canonical paths. The appended separator makes plugins/../x, a sibling such as
	 * plugins2/x, and plugins itself all return false.
	 */
	private static boolean isInsideBase(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
