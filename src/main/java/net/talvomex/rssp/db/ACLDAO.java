/*
 * Static helpers that read and write ACL records through the entity manager from
 * JpaSessionManager. Lookups by numeric id go straight to AclValue. Lookups by type and name first
 * find an ObjectAcl row keyed by that pair, then follow it to its ACL; the global ACL uses the
 * fixed "Global"/"Global" key. Writes only act on the entity manager and never commit, so the
 * caller's transaction decides when they reach the database.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.GrantValue;
import net.talvomex.rssp.security.acl.ObjectAcl;
import net.talvomex.rssp.security.acl.ObjectAclKy;
import net.talvomex.rssp.security.principal.DbPrincipal;

import org.apache.log4j.Logger;

public class ACLDAO {

  private static final Logger log = Logger.getLogger(ACLDAO.class);
  /**
   * Key shared by every global-ACL lookup; both the type and the name are "Global".
   */
  private final static ObjectAclKy GLOBAL_KEY = new ObjectAclKy("Global", "Global");

  public static AclValue create(DbPrincipal owner) {
    AclValue ret = new AclValue(owner);
    JpaSessionManager.getEntityManager().persist(ret);
    log.debug("Created ACL: " + ret.getID());
    return ret;
  }

  public static AclValue get(Integer id) {
    return JpaSessionManager.getEntityManager().find(AclValue.class, id);
  }

  public static AclValue get(String type, String name) {
    return get(new ObjectAclKy(type, name));
  }

  public static AclValue getGlobal() {
    return get(GLOBAL_KEY);
  }

  private static AclValue get(ObjectAclKy ky) {
    ObjectAcl oacl = JpaSessionManager.getEntityManager().find(ObjectAcl.class, ky);
    // find returns null when no ObjectAcl row matches the key, so an unknown type/name (or a
    // missing Global row) yields null here.
    return oacl == null ? null : oacl.getAcl();
  }

  public static void merge(AclValue acl) {
    JpaSessionManager.getEntityManager().merge(acl);
    log.debug("Updated ACL: " + acl.getID());
  }
  
  public static void deleteByID(Integer id) {
    JpaSessionManager.getEntityManager().remove(
            JpaSessionManager.getEntityManager().getReference(AclValue.class, id));
    log.debug("Deleted ACL: " + id);
  }
  
  public static void clearOwner(DbPrincipal owner) {
    List<AclValue> list = new ArrayList<AclValue>(JpaSessionManager.getEntityManager().createQuery("Select distinct acl from AclValue acl where acl.owner=?1")
            .setParameter(1, owner).getResultList());
    // Query results are managed entities, so clearing the owner is written at flush without a
    // merge.
    for (AclValue acl : list) {
      acl.setOwner(null);
    }
  }

  public static void evictCachedACLs() {
    // Both types are evicted so that cached ACLs and cached type/name key lookups are cleared
    // together.
    JpaUtil.evictAllFromL2(AclValue.class);
    JpaUtil.evictAllFromL2(ObjectAcl.class);
  }

  public static void evictCachedGrantCollections() {
    JpaUtil.evictAllFromL2(GrantValue.class);
  }

  // ACLs of all groups that are not deleted, plus the global ACL
  public static List<AclValue> getAll() {
    List<AclValue> list = new ArrayList<AclValue>(
            JpaSessionManager.getEntityManager().createQuery(
            "Select distinct acl from AclValue acl, Group groop where acl.iD= groop.aclId  and groop.deleted= ?1").setParameter(1, false).getResultList());
    // The global ACL is appended after the query results, so it is the last element.
    list.add(getGlobal());
    return list;
  }
}
