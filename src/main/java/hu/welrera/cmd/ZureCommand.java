/*
 * Base class for the plugin's subcommand handlers. process checks which label family was used,
 * rewrites the label to its canonical form, and then calls onCommand. The _searchZone overloads
 * reduce to the Location version, which resolves a zone name to a single Zone. When the name
 * exists in several worlds, it narrows the search to the caller's world or lists the choices on
 * the channel.
 */
package hu.welrera.cmd;

import hu.welrera.utils.Channel;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneList;
import hu.welrera.zone.ZoneManager;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

public abstract class ZureCommand
{
	/**
	 * zure enables the handler for the zure, zurezone, zurezones and zzones labels; zone enables
	 * it for the zone and zzone labels.
	 */
	public ZureCommand( boolean zure, boolean zone )
	{
		this.zure = zure;
		this.zone = zone;
	}
	
	public abstract boolean onCommand(CommandArgs cmd);
	
	public final boolean process( CommandArgs args )
	{
		// The label is rewritten to zure or zone so handlers can build messages from it. A handler
		// disabled for that family returns false, which lets the executor try the next handler.
		if(args.label.matches("(?i)(zure(zones?)?|zzones)"))
		{
			args.label = "zure";
			return zure ? onCommand(args) : false;
		}
		else if(args.label.matches("(?i)z?zone"))
		{
			args.label = "zone";
			return zone ? onCommand(args) : false;
		}
		else
			return false;
	}
	
	protected static Zone _searchZone( Channel channel, String keyword, boolean report )
	{
		return _searchZone((Location)null, channel, keyword, report);
	}
	
	protected static Zone _searchZone( CommandSender sender, String keyword, boolean report )
	{
		return _searchZone(sender, Channel.getFor(sender), keyword, report);
	}
	
	protected static Zone _searchZone( CommandSender sender, Channel channel, String keyword, boolean report )
	{
		// Only entities have a location; other senders, such as the console, search without
		// narrowing by world.
		return _searchZone(sender != null ? (sender instanceof Entity ? ((Entity)sender).getLocation() : null) : null, channel, keyword, report);
	}
	
	protected static Zone _searchZone( Location loc, Channel channel, String keyword, boolean report )
	{
		ZoneList search = ZoneManager.getInstance().searchZoneByName(keyword);
		channel.debug("Search#1 : " + (search != null ? search.size() + " results" : "§4null") );
		
		// Example: a zone named spawn exists in worlds a and b. A caller standing in b gets b's
		// zone back from search2. A caller in a third world gets the list of both and null.
		if(search.size()>1)
		{
			if(loc != null && loc.getWorld() != null)
			{
				ZoneList search2 = ZoneManager.getInstance().searchZoneByName(loc.getWorld().getName(),keyword);
				channel.debug("Search#2 : " + (search2 != null ? search2.size() + " results" : "§4null") );
				
				if(search2.size()==0)
				{
					channel.send("§7No zone with this name in this world.");
					channel.send("§3Use on of the followings:");
					for(Zone z2 : search)
						channel.send("§3 - §f"+z2.getRegion().getWorldName()+":"+z2.getName());
					return null;
				}
				
				// If several matches are in the caller's world, the first one in search2 is
				// returned.
				return search2.get(0);
			}
			else
			{
				channel.send( "More worlds have this zone name, use one of the following:" );
				for(Zone z2 : search)
					channel.send( " - "+z2.getRegion().getWorldName()+":"+z2.getName() );
				return null;
			}
		}
		else if(search.size()==1)
		{
			channel.debug("Zone matches: " + search.get(0) );
			return search.get(0);
		}
		else
		{
			channel.send("§8(Ł~{Error.nozone}§8)", "§7"+keyword+"§8");
			return null;
		}
	}
	
	private boolean zure, zone;
}
