/* Stand-in for the Bukkit API, not the real one: anything that stands in a world. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	Location getLocation();
	World getWorld();
	EntityType getType();
	UUID getUniqueId();
	Vector getVelocity();
	void setVelocity(Vector velocity);
	void remove();
}
