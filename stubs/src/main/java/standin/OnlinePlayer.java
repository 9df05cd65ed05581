/* Stand-in for the Minecraft server, not the real one: a player who is online; a new object at each join. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class OnlinePlayer extends Mob implements Player {
	private final Server server;
	private final String name;
	private final Inventory inventory = new Inventory(36);
	InventoryView open;

	OnlinePlayer(Server server, String name, Location location) {
		super(EntityType.PLAYER, location);
		this.server = server;
		this.name = name;
	}

	public String getName() { return name; }
	public String getDisplayName() { return name; }
	@Override
	public UUID getUniqueId() { return Server.uuidOf(name); }
	public boolean hasPlayedBefore() { return true; }
	public boolean isOnline() { return server.getPlayer(name) == this; }
	public boolean isFlying() { return false; }

	/** A player object of an earlier join gets nothing: that connection is gone. */
	public void sendMessage(String message) {
		if (isOnline())
			server.deliver(name, "[" + name + "] ", message);
	}
	public boolean hasPermission(String node) { return server.hasPermission(name, node); }

	/** The hand holds the first slot of the inventory. */
	public ItemStack getItemInHand() { return inventory.getItem(0); }
	public void setItemInHand(ItemStack item) { inventory.setItem(0, item); }
	public Inventory getInventory() { return inventory; }

	public InventoryView openInventory(Inventory top) { return open = new InventoryView(top); }

	@Override
	public void remove() {}

	@Override
	public String toString() { return name; }
}
