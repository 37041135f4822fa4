/*
 * Drives the plugin's command executors directly with a player that records its messages. The
 * plugin is enabled once, lazily, and Main.cplayers is static, so these tests and BasicFrameTest
 * share one plugin and the one entry for "Steve".
 */
package code.holo.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

import code.holo.Main;
import code.holo.interpreter.Basic.Interpreter.BaseFunction;
import server.ConsoleServer;
import server.ConsoleServer.ConsolePlayer;

public class CommandsTest {

	private static JavaPlugin plugin;

	/** Steve, holding a book with these pages (none: an empty hand), and the messages he gets. */
	public static class TestPlayer extends ConsolePlayer {
		public final List<String> messages = new ArrayList<>();

		public TestPlayer(String... pages) {
			super("Steve");
			// With no pages no book is added, and the tests expect that hand to fail the codebook
			// check.
			if (pages.length > 0) {
				// Editing the meta in place is enough here, because the stub's getItemMeta gives
				// the stack's own meta.
				ItemStack book = new ItemStack(Material.LEGACY_BOOK_AND_QUILL);
				((BookMeta) book.getItemMeta()).setPages(Arrays.asList(pages));
				getInventory().addItem(book);
			}
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
		}
	}

	public static boolean command(TestPlayer player, String name, String... args) throws Exception {
		if (plugin == null)
			plugin = ConsoleServer.enable();
		// Calls the executor the way the server would, with the command name as the label, and
		// passes on its return value.
		return plugin.getCommand(name).getExecutor().onCommand(player, plugin.getCommand(name), name, args);
	}

	public static TestPlayer run(String... pages) throws Exception {
		TestPlayer player = new TestPlayer(pages);
		assertTrue(command(player, "run"));
		return player;
	}

	@Test
	public void saveThenLoadGivesTheCodebookBack() throws Exception {
		assertTrue(command(new TestPlayer("x = 1", "y = 2"), "save", "saved"));
		TestPlayer player = new TestPlayer();
		assertTrue(command(player, "load", "saved"));
		BookMeta book = (BookMeta) player.getItemInHand().getItemMeta();
		// The loaded book carries the saved pages along with a fixed display name and lore.
		assertEquals("§dThe Codebook", book.getDisplayName());
		assertEquals(Arrays.asList("x = 1", "y = 2"), book.getPages());
		assertEquals(Arrays.asList("You can code everything in this book !"), book.getLore());
	}

	@Test
	public void refusedNames() throws Exception {
		TestPlayer player = new TestPlayer("x = 1");
		command(player, "save", "../outside");
		command(player, "load", "../outside");
		command(player, "load", "missing");
		assertEquals(Arrays.asList("Invalid file name.", "Invalid file name.", "File wasn't found. :("), player.messages);
		// With no name, load returns false, which Bukkit answers with the usage.
		assertFalse(command(player, "load"));
	}

	@Test
	public void saveAndRunNeedABookInHand() throws Exception {
		TestPlayer player = new TestPlayer();
		assertTrue(command(player, "save"));
		assertTrue(command(player, "run"));
		assertEquals(Arrays.asList("You must hold a codebook in your hand.", "You must hold a codebook in your hand."), player.messages);
	}

	@Test
	public void runCallsUpdateEachTickUntilStop() throws Exception {
		run("n = 0\nfunction update()\n  n = n + 1\n  if n == 3 then stop() end\nend");
		// Element 0 is the value of 'n = 0' and element 1 is the update function, whose context is
		// the program's, where n lives.
		BaseFunction update = (BaseFunction) ((code.holo.interpreter.Basic.Interpreter.List) Main.getCPlayer("Steve").getResult().getValue()).getElements().get(1);
		// About ten of the stub scheduler's 50 ms ticks. n must still be 3 afterwards, so no tick
		// may call update after stop().
		Thread.sleep(500);
		assertNull(Main.getCPlayer("Steve").getResult());
		assertEquals("3", update.getContext().symbolTable.get("n").toString());
	}

	@Test
	public void runSendsErrorsToThePlayer() throws Exception {
		TestPlayer player = run("function update()", "end\nx = y");
		assertEquals(Arrays.asList("Error on line 3: 'y' is not defined"), player.messages);
	}
}
