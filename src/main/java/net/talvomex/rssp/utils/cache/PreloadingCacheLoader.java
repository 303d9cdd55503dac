package net.talvomex.rssp.utils.cache;

import java.util.Collection;

/**
 * The interface for a cache loader which loads data into a cache before it is queried.
 *
 * <p><em>If the collection of cache elements returned can be large, then this class will not be very useful.  This will
 * consume a significant amount of memory and is probably not appropriate.</em></p>
 *
 * @see AdHocCacheLoader
 */
public interface PreloadingCacheLoader<CacheKey, CacheValue> extends CacheLoader<CacheKey, CacheValue>  {
    /**
     * Fetches a set of cache elements to pre-load into the cache.
     * @return a set of elements to be preloaded into the cache.
     * @throws CacheException if something goes horribly wrong.
     */
    Collection<CacheElement<CacheKey, CacheValue>> load() throws CacheException;
}
