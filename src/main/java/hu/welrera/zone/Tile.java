/*
 * Area contract for zone tiles: chunk and location containment, tile collision and an enclosing
 * cuboid.
 */
package hu.welrera.zone;

import org.bukkit.Chunk;
import org.bukkit.Location;

public interface Tile
{
	public boolean collides(Chunk chunk);
	public boolean contains(Location location);
	public ZoneRegion.Cuboid enclosingCuboid();
	public void setWorld(String world);
	public boolean collides(ChunkTile tile);
}
