package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.security.acl.api.Permission;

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
