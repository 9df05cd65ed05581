/* Stand-in for the Bukkit API, not the real one: a player drops an item (the stand-in never fires it). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	public PlayerDropItemEvent(Player player) { super(player); }
}
