/*
 * Cancellable Bukkit event carrying a player and the zone they leave. One static HandlerList
 * serves both the instance getHandlers and the static getHandlerList that Bukkit looks up, and
 * listeners can set the cancel flag, which starts false.
 */
package hu.welrera.event;

import hu.welrera.zone.Zone;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerLeavesZoneEvent extends ZureEvent implements Cancellable
{
	private Player player;
	private Zone zone;
	
	public PlayerLeavesZoneEvent(Player player, Zone z)
	{
		this.player = player;
		zone = z;
	}
	
	public Player getPlayer()
	{
		return player;
	}
	
	public Zone getZone()
	{
		return zone;
	}
	
	private boolean cancel = false;
	
	@Override
	public boolean isCancelled()
	{
		return cancel;
	}

	@Override
	public void setCancelled(boolean val)
	{
		cancel = val;
	}
	
	private static HandlerList handlers = new HandlerList();
	
	@Override
	public HandlerList getHandlers()
	{
		return handlers;
	}
	
	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
