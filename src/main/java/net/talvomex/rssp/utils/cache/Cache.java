package net.talvomex.rssp.utils.cache;

import java.util.Collection;

/**
 * General cache representation.
 * 
 * Provides a set of basic functions to handle a key => data cache 
 *
 */
public interface Cache<CacheKey, CacheValue> {
    /**
     * Fetches an element from the cache with the specified key.
     * @param key identifier for the element to be fetched.
     * @return a cache element representing the retrieved data.
     * @throws CacheException if something goes horribly wrong.
     */
    CacheElement<CacheKey, CacheValue> get( CacheKey key ) throws CacheException;

    /**
     * Adds an element to the cache.
     * @param element the object containing both the key of the element being
     * put into the cache, and the value to be stored under that key.
     * @throws CacheException if something goes horribly wrong.
     */
    void put( CacheElement<CacheKey, CacheValue> element ) throws CacheException;

    /**
     * Removes an element from the cache.
     * @param key the key of the element to be removed.
     * @return whether or not the element was removed.  This is false if no element
     * was present.
     * @throws CacheException if something goes horribly wrong.
     */
    boolean remove( CacheKey key ) throws CacheException;

    /**
     * Removes all elements from the cache.
     * @throws CacheException if something goes horribly wrong.
     */
    void removeAll() throws CacheException;

    /**
     * Returns a collection containing all of the elements in this cache.
     * @return a collection containing all of the elements in this cache.
     * @throws CacheException if something goes horribly wrong.
     */
    Collection<CacheElement<CacheKey, CacheValue>> getAll() throws CacheException;

    /**
     * Fetches the number of items in this cache.
     * @return the number of items in the cache.
     * @throws CacheException if something goes horribly wrong.
     */
    int getSize() throws CacheException;
}
