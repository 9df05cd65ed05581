/* Stand-in for the Bukkit API, not the real one: the data of a block state. */
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
	private final Material type;

	public MaterialData(Material type) { this.type = type; }

	/** The stand-in's blocks have a type and no data value, so every block's is 0. */
	public byte getData() { return 0; }
}
