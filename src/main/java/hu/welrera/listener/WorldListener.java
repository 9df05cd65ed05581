/*
 * Forwards world events to the zone code: a world's data is requested from ZoneManager once the
 * world initialises, chunk loads go to ZoneManager.loadInterested with a debug line when it
 * returns anything, and creature spawns go to FLAG_Spawn.
 */
package hu.welrera.listener;

import hu.welrera.ZureZones;
import hu.welrera.flag.FLAG_Spawn;
import hu.welrera.zone.ZoneManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldInitEvent;

public class WorldListener implements Listener {
	@EventHandler(priority = EventPriority.MONITOR)
	public void onWorldInitialize(WorldInitEvent event) {
		ZoneManager.getInstance().getWorldData(event.getWorld());
	}

	
	@EventHandler 
	public void onChunkLoad(ChunkLoadEvent event) {
		int count = 0;
		// The log line appears only for a non-empty result, e.g. chunk 3:-2 with two entries logs
		// "3:-2 - 2 zones".
		if ((count = ZoneManager.getInstance().loadInterested(event.getChunk()).size())>0)
			ZureZones.getInstance().getLogger().debug("§bChunk Loaded: "+
		(event.getChunk().getX())+":"+(event.getChunk().getZ())+" - "+count+" zones");
	}
	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
	}
	
	
	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent event) {
		FLAG_Spawn.onSpawn(event);
	}
	
}
