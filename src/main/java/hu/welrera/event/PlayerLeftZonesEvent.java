package hu.welrera.event;

import hu.welrera.player.PlayerProfile;
import hu.welrera.zone.Zone;

import org.bukkit.event.HandlerList;

/**
 * Reports the zones a player has just left in one move. Not cancellable: the move already
 * happened.
 */
public class PlayerLeftZonesEvent extends ZureEvent
{
	private PlayerProfile player;
	private Zone[] zones;
	
	public PlayerLeftZonesEvent(PlayerProfile player, Zone[] zones)
	{
		this.player = player;
		this.zones = zones;
	}
	
	public PlayerProfile getPlayer()
	{
		return player;
	}
	
	public Zone[] getZones()
	{
		return zones;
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
