/* Stand-in for the Bukkit API, not the real one: a player clicks a slot of an open inventory. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
	private final InventoryView view;
	private boolean cancelled;

	public InventoryClickEvent(InventoryView view) { this.view = view; }

	public InventoryView getView() { return view; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
