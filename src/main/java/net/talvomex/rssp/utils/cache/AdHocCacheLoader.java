package net.talvomex.rssp.utils.cache;

/**
 * Cache loader that loads required data in response to a specific cache miss on
 * a per-key basis. However, any ad-hoc cache loader of this type will be inefficient in
 * situations that require a complete cache load.
 *
 * @see PreloadingCacheLoader
 */
public interface AdHocCacheLoader<CacheKey, CacheValue> extends CacheLoader<CacheKey, CacheValue> {
    /**
     * Fetches the value of the element identified by the specified key.
     * @param key the key of the element to be fetched.
     * @return the value of the element identified by the specified key
     * or null if none could be loaded.
     * @throws CacheException if something goes horribly wrong.
     */
    CacheValue load(CacheKey key) throws CacheException;
}
