// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {

	List<String> getPages();

	void setPages(List<String> pages);
}
