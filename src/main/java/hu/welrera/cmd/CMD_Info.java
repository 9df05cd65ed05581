/*
 * Serves the informational subcommands of a zone plugin: onCommand picks a helper by the first
 * argument, and each helper reports on zones, worlds, chunk tiles, players or the zone buffer.
 * Most helpers read from the ZoneManager singleton and from Bukkit server state, then write
 * formatted lines either through cmd.inform or through a Channel. Tile queries pass through
 * overloaded showTileInfo methods: arguments become tile coordinates or a Location, those resolve
 * to a ChunkTile, and the last overload fills in any missing coordinates from the tile before
 * printing its borders. checkHere raises the shared static searchDebug flag only around its zone
 * lookup, which showsSearchDebug exposes to other code.
 */
package hu.welrera.cmd;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Channel;
import hu.welrera.utils.StringUtil;
import hu.welrera.zone.Access;
import hu.welrera.zone.AttributeContainer;
import hu.welrera.zone.ChunkTile;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;
import hu.welrera.zone.ZoneList;
import hu.welrera.zone.ZoneManager;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class CMD_Info extends ZureCommand {
	
	public CMD_Info() {
		super(true, true);
	}
	
	
	/**
	 * Every keyword is compared case-insensitively, and args[0] is read without a length check, so
	 * the caller must supply at least one argument. An unrecognised keyword returns false so the
	 * caller can treat the command as unhandled; every handled branch returns true, whatever its
	 * helper did.
	 */
	@Override
	public boolean onCommand(CommandArgs cmd) {

		if (cmd.args[0].equalsIgnoreCase("buffer")) {
			buffer(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("world")) {
			showWorldInfo(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("worlds")) {
			showInfoOfWorlds(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("here")) {
			here(cmd);
			
		} else if (cmd.args[0].matches("(?i)info(rmations?)?")) {
			showInfo(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("shapes")) {
			cmd.inform("§3Ł~{Commands.zone.shapes.text}:");
			cmd.inform("§r  §fcuboid§3, §fball§3, §fsphere§3, §fpyramid§3, §fcylinder§3, §fpolygon§7column");
			cmd.inform("§8Planned: §7cone§3, §7hemisphere      §8Other: §7global§3, §7nothing");
			
		} else if (cmd.args[0].equalsIgnoreCase("tile")) {
			showTileInfo(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("tree") && cmd.label.equals("zone")) {
			showZoneTree(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("global")) {
			showGlobalInfo(cmd.getChannel());
			
		} else if (cmd.args[0].equalsIgnoreCase("player")) {
			// Exactly one name must follow "player"; extra words are not joined, so longer input
			// only gets the usage line.
			if (cmd.args.length == 2) {
				showPlayerInfo(cmd.getChannel(), cmd.args[1]);
				
			} else cmd.inform("§7Ł~{Commands.usage}: /zure player <name>");
			
			
		} else if (cmd.args[0].equalsIgnoreCase("me")) {
			showPlayerInfo(cmd.getChannel(), (cmd.sender.getName()));
			
		} else if (cmd.args[0].equalsIgnoreCase("list")) {
			list(cmd);
			
		} else if (cmd.args[0].equalsIgnoreCase("search") || cmd.args[0].equalsIgnoreCase("find")) {
			search(cmd);
			
		} else return false;
		return true;
	}
	
	
	/**
	 * With no search text, prints usage; otherwise joins the words, turns them into a regex,
	 * compiles it and collects zones whose full name matches.
	 */
	private void search(CommandArgs cmd) {
		if (cmd.args.length == 1) {
			cmd.inform("§3Usage:");
			cmd.inform("§3  /§fzone find §5§l*§fhome §3will find:");
			cmd.inform("§3       §ahome§3, §7safe§ahome§3, §7large§ahome §3etc.");
			cmd.inform("§3  /§fzone find §5§l*§fa§5§l* §3will find");
			cmd.inform("§3       all zones whose name contains letter §7a");
			
			cmd.inform("§3  /§fzone find §5#§7<regex> §3will find the matching names");
			cmd.inform("§3     like: §5#§f.*[\\d] §3finds all zones ending to a number");
			
			cmd.inform("§8For regex help: §7§nhttp://regexr.com/");
			return;
		}
		
		// Words after index 1 are joined with single spaces, so a search for a name containing
		// spaces still arrives as one pattern.
		StringBuilder input = new StringBuilder(cmd.args[1]);
		for (int i=2; i < cmd.args.length; i++) {
			input.append(' ').append(cmd.args[i]);
		}
		// A leading '#' means raw regex; otherwise '*' is a wildcard and the rest is matched literally
		String pattern = (cmd.args[1].startsWith("#") ?
			input.substring(1)
		:
			("(?i)"  +  Pattern.quote(input.toString()).replace("\\*", ".*").replace("*", "\\E.*\\Q").replace("\\Q\\E", "")
			).replaceAll("\\\\Q([\\w\\d _]*)\\\\E", "$1")
		);
		
		// The final pattern is echoed so the user can see how the wildcards were expanded.
		cmd.inform("§7Pattern: §f" + pattern);
		Pattern p = null;
		try {
			// Raw '#' input can be any text, so compile failures are caught and reported instead
			// of escaping the command.
			p = Pattern.compile(pattern);
		} catch (PatternSyntaxException pse) {
			cmd.inform("§4Invalid regex: §7"+pattern);
			return;
		}
		
		ZoneList zones = new ZoneList();
		for (Zone z : ZoneManager.getInstance().getZones()) {
			// matches() requires the whole name to match, which is why the wildcard form needs
			// leading or trailing .* to find substrings.
			if (p.matcher(z.getName()).matches())
				zones.add(z);
		}
		// Print results
		if (zones.size() > 0) {
			if (zones.size() != 1) {
				StringBuilder line = new StringBuilder("§3Found §f").append(zones.size()).append("§3 zones: §f").append(zones.get(0).getName());
				for (int i=1; i < zones.size(); i++) {
					line.append("§3, §f").append(zones.get(i).getName());
				}
				cmd.inform(line.toString());
			} else {
				cmd.inform("§3Zone found: §f" + zones.get(0).getName());
			}
		} else cmd.inform("§3No matching zone found.");
	}
	
	
	/**
	 * Player-only. With no second word it prints help; "all" lists names, "own" counts the zones
	 * the sender owns, "?" prints examples, and any other second word produces no output.
	 */
	private void list(CommandArgs cmd) {
		if (!(cmd.sender instanceof Player)) {
			cmd.inform("§7Player-only command.");
			return;
		}
		
		if (cmd.args.length == 1) {
			cmd.inform("§3===§8======§3= §fList Zones §3=§8=====");
			cmd.inform("§3 /§7zone list §fall§7/§fown");
			
			cmd.inform("§3Additional flags:");
			cmd.inform("§3  > §fp§7layer§f:§7<§fname§7>");
			cmd.inform("§3  > §fw§7orld§f:§7<§fname§7>");
			cmd.inform("§3  > §fa§7ccess§f:§7<§flevel§7>");
			cmd.inform("§3  > §fa§7ccess§f:§7<§fplayer§7>§f:§7<§flevel§7>");
			
			cmd.inform("§8Examples: /zone list ?");
			cmd.inform("§3===§8===========================");
		} else
		
		if (cmd.args[1].equalsIgnoreCase("all")) {
			List<Zone> zones = ZoneManager.getInstance().getZones();
			int size = zones.size();
			
			// Above 50 zones only the count is printed, so 51 zones give a count while 50 give the
			// full comma-separated line.
			if (size > 50) {
				cmd.inform("§3Ł~{zone.zones}: §f"+size);
				cmd.inform("§8Too many zones, use §7/zone search §8to lookup.");
			} else if (size == 0) {
				cmd.inform("§8There are no zones yet.");
			} else {
				StringBuilder line = new StringBuilder("§3Ł~{zone.zones}§7(§f").append(size).append("§7)§3: §f").append(zones.get(0).getName());
				for (int i=1; i < size; i++) {
					line.append("§3, §f").append(zones.get(i).getName());
				}
				cmd.inform(line.toString());
			}
		} else
		
		if (cmd.args[1].equalsIgnoreCase("own")) {
			ZoneList zones = new ZoneList();
			PlayerID pd = PlayerID.get(cmd.sender);
			for (Zone z : ZoneManager.getInstance().getZones()) {
				// loadTemporary is called for every zone before reading the sender's access level,
				// whose byte value is compared against Access.OWNER.
				if (z.loadTemporary().getAccessLevel(pd).byteValue() >= Access.OWNER)
					zones.add(z);
			}
			cmd.inform("§3Zones found: §f"+zones.size());
		} else
		
		if (cmd.args[1].equals("?")) {
			cmd.inform("§3Owned zones in a world:");
			cmd.inform("§f  /zone list own w:world_the_end");
			
			cmd.inform("§3Owned zones which has George (and Greg) as member:");
			cmd.inform("§f  /zone list own a:George:Member");
			cmd.inform("§f  /zone list own a:George,Greg:Member");
			
			
			cmd.inform("§3Or simply:");
			cmd.inform("§f  /zone list own member:George");
			cmd.inform("§f  /zone list own member:George,Greg");

			cmd.inform("§8(No space between names, only a comma!)");
		}
	}
	
	/**
	 * Player-only. Under the "zone" label it reports the zones at the player's position; under any
	 * other label it prints world, block position, chunk and tile coordinates, with object hashes
	 * added for debug listeners.
	 */
	private void here(CommandArgs cmd) {
		if (!(cmd.sender instanceof Player)) {
			cmd.inform("§7Ł~{Error.playeronly}");
			return;
		}
		if (cmd.label.equals("zone")) {
			checkHere(cmd);
		} else if (cmd.sender instanceof Entity) {
			Entity s = (Entity) cmd.sender;
			boolean debug = ZureZones.getInstance().getLogger().isDebugListener(cmd.sender);
			
			cmd.inform("§3Ł~{Zone.world}: §f" + s.getWorld().getName() + (debug ? (" §8(#"+Integer.toHexString(s.getWorld().hashCode())+")") : ""));

			cmd.inform("§3Position: §f" + s.getLocation().getBlockX() + "§3, §f" + s.getLocation().getBlockY() + "§3, §f" + s.getLocation().getBlockZ() + (debug ? (" §8(#"+Integer.toHexString(s.getLocation().hashCode())+")") : ""));
			
			Chunk c = s.getLocation().getChunk();
			// floorMod keeps the in-chunk offset in 0..15 for negative coordinates too: block x -1
			// is in chunk -1 at offset 15.
			cmd.inform("§3Chunk: §f" + c.getX() + "§3:§f" + c.getZ() + " §8(§7" +Math.floorMod(s.getLocation().getBlockX(), 16)+ "§8:§7" +Math.floorMod(s.getLocation().getBlockZ(), 16)+"§8) " + (debug ? (" §8(#"+Integer.toHexString(c.hashCode())+")") : ""));
		
			ChunkTile t = ChunkTile.getForChunk(c, false);
			// Tile index and offset use floorDiv and floorMod with the tile size; for a size of
			// 64, block x -1 gives tile -1 at offset 63. A null tile from getForChunk shows as
			// dashes in the debug hash.
			cmd.inform("§3Tile: §f" + Math.floorDiv(s.getLocation().getBlockX(), ChunkTile.getSize()) + "§3:§f" + Math.floorDiv(s.getLocation().getBlockZ(), ChunkTile.getSize()) + " §8(§7" +Math.floorMod(s.getLocation().getBlockX(), ChunkTile.getSize())+ "§8:§7" +Math.floorMod(s.getLocation().getBlockZ(), ChunkTile.getSize())+"§8)" + (debug ? (" §8(#"+(t != null ? Integer.toHexString(t.hashCode()) : "-----")+")") : ""));
		}
	}
	
	
	/**
	 * Looks the player up by name, and only for someone who has played before prints the
	 * owned-zone count and the zone stored in their profile as current, falling back to global
	 * when that is null.
	 */
	public void showPlayerInfo(Channel channel, String name) {
		OfflinePlayer p = Bukkit.getOfflinePlayer(name);
		if (p != null) {
			if (p.hasPlayedBefore()) {
				PlayerProfile profile = PlayerProfile.get(PlayerID.get(p));
				channel.send("§3Ł~{General.player}: §f" + p.getName());
				
				// Counted as /zone list own counts them: access level 3 or more.
				int owned = 0;
				for (Zone z : ZoneManager.getInstance().getZones()) {
					// Every zone is scanned and temporarily loaded, so the cost grows with the
					// total zone count.
					if (z.loadTemporary().getAccessLevel(PlayerID.get(p)).byteValue() >= Access.OWNER) owned++;
				}
				channel.send("§3  Zones owned: §f" + owned);
				channel.send("§3    list: §7/§fzone list o:§7<§fŁ~{_Zone.name}§7>");
				channel.send("§3  Limitations: §f...");
				
				Zone current = profile.getCurrentZone();
				channel.send("§3  Now at: §f" + (current != null ? current.getName() : "§7§o#global"));
				
			} else channel.send("§7Player §f"+p.getName()+" §7has not played here before.");
		} else channel.send("§7Ł~{Error.noplayer}", name+"§7");
	}
	
	/**
	 * Prints one summary line for the whole server, in the column order described by the format
	 * line that follows.
	 */
	private void showGlobalInfo(Channel channel) {		
		ZoneManager db = ZoneManager.getInstance();
		int tileCount = 0;
		{
			// The buffered-tile iterator is walked only to count its elements, since no tile count
			// is read from the manager.
			Iterator<ChunkTile> ite = ZoneManager.getInstance().iteratorOfBufferedTiles();
			while (ite.hasNext()) {
				tileCount++;
				ite.next();
			}
		}
		
		// Loaded chunks and entities are summed over all worlds; online players are later
		// subtracted from the entity total to get the mob column.
		int chunkCount = 0, entityCount = 0;
		for (World w : Bukkit.getWorlds()) {
			chunkCount += w.getLoadedChunks().length;
			entityCount += w.getEntities().size();
		}
		int playerCount = Bukkit.getOnlinePlayers().size();
		channel.send("§8 -[§a" + StringUtil.printNumber("0000", db.countBufferedZones(), "§a") + "§8/" + StringUtil.printNumber("0000", db.countPassiveZones(), "§2") + "§8/" + StringUtil.printNumber("000", tileCount, "§3") + "§8/§7"+StringUtil.printNumber("00000",chunkCount,"§7")+"§8/§7"+StringUtil.printNumber("000",playerCount,"§7")+"§8/§7"+StringUtil.printNumber("0000", entityCount-playerCount, "§7")+"§8] --- §f§oglobally");
		channel.send("§7Format: §az§7ones§8/§2e§7ntries§8/§3t§7iles§8/§7chunks§8/§7players§8/§7mobs");
	}
	
	
	private static final int MAX_TREE_CHILD_DISPLAY = 6;
	
	
	/**
	 * Validates the channel and prints an in-development notice; for a global zone it also prints
	 * the world name of its region.
	 */
	@Deprecated
	public void showZoneTree(Channel channel, Zone z) {
		channel = Channel.validate(channel);
		channel.send("§7Ł~{Warning.indev}","TreeView");
		
		if (z instanceof Zone.GlobalZone) {
			channel.send("§3Global: §f" + z.getRegion().getWorldName());
		}
	}
	
	/**
	 * The false result is discarded by onCommand, which still returns true for the "tree" branch.
	 */
	private boolean showZoneTree(CommandArgs cmd) {
		cmd.inform("§7Ł~{Commands.indev}");
		return false;
	}
	
	
	// General sub-categories
	
	protected void buffer(CommandArgs cmd) {
		if (!cmd.sender.hasPermission(ZureZones.Permissions.Operator)) {
			cmd.inform("§7You cannot check the plugin buffer.");
			return;
		}
		if (cmd.args.length == 1) {
			showBufferInfo(cmd);
		} else if (cmd.args.length == 2) {
			if (cmd.args[1].equalsIgnoreCase("clear")) {
				cmd.inform("§7[§eWarning§7] §fCommand is out of use now.");
			} else if (cmd.args[1].matches("(?i)zones?")) {
				cmd.inform("§7Under development.");
			} else if (cmd.args[1].matches("(?i)entr(y|ies)")) {
				cmd.inform("§7Under development.");
			} else {
				cmd.inform("§7Valid buffer cmds: §fclear§7, §fzones§7, §fentries");
			}
		} else cmd.inform("§7No buffer command like that.");
	}
	
	
	/**
	 * Three input forms: two numbers are tile coordinates, three numbers are block coordinates in
	 * the sender's world, and otherwise an entity sender's own position is used.
	 */
	protected static void showTileInfo(CommandArgs cmd) {
		int tileX = 0, tileZ = 0;
		// Argument-Specified location information
		if (cmd.args.length == 3) {
			try {
				tileX = Integer.parseInt(cmd.args[1]);
			} catch (NumberFormatException nfe) {
				cmd.inform("§7Invalid X tile coordinate: §f" + cmd.args[1]);
				return;
			}
			try {
				tileZ = Integer.parseInt(cmd.args[2]);
			} catch (NumberFormatException nfe) {
				cmd.inform("§7Invalid Z tile coordinate: §f" + cmd.args[2]);
				return;
			}
			// A null world is passed so the next overload takes the world from the sender.
			showTileInfo(cmd, null, tileX, tileZ);
		} else
		if (cmd.args.length == 4) {
			// Console senders get a Location with a null world, which the Location overload
			// reports as missing.
			Location loc = new Location((cmd.sender instanceof Entity ? ((Entity) cmd.sender).getWorld() : null), 0, 0, 0);
			
			try {
				loc.setX(Integer.parseInt(cmd.args[1]));
			} catch (NumberFormatException nfe) {
				cmd.inform("§7Invalid X coordinate: §f" + cmd.args[1]);
			}
			try {
				loc.setY(Integer.parseInt(cmd.args[2]));
			} catch (NumberFormatException nfe) {
				cmd.inform("§7Invalid Y coordinate: §f" + cmd.args[2]);
			}
			try {
				loc.setZ(Integer.parseInt(cmd.args[3]));
			} catch (NumberFormatException nfe) {
				cmd.inform("§7Invalid Z coordinate: §f" + cmd.args[3]);
			}
			showTileInfo(cmd.getChannel(), loc);
		} else {
			if (cmd.sender instanceof Entity) {
				Entity s = (Entity) cmd.sender;
				// Only no extra word or "here" uses the sender's position; any other single word
				// leaves the tile at 0:0.
				if (cmd.args.length == 1 || (cmd.args.length == 2 && cmd.args[1].equalsIgnoreCase("here"))) {
					// Block coordinates floor-divided by the tile size give the tile index.
					tileX = Math.floorDiv(s.getLocation().getBlockX(), ChunkTile.getSize());
					tileZ = Math.floorDiv(s.getLocation().getBlockZ(), ChunkTile.getSize());
				}
				showTileInfo(cmd, null, tileX, tileZ);
			} else cmd.inform("Tile info is currently unavailable for console.");
		}
	}
	
	
	/**
	 * When no world is given and the sender is an entity, that entity's world is used to look up
	 * the tile, which may be null, before printing; every other case only reports that no world
	 * was given.
	 */
	public static void showTileInfo(CommandArgs cmd, World w, int tileX, int tileZ) {
		if (w == null && cmd.sender instanceof Entity) {
			w = ((Entity) cmd.sender).getWorld();
			ChunkTile tile = ZoneManager.getInstance().getWorldData(w).getTile(tileX, tileZ, false);
			showTileInfo(cmd.getChannel(), tile, tileX, tileZ);
		} else {
			cmd.inform("§7No world given.");
		}
	}
	
	
	/**
	 * A null location or a null world is reported; otherwise the tile at the location is looked up
	 * and both coordinates are passed as null so the final overload reads them from the tile.
	 */
	public static void showTileInfo(Channel channel, Location loc) {
		if (loc == null) {
			channel.send("§7Ł~{Error.loc}","§o#null");
		} else if (loc.getWorld() == null) {
			channel.send("§7No world given for location: §f"+loc.getBlockX()+"§7,§f"+loc.getBlockY()+"§7,§f"+loc.getBlockZ());
		} else {
			showTileInfo(channel, ChunkTile.getForLocation(loc, false), null, null);
		} 
	}
	
	
	/**
	 * Boxed coordinates let null mean "take it from the tile"; if a coordinate and the tile are
	 * both missing, nothing beyond the error is printed.
	 */
	protected static void showTileInfo(Channel channel, ChunkTile tile, Integer tileX, Integer tileZ) {
		if (tileX == null) {
			if (tile == null) {
				channel.send("§7No X tile coordinate found.");
				return;
			} else {
				tileX = tile.getTileX();
			}
		}
		if (tileZ == null) {
			if (tile == null) {
				channel.send("§7No Z tile coordinate found.");
				return;
			} else {
				tileZ = tile.getTileZ();
			}
		}
		channel.send("§3ChunkTile" + (channel.isDebugListener() ? " §8(#"+(tile != null ? Integer.toHexString(tile.hashCode()) : "-----")+")" : "")); 
		// The world name falls back to "?" when there is no tile or the tile has no world.
		String wName = tile != null && tile.getWorld() != null ? tile.getWorld().getName() : "?";
		channel.send("§3  - at: §7" + wName +"§8;§f"+tileX+"§8:§f"+tileZ);
		channel.send("§3  - borders:");
		// Borders span tileX*size through tileX*size+size-1; for a size of 64, tile -2 covers -128
		// to -65.
		channel.send("§3     -x: §f"+StringUtil.printNumber("00000", (tileX*ChunkTile.getSize()))+" §3-> §f" + StringUtil.printNumber("00000", (tileX*ChunkTile.getSize()+ChunkTile.getSize()-1)));
		channel.send("§3     -z: §f"+StringUtil.printNumber("00000", (tileZ*ChunkTile.getSize()))+" §3-> §f" + StringUtil.printNumber("00000", (tileZ*ChunkTile.getSize()+ChunkTile.getSize()-1)) );
		if (tile != null) {
			channel.send("§3  - buffered: §f" + tile.getZones().size() + " §3zones");
		} else channel.send("§3  - not loaded");
	}

	
	
	
	/**
	 * Reports the active and passive zone counts from the zone manager and the size of the zone
	 * intersection buffer.
	 */
	public static void showBufferInfo(CommandArgs cmd) {
		cmd.inform("§3Zones loaded: ");
		cmd.inform("§3  active: §b" + ZureZones.getInstance().getZoneManager().countBufferedZones());
		cmd.inform("§3  passive: §b" + ZureZones.getInstance().getZoneManager().countPassiveZones());
		cmd.inform("§3  intersect: §b" + Zone.getIntersectBufferSize() + " §3buffered");
	
		cmd.inform("§3/zure buffer clear - to clear the buffered zones");
	}
	
	
	/**
	 * The world is the sender's own when no name is given, or the named one; console senders must
	 * name a world, and a name Bukkit does not know is reported.
	 */
	private void showWorldInfo(CommandArgs cmd) {
		String wName = null;
		if (cmd.args.length == 1) {
			if (cmd.sender instanceof Entity) {
				wName = ((Entity) cmd.sender).getLocation().getWorld().getName();
			} else {
				cmd.inform("§7Ł~{Commands.usage}: /zure world <Ł~{_Zone.world}_Ł~{_Zone.name}>");
				return;
			}
		} else if (cmd.args.length == 2) {
			wName = cmd.args[1];
		} else {
			cmd.inform("§7Ł~{Commands.usage}: /zure world [Ł~{_Zone.world}_Ł~{_Zone.name}]");
			return;
		}
		if (wName != null) {
			World w = Bukkit.getWorld(wName);
			if (w == null) {
				cmd.inform("§7No data about world: §f" + wName);
				return;
			}
			boolean debugger = ZureZones.getInstance().getLogger().isDebugListener(cmd.sender);
			cmd.inform("§6Ł~{Zone.world}: §f" + w.getName() + (debugger ? (" §8(#"+Integer.toHexString(w.hashCode())+")") : ""));
			
			
			ZoneManager.WorldData wzd = ZoneManager.getInstance().getWorldData(w);
			// Zones are printed as the current count over the total count for that world.
			cmd.inform("§8  - §aŁ~{Zone.zones}: §f"+wzd.zoneCountCurrently()+"§8/"+wzd.zoneCountTotal());
			cmd.inform("§8  - §2entries: §f-");
			cmd.inform("§8  - §3tiles: §f"+wzd.tileCountCurrently());
			cmd.inform("§8  - §7chunks: §f"+wzd.getWorld().getLoadedChunks().length);
			cmd.inform("§8  - §7players: §f"+wzd.getWorld().getPlayers().size());
			cmd.inform("§8  - §7mobs: §f"+(wzd.getWorld().getEntities().size()-wzd.getWorld().getPlayers().size()));
		}
	}
	
	
	/**
	 * Prints one line per loaded world; the entries column is total zones minus current zones,
	 * matching the format legend.
	 */
	public void showInfoOfWorlds(CommandArgs cmd) {
		cmd.inform("§7Zure world informations:");
		for (World w : Bukkit.getWorlds()) {
			ZoneManager.WorldData wzd = ZoneManager.getInstance().getWorldData(w);
			
			cmd.inform("§8 -[§a" + StringUtil.printNumber("000", wzd.zoneCountCurrently(), "§a") + "§8/" + StringUtil.printNumber("000", wzd.zoneCountTotal()-wzd.zoneCountCurrently(), "§2") + "§8/" + StringUtil.printNumber("00", wzd.tileCountCurrently(), "§3") + "§8/§7"+StringUtil.printNumber("0000",w.getLoadedChunks().length,"§7")+"§8/§7"+StringUtil.printNumber("00",w.getPlayers().size(),"§7")+"§8/§7"+StringUtil.printNumber("000", w.getEntities().size()-w.getPlayers().size(), "§7")+"§8] --- §f"+w.getName());
		}
		cmd.inform("§7Format: §az§7ones§8/§2e§7ntries§8/§3t§7iles§8/§7chunks§8/§7players§8/§7mobs");
	}
	
	
	/**
	 * Lists the zones at the player's location; debug listeners also see the single zone chosen by
	 * getZoneAt.
	 */
	public static void checkHere(CommandArgs cmd) {
		if (!(cmd.sender instanceof Player)) {
			cmd.inform("§7Ł~{Error.playeronly}");
			return;
		}
		Player p = (Player) cmd.sender;
		
		// DEBUG
		boolean debugger = ZureZones.getInstance().getLogger().isDebugListener(p);
		
		// Searching for currently surrounding zone
		searchDebug = true;
		// searchDebug is static and only true during this lookup, so showsSearchDebug reports it
		// to code running inside getZonesAt; it is shared across all senders.
		ZoneList zones = ZoneManager.getInstance().getZonesAt(p.getLocation());
		searchDebug = false;
		
		
		// A null list from getZonesAt is reported separately from an empty one.
		if (zones != null) {
			if (zones.size() > 1) {
				String line = "";
				boolean dominate = true;
				
				// After sorting, the leading run of zones with equal priority is highlighted and
				// every zone after the first priority change is greyed; priorities 5, 5, 2
				// highlight the first two names.
				zones.sortByPriority();
				
				if (zones.size() != 1) {
					line += "§3Ł~{Zone.zones}: " + (zones.get(0).getPriority()==zones.get(1).getPriority() ? "§e" : "§f" ) + zones.get(0).getName();
					for (int i=1; i < zones.size(); i++) {
						if (dominate) {
							if (zones.get(i-1).getPriority() == zones.get(i).getPriority()) {
								line += "§4, §e"+zones.get(i).getName();
							} else {
								dominate = false;
								line += "§7, §7"+zones.get(i).getName();
							}
						} else {
							line += "§7, §7"+zones.get(i).getName();
						}
					}
					
				} else {
					cmd.inform("Ł~{Zone}: §f"+zones.get(0).getName());
				}
				cmd.inform(line);
			} else if (zones.size() == 1) {
				cmd.inform("§3Ł~{Zone}: §f"+zones.get(0).getName());
			} else cmd.inform("§7Ł~{Zone.nohere}");
		} else cmd.inform("§7Missing data fragment.");
		
		if (debugger) {
			Zone z = ZoneManager.getInstance().getZoneAt(p.getLocation());
			cmd.inform("§8Ł~{Zone.primer}: §7"+(z != null ? z.getName() + " §8(#"+(Integer.toHexString(z.hashCode())+")") : "§8---"));
		}
	}
	
	
	private static boolean searchDebug = false;
	
	public static boolean showsSearchDebug() {
		return searchDebug;
	}
	
	
	/**
	 * Needs exactly one zone name. It logs the search to the console and the channel debug output,
	 * resolves the zone through _searchZone, returns silently on null, and otherwise prints the
	 * zone's details.
	 */
	protected static void showInfo(CommandArgs cmd) {
		if (cmd.args.length == 2) {
			Bukkit.getConsoleSender().sendMessage("[§bZure§r] §bSearching for zone: §7"+cmd.args[1]);
			cmd.getChannel().debug("Searching for zone: §f"+cmd.args[1]);
			Zone z = ZureCommand._searchZone(cmd.sender, cmd.getChannel(), cmd.args[1], true);
			if (z == null) return;
			Bukkit.getConsoleSender().sendMessage("[§bZure§r] §bZone found: §f"+z.getName());
			cmd.getChannel().send("§7[§bZure§7] §bZone found: §f"+z.getName());
			showZoneInfo(cmd.getChannel(), z);
		} else {
			if (cmd.args.length > 2) {
				cmd.getChannel().send("§7Ł~{Error.arg++}");
			}
			// The usage line echoes args[0] in lower case, so it shows whichever alias of info the
			// user typed.
			cmd.getChannel().send("§7Ł~{Commands.usage}: /zone "+cmd.args[0].toLowerCase()+" <Ł~{_Zone}Ł~{Zone.name}>");
		}
	}

	
	/**
	 * Wraps the sender in its Channel and delegates to the Channel overload.
	 */
	public static void showZoneInfo(final CommandSender sender, final Zone zone) {
		showZoneInfo(Channel.getFor(sender), zone);
	}
	
	/**
	 * Prints name, priority, members, flag count, parent and region formula; debug listeners also
	 * get the world name, object hashes and the region's tile form.
	 */
	public static void showZoneInfo(Channel rc, final Zone zone) {
		boolean debugger = rc.isDebugListener();
		
		rc.send("§3Ł~{Zone}: " + (debugger ? ("§8"+zone.getRegion().getWorldName() + "\\") : "")+"§f"+zone.getName() + (debugger ? " §8(#"+Integer.toHexString(zone.hashCode())+" + #"+Integer.toHexString(zone.getAttributes().hashCode())+")" : ""));
		
		// Who has access to this region object
		String accessLine = zone.getAttributes().getAccessLine();
		rc.send("§3  Ł~{Zone.prior}: §f"+zone.getPriority());
		rc.send(accessLine != null ? "§3  Ł~{Zone.membs}: " + accessLine : "§3  Ł~{Zone.no-memebs}");
		rc.send(zone.getAttributes().flagNodeCount() > 0 ? "§3  Ł~{Flags}: §f" + zone.getAttributes().flagNodeCount() : "§3  Ł~{Flags.none}");
		
		// Parent attribute info
		AttributeContainer parent = zone.getAttributes().getParent();
		// A global parent is shown only to debug listeners; any other parent is named by its zone,
		// by the zone behind its attributes, or by a placeholder label.
		if (parent != null) {
			if (parent instanceof Zone.GlobalZone) {
				if (debugger)
					rc.send("§3  Ł~{Zone.parent}: §7§o#global");
			} else
				rc.send("§3  Ł~{Zone.parent}: §f" + (parent instanceof Zone ? ((Zone) parent).getName() : (parent instanceof ZoneAttributes ? (((ZoneAttributes) parent).getZone() != null ? ((ZoneAttributes) parent).getZone().getName() : "§7§oAttributesTag") : "§7§oUnknown Attribute Source")));
		}
		
		// Shape.Formula info
		rc.send("§3  Ł~{Zone.formula}: §f"+zone.getRegion().getFormula().toStringDisplay());
		
		if (debugger) {
			rc.send("§8  RegionTile: §7" + zone.getRegion().toTile().toString());
			rc.send("§8  RegionTileCuboid: §7" + zone.getRegion().toTile().enclosingCuboid());
		}
	}
	
}
