/*
 * Handles the select subcommand of the zone command family. It checks that the sender is a player
 * and, if a block-selection action is already running, interrupts it. Otherwise it branches on the
 * second argument: it can give a marked iron spade, clear or replace the stored selection, expand
 * a cuboid selection, copy a named zone's region, or start an interactive selection action.
 * Selections are kept in the plugin's player manager and looked up by PlayerID. A static map from
 * player UUIDs to give times is shared by all calls and limits the spade to one hand-out per
 * player every two minutes.
 */
package hu.welrera.cmd;

import com.google.common.collect.Lists;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerAction;
import hu.welrera.player.PlayerID;
import hu.welrera.utils.Channel;
import hu.welrera.utils.Direction;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneManager;
import hu.welrera.zone.ZoneRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CMD_Select extends ZureCommand
{
	public CMD_Select( )
	{
		// Registers for the zone label family only, since the first flag is the zure family, so a
		// zure label with sel is never handled here.
		super(false, true);
	}

	@Override
	public boolean onCommand(CommandArgs cmd)
	{
		// Matches sel, select or selection in any case. args[0] exists because the executor
		// dispatches only when at least one argument was given. Returning false lets the executor
		// try the next handler.
		if(cmd.args[0].matches("(?i)sel(ect(ion)?)?"))
		{
			selection(cmd);
			return true;
		}
		
		return false;
	}

	protected static void selection( CommandArgs cmd )
	{
		PlayerID player = null;
		
		if(!(cmd.sender instanceof Player))
		{
			cmd.inform("§7Only ingame players can select.");
			return;
		}
		else
			player = PlayerID.get(cmd.sender);
		
		if(ZureZones.getInstance().getPlayerManager().isDoingAction(player))
		{
			PlayerAction action = ZureZones.getInstance().getPlayerManager().getAction(player);
			// A second select while a SELECT_ZONE action runs acts as a toggle: it interrupts that
			// action and returns without reading further arguments. Any other kind of running
			// action is left alone and the command goes on.
			if(action instanceof PlayerAction.SELECT_ZONE)
			{
				if(!action.interrupt()) cmd.inform( "§cFailed to interrupt the selecting." );
				return;
			}
		}
		
		if(cmd.args.length == 1)
			showSelectionMenu(cmd.sender);
		else
		{
			// The subcommand word is lower-cased here, so the regexes below need no case flag.
			String arg1 = cmd.args[1].toLowerCase();
			ZoneRegion sel = ZureZones.getInstance().getPlayerManager().getSelection( player );
			
			if(arg1.equals("tool"))
			{
				Player p = ((Player)cmd.sender);
				boolean mustWait = false;
				// Iterates a copy of the keys so expired entries can be removed during the loop;
				// this pass also prunes other players' expired entries.
				for(UUID id : new ArrayList<>(toolTime.keySet()))
				{
					// Remaining cooldown in milliseconds is 120000 minus the time elapsed. For
					// example, a spade given 30000 ms ago leaves 90000, which is shown as Wait 90
					// seconds.
					Long rem = ((2*60*1000) - (System.currentTimeMillis()-toolTime.get(id)));
					if(rem > 0)
					{
						if(id.equals(p.getUniqueId()))
						{
							p.sendMessage("§7Wait "+(rem/1000)+" seconds.");
							mustWait = true;
						}
					}
					else
						toolTime.remove(id);
				}
				
				if(mustWait) return;
				
				// The spade is put straight into the hand, so an occupied hand is refused rather
				// than overwritten.
				if((p.getItemInHand() != null) && (p.getItemInHand().getType() != Material.AIR))
				{
					cmd.inform("§7Ł~{Error.fullhands}");
					return;
				}
				else
				{
					// A player who already has a spade anywhere in the inventory gets none; the
					// match uses the same type and display name as isZureSpade.
					for(ItemStack is : p.getInventory())
						if((is != null) && (is.getType() == Material.IRON_SPADE) && ("§o§3[§fZure Spade§3]".equals(is.getItemMeta().getDisplayName()))) { p.sendMessage("§7You already have a zure spade."); return; }
				}
				
				// 2perc
				toolTime.put(p.getUniqueId(), System.currentTimeMillis());
				
				// The timestamp above is recorded only after every refusal check has passed, so
				// refused requests never start the cooldown.
				ItemStack is = new ItemStack(Material.IRON_SPADE, 1);
				ItemMeta meta = is.getItemMeta();
				// This display name must equal the literal tested in isZureSpade and in the
				// inventory scan, or the spade stops being recognised.
				meta.setDisplayName(""+"§o§3[§fZure Spade§3]");
				meta.setLore(Lists.newArrayList("§7Ł~{General.mode}: §fextend","§8Damage: 1"));
				is.setItemMeta(meta);
				p.setItemInHand(is);
			
				cmd.inform("§3Zure spade given.");
			}
			else if(arg1.equals("clear"))
			{
				if(sel == null)
				{
					cmd.inform( "§7Nothing selected." );
					return;
				}
				
				ZureZones.getInstance().getPlayerManager().clearSelection( player );
				cmd.inform( "§3Ł~{Commands.zone.selection.clear.cleared}" );
			}
			else if(arg1.equals("extend"))
			{
				boolean cont = false;
				// The continuous flag is read only when it is exactly the third argument; any
				// other third word is ignored rather than rejected.
				if(cmd.args.length == 3)
					if(cmd.args[2].equalsIgnoreCase("-c") || cmd.args[2].equalsIgnoreCase("-cont") || cmd.args[2].equalsIgnoreCase("-continuous"))
						cont = true;
				
				// Starts an interactive SELECT_ZONE action; a later select command while it runs
				// interrupts it, as handled above.
				PlayerAction action = new PlayerAction.SELECT_ZONE( ZureZones.getInstance().getPlayerManager(), player, (byte)0, cont );
				action.start();
				
				cmd.inform( "§3Select blocks"+(cont?" continuously.":".") );
			}
			else if(arg1.equals("global"))
			{
				// Replaces any existing selection with a Global region for the player's current
				// world.
				ZureZones.getInstance().getPlayerManager().setSelection( player, new ZoneRegion.Global(((Player)cmd.sender).getWorld()) );
				cmd.inform( "§3Ł~{Commands.zone.selection.world}", ((Player)cmd.sender).getWorld().getName()+"§3" );
			}
			else if(arg1.matches("(expand|inc(rease)?|\\+)"))
			{
				// Needs exactly a value and a direction, as in zone sel expand 5 up; any other
				// argument count prints the syntax instead.
				if(cmd.args.length == 4)
				{
					Direction dir = Direction.parse(cmd.args[3]);
					if(dir == null)
					{
						cmd.inform( "§7Ł~{Error.nodir}", cmd.args[3]+"§7" );
						return;
					}
					
					int value = 0;
					// A non-integer value reports the bad text and stops before the selection is
					// touched.
					try
					{ value = Integer.parseInt(cmd.args[2]); }
					catch(NumberFormatException nfe)
					{ cmd.inform( "§7Ł~{Error.value}", cmd.args[2]+"§7" ); return; }
					
					ZoneRegion selection = ZureZones.getInstance().getPlayerManager().getSelection( player );
					if(selection == null) { cmd.inform( "§7Ł~{Commands.zone.selection.extend.nosel}" ); return; }
					// Only cuboid selections can be expanded. The region object is changed in
					// place, so the stored selection updates without another setSelection call.
					if(!(selection instanceof ZoneRegion.Cuboid))
						{ cmd.inform( "§7Ł~{Commands.zone.selection.expand.cubonly}" ); return; }
					
					((ZoneRegion.Cuboid)selection).expand( dir, value );
					cmd.inform( "§3Selection expanded to §f"+dir.name().toLowerCase()+"§3 by §f"+value );
				}
				else
					cmd.inform( "§3Syntax: /§fzone "+cmd.args[0].toLowerCase()+" "+cmd.args[1].toLowerCase()+" §3<§fvalue§3> <§fdirection§3>" );
			}
			else if(arg1.matches("(inv(ert)?|!)"))
			{
				cmd.inform( "§3The invert feature is still only planned." );
			}
			else if(arg1.matches("(save|export)"))
			{
				cmd.inform( "§3Ł~{Warning.indev}", "zone export" );
			}
			else if(arg1.matches("(load|import)"))
			{
				cmd.inform( "§3Ł~{Warning.indev}", "zone import" );
			}
			else if(arg1.matches("cub(oid|e)?"))
			{
				cmd.inform( "§7Ł~{Warning.indev}", "cuboid selection" );
			}
			else if(arg1.matches("(sphere|ball)"))
			{
				cmd.inform( "§7Ł~{Warning.indev}", "sphere selection" );
			}
			else if(arg1.matches("poly(gon)?column"))
			{
				cmd.inform( "§7Ł~{Warning.indev}", "polygoncolumn selection" );
			}
			else if(arg1.matches("no(thing)?"))
			{
				// Same effect as clear, but without the nothing-selected check.
				ZureZones.getInstance().getPlayerManager().clearSelection( player );
				cmd.inform( "§3Ł~{Commands.zone.selection.clear.cleared}" );
			}
			else if(arg1.equals("zone"))
			{
				if(cmd.args.length == 3)
				{
					String wName = null;
					
					int index;
					// Splits world/zone or world\zone at the first separator. index > 0 requires a
					// non-empty world part, so a leading separator stays in the zone name. For
					// example, nether/spawn gives world nether and zone spawn.
					if(((index = cmd.args[2].indexOf("/")) > 0) || (index = cmd.args[2].indexOf("\\")) > 0)
					{
						wName = cmd.args[2].substring(0,index);
						// args[2] is rewritten to the bare zone name, so later messages show only
						// that part.
						cmd.args[2] = cmd.args[2].substring(index+1);
					}
					// Without a world prefix, the sender's current world is used.
					if((wName == null) && (cmd.sender instanceof Player))
						wName = ((Player)cmd.sender).getWorld().getName();
					
					if((wName != null) && (cmd.args[2].length() > 0))
					{
						// A null WorldData means the zone manager has no data for that world name.
						ZoneManager.WorldData wData = ZoneManager.getInstance().getWorldData(wName, false);
						if(wData != null)
						{
							Zone z = wData.getZone(cmd.args[2]);
							if(z != null)
							{
								// Stores a clone rather than the zone's own region object, because
								// expand changes the selection in place.
								ZureZones.getInstance().getPlayerManager().setSelection( player, z.getRegion().clone() );
								cmd.inform( "§7Selected: §f"+z.getRegion().getFormula() );
							}
							else
								cmd.inform( "§7Zone not found: §f"+cmd.args[2] );
						}
						else
							cmd.inform( "§7Ł~{Error.noworld} §f", wName+"§7" );
					}
					else
						cmd.inform( wName == null ? "§7Please declare the world too: world/zone" : "§7Type the name of the zone too." );
				}
				else
					cmd.inform( "§7Ł~{Commands.usage}: /zone sel zone <Ł~{_Zone.name}>" );
			}
			else
			{
				cmd.inform( "§7Ł~{Commands.zone.selection.unknown}" );
			}
		}
	}
	
	/**
	 * Returns true only for an iron spade whose display name equals the name the tool branch sets;
	 * null gives false.
	 */
	public static boolean isZureSpade( ItemStack is )
	{
		if(is != null)
			if((is.getType() == Material.IRON_SPADE) && ("§o§3[§fZure Spade§3]".equals(is.getItemMeta().getDisplayName())))
				return true;
		return false;
	}

	public static void showSelectionMenu(CommandSender sender)
	{
		showSelectionMenu(sender, Channel.getFor(sender));
	}
	
	/**
	 * Operator permission adds the save/load line; every other line is printed to all senders.
	 */
	public static void showSelectionMenu(CommandSender sender, Channel channel )
	{
		channel.send("§3 /§fzone select §3...");
		channel.send("§3  ..§fclear");
		channel.send("§3  ..§fextend");
		channel.send("§3  ..§7expand");
		channel.send("§3  ..§fglobal");
		if(sender.hasPermission(ZureZones.Permissions.Operator)) channel.send("§3  ..§7save/load");
		channel.send("§3  ..§7invert");
		channel.send("§3  ..§7from region/wg");
		channel.send("§3  ..§7from izone/zmod");
		channel.send("§3  ..§7to region/wg");
		channel.send("§3  ..§7to izone/zmod");
		channel.send("§3  ..§3<§bshape§3> §3- /zone shapes");
	}
	
	/**
	 * Maps a player UUID to the millisecond time that player was last given the spade. It is
	 * static, so it is shared by every sender, and entries stay until a later tool request prunes
	 * them.
	 */
	private static HashMap<UUID, Long> toolTime = new HashMap<>();
}
