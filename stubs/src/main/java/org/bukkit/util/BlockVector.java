/* Stand-in for the Bukkit API, not the real one: a vector that names a block position. */
package org.bukkit.util;

public class BlockVector extends Vector {
	public BlockVector(double x, double y, double z) { super(x, y, z); }
}
