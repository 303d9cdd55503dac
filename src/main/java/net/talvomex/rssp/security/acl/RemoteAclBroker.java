/*
 * Keeps the current ACL in the inherited acl field and fetches it from a GroupAclCache, either by
 * id or as the global ACL. Cache failures are rethrown as ServiceException. checkin and create go
 * through an AclService, and checkin needs load, loadGlobal or create to have set acl first.
 */
package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Collection;

import net.talvomex.rssp.console.grouping.GroupAclCache;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;

import org.apache.log4j.Logger;

/*
 * ACL broker that keeps its ACLs in a remote cache.
 */
public class RemoteAclBroker extends AclBroker implements Serializable {

    private GroupAclCache aclCache;
    private static final Logger log = Logger.getLogger( RemoteAclBroker.class);

    private Acl getFromCache( Integer id ) throws ServiceException {
        Acl ret = null;
        try {
            CacheElement<Integer, Acl> element = aclCache.get(id);
            // A cache miss returns null, so load leaves acl null and does no other lookup.
            if (element == null) return null;
            ret = element.getValue();
        }
        catch (CacheException ce) {
            throw new ServiceException(ce);
        }
        return ret;
    }

    private void putInCache( Integer id, Acl acl ) throws ServiceException {
        try {
            log.debug("Caching ACL: " + id);
            aclCache.put(new CacheElement<Integer, Acl>(id,acl));
        }
        catch (CacheException ce) {
            throw new ServiceException(ce);
        }
    }

    private void evictFromCache( int id ) throws ServiceException {
        try {
            log.debug("Evicting ACL " + id + " from cache.");
            aclCache.remove(id);
        }
        catch (CacheException ce) {
            throw new ServiceException(ce);
        }
    }

    public RemoteAclBroker( GroupAclCache aclCache ) {
        this.aclCache = aclCache;
    }

    public void load( int aclID ) throws ServiceException {
        acl = (AclImpl) getFromCache(aclID);
    }

    public void loadGlobal() throws ServiceException {    
        try {
            acl = (AclImpl) aclCache.getGlobalAcl();
        }
        catch (CacheException ce) {
            throw new ServiceException(ce);
        }
    }

    public void checkin( AclService svc, Acl newAcl ) throws ServiceException {
        // Evicts before updating, so the cache does not keep serving the version being replaced.
        evictFromCache(acl.getAclValue().getID() );
        Collection<GrantValue> oldGrants = acl.getAclValue().getGrants();
        // Replaces the grants inside the existing collection object instead of swapping in a new
        // collection.
        oldGrants.clear();
        AclImpl newAclImpl = (AclImpl) newAcl;
        oldGrants.addAll( newAclImpl.getAclValue().getGrants() );
        // Points each copied grant at the current ACL value being saved instead of newAcl's value.
        for (GrantValue grant : oldGrants) grant.setAcl( acl.getAclValue() );
        acl.getAclValue().setOwner( newAclImpl.getAclValue().getOwner() );
        svc.update( acl.getAclValue() );
        svc.addAudit( this.getEntity() );
    }

    public void create( AclService svc, DbPrincipal owner ) throws ServiceException {
        acl = (AclImpl) svc.create(owner);
        // Caches the new ACL under the id returned by the service.
        putInCache( acl.getAclValue().getID(), acl );
    }
}
