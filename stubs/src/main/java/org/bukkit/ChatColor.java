/* Stand-in for the Bukkit API, not the real one: the chat colours the plug-in names. */
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "§" + code; }
}
