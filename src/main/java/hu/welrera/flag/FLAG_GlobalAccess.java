/*
 * Defines a G-Access flag. isGlobalAccessEnabled and hasValue return false, setGlobalAccess has an
 * empty body, and modifyZoneFlag sends fixed text without changing data. Saving writes an empty
 * ACCESS child only when an ACCESS node is set.
 */
package hu.welrera.flag;

import hu.welrera.utils.Tag;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;

public final class FLAG_GlobalAccess extends ZoneFlag.Craft {
	public static final FLAG_GlobalAccess THIS = new FLAG_GlobalAccess();

	private FLAG_GlobalAccess() {}

	/**
	 * Returns the flag name.
	 * @return "G-Access"
	 */
	@Override
	public String getName() {
		return "G-Access";
	}

	@Deprecated
	@Override
	public boolean hasValue(ZoneAttributes zone) {
		return false;
	}

	@Deprecated
	public static void setGlobalAccess(Zone zone, boolean value) {
	}

	@Deprecated
	public static boolean isGlobalAccessEnabled(ZoneAttributes zoneAttributes) {
		// Returns false for any zone.
		return false;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  Global-Access: §cOFF");
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		// For example, "gaccess", "g-access", "globalaccess" and "global-access" match, but
		// "access" alone does not.
		return name.matches("(?i)g(lobal)?-?access");
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Only the presence of the node is saved, with no value.
		if (zone.getFlagNode("ACCESS") == null)
			return;
		data.putChild(new Tag.Data("ACCESS"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag ACCESS = data.getChild("ACCESS");
		if (ACCESS == null)
			return;
		
	}
}
