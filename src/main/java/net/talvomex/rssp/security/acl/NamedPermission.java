package net.talvomex.rssp.security.acl;

import java.security.acl.Permission;

/**
 * A permission that has a name.
 *
 */
public interface NamedPermission extends Permission 
{
   /**
    * Returns the name this permission is known by.
    */
   public String getPermissionName();
}
