/*
 * Cancellable event for a zone about to be created, carrying its name, region and the
 * CommandSender creating it. Listeners may cancel it or replace the region, and one static
 * HandlerList serves both handler getters as Bukkit requires.
 */
package hu.welrera.event;

import hu.welrera.zone.ZoneRegion;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ZoneCreateEvent extends ZureEvent implements Cancellable
{
	private String zName;
	private ZoneRegion region;
	private CommandSender creator;

	public ZoneCreateEvent(String zName, ZoneRegion region, CommandSender creator)
	{
		this.zName = zName;
		this.region = region;
		this.creator = creator;
	}

	public String getZoneName()
	{
		return zName;
	}

	public ZoneRegion getRegion()
	{
		return region;
	}
	
	/**
	 * Only this setter rejects null, by throwing NullPointerException; the constructor stores
	 * whatever region it is given.
	 */
	public void setRegion(ZoneRegion region)
	{
		if (region != null)
			this.region = region;
		else
			throw new NullPointerException("The region of the zone cannot be null.");
	}

	public CommandSender getCreator()
	{
		return creator;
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
