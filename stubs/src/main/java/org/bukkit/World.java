/* Stand-in for the Bukkit API, not the real one: a world of stone below y 64 and air above, with the blocks changed in it. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

import standin.Mob;

public class World {
	private final String name;
	private final Map<String, Chunk> chunks = new LinkedHashMap<>();
	private final Map<String, Material> changed = new HashMap<>();

	public World(String name) { this.name = name; }

	public String getName() { return name; }
	public int getMaxHeight() { return 256; }

	/** The first touch of a chunk loads it and fires ChunkLoadEvent. */
	public Chunk getChunkAt(int x, int z) {
		Chunk c = chunks.get(x + "," + z);
		if (c == null) {
			chunks.put(x + "," + z, c = new Chunk(this, x, z));
			Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(c));
		}
		return c;
	}

	public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }

	public Block getBlockAt(int x, int y, int z) {
		getChunkAt(x >> 4, z >> 4);
		return new Block(this, x, y, z);
	}

	public Material getTypeAt(int x, int y, int z) {
		Material m = changed.get(x + "," + y + "," + z);
		return m != null ? m : y < 64 ? Material.STONE : Material.AIR;
	}

	public void setTypeAt(int x, int y, int z, Material type) { changed.put(x + "," + y + "," + z, type); }

	public List<Entity> getEntities() {
		List<Entity> list = new ArrayList<>();
		for (Entity e : Bukkit.getServer().entities)
			if (e.getWorld() == this)
				list.add(e);
		return list;
	}

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<>();
		for (Entity e : getEntities())
			if (e instanceof Player)
				list.add((Player) e);
		return list;
	}

	public Entity dropItem(Location loc, ItemStack item) {
		// The item argument is ignored, so the dropped entity carries no ItemStack, unlike Bukkit,
		// whose dropItem returns an Item holding it.
		Mob drop = new Mob(EntityType.DROPPED_ITEM, loc.clone());
		Bukkit.getServer().entities.add(drop);
		return drop;
	}
}
