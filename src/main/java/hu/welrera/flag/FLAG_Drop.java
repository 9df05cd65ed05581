/*
 * Defines a Drops flag. hasValue returns false, onDrop has an empty body, and modifyZoneFlag sends
 * fixed lines without changing data. Saving writes an empty DROP child only when a DROP node is
 * set.
 */
package hu.welrera.flag;

import hu.welrera.utils.Tag;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerDropItemEvent;

public final class FLAG_Drop extends ZoneFlag.Craft {
	public static final FLAG_Drop THIS = new FLAG_Drop();
	private FLAG_Drop() {}

	@Deprecated
	public void onDrop(PlayerDropItemEvent event) {}

	/**
	 * Returns the flag name.
	 * @return "Drops"
	 */
	@Override
	public String getName() {
		return "Drops";
	}

	@Deprecated
	@Override
	public boolean hasValue(ZoneAttributes zone) {
		return false;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		sender.sendMessage("§3  .. death-drop");
		sender.sendMessage("§3  .. throw-drop");
		sender.sendMessage("§3  .. break-drop");
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		// For example, "drop", "drops", "deathdrop", "death-drops" and "throw" match, but
		// "throw-drop" does not.
		return name.matches("(?i)((death-?)?drops?|throw)");
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Only the presence of the node is written, with no value.
		if (zone.getFlagNode("DROP") == null)
			return;
		data.putChild(new Tag.Data("DROP"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag DROP = data.getChild("DROP");
		if (DROP == null)
			return;

	}

}
