/*
 * Adapts an Ehcache cache to the generic Cache interface by converting each CacheElement into an
 * Ehcache Element on the way in and back again on the way out, through the two mapElement
 * overloads. Keys and values are cast to Serializable, so types that do not implement it fail with
 * a ClassCastException. Ehcache's own CacheException is rewrapped in the package's CacheException
 * in the named-cache constructor, get, getAll and getSize.
 */
package net.talvomex.rssp.utils.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * Cache implemented on top of EhCache (http://ehcache.sourceforge.net/).
 */
public class EhCache<CacheKey, CacheValue> implements Cache<CacheKey, CacheValue> {
    private net.sf.ehcache.Cache cache;

    public EhCache(net.sf.ehcache.Cache cache) {
        this.cache = cache;
    }

    /**
     * Looks the cache up by name in the Ehcache singleton CacheManager.
     */
    public EhCache(String cacheName) throws CacheException {
        try {
            this.cache = CacheManager.getInstance().getCache(cacheName);
        } catch (net.sf.ehcache.CacheException e) {
            throw new CacheException(e);
        }
    }

    /** @inheritDoc */
    public CacheElement<CacheKey, CacheValue> get(CacheKey key) throws CacheException {
        try {
            return mapElement(cache.get((Serializable)key));
        } catch (net.sf.ehcache.CacheException e) {
            throw new CacheException(e);
        }
    }

    /** @inheritDoc */
    public void put(CacheElement<CacheKey, CacheValue> element) throws CacheException {
        cache.put(mapElement(element));
    }

    /** @inheritDoc */
    public boolean remove(CacheKey key) throws CacheException {
        return cache.remove((Serializable)key);
    }

    /** @inheritDoc */
    public void removeAll() throws CacheException {
        cache.removeAll();
    }

    /** @inheritDoc */
    public synchronized Collection<CacheElement<CacheKey, CacheValue>> getAll() throws CacheException {
        try {
            Collection<CacheElement<CacheKey, CacheValue>> ret = new LinkedList<CacheElement<CacheKey, CacheValue>>();
            // Each key is fetched again with get, so every entry is built from what get returns at
            // that moment.
            for (Object key : cache.getKeysWithExpiryCheck())
                ret.add(mapElement(cache.get((Serializable)key)));

            return ret;
        } catch (net.sf.ehcache.CacheException e) {
            throw new CacheException(e);
        }
    }

    /** @inheritDoc */
    public int getSize() throws CacheException {
        try {
            return cache.getSize();
        } catch (net.sf.ehcache.CacheException e) {
            throw new CacheException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private CacheElement<CacheKey, CacheValue> mapElement(Element element) {
        // A miss from Ehcache arrives as null and is returned as null, so callers see a missing
        // key as null.
        if (element == null) return null;
        return new CacheElement<CacheKey, CacheValue>((CacheKey)element.getKey(), (CacheValue)element.getValue());
    }

    private Element mapElement(CacheElement<CacheKey, CacheValue> element) {
        // Null passes through unchanged; otherwise key and value are cast, which throws for
        // non-Serializable data.
        if (element == null) return null;
        return new Element((Serializable)element.getKey(), (Serializable)element.getValue());
    }
}
