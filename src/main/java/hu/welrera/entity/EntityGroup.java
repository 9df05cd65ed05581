/*
 * Predefined entity categories, each an EntitySet that tests an entity with contains, names itself
 * for messages with getName and serialises itself with toText. parseGroup turns user text into a
 * constant and returns null when nothing matches, so callers can fall back to other lookups. Most
 * groups test fixed lists of EntityType values, while MOB and LIVING use an instanceof check and
 * EntityType.isAlive instead.
 */
package hu.welrera.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;

public enum EntityGroup implements EntitySet
{
	/**
	 * Matches every entity and overrides the name, since the shared default would give "all" and
	 * "alls".
	 */
	ALL
	{
		@Override
		public boolean contains(Entity e)
		{
			return true;
		}

		@Override
		public String getName(boolean plural)
		{
			return "entit" + (plural ? "ies" : "y");
		}
	},
	ANIMAL
	{
		@Override
		public boolean contains(Entity e)
		{
			if (e.getType() == EntityType.BAT ||
					e.getType() == EntityType.CAVE_SPIDER ||
					e.getType() == EntityType.CHICKEN ||
					e.getType() == EntityType.COW ||
					e.getType() == EntityType.ENDER_DRAGON ||
					e.getType() == EntityType.HORSE ||
					e.getType() == EntityType.MUSHROOM_COW ||
					e.getType() == EntityType.OCELOT ||
					e.getType() == EntityType.PIG ||
					e.getType() == EntityType.SHEEP ||
					e.getType() == EntityType.SILVERFISH ||
					e.getType() == EntityType.SPIDER ||
					e.getType() == EntityType.SQUID ||
					e.getType() == EntityType.WOLF)
				return true;
			return false;
		}
	},
	MOB
	{
		@Override
		public boolean contains(Entity e)
		{
			// Any entity that is not a Player counts, including entities that are not alive.
			return !(e instanceof Player);
		}
	},
	HOSTILE
	{
		@Override
		public boolean contains(Entity e)
		{
			// Because && binds before ||, the instanceof test is joined only with the BLAZE
			// comparison, and each other listed type matches on its type alone.
			boolean b =
					!(e instanceof Player) && e.getType() == EntityType.BLAZE ||
					e.getType() == EntityType.CAVE_SPIDER ||
					e.getType() == EntityType.CREEPER ||
					e.getType() == EntityType.ENDER_DRAGON ||
					e.getType() == EntityType.ENDERMAN ||
					e.getType() == EntityType.GHAST ||
					e.getType() == EntityType.GIANT ||
					e.getType() == EntityType.MAGMA_CUBE ||
					e.getType() == EntityType.PIG_ZOMBIE ||
					e.getType() == EntityType.SILVERFISH ||
					e.getType() == EntityType.SKELETON ||
					e.getType() == EntityType.SLIME ||
					e.getType() == EntityType.SPIDER ||
					e.getType() == EntityType.WITCH ||
					e.getType() == EntityType.WITHER ||
					e.getType() == EntityType.ZOMBIE;
			if (b)
				return true;
			// Wolves count only while angry and untamed; a tamed or calm wolf falls through to
			// false.
			if (e.getType() == EntityType.WOLF)
			{
				if (!((Wolf)e).isTamed() && ((Wolf)e).isAngry())
					return true;
			}
			return false;
		}
	},
	HUMANOID
	{
		@Override
		public boolean contains(Entity e)
		{
			if (e.getType() == EntityType.PLAYER ||
					e.getType() == EntityType.ENDERMAN ||
					e.getType() == EntityType.PIG_ZOMBIE ||
					e.getType() == EntityType.GIANT ||
					e.getType() == EntityType.IRON_GOLEM ||
					e.getType() == EntityType.SNOWMAN ||
					e.getType() == EntityType.VILLAGER ||
					e.getType() == EntityType.SKELETON ||
					e.getType() == EntityType.ZOMBIE)
				return true;
			return false;
		}
	},
	LIVING
	{
		@Override
		public boolean contains(Entity e)
		{
			return e.getType().isAlive();
		}

		@Override
		public String getName(boolean plural)
		{
			return "creature" + (plural ? "s" : "");
		}
	};

	/**
	 * Default label is the constant name lowercased, with an "s" for the plural, e.g. HUMANOID
	 * gives "humanoid" or "humanoids".
	 */
	@Override
	public String getName(boolean plural)
	{
		return name().toLowerCase() + (plural ? "s" : "");
	}

	/**
	 * Accepts any letter case and spaces for underscores, so "Hostile" finds HOSTILE; valueOf's
	 * IllegalArgumentException for unknown text becomes null, but a null argument fails in
	 * toUpperCase with a NullPointerException that is not caught.
	 */
	public static EntityGroup parseGroup(String string)
	{
		try
		{
			return valueOf(string.toUpperCase().replace(" ", "_"));
		}
		catch (IllegalArgumentException noEnum)
		{
			return null;
		}
	}

	/**
	 * Serialised form is "eG:" plus the constant name, e.g. "eG:MOB".
	 */
	@Override
	public String toText()
	{
		return "eG:" + name();
	}
}
