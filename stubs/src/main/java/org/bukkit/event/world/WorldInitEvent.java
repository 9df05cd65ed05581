/* Stand-in for the Bukkit API, not the real one: a new world is made. */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public class WorldInitEvent extends Event {
	private final World world;

	public WorldInitEvent(World world) { this.world = world; }

	public World getWorld() { return world; }
}
