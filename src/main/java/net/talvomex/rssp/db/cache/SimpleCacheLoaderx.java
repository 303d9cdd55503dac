package net.talvomex.rssp.db.cache;

import java.util.Map;

import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Loader that fills the given map with the cache entries.
 */
interface SimpleCacheLoaderx {

    /**
     * Implementations put every entry into the supplied map.
     */
    void load(Map cacheToFill) throws ServiceException;


}
