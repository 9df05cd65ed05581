/*
 * Cancellable event for a zone about to be deleted, carrying the zone and the CommandSender
 * deleting it. Its cancel flag starts false, and one static HandlerList backs both getHandlers and
 * getHandlerList for Bukkit's listener registration.
 */
package hu.welrera.event;

import hu.welrera.zone.Zone;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ZoneDeleteEvent extends ZureEvent implements Cancellable
{
	private Zone z;
	private CommandSender deleter;

	public ZoneDeleteEvent(Zone z, CommandSender deleter)
	{
		this.z = z;
		this.deleter = deleter;
	}

	public Zone getZone()
	{
		return z;
	}

	public CommandSender getDeleter()
	{
		return deleter;
	}
	
	private boolean cancelled = false;

	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}

	@Override
	public void setCancelled(boolean val)
	{
		cancelled = val;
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
