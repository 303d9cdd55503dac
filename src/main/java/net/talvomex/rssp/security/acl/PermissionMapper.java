package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.security.acl.api.Permission;

/**
 * <p>Maps a pair <em>target, action</em> to a {@link Permission Permission} object.
 *
 */

public interface PermissionMapper
{
   /**
    * Tries to map a pair  <em>target, action</em> to a {@link Permission Permission} object.
    * 
    * @param target a name to be mapped to a permission target
    * @param action a name to be mapped to a permission action 
    * @return the mapped {@link Permission Permission} object
    */ 
   public Permission toPermission(String target, String action);
}
