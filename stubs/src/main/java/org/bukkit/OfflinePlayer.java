/* Stand-in for the Bukkit API, not the real one: a player the server knows by name, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();
	UUID getUniqueId();
	boolean hasPlayedBefore();
	boolean isOnline();
}
