/*
 * Static entry points that turn ACL values into AclImpl objects, either from a supplied value or
 * from ACLDAO lookups.
 */
package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.security.acl.api.Acl;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.utils.cache.CacheElement;

public class AclFactory {
  public static Acl create(DbPrincipal owner) throws OperationFailedException {
    // Persists a new ACL for the owner through ACLDAO before wrapping it.
    return new AclImpl(ACLDAO.create(owner));
  }

  public static Acl create(AclValue acl) throws OperationFailedException {
    return new AclImpl(acl);
  }

  public static Acl create(Integer aclID) throws OperationFailedException {
    // Returns null when ACLDAO finds no ACL for the id.
    return toAcl(ACLDAO.get(aclID));
  }

  public static Acl create(String type, String name) throws OperationFailedException {
    return toAcl(ACLDAO.get(type, name));
  }

  public static Acl createGlobal() throws OperationFailedException {
    return toAcl(ACLDAO.getGlobal());
  }

  /**
   * Maps a missing value to null instead of wrapping it, so every lookup-based create returns null
   * when nothing matches.
   */
  private static Acl toAcl(AclValue acl) {
    if (acl != null) {
      return new AclImpl(acl);
    } else {
      return null;
    }
  }

  private static List<CacheElement<Integer,Acl>> toAclList(List<AclValue> aclValueList) {
    List<CacheElement<Integer,Acl>> ret = new LinkedList<CacheElement<Integer,Acl>>();
    for (AclValue valuelist : aclValueList) {
      // Each element pairs the ACL's id with its wrapper, in the order ACLDAO returned them.
      ret.add(new CacheElement<Integer,Acl>(valuelist.getID(),toAcl(valuelist)));
    }
    return ret;
  }

  public static List<CacheElement<Integer, Acl>> getAll() {
    return toAclList(ACLDAO.getAll());
  }
}
