/*
 * Keeps the fixed registry of flag singletons, filled once in the static block, and routes zone
 * commands and saving through it. A command's third argument is offered to each flag's matchName
 * in registration order, and the first match handles the rest of the arguments. Flag text is
 * parsed here into either a plain Boolean or an EntityFilter, which is then stored as the zone's
 * flag node.
 */
package hu.welrera.flag;

import hu.welrera.utils.EntityFilter;
import hu.welrera.utils.Tag;
import hu.welrera.zone.AttributeContainer;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public final class ZoneFlags
{
	public static final FLAG_Border BORDER;
	public static final FLAG_Build BUILD;
	public static final FLAG_Chat CHAT;
	public static final FLAG_Commands COMMANDS;
	public static final FLAG_Damage DAMAGE;
	public static final FLAG_Drop DROP;
	public static final FLAG_Fly FLY;
	public static final FLAG_GlobalAccess GLOBAL_ACCESS;
	public static final FLAG_Lock LOCK;
	public static final FLAG_Spawn SPAWN;
	public static final FLAG_Teleport TELEPORT;
	public static final FLAG_Force FORCE;
	/**
	 * Registration order decides which flag wins a name match and the order in which save data is
	 * written.
	 */
	private static ArrayList<ZoneFlag> flags = new ArrayList<ZoneFlag>();
	//Flags
	static {
		flags.add(BORDER = FLAG_Border.THIS);
		flags.add(BUILD = FLAG_Build.THIS);
		flags.add(CHAT = FLAG_Chat.THIS);
		flags.add(COMMANDS = FLAG_Commands.THIS);
		flags.add(DAMAGE = FLAG_Damage.THIS);
		flags.add(DROP = FLAG_Drop.THIS);
		flags.add(FLY = FLAG_Fly.THIS);
		flags.add(GLOBAL_ACCESS = FLAG_GlobalAccess.THIS);
		flags.add(LOCK = FLAG_Lock.THIS);
		flags.add(SPAWN = FLAG_Spawn.THIS);
		flags.add(TELEPORT = FLAG_Teleport.THIS);
		flags.add(FORCE = FLAG_Force.THIS);
	}
	
	@Deprecated
	public static boolean modifyFlag(AttributeContainer z, CommandSender sender, String[] args)
	{
		// args[2] is the flag name, so fewer than three arguments returns false and leaves the
		// command unhandled. For args {"zone","flag","tp","in"}, FLAG_Teleport matches "tp" and
		// receives {"tp","in"}, its own name at index 0.
		if (args.length >= 3) {
			for (ZoneFlag flag : flags) {
				if (flag.matchName(args[2])) {
					sender.sendMessage("§8[§3Zure§8] §7Flag found: §f" + flag.getName());
					flag.modifyZoneFlag(z.getAttributes(), sender, args.length >= 3 ? Arrays.copyOfRange(args, 2, args.length) : new String[0]);
					// True is returned even when the flag's own modifyZoneFlag reports false.
					return true;
		        }
			}
			sender.sendMessage("§7Flag not found: §f" + args[2]);
			return true;
		}
        return false;
	}
	
	@Deprecated
	public static boolean registerFlag(ZoneFlag flag)
	{
		// A flag equal to one already registered is rejected with false and not added.
		for (ZoneFlag registered : flags) if (registered.equals(flag)) return false;
		flags.add(flag);
		return true;
	}
	
	protected static void initBoolEntitySetData(ZoneAttributes z, String flag)
	{
		Object data = z.getAttributes().getFlagNode(flag);
		
		// Text is parsed, an EntityFilter or Boolean is kept as is, and any other node value, null
		// included, is cleared.
		if (data instanceof String)
			initBoolEntitySetData(z.getZone(), flag, (String)data);
		else if (!(data instanceof EntityFilter) && !(data instanceof Boolean))
			z.getAttributes().clearFlagNode(flag);
	}
	
	protected static void initBoolEntitySetData(Zone z, String flag, String text)
	{
		text = text.trim();
		// Empty or whitespace-only text clears the flag.
		if (text.length() == 0)
		{
			z.getAttributes().clearFlagNode(flag);
			return;
		}
		Object val = getBooleanValue(text);
		
		// A single keyword such as "yes" is stored as Boolean.TRUE and skips filter parsing.
		if (val != null)
		{
			z.getAttributes().setFlagNode(flag,val);
			return;
		}
		
		Matcher M = EntityFilter.Layer.PATTERN.matcher(text);
		
		EntityFilter filter = null;
		while (M.find()) {
			String tag = M.group(1);
			Boolean bool = getBooleanValue(tag);
			
			// Any unknown keyword logs the zone, clears the flag and stops, dropping layers
			// already added.
			if (bool == null)
			{
				Bukkit.getConsoleSender().sendMessage("[Zure] Unknown bool value setter keyword: "+tag);
				Bukkit.getConsoleSender().sendMessage("[Zure] While initializing flag: "+flag);
				Bukkit.getConsoleSender().sendMessage("[Zure] For zone: "+z.getRegion().getWorldName()+"\\"+z.getName());
				z.getAttributes().clearFlagNode(flag);
				return;
			}
			
			// groupCount is the pattern's group count, not the match's, so every match takes the
			// same branch.
			if (M.groupCount() == 2)
			{
				// The filter is created on the first layer and stored at once; later layers add to
				// that object.
				if (filter == null) {
					filter = new EntityFilter();
					z.getAttributes().setFlagNode(flag,filter);
				}
				
				EntityFilter.Layer L = EntityFilter.Layer.parseLayer(M.group(2));
				L.setPositiveValue(bool);
				filter.addLayer( L );
			} else if (M.groupCount() == 1)
			{
				// Without a layer group the first keyword decides the value and parsing ends.
				if (filter == null) z.getAttributes().setFlagNode(flag,bool); else filter.setDefaultValue(bool);
				return;
			}
			else
			{
				Bukkit.getConsoleSender().sendMessage("[§4Zure§r] §cMultiple arguments at: §e"+M.group(0));
				Bukkit.getConsoleSender().sendMessage("[§4Zure§r] §cWhile initializing flag: §e"+flag);
				Bukkit.getConsoleSender().sendMessage("[§4Zure§r] §cFor zone: §e"+z.getRegion().getWorldName()+"\\"+z.getName());
			}
		}
	}
	
	/**
	 * parse boolean values from string
	 * @param text
	 * @return if text is not a valid value, null will be returned
	 */
	public static Boolean getBooleanValue(String text)
	{
		text = text.toLowerCase();
		
		Boolean val;
		// Whole-string matches after lower-casing: "Yeah" and "yesss" give true, "nope" and
		// "disabled" give false, "maybe" gives null.
		if (text.matches("(ye+(a+h|s+)|on|true|1|allow|enabled?)"))
			val = true;
		else if (text.matches("(no+(pe)?|off|false|0|dis(allow(ed)?|abled?)|den(y|ied))"))
			val = false;
		else
			val = null;
		
		return val;
	}
	
	public static ArrayList<ZoneFlag> getFlags() {
		// Returns a copy, so callers cannot add to or reorder the registry.
		return new ArrayList<ZoneFlag>(flags);
	}
	
	public static void saveData(ZoneAttributes zone, Tag.Data data)
	{
		// Each flag decides whether to write a node; FLAG_Spawn writes one only when the zone has
		// a SPAWN node.
		for (ZoneFlag flag : flags)
			flag.addSaveData(data,zone);
	}

}
