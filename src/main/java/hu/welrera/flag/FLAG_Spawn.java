package hu.welrera.flag;

import hu.welrera.utils.Tag;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Singleton: the constructor is private, so THIS is the only instance and the one ZoneFlags
 * registers.
 */
public final class FLAG_Spawn extends ZoneFlag.Craft {
	public static final FLAG_Spawn THIS = new FLAG_Spawn();
	private FLAG_Spawn() { }
	@Override
	public String getName() {
		return "Spawn";
	}
	
	/**
	 * TODO Check for usage
	 * If there is a spawn value set for it
	 * @return If the zone has a value ascociated with this flag
	 */
	@Deprecated
	public boolean hasValue(ZoneAttributes z) {
		return false;
	}
	
	/**
	 * Called when a creature tries to spawn, and checks for if the mob is allowed to spawn
	 * If not, then the event will be cancelled
	 * @param event 
	 * @return If the spawn is allowed; false otherwise
	 */
	public static boolean onSpawn(CreatureSpawnEvent event)
	{
		Zone z = null; //TODO: FIND LOCATION
		if (!canSpawn(z,event.getEntity()))
		{
			// A refused spawn is both cancelled and has its entity removed, and the caller gets
			// false.
			event.setCancelled(true);
			event.getEntity().remove();
			return false;
		}
		return true;
	}
	
	/**
	 * Checks for if the specified entity can be spawned in the region
	 * @param e
	 * @return
	 */
	@Deprecated
	public static boolean canSpawn(Zone z, LivingEntity e)
	{
		return true;
	}
	
	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		sender.sendMessage("§7Not written yet.");
		return false; 
	}
	@Override
	public boolean matchName(String string) {
		// The whole string must match, ignoring case. For example "mobspawn", "Mob-Spawn" and
		// "mob-spawning" all match.
		return string.matches("(?i)(mob-?)spawn(ing)?");
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// An empty SPAWN child is written only when the zone holds a SPAWN node. No value is
		// stored inside it.
		if (zone.getFlagNode("SPAWN") == null) return;
		data.putChild(new Tag.Data("SPAWN"));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		// The key must equal the one addSaveData writes.
		Tag SPAWN = data.getChild("SPAWN");
		if (SPAWN == null) return;
	}
	
}
