/*
 * Defines a Damage flag. Both canHit overloads and both sufferFallDamage overloads return true
 * regardless of their arguments, hasValue returns false, and modifyZoneFlag sends one fixed line.
 * Saving writes an empty DAMAGE child only when a DAMAGE node exists.
 */
package hu.welrera.flag;

import hu.welrera.player.PlayerID;
import hu.welrera.utils.Tag;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class FLAG_Damage extends ZoneFlag.Craft {
	public static final FLAG_Damage THIS = new FLAG_Damage();

	private FLAG_Damage() {}

	/**
	 * Returns the flag name.
	 * @return "Damage"
	 */
	@Override
	public String getName() {
		return "Damage";
	}

	@Deprecated
	@Override
	public boolean hasValue(ZoneAttributes zone) {
		return false;
	}

	@Deprecated
	public static boolean canHit(PlayerID player, PlayerID target) {
		// True for any pair of players.
		return true;
	}

	@Deprecated
	public static boolean canHit(Entity entity1, Entity entity2) {
		return true;
	}

	public static boolean sufferFallDamage(Entity entity, Zone zone) {
		// The zone argument is not read, so fall damage is always suffered.
		return true;
	}

	public static boolean sufferFallDamage(Player player, Zone zone) {
		return true;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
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
		// Only the presence of the node is saved, with no value.
		if (zone.getFlagNode("DAMAGE") == null)
			return;
		data.putChild(new Tag.Data("DAMAGE"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag DMG = data.getChild("DAMAGE");
		if (DMG == null)
			return;
		
	}

	/**
	 * For example, "dmg", "damages" and "DMGS" match.
	 */
	private static final Pattern NAME = Pattern.compile("(damage|dmg)s?", Pattern.CASE_INSENSITIVE);
}
