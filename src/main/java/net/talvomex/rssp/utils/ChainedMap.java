package net.talvomex.rssp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the chained map such that if an object exists in both a parent
 * and child chained map, the child one is retrieved.
 *
 * All updates go to the child map; the parent map is never modified.
 */

public class ChainedMap<K,V> implements Map<K,V> {

	Map<K,V> parent;
	Map<K,V> child;
	/**
	 * The size is kept as a running count of distinct keys across both maps rather than computed
	 * on demand.
	 */
	int size;

	/**
	 * Construct with the parent map and create a child map.
	 * @param parent super map, with lesser priority
	 */
	public ChainedMap(Map<K,V> parent) {
		this.parent = parent;
		// Counted once here; later changes made directly to the parent map are not reflected.
		this.size = parent.size();
		this.child = new HashMap<K,V>();
	}

	/**
	 * Wraps the parent and child map together with the child having higher priority.
	 * @param parent super map, with lesser priority
	 * @param child sub map, with higher priority (and potentially unique elements)
	 */
	public ChainedMap(Map<K,V> parent, Map<K,V> child) {
		this.parent = parent;
		this.child = child;
		//needs to take the union of the two
		this.size = parent.size();
		for (K k : child.keySet()) {
			if (!parent.containsKey(k)) {
				size++;
			}
		}
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return (child.isEmpty() && parent.isEmpty());
	}

	public boolean containsKey(Object key) {
		return (child.containsKey(key) || parent.containsKey(key));
	}

	public boolean containsValue(Object value) {
		return (child.containsValue(value) || parent.containsValue(value));
	}

	public V get(Object key) {
		V val = child.get(key);
		// A key mapped to null in the child falls through to the parent's value.
		if (val == null) {
			val = parent.get(key);
		}
		return val;
	}

	public V put(K key, V value) {
		if (!parent.containsKey(key) && !child.containsKey(key)) {
			size++;
		}
		return child.put(key,value);
	}

	public V remove(Object key) {
		// Removing a key that the parent also holds leaves the count unchanged, and the parent's
		// value becomes visible again through get.
		if (child.containsKey(key) && !parent.containsKey(key)) {
			size--;
		}
		return child.remove(key);
	}


	public void putAll(Map<? extends K, ? extends V> m) {
		for (K k : m.keySet()) {
			// Duplicate keys that are already in either map do not add to the count.
			if (!parent.containsKey(k) && !child.containsKey(k)) {
				size++;
			}
		}
		child.putAll(m);
	}

	public void clear() {
		this.size = parent.size();
		child.clear();
	}

	public Set<K> keySet() {
		HashSet<K> keys = new HashSet<K>();
		keys.addAll(parent.keySet());
		keys.addAll(child.keySet());
		return keys;
	}

	public Collection<V> values() {
		ArrayList<V> list = new ArrayList<V>();
		for (Map.Entry<K,V> entry : this.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}

	/**
	 * Keys in both maps can appear twice here, once with each value, when the values differ.
	 */
	public Set<Map.Entry<K, V>> entrySet() {
		HashSet<Map.Entry<K,V>> entries = new HashSet<Map.Entry<K,V>>();
		entries.addAll(parent.entrySet());
		entries.addAll(child.entrySet());
		return entries;
	}
}
