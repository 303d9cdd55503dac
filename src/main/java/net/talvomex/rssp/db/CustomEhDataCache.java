/*
 * Serves as an OpenJPA data cache backed by Ehcache: each entity class gets its own region named
 * by the class name, and entries are keyed by the id object taken from the OpenJPA id. The
 * CacheManager is built in the constructor from ehcache.xml found on the context class loader, and
 * regions missing from that configuration are added with defaults on first use. Pinning throws
 * UnsupportedOperationException, and writeLock and writeUnlock share one ReentrantLock, so each
 * lock must be paired with an unlock.
 */
package net.talvomex.rssp.db;

import java.io.InputStream;
import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;
import org.apache.openjpa.datacache.AbstractDataCache;
import org.apache.openjpa.datacache.DataCachePCData;
import org.apache.openjpa.util.OpenJPAId;

public class CustomEhDataCache extends AbstractDataCache {
	private static Logger log = Logger.getLogger(CustomEhDataCache.class);
	private CacheManager manager;
	private ReentrantLock writeLock = new ReentrantLock();
   
    public CustomEhDataCache() {
        InputStream istm = Thread.currentThread().getContextClassLoader().getResourceAsStream("ehcache.xml");           
        manager = CacheManager.create(istm); 
    }
    
	@Override
	protected DataCachePCData getInternal(Object oid)
	{
        // Any oid that is not an OpenJPAId fails here with ClassCastException.
        OpenJPAId id = (OpenJPAId) oid;
        Cache cache = getCache(id.getType().getName());
        Element element = cache.get(getKey(id));
        return (element == null ? null : (DataCachePCData) element.getValue());
	}

	@Override
	protected DataCachePCData putInternal(Object oid, DataCachePCData pc) {
        OpenJPAId id = (OpenJPAId) oid;
        Cache cache = getCache(id.getType().getName());
        // The key must be Serializable for Ehcache elements; an id object that is not fails the
        // cast.
        cache.put(new Element((Serializable) getKey(id), pc));
        return pc;
	}

	@Override
	protected DataCachePCData removeInternal(Object oid) {
        OpenJPAId id = (OpenJPAId) oid;
        Cache cache = getCache(id.getType().getName());
        // The old entry is fetched before removal so it can be returned, or null if nothing was
        // cached.
        DataCachePCData ret = this.getInternal(oid);
        cache.remove(getKey(id));
        return ret;
	}

	@Override
	protected void removeAllInternal(Class cls, boolean subclasses) {
        // The subclasses flag is not used; only the region named after cls is emptied.
        Cache cache = getCache(cls.getName());
        cache.removeAll();
	}

	@Override
	protected void clearInternal() {
        // Clears every region this manager holds, not only those of one entity type.
        manager.clearAll();
	}

	@Override
	protected boolean pinInternal(Object oid) {
        // Not supported.
        throw new UnsupportedOperationException("PIN is not supported by CustomEhDataCache");
	}

	@Override
	protected boolean unpinInternal(Object oid) {
        // Not supported.
        throw new UnsupportedOperationException("PIN is not supported by CustomEhDataCache");	
	}

	public void writeLock() {
		writeLock.lock();
	}

	public void writeUnlock() {
		writeLock.unlock();
	}

    /**
     * Unwraps one nesting level: if the id object is itself an OpenJPAId, its inner id object
     * becomes the key, so both forms of the id reach the same entry.
     */
    private Object getKey(OpenJPAId openJpaId) {
        Object key = openJpaId.getIdObject();
        if (key instanceof OpenJPAId)
        	key = ((OpenJPAId) key).getIdObject();
        return key;
    }
    
    /**
     * Looking a region up by name creates it on demand, so callers always receive a region to use.
     */
    private Cache getCache(String name) {
        // make sure region exists
        Cache cache = manager.getCache(name);
        if (cache == null) {
            log.warn("Could not find configuration ["
                    + name
                    + "]; using defaults.");
            manager.addCache(name);
            cache = manager.getCache(name);
            if (log.isDebugEnabled())
                log.debug("started EHCache region: " + name);
		}
		return cache;
    }
}
