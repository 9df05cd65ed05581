/*
 * Keeps a zone lock level in the LOCK node: 1 from lockZoneForUsers and 2 from
 * lockZoneForOperators. The checks compare with >=, so level 2 also counts as locked for users.
 * getLockLevel normalizes stored strings to bytes and clears values of other types, so even a
 * read-only check can change the zone. The emergency lock is one static switch for all zones, and
 * it is not part of the save data.
 */
package hu.welrera.flag;

import hu.welrera.player.PlayerID;
import hu.welrera.utils.Tag;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;

public final class FLAG_Lock extends ZoneFlag.Craft {

	public static final FLAG_Lock THIS = new FLAG_Lock();

	private FLAG_Lock() {}

	/**
	 * Returns the flag name.
	 * @return "Lock"
	 */
	@Override
	public String getName() {
		return "Lock";
	}

	@Override
	public boolean hasValue(ZoneAttributes zone) {
		// True for any LOCK node, even one that getLockLevel reads as 0.
		return zone.hasFlagNode("LOCK");
	}

	@Deprecated
	public static boolean isLockedFor(Zone zone, PlayerID player) {
		// Returns false for any zone and player.
		return false;
	}

	public static boolean isLockedForUsers(ZoneAttributes zone) {
		if (getLockLevel(zone) >= 1)
			return true;
		return false;
	}

	public static boolean isLockedForOperators(ZoneAttributes zone) {
		if (getLockLevel(zone) >= 2)
			return true;
		return false;
	}

	public static void lockZoneForOperators(ZoneAttributes zone) {
		zone.setFlagNode("LOCK", (byte) 2);
	}

	public static void lockZoneForUsers(ZoneAttributes zone) {
		zone.setFlagNode("LOCK", (byte) 1);
	}

	public static void unlockZone(ZoneAttributes zone) {
		zone.clearFlagNode("LOCK");
	}

	/**
	 * A Byte is returned as it is, even outside 0 to 2. Strings are rewritten to bytes: "admin",
	 * "adminlock", "adminlocked" and "admins" give 2, and "user", "userlock" and "users" give 1.
	 * Any other type, null included, has the node cleared. An unrecognized string returns 0 but
	 * stays stored.
	 */
	public static byte getLockLevel(ZoneAttributes zone) {
		final Object val = zone.getFlagNode("LOCK");
		if (val instanceof Byte)
			return (byte) val;

		else if (val instanceof String) {
			if (((String) val).toLowerCase().matches("admin(lock(ed)?|s)?")) {
				zone.setFlagNode("LOCK", (byte) 2);
				return 2;
			}
			if (((String) val).toLowerCase().matches("user(lock(ed)?|s)?")) {
				zone.setFlagNode("LOCK", (byte) 1);
				return 1;
			}
		} else
			zone.clearFlagNode("LOCK");
		return 0;
	}

	/**
	 * Shared by every zone, and never saved or loaded.
	 */
	private static boolean emergency = false;

	public static void setEmergencyLock(boolean state) {
		emergency = state;
	}

	public static boolean isEmergencyLock() {
		return emergency;
	}

	/**
	 * Any stored value counts, including a string that getLockLevel reads as 0.
	 */
	public static boolean hasLock(ZoneAttributes zoneAttributes) {
		return zoneAttributes.hasFlagNode("LOCK");
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  Lock: §cOFF");
		// Sends fixed text and returns false without touching data.
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		// Matches "lock", "emergencylock" and "emergency-lock", ignoring case.
		return name.matches("(?i)(emergency-?)?lock");
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Only the presence of the node is saved, with no lock level.
		if (zone.getFlagNode("LOCK") == null)
			return;
		data.putChild(new Tag.Data("LOCK"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag LOCK = data.getChild("LOCK");
		if (LOCK == null)
			return;
		
	}
}
