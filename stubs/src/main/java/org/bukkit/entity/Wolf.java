/* Stand-in for the Bukkit API, not the real one: a wolf, tamed or angry. */
package org.bukkit.entity;

public interface Wolf extends LivingEntity {
	boolean isTamed();
	boolean isAngry();
}
