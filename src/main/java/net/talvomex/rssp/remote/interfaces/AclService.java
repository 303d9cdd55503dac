/*
 * Remote contract for access control lists: loading one by integer id, by name and description, or
 * the global one, creating one for an owning principal, saving changes through an AclValue, and
 * managing permissions and audit entries. Every method reports failure through ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.List;

import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.utils.cache.CacheElement;

public interface AclService extends Remote {
	public Acl load(Integer anAclId) throws ServiceException;
	public Acl load(String name, String description) throws ServiceException;
	public Acl loadGlobal() throws ServiceException;
	public Acl create(DbPrincipal owner) throws ServiceException;
	public void update(AclValue aclValue) throws ServiceException;
	public PermissionMapper getAllPermissions() throws ServiceException;

	/**
	 * Returns every ACL wrapped as a CacheElement keyed by an Integer, ready for cache storage.
	 */
	public List<CacheElement<Integer, Acl>> loadAll() throws ServiceException;
	
	public PermissionMapper createNewPermission(String aDescription) throws ServiceException;
	
	public void removePermissions(DbPrincipal principal) throws ServiceException;
	
	public void addAudit(Object anObject) throws ServiceException;

}
