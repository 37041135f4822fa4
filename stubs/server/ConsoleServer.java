// Stands in for a Minecraft server, from the console: it loads the plugin from plugin.yml, gives
// one player a book and quill, and reads that player's chat lines from standard input.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {

	/** Usage: ConsoleServer player [page files of the book in the player's hand] */
	public static void main(String[] args) throws Exception {
		JavaPlugin plugin = enable();
		ConsolePlayer player = new ConsolePlayer(args[0]);
		if (args.length > 1) {
			List<String> pages = new ArrayList<>();
			for (String page : Arrays.copyOfRange(args, 1, args.length))
				pages.add(new String(Files.readAllBytes(Paths.get(page)), StandardCharsets.UTF_8));
			ItemStack book = new ItemStack(Material.LEGACY_BOOK_AND_QUILL);
			BookMeta meta = (BookMeta) book.getItemMeta();
			meta.setPages(pages);
			book.setItemMeta(meta);
			player.getInventory().addItem(book);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			dispatch(plugin, player, line);
		System.out.println("Stopping the server");
		System.exit(0);
	}

	/** Creates plugins/, then the class that plugin.yml names as main, with its commands, and enables it. */
	public static JavaPlugin enable() throws Exception {
		new File("plugins").mkdirs();
		String main = null;
		PluginCommand command = null;
		HashMap<String, PluginCommand> commands = new HashMap<>();
		BufferedReader yml = new BufferedReader(new InputStreamReader(ConsoleServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
		for (String line; (line = yml.readLine()) != null;) {
			String value = line.substring(line.indexOf(':') + 1).trim();
			if (line.startsWith("main:"))
				main = value;
			else if (line.matches("  \\w+:"))
				commands.put(line.trim().replace(":", ""), command = new PluginCommand());
			else if (line.trim().startsWith("usage:") && command != null)
				command.setUsage(value);
		}
		yml.close();
		JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
		plugin.commands.putAll(commands);
		plugin.onEnable();
		System.out.println("Enabled " + main);
		return plugin;
	}

	/** Handles a line that the player typed in chat. */
	public static void dispatch(JavaPlugin plugin, Player player, String line) {
		if (!line.startsWith("/")) {
			System.out.println("<" + player.getName() + "> " + line);
			return;
		}
		String[] words = line.substring(1).trim().split(" +");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			player.sendMessage("Unknown command");
			return;
		}
		try {
			// Unlike Bukkit, which checks the command's permission before calling its executor,
			// this stub calls the executor with no permission check.
			if (!command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
				player.sendMessage(command.getUsage().replace("<command>", words[0]));
		} catch (RuntimeException e) {
			player.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	/** The player: what the plugin sends is printed; the hand is the first slot of 36, and holds air when empty. */
	public static class ConsolePlayer implements Player {
		private final String name;
		private final ItemStack[] slots = new ItemStack[36];

		public ConsolePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}

		public ItemStack getItemInHand() {
			// The hand here is always slot 0, whereas Bukkit returns the item in the selected
			// hotbar slot, which can be any of slots 0 to 8.
			return slots[0] != null ? slots[0] : new ItemStack(Material.AIR);
		}

		public PlayerInventory getInventory() {
			return items -> {
				HashMap<Integer, ItemStack> left = new HashMap<>();
				for (int i = 0; i < items.length; i++) {
					// Each item takes a whole empty slot; unlike Bukkit's addItem, this stub never
					// merges an item into a partial stack of the same kind.
					int slot = Arrays.asList(slots).indexOf(null);
					if (slot < 0)
						left.put(i, items[i]);
					else
						slots[slot] = items[i];
				}
				return left;
			};
		}
	}
}
