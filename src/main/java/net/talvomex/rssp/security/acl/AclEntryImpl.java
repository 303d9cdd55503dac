/*
 * Presents one principal's grants inside an ACL as an AclEntry. attach builds grants as a
 * collectionView of the ACL's grants with this object as the filter, and filter keeps only grants
 * with the same principal id. Permission checks, removals and enumerations therefore see only this
 * principal's grants, while new permissions go to the ACL wrapper through addGrant. Only positive
 * permissions exist; changing the principal or making the entry negative throws.
 */
package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.security.Principal;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.utils.CollectionUtil;
import net.talvomex.rssp.utils.CollectionViewFilter;

import org.apache.log4j.Logger;

class AclEntryImpl implements AclEntry,CollectionViewFilter,Serializable {
  private final static Logger log = Logger.getLogger(AclEntryImpl.class);
  private DbPrincipal principal;
  private AclValueWrapper acl;
  private Collection<GrantValue> grants;
  
  AclEntryImpl(Principal principal,AclValueWrapper acl) {
    // The principal is set before attach, since filter reads its id; a principal that is not a
    // DbPrincipal throws ClassCastException.
    this.principal=(DbPrincipal)principal;
    attach(acl);
  }

  private AclEntryImpl(AclEntryImpl other) {
    principal=other.principal;
    // A copy shares the same ACL wrapper, not a cloned one.
    attach(other.acl);
  }

  public boolean setPrincipal(Principal user) {
    throw new UnsupportedOperationException("Principal is set when the entry is created.");
  }
  
  public Principal getPrincipal() {
    return principal;
  }
  
  public void setNegativePermissions() {
    throw new UnsupportedOperationException("Negative permissions are not supported.");
  }

  public boolean isNegative() {
    return false;
  }
  
  public boolean addPermission(Permission permission) {
    DbPermission p=(DbPermission)permission;
    log.debug("Adding permission "+p+" for "+principal.getName()+" in ACL "+acl.getAclValue().getID());
    // A duplicate returns false and adds nothing; the permission must be a DbPermission.
    if(checkPermission(permission)) {
      return false;
    }
    else {
      acl.addGrant(principal,p.getTarget(),p.getAction());
      return true;
    }
  }

  public boolean removePermission(Permission permission) {
    log.debug("Removing permission "+permission+" from "+principal.getName()+" in ACL "+acl.getAclValue().getID());
    Iterator<GrantValue> iter=grants.iterator();
    boolean removed=false;
    // Stops at the first equal grant, so at most one grant is removed per call.
    while(iter.hasNext() && !removed) {
      GrantValue g=iter.next();
      if(g.getPermission().equals(permission)) {
        iter.remove();
        log.debug("Permission found and removed: "+permission);
        removed=true;
      }
    }
    return removed;
  }

  public boolean checkPermission(Permission permission) {
    for(GrantValue g:grants) {
      if(g.getPermission().equals(permission)) {return true;}
    }
    return false;
  }
  
  public Enumeration<Permission> permissions() {
    return enumPermissions();
  }

  public Object clone() {
    return new AclEntryImpl(this);
  }

  /**
   * CollectionViewFilter implementation.
   */
  public boolean filter(Object obj) {
    GrantValue g=(GrantValue)obj;
    // Ids are compared with equals, so grants for a different principal object with the same id
    // still match.
    return g.getPrincipal().getId().equals(principal.getId());
  }

  private Enumeration<Permission> enumPermissions() {
    final Iterator<GrantValue> iter=grants.iterator();
    // The enumeration walks the filtered view lazily, mapping each grant to its permission.
    return new Enumeration<Permission>() {
      public boolean hasMoreElements() {
        return iter.hasNext();
      }
      public Permission nextElement() {
        return iter.next().getPermission();
      }
    };
  }

  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    AclEntryImpl ae = (AclEntryImpl) other;
    return ae.principal.getId().equals(principal.getId());
  }

  public int hashCode() {
    return principal.getName().hashCode();
  }

  private void attach(AclValueWrapper acl) {
    this.acl=acl;
    grants=CollectionUtil.collectionView(acl.getGrants(),this);
  }
}
