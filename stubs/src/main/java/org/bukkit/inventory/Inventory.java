/* Stand-in for the Bukkit API, not the real one: items held by slot. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class Inventory implements Iterable<ItemStack> {
	private final ItemStack[] slots;

	public Inventory(int size) { slots = new ItemStack[size]; }

	public int getSize() { return slots.length; }
	public ItemStack getItem(int slot) { return slots[slot]; }
	public void setItem(int slot, ItemStack item) { slots[slot] = item; }

	/** Each item goes into the first empty slot; what finds none is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items)
			for (int i = 0; i < slots.length; i++)
				if (slots[i] == null) {
					slots[i] = item;
					break;
				}
	}

	@Override
	public Iterator<ItemStack> iterator() { return Arrays.asList(slots).iterator(); }
}
