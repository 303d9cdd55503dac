package net.talvomex.rssp.utils.cache;

/**
 * Methodology for loading data into a cache.
 *
 * @see AdHocCacheLoader
 * @see PreloadingCacheLoader
 */
public interface CacheLoader<CacheKey, CacheValue> {
}
