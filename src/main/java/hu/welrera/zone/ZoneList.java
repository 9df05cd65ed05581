/*
 * Implements a Set of zones backed by an ArrayList that keeps insertion order and rejects
 * duplicates by equals on add. Name lookups scan the list. The sort methods reorder the backing
 * list in place, by descending priority or by name, and return the same list for chaining.
 */
package hu.welrera.zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public class ZoneList implements Iterable<Zone>, Set<Zone> {
	private ArrayList<Zone> zones;
	
	public ZoneList () {
		this.zones = new ArrayList<Zone>();
	}
	
	public ZoneList (ArrayList<Zone> zones) {
		// The given list is kept rather than copied, and getArrayList returns that same object, so
		// changes are shared. Duplicates already in it stay.
		this.zones = zones;		
	}
	
	public Zone getZone(String name) {
		// An exact-case match wins; otherwise the first case-insensitive match is kept. With
		// [Spawn, spawn], "spawn" returns the second and "SPAWN" the first.
		Zone temp = null; 
		for (Zone z: zones)
			if (z.getName().equalsIgnoreCase(name))
				if (z.getName().equals(name))
					return z;
				else if (temp == null)
					temp=z;
				
		return temp;
	}
	
	public Zone getZoneExact(String name) {
		for (Zone z: zones)
			if (z.getName().equals(name))
				return z;
		
		return null;
	}
	
	public ArrayList<Zone> getArrayList() {
		return zones;
	}
	
	@Override
	public Iterator<Zone> iterator() {			
		return zones.iterator();
	}

	@Override
	public boolean add(Zone e) {
		if (!zones.contains(e))
			return zones.add(e);
		else 
			return false;
	}

	@Override
	public boolean addAll(Collection<? extends Zone> c) {
		// Returns true only when every element was newly added: adding [a, a] to an empty list
		// adds a once and returns false.
		boolean all_added=true;
		
		for (Zone z : c)
			all_added &= add(z);
			
		return all_added;
	}

	@Override
	public void clear() {
		zones.clear();	
	}

	@Override
	public boolean contains(Object o) {		
		return zones.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {		
		return zones.containsAll(c);
	}

	@Override
	public boolean isEmpty() {			
		return zones.isEmpty();
	}

	@Override
	public boolean remove(Object o) {			
		return zones.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		// Returns true only when every element was found and removed.
		boolean all_removed=true;
		
		for (Object o : c)
			all_removed &= remove(o);
			
		return all_removed;
	}
	
	@Override
	@Deprecated
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	@Override
	public int size() {	
		return zones.size();
	}

	@Override
	public Object[] toArray() {			
		return zones.toArray(new Zone[zones.size()]);
	}

	@Override
	@Deprecated
	public <T> T[] toArray(T[] a) {		
		return null;
	}

	//================================================================================
	// Sorting
	// ================================================================================
	
	public ZoneList sortByPriority() {
		sortByPriority(zones);		
		return this;
	}
	
	public ZoneList sortByName() {
		sortByName(zones);		
		return this;
	}
	
	public static final void sortByPriority(ArrayList<Zone> zones) {
		Collections.sort(zones, PriorityComparator);
	}
	
	public static final void sortByName(ArrayList<Zone> zones) {
		Collections.sort(zones, ZoneNameComparator);
	}
	
	public static final Comparator<Zone> PriorityComparator = new Comparator<Zone>() {
		
		@Override
		public int compare(Zone z1, Zone z2) {
			// Higher priority sorts first, for example 5 before 2. getPriority loads each zone, so
			// sorting may read zone files.
			if (z1.getPriority()>z2.getPriority())
				return -1;
			else if (z1.getPriority()==z2.getPriority())
				return 0;
			else return 1;
		}
		
	};
	
	public static final Comparator<Zone> ZoneNameComparator = new Comparator<Zone>() {
		
		@Override
		public int compare(Zone z1, Zone z2) {
			// Ordering is case-sensitive, so names starting with uppercase letters come before
			// lowercase ones.
			return z1.getName().compareTo(z2.getName());			
		}
	};
	
	@Override
	public ZoneList clone() {
		// The copy has its own list holding the same Zone objects.
		return new ZoneList((ArrayList<Zone>)this.zones.clone());
	}
	
	public Zone get(int index) {
		return zones.get(index);
	}	
}
