/* Stand-in for the Bukkit API, not the real one: a player's tool is about to wear. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends PlayerEvent implements Cancellable {
	private final ItemStack item;
	private final int damage;
	private boolean cancelled;

	public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
		super(player);
		this.item = item;
		this.damage = damage;
	}

	public ItemStack getItem() { return item; }
	public int getDamage() { return damage; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
