// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

	/** Puts each item in the first empty slot and returns those that found none. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
