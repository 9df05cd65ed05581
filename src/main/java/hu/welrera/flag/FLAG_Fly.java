/*
 * Defines a Fly flag. hasValue returns false, modifyZoneFlag sends fixed lines without changing
 * data, and saving writes an empty FLY child only when a FLY node is set.
 */
package hu.welrera.flag;

import hu.welrera.utils.Tag;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;

public final class FLAG_Fly extends ZoneFlag.Craft {
	public static final FLAG_Fly THIS = new FLAG_Fly();

	private FLAG_Fly() {}

	/**
	 * Returns the flag name.
	 * @return "Fly"
	 */
	@Override
	public String getName() {
		return "Fly";
	}

	@Deprecated
	@Override
	public boolean hasValue(ZoneAttributes zone) {
		return false;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  Value: §aMembers");
		sender.sendMessage("§3  Inherited: §cDeny");
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		// For example, "fly", "flying", "allow-fly" and "denyflying" match, ignoring case.
		return name.matches("(?i)((allow|deny)-?)?fly(ing)?");
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Only the presence of the node is saved, with no value.
		if (zone.getFlagNode("FLY") == null)
			return;
		data.putChild(new Tag.Data("FLY"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag FLY = data.getChild("FLY");
		if (FLY == null)
			return;
		
	}
}
