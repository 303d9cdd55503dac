/*
 * Keeps cache elements in a HashMap keyed by each element's own key, wrapped with
 * Collections.synchronizedMap so every single call is synchronized on the map.
 */
package net.talvomex.rssp.utils.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of a cache built on top of a java.util.HashMap.
 *
 */
public class HashMapCache<CacheKey, CacheValue> implements Cache<CacheKey, CacheValue> {
    private Map<CacheKey, CacheElement<CacheKey, CacheValue>> map;

    /**
     * Every public constructor hands this a fresh HashMap sized by its arguments, so no other
     * reference to the unwrapped map exists.
     */
    private HashMapCache(Map<CacheKey, CacheElement<CacheKey, CacheValue>> map) {
        this.map = Collections.synchronizedMap(map);
    }

    public HashMapCache(int initialCapacity, float loadFactor) {
        this(new HashMap<CacheKey, CacheElement<CacheKey, CacheValue>>(initialCapacity, loadFactor));
    }

    public HashMapCache(int initialCapacity) {
        this(new HashMap<CacheKey, CacheElement<CacheKey, CacheValue>>(initialCapacity));
    }

    public HashMapCache() {
        this(new HashMap<CacheKey, CacheElement<CacheKey, CacheValue>>());
    }

    /** @inheritDoc */
    public CacheElement<CacheKey, CacheValue> get(CacheKey key) throws CacheException {
        return map.get(key);
    }

    /** @inheritDoc */
    public void put(CacheElement<CacheKey, CacheValue> element) throws CacheException {
        // A second put with an equal key replaces the earlier element.
        map.put(element.getKey(), element);
    }

    /** @inheritDoc */
    public boolean remove(CacheKey key) throws CacheException {
        // put dereferences the element, so stored values are non-null and a non-null previous
        // value means the key was present.
        return map.remove(key) != null;
    }

    /** @inheritDoc */
    public void removeAll() throws CacheException {
        map.clear();
    }

    /** @inheritDoc */
    public Collection<CacheElement<CacheKey, CacheValue>> getAll() throws CacheException {
        // Returns the map's live values view, not a copy, so later puts and removes show through
        // it.
        return map.values();
    }

    /** @inheritDoc */
    public int getSize() throws CacheException {
        return map.size();
    }
}
