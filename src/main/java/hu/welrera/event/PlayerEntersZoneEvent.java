/*
 * Cancellable Bukkit event carrying a player and the zone they enter. Its static HandlerList is
 * returned by both getHandlers and getHandlerList, which Bukkit needs to register listeners, and
 * the cancel flag starts false until a listener sets it.
 */
package hu.welrera.event;

import hu.welrera.zone.Zone;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerEntersZoneEvent extends ZureEvent implements Cancellable
{
	private Player p;
	private Zone zone;
	
	public Player getPlayer()
	{
		return p;
	}
	
	public Zone getZone()
	{
		return zone;
	}
	
	public PlayerEntersZoneEvent(Player player, Zone z)
	{
		p = player;
		zone = z;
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
