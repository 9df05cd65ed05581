/* Stand-in for the Minecraft server, not the real one: a player looked up by name or UUID who is not online. */
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class KnownPlayer implements OfflinePlayer {
	private final String name;
	private final boolean played;

	KnownPlayer(String name, boolean played) {
		this.name = name;
		this.played = played;
	}

	public String getName() { return name; }
	public UUID getUniqueId() { return name != null ? Server.uuidOf(name) : null; }
	public boolean hasPlayedBefore() { return played; }
	public boolean isOnline() { return false; }
}
