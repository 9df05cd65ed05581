/* Stand-in for the Bukkit API, not the real one: an open inventory above the player's own. */
package org.bukkit.inventory;

public class InventoryView {
	private final Inventory top, bottom;

	public InventoryView(Inventory top, Inventory bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	public Inventory getTopInventory() { return top; }
	public Inventory getBottomInventory() { return bottom; }
}
