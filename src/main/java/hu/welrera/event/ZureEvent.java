/*
 * Abstract base for these events: call hands the event to Bukkit's plugin manager, which
 * dispatches it to registered listeners.
 */
package hu.welrera.event;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ZureEvent extends Event
{
	@Override
	public abstract HandlerList getHandlers();
	
	public void call()
	{
		Bukkit.getPluginManager().callEvent(this);
	}
}
