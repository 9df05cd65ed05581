/* Stand-in for the Bukkit API, not the real one: a point in a world. */
package org.bukkit;

import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Chunk getChunk() { return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4); }
	public Vector toVector() { return new Vector(x, y, z); }

	@Override
	public Location clone() { return new Location(world, x, y, z); }

	/**
	 * Prints the world name and coordinates separated by spaces, with ? for no world; Bukkit's
	 * Location prints a Location{world=...,x=...} form that also has yaw and pitch.
	 */
	@Override
	public String toString() { return (world != null ? world.getName() : "?") + " " + x + " " + y + " " + z; }
}
