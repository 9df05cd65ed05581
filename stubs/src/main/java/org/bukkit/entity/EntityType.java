/* Stand-in for the Bukkit API, not the real one: the entity types the plug-in names. */
package org.bukkit.entity;

public enum EntityType {
	PLAYER, DROPPED_ITEM, BAT, BLAZE, CAVE_SPIDER, CHICKEN, COW, CREEPER, ENDERMAN, ENDER_DRAGON, GHAST, GIANT, HORSE,
	IRON_GOLEM, MAGMA_CUBE, MUSHROOM_COW, OCELOT, PIG, PIG_ZOMBIE, SHEEP, SILVERFISH, SKELETON, SLIME, SNOWMAN, SPIDER,
	SQUID, VILLAGER, WITCH, WITHER, WOLF, ZOMBIE;

	/** Every type but a dropped item is a living one. */
	public boolean isAlive() { return this != DROPPED_ITEM; }
}
