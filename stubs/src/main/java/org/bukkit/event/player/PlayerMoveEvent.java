/* Stand-in for the Bukkit API, not the real one: a player moves; the move lands on getTo unless cancelled. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
	private Location to;
	private boolean cancelled;

	public PlayerMoveEvent(Player player, Location to) {
		super(player);
		this.to = to;
	}

	public Location getTo() { return to; }
	public void setTo(Location to) { this.to = to; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
