/* Stand-in for the Bukkit API, not the real one: the display name and lore of an item. */
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {
	private String displayName;
	private List<String> lore;

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String name) { displayName = name; }
	public List<String> getLore() { return lore; }
	public void setLore(List<String> lore) { this.lore = lore; }
}
