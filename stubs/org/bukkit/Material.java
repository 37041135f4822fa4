// Stands in for the server's API (Bukkit): only the members that the plugin calls.
package org.bukkit;

public enum Material {
	AIR, LEGACY_BOOK_AND_QUILL
}
