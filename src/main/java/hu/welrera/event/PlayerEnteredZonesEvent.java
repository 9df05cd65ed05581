package hu.welrera.event;

import hu.welrera.player.PlayerProfile;
import hu.welrera.zone.Zone;

import org.bukkit.event.HandlerList;

/**
 * Reports the zones a player has just entered in one move. Not cancellable: the move already
 * happened.
 */
public class PlayerEnteredZonesEvent extends ZureEvent
{
	private PlayerProfile player;
	private Zone[] zones;
	
	public PlayerEnteredZonesEvent(PlayerProfile player, Zone[] zones)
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
