/*
 * Entity filters built on one interface: each implementation answers contains for an entity and
 * supplies a display name and a text form. TypeSet matches one EntityType and PlayerSet matches
 * players by name, while the SpecificEntitySet subclasses All, Either and Neither combine child
 * sets as AND, OR and NOR, so filters can nest. The composites expose their children through the
 * java.util.Set methods, all backed by one list.
 */
package hu.welrera.entity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface EntitySet
{
	public boolean contains(Entity e);

	/**
	 * Children are kept in insertion order in a list; add refuses a set already present by equals,
	 * which gives the Set behaviour.
	 */
	public static abstract class SpecificEntitySet implements EntitySet, Set<EntitySet>, Iterable<EntitySet>
	{
		protected ArrayList<EntitySet> sets = new ArrayList<EntitySet>();

		/**
		 * Returns a new array, so changing it does not alter the children.
		 */
		public EntitySet[] getSets()
		{
			return sets.toArray(new EntitySet[sets.size()]);
		}

		@Override
		public void clear()
		{
			sets.clear();
		}

		@Override
		public int size()
		{
			return sets.size();
		}

		@Override
		public boolean add(EntitySet set)
		{
			return !sets.contains(set) ? sets.add(set) : false;
		}
		
		public boolean remove(EntitySet set)
		{
			return sets.remove(set);
		}

		@Override
		public abstract boolean contains(Entity e);

		@Override
		public String getName(boolean plural)
		{
			return "SpecificEntit" + (plural ? "ies" : "y");
		}

		/**
		 * add runs before the && so every element is attempted even after one is refused; the
		 * result is true only if each element was newly added, and true for an empty collection.
		 */
		@Override
		public boolean addAll(Collection<? extends EntitySet> c)
		{
			boolean result = true;
			for (EntitySet set : c)
			{
				result = add(set) && result;
			}
			return result;
		}

		@Override
		public boolean contains(Object o)
		{
			return sets.contains(o);
		}

		@Override
		public boolean containsAll(Collection<?> c)
		{
			return sets.containsAll(c);
		}

		@Override
		public boolean isEmpty()
		{
			return sets.isEmpty();
		}

		@Override
		public Iterator<EntitySet> iterator()
		{
			return sets.iterator();
		}

		@Override
		public boolean remove(Object o)
		{
			return sets.remove(o);
		}

		@Override
		public boolean removeAll(Collection<?> c)
		{
			return sets.removeAll(c);
		}

		@Override
		public boolean retainAll(Collection<?> c)
		{
			return sets.retainAll(c);
		}

		@Override
		public Object[] toArray()
		{
			return sets.toArray(new EntitySet[sets.size()]);
		}

		@Override
		public <T> T[] toArray(T[] a)
		{
			try
			{
				// An array too small for the children is replaced by a new one of the same type.
				if (a.length < sets.size())
					a = (T[]) Array.newInstance(a.getClass().getComponentType(), sets.size());
				// After any resize a is at least as long as the list, so every child is copied;
				// slots past the children keep their old values.
				for (int i = 0; i < Math.min(a.length, sets.size()); i++)
				{
					a[i] = (T) sets.get(i);
				}
				return a;
			}
			catch (Exception e)
			{
			}
			// Any exception during the copy, such as an ArrayStoreException for an incompatible
			// component type, ends here and yields null.
			return null;
		}

		@Override
		@Deprecated
		public String toText()
		{
			// Composite sets have no text form and give null.
			return null;
		}
	}
	
	public static class All extends SpecificEntitySet
	{
		@Override
		public boolean contains(Entity e)
		{
			// True only if every child contains the entity, so an empty All accepts everything.
			for (EntitySet set : sets)
				if (!set.contains(e))
					return false;
			return true;
		}
	}
	
	public static class Neither extends SpecificEntitySet
	{
		@Override
		public boolean contains(Entity e)
		{
			// Accepts an entity that no child contains; with no children it accepts everything.
			for (EntitySet set : sets)
				if (set.contains(e))
					return false;
			return true;
		}
	}
	
	public static class Either extends SpecificEntitySet
	{
		@Override
		public boolean contains(Entity e)
		{
			// Accepts when any child contains the entity; with no children it rejects everything.
			for (EntitySet set : sets)
				if (set.contains(e))
					return true;
			return false;
		}
	}

	public static class TypeSet implements EntitySet
	{
		private EntityType type;

		public EntityType getType()
		{
			return type;
		}

		public TypeSet(EntityType type)
		{
			this.type = type;
		}

		@Override
		public boolean contains(Entity e)
		{
			if (e.getType() == type)
				return true;
			return false;
		}

		@Override
		public String getName(boolean plural)
		{
			// The plural "s" is appended to the upper-case name before capitalising, e.g. ZOMBIE
			// gives "Zombies"; if capitalizeFully throws, the lowercased text is returned instead.
			String name = type.name() + (plural ? "s" : "");
			try
			{
				return WordUtils.capitalizeFully(name);
			}
			catch (Throwable t)
			{
			}
			return name.toLowerCase();
		}

		@Override
		public String toText()
		{
			// Written with the same "eG:" prefix as EntityGroup, followed by the type name.
			return "eG:" + type.name();
		}
	}
	
	public static class PlayerSet implements EntitySet
	{
		private ArrayList<String> names = new ArrayList<String>();

		/**
		 * Returns the live list, so additions made through it skip the duplicate check in add.
		 */
		public ArrayList<String> getNames()
		{
			return names;
		}
		
		public void add(String playerName)
		{
			if (!names.contains(playerName))
				names.add(playerName);
		}

		public void add(Player p)
		{
			add(p.getName());
		}

		@Override
		public boolean contains(Entity e)
		{
			// Non-players never match; players match by exact, case-sensitive name.
			return (e instanceof Player) ? names.contains(((Player)e).getName()) : false;
		}

		@Override
		public String getName(boolean plural)
		{
			return "SomePlayers";
		}
		
		@Override
		public String toText()
		{
			// Names are joined with commas after "p:", e.g. a list of a and b gives "p:a,b" and an
			// empty set gives "p:".
			String data = "p:";
			if (names.size() > 0)
			{
				data += names.get(0);
				for (int i = 1; i < names.size(); i++)
				{
					data += "," + names.get(i);
				}
				return data;
			}
			return data;
		}
	}
	
	public String getName(boolean plural);

	public String toText();
}
