/*
 * Presents one named region of a shared cache whose keys are VirtualRegionKey pairs of region name
 * and caller key, so several regions can use the same storage. Single-key calls wrap the key and
 * delegate; whole-region calls scan the entire shared cache and keep only entries whose region
 * matches.
 */
package net.talvomex.rssp.utils.cache;

import java.util.Collection;
import java.util.LinkedList;

public class VirtualRegion<CacheKey,CacheValue> implements Cache<CacheKey, CacheValue> {
    private Cache<VirtualRegionKey<CacheKey>, CacheValue> cache;
    private String regionName;

    public VirtualRegion(Cache<VirtualRegionKey<CacheKey>, CacheValue> cache, String regionName) {
        this.cache = cache;
        this.regionName = regionName;
    }

    /** @inheritDoc */
    public CacheElement<CacheKey, CacheValue> get(CacheKey key) throws CacheException {
        // The returned element is rebuilt with the caller's plain key, not the composite one.
        CacheElement<VirtualRegionKey<CacheKey>, CacheValue> element = cache.get(toRegionKey(key));
        if (element != null)
            return new CacheElement<CacheKey, CacheValue>(key, element.getValue());

        return null;
    }

    /** @inheritDoc */
    public void put(CacheElement<CacheKey, CacheValue> element) throws CacheException {
        cache.put(new CacheElement<VirtualRegionKey<CacheKey>, CacheValue>(toRegionKey(element.getKey()), element.getValue()));
    }

    /** @inheritDoc */
    public boolean remove(CacheKey key) throws CacheException {
        return cache.remove(toRegionKey(key));
    }

    /** @inheritDoc */
    public void removeAll() throws CacheException {
        // Removes only this region's keys, one by one, leaving other regions in the shared cache
        // untouched.
        for (CacheElement<CacheKey,CacheValue> element : getAll())
            remove(element.getKey());
    }

    /** @inheritDoc */
    public Collection<CacheElement<CacheKey, CacheValue>> getAll() throws CacheException {
        Collection<CacheElement<CacheKey, CacheValue>> ret = new LinkedList<CacheElement<CacheKey, CacheValue>>();
        for (CacheElement<VirtualRegionKey<CacheKey>, CacheValue> element : cache.getAll())
            if (element.getKey().getRegion().equals(regionName))
                ret.add(new CacheElement<CacheKey, CacheValue>(element.getKey().getKey(), element.getValue()));

        return ret;
    }

    /** @inheritDoc */
    public int getSize() throws CacheException {
        // Counts by scanning the whole shared cache; for example, with five shared entries of
        // which two are in this region, the result is 2.
        return getAll().size();
    }

    private VirtualRegionKey<CacheKey> toRegionKey(CacheKey key) {
        return new VirtualRegionKey<CacheKey>(regionName, key);
    }
}
