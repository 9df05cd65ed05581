/* Stand-in for the Bukkit API, not the real one: the item and block types the plug-in and the console use. */
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIRT(3), IRON_SPADE(256), IRON_PICKAXE(257), PAPER(339), BOOK(340), MAP(358);

	private final int id;

	Material(int id) { this.id = id; }

	public int getId() { return id; }

	/** Tools wear when they break a block. */
	public boolean isTool() { return name().endsWith("_SPADE") || name().endsWith("_PICKAXE"); }

	public static Material getMaterial(String name) {
		for (Material m : values())
			if (m.name().equalsIgnoreCase(name))
				return m;
		return null;
	}

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}
}
