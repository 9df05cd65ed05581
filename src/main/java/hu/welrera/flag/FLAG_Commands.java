/*
 * Defines a Commands flag. Every canUseCommand overload returns true, and modifyZoneFlag only
 * sends fixed lines without touching the zone data. hasValue reads a CMD node. Saving writes an
 * empty COMMANDS child only when a COMMANDS node exists, and no value goes into it.
 */
package hu.welrera.flag;

import hu.welrera.player.PlayerID;
import hu.welrera.utils.Tag;
import hu.welrera.zone.ZoneAttributes;

import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public final class FLAG_Commands extends ZoneFlag.Craft {
	public static final FLAG_Commands THIS = new FLAG_Commands();

	private FLAG_Commands() {}

	/**
	 * Returns the flag name.
	 * @return "Commands"
	 */
	@Override
	public String getName() {
		return "Commands";
	}

	@Override
	public boolean hasValue(ZoneAttributes zone) {
		// True only when a CMD node is present on the zone.
		return zone.hasFlagNode("CMD");
	}

	@Deprecated
	public static boolean canUseCommand(Player player, Command cmd) {
		// Returns true for any player and command.
		return true;
	}

	@Deprecated
	public static boolean canUseCommand(PlayerID player, Command cmd, Location loc) {
		// Converts the location to a Vector and delegates, so the result is the same as the Vector
		// overload.
		return canUseCommand(player, cmd, loc.toVector());
	}

	@Deprecated
	public static boolean canUseCommand(PlayerID player, Command cmd, Vector loc) {
		return true;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		// Sends fixed lines, leaves data unchanged and returns false.
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  Allowed: §atp§7, §atpa§7, §atpahere");
		sender.sendMessage("§3  Blocked: §cjump");
		sender.sendMessage("§3  Inherited: §c/rl");
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		return NAME.matcher(name).matches();
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Only the presence of the node is saved: the child holds no value.
		if (zone.getFlagNode("COMMANDS") == null)
			return;
		data.putChild(new Tag.Data("COMMANDS"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag CMDS = data.getChild("COMMANDS");
		if (CMDS == null)
			return;

	}

	/**
	 * For example, "cmd", "commands", "blocked-cmds" and "denycommand" all match, ignoring case.
	 */
	private static final Pattern NAME = Pattern.compile("((block|allow)(ed)?|deny|denied)?-?(command|cmd)s?", Pattern.CASE_INSENSITIVE);
}
