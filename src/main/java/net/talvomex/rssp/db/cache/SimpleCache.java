/*
 * Wraps a SelfLoadingCache, backed by a HashMapCache and the given loader, behind a small API that
 * works with plain values instead of CacheElements. Reads go through the self-loading cache.
 * update stores a value under its key, remove deletes it and returns the old value, and reload
 * empties the cache and fetches everything again. Each of these methods converts a CacheException
 * into a ServiceException through toServiceException.
 */
package net.talvomex.rssp.db.cache;

import java.util.Collection;
import java.util.LinkedList;

import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.rssp.utils.cache.HashMapCache;
import net.talvomex.rssp.utils.cache.PreloadingCacheLoader;
import net.talvomex.rssp.utils.cache.SelfLoadingCache;

/**
 * Simple cache based on the SelfLoadingCache that provides a simple API for cached data elements.
 */
public class SimpleCache<CacheKey,CacheType> {

    private SelfLoadingCache<CacheKey,CacheType> cache;

    public SimpleCache(PreloadingCacheLoader loader) {
        this.cache = new SelfLoadingCache<CacheKey,CacheType>(new HashMapCache<CacheKey,CacheType>(),loader);
    }

    public CacheType get(CacheKey key) throws ServiceException {
        try {
            CacheElement<CacheKey,CacheType> element = cache.get(key);

            // A null element from the cache is passed on to the caller as null.
            if(element == null) return null;

            return element.getValue();
        } catch (CacheException e) {
            throw toServiceException(e);
        }
    }

    public void reload() throws ServiceException {
        try {
            // Entries are removed first, so the getAll that follows starts from an empty cache.
            // Its result is discarded.
            cache.removeAll();
            cache.getAll();
        } catch (CacheException e) {
            throw toServiceException(e);            
        }
    }

    public Collection<CacheType> getAll() throws ServiceException {
        try {
            // A new list is built on each call, so callers get values rather than the cache's own
            // element collection.
            Collection<CacheType> ret = new LinkedList<CacheType>();

            for (CacheElement<CacheKey,CacheType> element : cache.getAll()) {
                ret.add( element.getValue() );
            }

            return ret;
        } catch (CacheException e) {
            throw toServiceException(e);
        }
    }

    public void update(CacheKey id, CacheType priority) throws ServiceException {
        try {
            cache.put(new CacheElement<CacheKey, CacheType>(id,priority));
        } catch (CacheException e) {
            throw toServiceException(e);
        }
    }

    public CacheType remove(CacheKey id) throws ServiceException {
        try {
            // Looks the key up through get first, so the old value can be returned. cache.remove
            // is called only when that value is non-null.
            CacheType ret = get(id);

            if(ret != null) {
                cache.remove(id);
            }

            return ret;
        } catch (CacheException e) {
            throw toServiceException(e);
        }
    }

    private static ServiceException toServiceException(CacheException e) {
        // If a ServiceException caused the cache failure, it is rethrown as is, without an extra
        // wrapper. Otherwise the CacheException is wrapped.
        if(e.getCause() instanceof ServiceException) return (ServiceException)e.getCause();
        return new ServiceException(e);
    }
     
}
