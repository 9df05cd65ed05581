/*
 * Keeps map entries whose key, value, both or neither are held through WeakReference, with the
 * reference mode chosen per entry and a map-wide default used when none is given. The inherited
 * HashMap table is not written by the methods here. Every mapping instead lives as a WeakEntry in
 * one HashSet, and each lookup scans that set linearly. Lookups, keySet and values remove invalid
 * entries (those with a collected weak part) as they pass them, so stale entries linger until some
 * scan reaches them. Callers must synchronize on the map themselves.
 */
package hu.welrera.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * <p>
 *  This HashMap version keeps its keys and/or values through {@link java.lang.ref.WeakReference weak} references, depending on the {@link WeakMode} of each entry
 * </p>
 * <p>
 *  <b><i><u>Important note: this is not thread safe and required to add synchronized block to access at the same time.</u></i></b>
 * </p>
 */
@NotThreadSafe
public class WeakHashMap<K, V> extends HashMap<K, V> implements Iterable<WeakHashMap.WeakEntry<K, V>> {
	private static final long serialVersionUID = -8546267788239874892L;
	/**
	 * Base of the four entry kinds; each subclass fixes at construction which halves sit behind
	 * WeakReference, so an entry's mode can never change afterwards. The key is given to the
	 * constructor, and the value is set afterwards through setValue.
	 */
	public static abstract class WeakEntry<K, V> implements Entry<K, V>
	{
		public static class BOTH<K,V> extends WeakEntry<K,V>
		{
			private WeakReference<K> key;
			private WeakReference<V> val;
			
			protected BOTH(K key)
			{
				// A null key is stored as a null reference rather than as a reference to null, so
				// isValid does not mistake it for a collected key.
				this.key = key != null ? new WeakReference<K>(key) : null;
			}
			
			@Override
			public WeakMode getMode() { return WeakMode.BOTH_WEAK; }
			
			@Override
			public WeakReference<K> getKeyStore() { return key; }
			
			@Override
			public K getKey() { return key != null ? key.get() : null; }
			
			@Override
			public boolean matches(K key)
			{
				// A null key, or a key whose referent has been collected, never matches anything,
				// including null.
				if(this.key != null && this.key.get() != null && this.key.get().equals(key)) return true;
				return false;
			}
			
			@Override
			public WeakReference<V> getValueStore() { return val; }
			
			@Override
			public V getValue() { return val != null ? val.get() : null; }
			
			@Override
			public V setValue(V val) {
				V old = this.val != null ? this.val.get() : null;
				// Each call wraps the new value in a fresh reference; the returned old value is
				// null if its referent was already collected.
				this.val = val != null ? new WeakReference<V>(val) : null;
				return old;
			}
			
			@Override
			public boolean isValid()
			{
				// Invalid as soon as either reference exists but its referent is gone; a half
				// stored as a null reference still counts as valid.
				if(key != null && key.get() == null || val != null && val.get() == null) return false;
				return true;
			}
		}
		
		public static class KEY_ONLY<K,V> extends WeakEntry<K,V>
		{
			private WeakReference<K> key;
			private V val;

			protected KEY_ONLY(K key)
			{
				this.key = key != null ? new WeakReference<K>(key) : null;
			}
			
			@Override
			public WeakMode getMode() { return WeakMode.WEAK_KEYS; }
			
			@Override
			public WeakReference<K> getKeyStore() { return key; }
			
			@Override
			public K getKey() { return key != null ? key.get() : null; }
			
			@Override
			public boolean matches(K key)
			{
				if(this.key != null && this.key.get() != null && this.key.get().equals(key)) return true;
				return false;
			}
			
			@Override
			public V getValueStore() { return val; }
			
			@Override
			public V getValue() { return val; }
			
			@Override
			public V setValue(V val) {
				V old = this.val;
				this.val = val;
				return old;
			}
			
			@Override
			public boolean isValid()
			{
				// Only the collection of the key invalidates this entry, since the value is held
				// strongly.
				if(key != null && key.get() == null) return false;
				return true;
			}
		};
		
		public static class VALUE_ONLY<K,V> extends WeakEntry<K,V>
		{
			private K key;
			private WeakReference<V> val;
			
			protected VALUE_ONLY(K key)
			{
				this.key = key;
			}
			
			@Override
			public WeakMode getMode() { return WeakMode.WEAK_VALUES; }
			
			@Override
			public K getKeyStore() { return key; }
			
			@Override
			public K getKey() { return key; }
			
			@Override
			public boolean matches(K key)
			{
				// The key is held strongly and compared by equals; a null stored key never
				// matches.
				if(this.key != null && this.key.equals(key)) return true;
				return false;
			}
			
			@Override
			public WeakReference<V> getValueStore() { return val; }
			
			@Override
			public V getValue() { return val != null ? val.get() : null; }
			
			@Override
			public V setValue(V val) {
				V old = this.val != null ? this.val.get() : null;
				this.val = val != null ? new WeakReference<V>(val) : null;
				return old;
			}
			
			@Override
			public boolean isValid()
			{
				if(val != null && val.get() == null) return false;
				return true;
			}
		};
		
		protected WeakEntry() {}
		
		/**
		 * Determines whether the given key is the same as the key of this entry
		 * 
		 * @param key
		 *            The {@code key} to test
		 * @return {@code true} if the {@code key} matches, otherwise {@code false}
		 */
		public abstract boolean matches(K key);
		
		public abstract Object getKeyStore();
		
		public abstract Object getValueStore();
		
		public abstract WeakMode getMode();
		
		/**
		 * Returns whether or not this entry is <i>valid</i>, i.e. none of its weakly referenced parts has been collected.
		 * 
		 * @return {@code true} for valid, {@code false} for invalid.
		 */
		public abstract boolean isValid();
		
		public static class NONE<K,V> extends WeakEntry<K,V>
		{
			private K key;
			private V val;
			
			protected NONE(K key)
			{
				this.key = key;
			}
			
			@Override
			public WeakMode getMode() { return WeakMode.NONE; }
			
			@Override
			public K getKeyStore() { return key; }
			
			@Override
			public K getKey() { return key; }
			
			@Override
			public boolean matches(K key)
			{
				if(this.key != null && this.key.equals(key)) return true;
				return false;
			}
			
			@Override
			public V getValueStore() { return val; }
			
			@Override
			public V getValue() { return val; }
			
			@Override
			public V setValue(V val) {
				V old = this.val;
				this.val = val;
				return old;
			}
			
			@Override
			public boolean isValid() { return true; }
		};
	}
	
	public static enum WeakMode
	{
		WEAK_KEYS, WEAK_VALUES, BOTH_WEAK, NONE;
	}
	
	public WeakHashMap()
	{
		// Without an argument, new entries keep strong keys and weak values.
		this(WeakMode.WEAK_VALUES);
	}
	public WeakHashMap(WeakMode mode)
	{
		defMode = mode;
	}
	
	/**
	 * Returns the live set itself: removals through it change the map, and no invalid entries are
	 * pruned on the way.
	 */
	public HashSet<WeakEntry<K, V>> entries()
	{
		return entries;
	}

	/**
	 * No entry class here overrides equals or hashCode, so the set holds entries by identity, and
	 * two entries with equal keys can only be told apart by a scan.
	 */
	@GuardedBy("this") private HashSet<WeakEntry<K, V>> entries = new HashSet<WeakEntry<K, V>>();
	private WeakMode defMode;

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		if(getEntry(key) != null) return true;
		return false;
	}
	
	/**
	 * Scans in set order and returns the first entry whose current key equals the argument.
	 * Entries passed on the way that do not match and are invalid are removed, and entries after
	 * the match are not looked at. Matching runs before the validity check, so a WEAK_VALUES entry
	 * whose value was collected is still returned for its key, and its getValue then gives null.
	 */
	public WeakEntry<K, V> getEntry(Object key) {
		WeakEntry<K, V> we = null;
		if (key != null) {
			Iterator<WeakEntry<K, V>> ite = entries.iterator();
			while (ite.hasNext()) {
				if (key.equals((we = ite.next()).getKey()))
				{
					return we;
				}
				else if (!we.isValid()) ite.remove();
			}
		} else {
			Iterator<WeakEntry<K, V>> ite = entries.iterator();
			while (ite.hasNext()) {
				if ((we = ite.next()).getKey() == null)
				{
					return we;
				}
				else if (!we.isValid()) ite.remove();
			}
		}
		return null;
	}

	@Override
	public boolean containsValue(Object value) {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Deprecated
	public Set<Entry<K, V>> entrySet() {
		return (Set<java.util.Map.Entry<K, V>>) (Set<?>) entries;
	}

	@Override
	public V get(Object key) {
		// Unlike getEntry, validity is checked first, so an entry with a collected part is removed
		// and never answers, even when its key would match.
		WeakEntry<K, V> e = null;
		if (key != null) {
			Iterator<WeakEntry<K, V>> ite = entries.iterator();
			while (ite.hasNext()) {
				e = ite.next();
				if (e.isValid()) {
					if (key.equals(e.getKey())) return e.getValue();
				} else ite.remove();
			}
		} else {
			Iterator<WeakEntry<K, V>> ite = entries.iterator();
			while (ite.hasNext()) {
				e = ite.next();
				if (e.isValid()) {
					if (e.getKey() == null) return e.getValue();
				} else ite.remove();
			}
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		// Counts stored entries, including invalid ones that no scan has removed yet.
		if (entries.size() == 0) return true;
		return false;
	}

	@Override
	@Deprecated
	public Set<K> keySet() {
		// Builds a new set from the valid entries and prunes invalid ones during the copy; changes
		// to the returned set do not reach the map.
		Set<K> keys = new HashSet<K>();
		WeakEntry<K, V> we = null;
		for (Iterator<WeakEntry<K, V>> ite = entries.iterator(); ite.hasNext();) if ((we = ite.next()).isValid()) keys.add(we.getKey()); 
			else ite.remove();
		return keys;
	}

	@Override
	public V put(K key, V val) {
		return put(key, val, defMode);
	}

	/**
	 * An existing entry in the same mode has its value replaced in place. Otherwise a new entry of
	 * the requested mode is stored. For example, a key stored as WEAK_VALUES and put again as NONE
	 * is dropped and recreated as a NONE entry. The returned old value is null when there was no
	 * entry or when its weak value was already collected.
	 */
	public V put(K key, V value, WeakMode mode) {
		WeakEntry<K, V> e = getEntry(key);
		V old = null;
		if (e != null) {
			old = e.getValue();
			if (e.getMode() == mode)
				e.setValue(value);
			else {
				// Replacement is needed because a subclass cannot switch which halves it holds
				// weakly.
				entries.remove(e);
				entries.add(create(mode, key, value));
			}
		} else entries.add(create(mode, key, value));
		return old;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		putAll(m, defMode);
	}

	public void putAll(Map<? extends K, ? extends V> m, WeakMode mode) {
		// Each mapping goes through put, so every one of them pays a full scan and may prune
		// entries.
		for (Entry<? extends K, ? extends V> e : m.entrySet())
			put(e.getKey(), e.getValue(), mode);
	}

	@Override
	public V remove(Object key) {
		// Lookup goes through getEntry, so invalid entries passed before the match are also
		// dropped. The returned value may be null if it was weakly held and collected.
		WeakEntry<K, V> we = getEntry(key);
		if (we != null) {
			entries.remove(we);
			return we.getValue();
		}
		return null;
	}

	@Override
	public int size() {
		// Same count as isEmpty uses, so it can include invalid entries that are still waiting to
		// be pruned.
		return entries.size();
	}

	@Override
	@Deprecated
	public Collection<V> values() {
		// Returns a new list in set order, holding only values of valid entries; a stored null
		// value appears as null.
		ArrayList<V> vals = new ArrayList<V>();
		WeakEntry<K, V> we = null;
		for (Iterator<WeakEntry<K, V>> ite = entries.iterator(); ite.hasNext();) if ((we = ite.next()).isValid()) vals.add(we.getValue());
			else ite.remove();
		return vals;
	}

	public WeakMode getDefaultMode() { return defMode; }

	@Override
	public Iterator<WeakEntry<K, V>> iterator() {
		// Iterates the live set without pruning, so invalid entries can be returned, and removal
		// through the iterator changes the map.
		return entries.iterator();		
	}

	private WeakEntry<K, V> create(WeakMode mode, K key, V val) {
		// Chooses the entry class by mode, and any other mode, null included, falls through to
		// NONE. The value is set after construction so the subclass decides whether to wrap it in
		// a reference.
		WeakEntry<K, V> we = (mode == WeakMode.WEAK_KEYS ? new WeakEntry.KEY_ONLY<K, V>(key) :
			mode == WeakMode.WEAK_VALUES ? new WeakEntry.VALUE_ONLY<K, V>(key) :
				mode == WeakMode.BOTH_WEAK ? new WeakEntry.BOTH<K, V>(key) :
					new WeakEntry.NONE<K, V>(key)
		);
		we.setValue(val);
		return we;
	}
}
