/* Stand-in for the Bukkit API, not the real one: an amount of one item type, with its wear and meta. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private short durability;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) { this(type, 1); }

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public short getDurability() { return durability; }
	public void setDurability(short durability) { this.durability = durability; }
	public ItemMeta getItemMeta() { return meta; }
	public void setItemMeta(ItemMeta meta) { this.meta = meta; }

	@Override
	public String toString() {
		return amount + " " + type + " (durability " + durability + ")" + (meta.getDisplayName() != null ? " " + meta.getDisplayName() : "") + (meta.getLore() != null ? " " + meta.getLore() : "");
	}
}
