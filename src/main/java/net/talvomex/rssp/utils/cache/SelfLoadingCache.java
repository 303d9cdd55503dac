package net.talvomex.rssp.utils.cache;

import java.util.Collection;

/**
 * A cache that loads its elements on demand.
 *
 */
public class SelfLoadingCache<CacheKey, CacheValue> implements Cache<CacheKey, CacheValue> {
    private Cache<CacheKey, CacheValue> cache;
    private CacheLoader<CacheKey, CacheValue> loader;

    /**
     * Constructs a new cache that delegates to downstream cache and loader.
     *
     * @param cache the cache implementation which will be used to store loaded data.
     * @param loader the loader that can load data to be cached from somewhere else.  Must be either a
     * "preload" or an "ad-hoc" cache loader.
     */
    public SelfLoadingCache(Cache<CacheKey, CacheValue> cache, CacheLoader<CacheKey, CacheValue> loader) {
        this.loader = loader;
        this.cache = cache;
    }

    /** @inheritDoc */
    public CacheElement<CacheKey, CacheValue> get(CacheKey key) throws CacheException {
        // Only a null result counts as a miss. An element whose value is null is returned as it is
        // and never triggers a load.
        CacheElement<CacheKey, CacheValue> ret = cache.get(key);

        if (ret == null) {
            load(key);

            // Still null if the loader provided nothing for this key
            ret = cache.get(key);
        }

        return ret;
    }

    /** @inheritDoc */
    public void put(CacheElement<CacheKey, CacheValue> element) throws CacheException {
        cache.put(element);
    }

    /** @inheritDoc */
    public boolean remove(CacheKey key) throws CacheException {
        return cache.remove(key);
    }

    /** @inheritDoc */
    public void removeAll() throws CacheException {
        cache.removeAll();
    }

    /** @inheritDoc */
    public Collection<CacheElement<CacheKey, CacheValue>> getAll() throws CacheException {
        // The preload only happens while the cache is empty. Once any single element is present,
        // getAll returns just what is stored.
        if (loader instanceof PreloadingCacheLoader && cache.getSize() == 0)
            preload();

        return cache.getAll();
    }

    /** @inheritDoc */
    public int getSize() throws CacheException {
        return cache.getSize();
    }

    /**
     * A loader that is not AdHocCacheLoader is treated as a preloader. With any other type, the
     * cast in preload fails with ClassCastException, and the assert fires instead when assertions
     * are enabled.
     */
    private void load(CacheKey key) throws CacheException {
        if (loader instanceof AdHocCacheLoader) {
            AdHocCacheLoader<CacheKey, CacheValue> ahLoader = (AdHocCacheLoader<CacheKey, CacheValue>)loader;
            // A null result means nothing was found, so nothing is stored and get returns null.
            // Because misses are not cached, a missing key calls the loader again on every get.
            CacheValue value = ahLoader.load(key);
            if (value != null)
                cache.put(new CacheElement<CacheKey, CacheValue>(key, value));
        }
        else {
            // On a miss with a preloader, the whole set is loaded again and put over any existing
            // entries.
            preload();
        }
    }

    private void preload() throws CacheException {
        assert loader instanceof PreloadingCacheLoader;
        PreloadingCacheLoader<CacheKey,CacheValue> plLoader = (PreloadingCacheLoader<CacheKey,CacheValue>)loader;
        Collection<CacheElement<CacheKey, CacheValue>> elements = plLoader.load();

        for (CacheElement<CacheKey, CacheValue> element : elements)
            cache.put(element);
    }

}
