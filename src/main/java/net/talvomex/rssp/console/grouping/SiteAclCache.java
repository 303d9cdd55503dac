/*
 * Caches one site's ACLs by ACL id in the shared "AclCache" EhCache, scoped to a virtual region
 * named "site:port" so that sites do not collide. On a miss, the ACL is loaded one id at a time
 * from the site's remote AclService. The global ACL's id is not known in advance: the first
 * getGlobalAcl call fetches it through loadGlobal, stores it under its own id, and remembers that
 * id for later calls.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.security.acl.api.Acl;

import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.RemoteManager;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.utils.cache.AdHocCacheLoader;
import net.talvomex.rssp.utils.cache.Cache;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.rssp.utils.cache.EhCache;
import net.talvomex.rssp.utils.cache.SelfLoadingCache;
import net.talvomex.rssp.utils.cache.VirtualRegion;
import net.talvomex.rssp.utils.cache.VirtualRegionKey;

/** Self-loading cache of the ACLs of one site, loaded from the remote AclService. */
public class SiteAclCache extends SelfLoadingCache<Integer,Acl> {

	private RemoteManager remoteManager;
	/**
	 * Null until the first getGlobalAcl call.
	 */
	private Integer globalID = null;

	public SiteAclCache(String site, int port, RemoteManager remoteManager) throws CacheException {
		super(backingCache(site, port), loader(remoteManager));
		this.remoteManager = remoteManager;
	}

	private AclService aclService() throws RemoteSiteException {
		return (AclService) remoteManager.getRemoteObject(AclService.class);
	}

	public Acl getGlobalAcl() throws ServiceException, CacheException {
		if (globalID == null) {
			AclImpl ret = (AclImpl)aclService().loadGlobal();
			globalID = ret.getAclValue().getID();
			put(new CacheElement<Integer, Acl>(globalID, ret));
			return ret;
		} else {
			// Later calls look the remembered id up in the cache instead of calling loadGlobal
			// again.
			return get(globalID).getValue();
		}
	}

	private static Cache<Integer, Acl> backingCache(String site, int port) throws CacheException {
		Cache<VirtualRegionKey<Integer>, Acl> ehc = new EhCache<VirtualRegionKey<Integer>, Acl>("AclCache");
		// For example, site "hostA" on port 3994 gives the region "hostA:3994".
		return new VirtualRegion<Integer, Acl>(ehc, site +  ":" + port);
	}

	private static AdHocCacheLoader<Integer, Acl> loader(final RemoteManager remoteManager) {
		return new AdHocCacheLoader<Integer, Acl>() {
			public Acl load(Integer aclID) throws CacheException {
				try {
					// The remote service is looked up again on every load rather than held.
					AclService svc = (AclService) remoteManager.getRemoteObject(AclService.class);
					return svc.load(aclID);
				} catch (ServiceException e) {
					// Wraps the service failure in a CacheException, the only checked exception
					// load declares.
					throw new CacheException(e);
				}
			}
		};
	}

}
