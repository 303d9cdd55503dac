/*
 * Implements Acl over one AclValue held in an AclValueWrapper. Grants are stored flat as principal
 * and permission pairs. Per-principal views are built on demand as throw-away AclEntryImpl
 * objects, and these views answer permission queries and enumerations. Entries added here are
 * copied grant by grant into the wrapper. ACLs have no name and a single owner.
 */
package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.LastOwnerException;
import net.talvomex.rssp.security.acl.api.NotOwnerException;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.talvomex.rssp.security.principal.DbPrincipal;

import org.apache.log4j.Logger;

public class AclImpl implements Acl, Serializable {
  private final static Logger log = Logger.getLogger(AclImpl.class);
  private AclValueWrapper acl;

  public AclImpl(AclValue acl) {
    this.acl = new AclValueWrapper(acl);
  }

  public void setName(Principal caller, String name) throws NotOwnerException {
    throw new UnsupportedOperationException("ACLs are not named");
  }

  public String getName() {
    return null;
  }

  public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException {
    log.debug("Adding entry for "+entry.getPrincipal().getName()+" to ACL "+acl.getAclValue().getID());
    // A principal that already has any grant blocks the whole entry and its permissions are not
    // merged; for example, adding read for someone who already has write returns false.
    if(hasGrantsForPrincipal(entry.getPrincipal())) {
      log.debug("ACL"+acl.getAclValue().getID()+" already has entry for "+entry.getPrincipal().getName());
      return false;
    } else {
      Enumeration<Permission> permissions=entry.permissions();
      while(permissions.hasMoreElements()) {
        // Each permission must be a DbPermission and the principal a DbPrincipal, or
        // ClassCastException is thrown.
        DbPermission p=(DbPermission)permissions.nextElement();
        acl.addGrant((DbPrincipal)entry.getPrincipal(),p.getTarget(),p.getAction());
        log.debug("Adding "+p.getPermissionName()+" to ACL "+acl.getAclValue().getID()+" for "+entry.getPrincipal().getName());
      }
    }
    return true;
  }

  public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException {
    log.debug("Removing entry for "+entry.getPrincipal().getName()+" from ACL "+acl.getAclValue().getID());
    Iterator<GrantValue> iter=acl.getGrants().iterator();
    boolean found=false;
    // Keeps scanning after a match, so every grant of that principal is removed; the result is
    // true if at least one was.
    while(iter.hasNext()) {
      DbPrincipal pv=iter.next().getPrincipal();
      DbPrincipal dbp=(DbPrincipal)entry.getPrincipal();
      if(pv.getId().equals(dbp.getId())) {
        iter.remove();
        found=true;
      }
    }
    return found;
  }

  public Enumeration<Permission> getPermissions(Principal user) {
    return new AclEntryImpl(user,acl).permissions();
  }

  public Enumeration<AclEntry> entries() {
    // A set collapses the per-grant entries, so a principal with three grants yields one entry.
    Set<AclEntry> entries=new HashSet<AclEntry>();
    Iterator grantIter = acl.getGrants().iterator();
    while(grantIter.hasNext()) {
      GrantValue g=(GrantValue)grantIter.next();
      entries.add(new AclEntryImpl(g.getPrincipal(),acl));
    }
    return Collections.enumeration(entries);
  }
  
  public boolean checkPermission(Principal principal, Permission permission) {
    // Only grants held directly by this principal are consulted.
    return new AclEntryImpl(principal,acl).checkPermission(permission);
  }

  public boolean addOwner(Principal caller,Principal owner) throws NotOwnerException {
    // Replaces the single owner and always reports success.
    acl.getAclValue().setOwner((DbPrincipal)owner);
    return true;
  }

  public boolean deleteOwner(Principal caller,Principal owner) throws NotOwnerException,LastOwnerException {
    throw new UnsupportedOperationException("Deleting owner not supported; only one owner allowed.");
  }

  public boolean isOwner(Principal owner) {
    // False when no owner is set.
    return (acl.getAclValue().getOwner() != null && acl.getAclValue().getOwner().equals(owner));
  }

  public Object clone() {
    // The clone wraps a clone of the value in a new wrapper.
    return new AclImpl((AclValue)acl.getAclValue().clone());
  }

  public AclValue getAclValue() {
    return acl.getAclValue();
  }

  private boolean hasGrantsForPrincipal(Principal principal) {
    Enumeration<Permission> permissions=getPermissions(principal);
    return permissions.hasMoreElements();
  }
}
