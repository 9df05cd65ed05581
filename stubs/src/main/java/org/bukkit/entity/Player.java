/* Stand-in for the Bukkit API, not the real one: an online player, who is an entity, a command sender and a known player. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer {
	String getDisplayName();
	boolean isFlying();
	ItemStack getItemInHand();
	void setItemInHand(ItemStack item);
	Inventory getInventory();
	InventoryView openInventory(Inventory inventory);
}
