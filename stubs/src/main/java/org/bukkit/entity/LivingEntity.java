/* Stand-in for the Bukkit API, not the real one: an entity that lives. */
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
