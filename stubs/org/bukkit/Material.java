// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit;

public enum Material {
	LEGACY_BOOK_AND_QUILL
}
