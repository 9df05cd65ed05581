/*
 * Deprecated, non-cancellable event naming a zone, a property name and its new value; listeners
 * can swap the value with setNewValue, and the zone and value fields are protected so subclasses
 * can reach them.
 */
package hu.welrera.event;

import hu.welrera.zone.Zone;

import org.bukkit.event.HandlerList;

@Deprecated
public class ZonePropertyChangeEvent extends ZureEvent
{
	protected Zone z;
	private String prop;
	protected Object newVal;
	
	public ZonePropertyChangeEvent(Zone z, String property, Object newVal)
	{
		this.z = z;
		prop = property;
		this.newVal = newVal;
	}
	
	public Zone getZone()
	{
		return z;
	}
	
	public String getPropertyName()
	{
		return prop;
	}
	
	public Object getNewValue()
	{
		return newVal;
	}
	
	public void setNewValue(Object val)
	{
		newVal = val;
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
