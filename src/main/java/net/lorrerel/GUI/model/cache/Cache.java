package net.lorrerel.GUI.model.cache;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import net.lorrerel.common.ToStringHelper;

/**
 * Used to store the images at some caches. Values of this cache are instance of
 * {@link net.lorrerel.GUI.model.cache.CacheEntry}. Provides simple methods to handle cache.
 * 
 * 
 */
public final class Cache {

	private Hashtable table;

	/**
	 * A Hashtable synchronizes each single operation. Iteration through keys or values is not
	 * locked as a whole.
	 */
	public Cache() {
		table = new Hashtable();
	}

	public void add(Object key, CacheEntry entry) {
		table.put(key, entry);
	}

	public CacheEntry get(Object key) {
		return (CacheEntry) table.get(key);
	}

	public CacheEntry remove(Object key) {
		return (CacheEntry) table.remove(key);
	}

	public Enumeration keys() {
		return table.keys();
	}

	public Collection values() {
		return table.values();
	}

	public int getSize() {
		return table.size();
	}

	/**
	 * Only the table is cleared, so pending jobs must be removed separately.
	 */
	public void flush() {
		table.clear();
	}

	public String toString() {
		return new ToStringHelper(this).append(table).toString();
	}
}
