/*
 * A square area of one world, 10 by 10 chunks wide, addressed by tile coordinates, that collects
 * the zones whose region tile collides with it. Tiles are fetched or created through the
 * ZoneManager's per-world data. Chunk and location tests reduce to whether a chunk's block origin
 * falls inside the square, and the matching cuboid is built on demand and cached weakly.
 */
package hu.welrera.zone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class ChunkTile implements Tile
{
	protected World w;
	protected int ctX, ctZ;
	
	protected ChunkTile(World w, int tileX, int tileZ)
	{
		this.w = w;
		this.ctX = tileX;
		this.ctZ = tileZ;
	}
	
	public World getWorld() { return w; }
	public int getTileX() { return ctX; }
	/**
	 * Tile coordinates times SIZE give the block origin; tile -2 starts at block x = -320.
	 */
	public int getWorldX() { return ctX*SIZE; }
	public int getTileZ() { return ctZ; }
	public int getWorldZ() { return ctZ*SIZE; }
	ArrayList<Zone> zones = new ArrayList<Zone>();
	
	/**
	 * 10 chunks of 16 blocks, so 160 blocks per side.
	 */
	static final int SIZE = 10*16;
	
	public ArrayList<Zone> getZones() { return zones; }
	
	public boolean contains(Chunk chunk)
	{
		if(chunk == null) return false;
		// Uses the chunk's lowest block coordinate and an exclusive upper bound. A chunk starting
		// at x=160 matches tile 1, not tile 0.
		if(chunk.getX()*16 >= this.ctX*SIZE && chunk.getX()*16 < this.ctX*SIZE + SIZE && chunk.getZ()*16 >= this.ctZ*SIZE && chunk.getZ()*16 < this.ctZ*SIZE + SIZE) return true;
		return false;
	}
	public static int getSize() { return SIZE; }
	
	@Override
	public boolean collides(Chunk chunk)
	{
		return contains(chunk);
	}
	
	@Override
	public boolean contains(Location location)
	{
		return contains(location.getChunk());
	}
	
	/**
	 * Cached weakly, so once collected the cuboid is simply rebuilt on the next call.
	 */
	private WeakReference<ZoneRegion.Cuboid> enclosing = new WeakReference<ZoneRegion.Cuboid>(null);
	
	@Override
	public ZoneRegion.Cuboid enclosingCuboid()
	{
		if(enclosing.get() != null) return enclosing.get();
		// Bounds are inclusive block coordinates: tile 1 spans x 160 to 319, and y runs from 0 to
		// the world's max height.
		ZoneRegion.Cuboid cuboid = new ZoneRegion.Cuboid(w.getName(), new Vector(ctX*SIZE, 0, ctZ*SIZE), new Vector(ctX*SIZE+SIZE-1, w.getMaxHeight(), ctZ*SIZE+SIZE-1));
		enclosing = new WeakReference<ZoneRegion.Cuboid>(cuboid);
		return cuboid;
	}
	
	@Override
	@Deprecated
	public void setWorld(String name) { return; }
	
	@Override
	public boolean collides(ChunkTile tile)
	{
		// Compares tile coordinates only; the world is not checked.
		if(this.ctX == tile.ctX && this.ctZ == tile.ctZ) return true;
		return false;
	}
	
	public static ChunkTile getForLocation(Location loc, boolean create)
	{
		return getForChunk(loc.getChunk(), create);
	}
	
	public static ChunkTile getForChunk(Chunk c, boolean create)
	{
		return ZoneManager.getInstance().getWorldData(c.getWorld()).getTile(c, create);
	}
	
	protected boolean addIfInside(Zone z)
	{
		// Asks the zone region's own tile whether it collides with this one, so the outcome
		// depends on that tile's notion of collision.
		if(z.getRegion().toTile().collides(this))
		return zones.add(z);
		else return false;
	}
}
