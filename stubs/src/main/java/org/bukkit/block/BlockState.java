/* Stand-in for the Bukkit API, not the real one: a snapshot of a block's type. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class BlockState {
	private final Material type;

	public BlockState(Material type) { this.type = type; }

	public MaterialData getData() { return new MaterialData(type); }
}
