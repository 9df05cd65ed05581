/* Stand-in for the Bukkit API, not the real one: a creature is about to spawn. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
	private final LivingEntity entity;
	private boolean cancelled;

	public CreatureSpawnEvent(LivingEntity entity) { this.entity = entity; }

	public LivingEntity getEntity() { return entity; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
