// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {

	ItemStack getItemInHand();

	PlayerInventory getInventory();
}
