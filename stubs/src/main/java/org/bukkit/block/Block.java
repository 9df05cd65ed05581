/* Stand-in for the Bukkit API, not the real one: one block position of a world. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public Material getType() { return world.getTypeAt(x, y, z); }
	public void setType(Material type) { world.setTypeAt(x, y, z, type); }
	/**
	 * Returns nothing, where Bukkit's setTypeId returns a boolean.
	 */
	public void setTypeId(int id) { setType(Material.getMaterial(id)); }
	public BlockState getState() { return new BlockState(getType()); }
}
