package hu.welrera.flag;

import hu.welrera.player.PlayerID;
import hu.welrera.utils.Tag;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Singleton: the constructor is private, so THIS is the only instance and the one ZoneFlags
 * registers.
 */
public final class FLAG_Teleport extends ZoneFlag.Craft {
	public static final FLAG_Teleport THIS = new FLAG_Teleport();
	private FLAG_Teleport() { }
	@Override
	public String getName() {
		return "Teleport";
	}
	
	/**
	 * TODO Check for usage
	 * If there is a teleport value set for it
	 * @return If the zone has a value ascociated with this flag
	 */
	@Deprecated
	public boolean hasValue(ZoneAttributes z) {
		return false;
	}
	
	/**
	 * Called when a player attempts to teleport somewhere
	 * @return If the event is cancelled
	 */
	@Deprecated
	public boolean onTeleport(PlayerTeleportEvent event) {
		return true;
	}
	
	/**
	 * Checks if the player can teleport to a certain location
	 * @param player The player to be teleported
	 * @return If the player is allowed to be teleported
	 */
	@Deprecated
	public boolean canTeleportIn(PlayerID player) {
		return true;
	}
	
	/**
	 * Called when a player teleports out of a region
	 * @param player
	 */
	@Deprecated
	public void canTeleportOut(PlayerID player) {
	}
	
	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  Values: §aIN(Members) §aOUT §cIN");
		return false; 
	}
	@Override
	public boolean matchName(String string) {
		// The whole string must match, ignoring case. For example "tp", "Teleport", "tp_in" and
		// "TELEPORT_OUT" match, but "tp-in" does not.
		return string.matches("(?i)(teleport|tp)(_(in|out))?");
	}
	
	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// An empty TELEPORT child is written only when the zone holds a TELEPORT node. No value is
		// stored inside it.
		if (zone.getFlagNode("TELEPORT") == null) return;
		data.putChild(new Tag.Data("TELEPORT"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		// The key must equal the one addSaveData writes.
		Tag TP = data.getChild("TELEPORT");
		if (TP == null) return;
	}

}
