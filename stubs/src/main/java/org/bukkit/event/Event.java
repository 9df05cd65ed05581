/* Stand-in for the Bukkit API, not the real one: something that happened, handed to listeners. */
package org.bukkit.event;

public abstract class Event {
	/** The stand-in's PluginManager finds handlers by reflection; handler lists only keep the API's shape. */
	private static final HandlerList handlers = new HandlerList();

	public String getEventName() { return getClass().getSimpleName(); }

	public HandlerList getHandlers() { return handlers; }
}
