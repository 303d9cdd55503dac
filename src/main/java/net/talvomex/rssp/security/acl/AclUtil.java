package net.talvomex.rssp.security.acl;

import java.security.AllPermission;
import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.GrantDAO;
import net.talvomex.rssp.db.UserGroupDAO;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.SIDPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

import org.apache.log4j.Logger;

public class AclUtil {
  private final static Logger log = Logger.getLogger(AclUtil.class);

  /**
   * Pairs of static methods for checking whether a principal has a permission.
   * The first loads the global ACL itself, which is used to determine if the
   * principal is an administrator; the second assumes that the caller
   * provides the global ACL.
   * @param acl The ACL to be checked for permission.
   * @param principal The principal whose permissions are to be checked.
   * @param permission The permission to be checked.
   */
  public static boolean checkPermission(Acl acl, Principal principal,
    Permission permission) {
    // Loading the global ACL costs a DAO call on every check. The overload that takes it should be
    // used in loops.
    try {
      return checkPermission(acl, principal, permission,
        AclFactory.createGlobal());
    } catch (OperationFailedException ofe) {
      // Global ACL could not be loaded, so deny.
      return false;
    }
  }

  public static boolean checkPermission(Acl acl, Principal principal,
    Permission permission, Acl globalAcl) {
    // An AllPermission grant in the global ACL acts as administrator and grants everything.
    if (globalAcl.checkPermission(principal, new AclPermission(new AllPermission()))
      || acl.checkPermission(principal, permission)) {
      // admin, or the user has the requested permission, so we're OK
      return true;
    } else {
      // if one of the user's groups has permission, so does the user
      DbPrincipal p=(DbPrincipal)principal;
      // Recursion goes up through nested groups. A group cycle would recurse without end.
      for(DbPrincipal group:p.getGroups()) {
        // try each of the user's groups in turn, and if there's a hit, then OK
        if(checkPermission(acl,group,permission,globalAcl)){
          return true;
        }
      }
      log.debug(principal.getName()+" does not have "+permission+" permission");
      return false;
    }
  }

  /**
   * Check that at least one administrator grant is held by an NT (SID)
   * principal, directly or through group membership.
   * @throws DeletingAdminException Thrown if no such administrator is found.
   */
  public static void checkAdminNotDeleted() throws OperationFailedException {
    // Passes as soon as one AllPermission holder is a SID principal or a group that contains one,
    // however deep.
    for (GrantValue grant: GrantDAO.findByPermission(
      new AllPermission().getName(), new AllPermission().getActions())) {
      if (containsNTPrincipal(grant.getPrincipal())) {
        return;
      }
    }
    throw new DeletingAdminException();
  }

  /**
   * Returns the set of all the admin users in the system
   *
   * @return the set of admin users
   */
  public static Set<DbPrincipal> allAdminUsers() throws OperationFailedException {
    Set<DbPrincipal> adminGrantList = new HashSet<DbPrincipal>();
    for (GrantValue grant: GrantDAO.findByPermission(
      new AllPermission().getName(), new AllPermission().getActions())) {
      DbPrincipal principal = grant.getPrincipal();
      // Groups are loaded again to get their current members. Only direct members are added, not
      // members of nested groups.
      if (principal instanceof UserGroup) {
        UserGroup ug = (UserGroup) principal;
        ug = UserGroupDAO.get(ug.getId());
        adminGrantList.addAll(ug.getMembers());
      } else if (principal instanceof User) {
        adminGrantList.add(principal);
      }
    }

    return adminGrantList;

  }

  private static boolean containsNTPrincipal(Principal principal)
    throws DBSException {
    if (principal instanceof SIDPrincipal) {
      return true;
    } else if (principal instanceof UserGroup) {
      UserGroup ug = (UserGroup) principal;
      // Reloaded by id so that the member list is current rather than whatever the grant held.
      ug = UserGroupDAO.get(ug.getId());
      Iterator memberIter = ug.getMembers().iterator();
      while (memberIter.hasNext()) {
        Principal p = (DbPrincipal) memberIter.next();
        if (containsNTPrincipal(p)) {
          return true;
        }
      }
    }
    return false;
  }
}
