/*
 * Caches ACL objects keyed by integer ID for one server, storing them in a shared EhCache named
 * "AclCache" partitioned by a "site:port" region. The loader fills the cache in bulk from the
 * remote ACL service's loadAll and wraps service failures as cache exceptions. The global ACL is
 * handled apart: the first request loads it directly, remembers its ID and stores it, and later
 * requests read it from the cache by that ID.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Collection;

import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.RemoteManager;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.utils.cache.Cache;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.rssp.utils.cache.EhCache;
import net.talvomex.rssp.utils.cache.PreloadingCacheLoader;
import net.talvomex.rssp.utils.cache.SelfLoadingCache;
import net.talvomex.rssp.utils.cache.VirtualRegion;
import net.talvomex.rssp.utils.cache.VirtualRegionKey;

/**
 * Cache for the construction and retrieval of Acl objects.
 * 
 */
public class GroupAclCache extends SelfLoadingCache<Integer, Acl> {
  
  private RemoteManager remoteManager;
  
  /**
   * Null until getGlobalAcl first runs; afterwards it holds the global ACL's ID.
   */
  private Integer globalID;

  public GroupAclCache(String site, int port, 
      RemoteManager remoteManager) throws CacheException {
    // The superclass call cannot use instance fields, so static helpers build the backing store
    // and the loader from the constructor arguments.
    super(backingCache(site, port),loader(remoteManager));
    this.remoteManager = remoteManager;
  }

  private AclService aclService() throws RemoteSiteException {
    return (AclService)remoteManager.getRemoteObject(AclService.class);
  }
  
  
  public Acl getGlobalAcl() throws ServiceException, CacheException {
    if(globalID == null) {
      // The cast to AclImpl is needed to reach getAclValue for the ID.
      AclImpl ret = (AclImpl)aclService().loadGlobal();
      globalID = ret.getAclValue().getID();
      put(new CacheElement<Integer,Acl>(globalID,ret));
      return ret;
    } else {
      return get(globalID).getValue();
    }
  }
  
  private static Cache<Integer, Acl> backingCache(String site, int port)
      throws CacheException {
    Cache<VirtualRegionKey<Integer>, Acl> ehc =
      new EhCache<>("AclCache");
    // For site "alpha" and port 8080 the region is "alpha:8080", so servers sharing the "AclCache"
    // store keep separate entries.
    return new VirtualRegion<Integer, Acl>(ehc,site+":"+port);
  }
  
  private static PreloadingCacheLoader<Integer,Acl> loader(
      final RemoteManager remoteManager) {
    return new PreloadingCacheLoader<Integer,Acl>() {
      public Collection<CacheElement<Integer, Acl>> load()
      throws CacheException {
        try {
          AclService svc = (AclService)remoteManager.
            getRemoteObject(AclService.class);
          return svc.loadAll();
        } catch (ServiceException e) {
          // Service errors leave as CacheException, the only checked type the loader may throw.
          throw new CacheException(e);
        }
      }
    };
  }

  
}
