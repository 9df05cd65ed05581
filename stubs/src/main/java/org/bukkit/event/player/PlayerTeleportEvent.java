/* Stand-in for the Bukkit API, not the real one: a player teleports (the stand-in never fires it). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
	public PlayerTeleportEvent(Player player) { super(player); }
}
