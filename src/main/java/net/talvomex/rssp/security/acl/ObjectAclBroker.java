package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.rssp.console.grouping.SiteAclCache;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;

import org.apache.log4j.Logger;

/**
 * Broker that loads ACLs through the site ACL cache and stores changes
 * through the ACL service.
 */
public class ObjectAclBroker extends AclBroker implements Serializable {

	/**
	 * Shared cache that answers loads; the broker itself keeps only the current ACL.
	 */
	private SiteAclCache aclCache;
	private static final Logger log = Logger.getLogger(ObjectAclBroker.class);

	private Acl getFromCache(Integer id) throws ServiceException {
		try {
			CacheElement<Integer, Acl> ce = aclCache.get(id);
			// A miss yields null, so after load the current ACL may be null.
			if (ce == null) {
				return null;
			} else {
				return ce.getValue();
			}
		} catch (CacheException e) {
			throw new ServiceException(e);
		}
	}
	
    /**
     * Puts the ACL in the cache under the given id.
     */
    private void putInCache(Integer id, Acl acl)
            throws ServiceException {
        try {
            log.debug("Caching ACL: " + id);
			
			aclCache.put(new CacheElement<Integer, Acl>(id, acl));
			
        } catch (CacheException e) {
            throw new ServiceException(e);
        }
    }
	private void evictFromCache(int id) throws ServiceException {
		try {
			log.debug("Evicting ACL " + id + " from cache.");
			aclCache.remove(id);
		} catch (CacheException e) {
			throw new ServiceException(e);
		}
	}	
	public ObjectAclBroker(SiteAclCache aclCache) {
		super();
		this.aclCache = aclCache;
	}
	
	/**
	 * Reads only from the cache; a miss leaves acl null instead of falling back to the service.
	 */
	public void load(int aclID) throws ServiceException {
		

		acl = (AclImpl) getFromCache(aclID);
	}
	public void loadGlobal() throws ServiceException {
		try {
			acl = (AclImpl) aclCache.getGlobalAcl();
		} catch (CacheException e) {
			throw new ServiceException(e);
			
		}
		
	}
		

	public void checkin(AclService svc, Acl newAcl) throws ServiceException {
		// Evicting first keeps readers from receiving the stale cached copy while the update is in
		// progress.
		evictFromCache(acl.getAclValue().getID());

		// get the set and clear it of all old values
		Collection oldGrants = (acl.getAclValue()).getGrants();
		// The existing collection is cleared and refilled rather than replaced, so the persisted
		// entity keeps the same collection instance.
		oldGrants.clear();	
		
		// set the new grants	
		oldGrants.addAll((((AclImpl) newAcl).getAclValue()).getGrants());
		
		Iterator grantIter = oldGrants.iterator();	
		// Each copied grant must point back to this ACL value, or it would stay attached to the
		// incoming ACL.
		while(grantIter.hasNext()) {
			GrantValue grant = (GrantValue) grantIter.next();
			grant.setAcl(acl.getAclValue());
		}
		
		//set the owner
		acl.getAclValue().setOwner((
				(AclImpl) newAcl).getAclValue().getOwner());
								
		// call the service to save the entity down
		svc.update(acl.getAclValue());
		
		// service needs to log out the action
		svc.addAudit(getEntity());
	}

	/**
	 * The freshly created ACL is cached at once, so a later load by its id is served without a
	 * miss.
	 */
	public void create(AclService svc, DbPrincipal owner) throws ServiceException {
		acl = (AclImpl) svc.create(owner);
		
		putInCache(acl.getAclValue().getID(),acl);
	}
	
}
