// Stands in for the server's API (Bukkit): every item of this stand-in but air, which has no meta, is a book and quill.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private ItemMeta meta;

	public ItemStack(Material type) {
		if (type != Material.AIR)
			meta = new Meta();
	}

	/**
	 * Gives the stack's own meta, so edits stick; Bukkit gives a copy that takes effect only
	 * through setItemMeta.
	 */
	public ItemMeta getItemMeta() {
		return meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	private static class Meta implements BookMeta {
		private String displayName;
		private List<String> lore;
		private ArrayList<String> pages = new ArrayList<>();

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String name) {
			displayName = name;
		}

		public List<String> getLore() {
			return lore;
		}

		public void setLore(List<String> lore) {
			this.lore = lore;
		}

		public List<String> getPages() {
			return pages;
		}

		public void setPages(List<String> pages) {
			this.pages = new ArrayList<>(pages);
		}
	}
}
