/* Stand-in for the Bukkit API, not the real one: what a player has open. */
package org.bukkit.inventory;

public class InventoryView {
	private final Inventory top;

	public InventoryView(Inventory top) { this.top = top; }

	public Inventory getTopInventory() { return top; }
}
