/*
 * Holds the settings that define one permission object: a name, target and action, separate enable
 * and disable action strings, and a Permission. All values come in through the constructor, only
 * the permission can be replaced later, and equality depends on name, target, action and
 * permission.
 */
package net.talvomex.rssp.console.config;

import net.talvomex.rssp.security.acl.api.Permission;

/**
 * This class represents the information
 * necessary for the definition of a PermissionObject.
 */

public class PermissionObjectConfig {
  private String name;
  private String target;
  private String action;
  private String enableAction;
  private String disableAction;
  private Permission permission;

  public PermissionObjectConfig(String name, String target, String action,
                                String enableAction, String disableAction, Permission permission) {
    this.name = name;
    this.target = target;
    this.action = action;
    this.enableAction = enableAction;
    this.disableAction = disableAction;
    this.permission = permission;
  }

  public String getName() {
    return name;
  }

  public String getTarget() {
    return target;
  }

  public String getAction() {
    return action;
  }

  public String getEnableActions() {
    return enableAction;
  }

  public String getDisableActions() {
    return disableAction;
  }

  public Permission getPermission() {
    return permission;
  }

  /**
   * The permission is the only field that can change after construction.
   */
  public void setPermission( Permission perm ) {
    permission = perm;
  }

  public boolean equals( Object o ) {
    if ( this == o ) return true;
    if ( !( o instanceof PermissionObjectConfig ) ) return false;

    final PermissionObjectConfig objectConfig = ( PermissionObjectConfig ) o;

    // Name, target and action of this object must be non-null, since their equals methods are
    // called directly; the enable and disable actions take no part in equality.
    if ( !getName().equals( objectConfig.getName() ) ) return false;
    if ( !getTarget().equals( objectConfig.getTarget() ) ) return false;
    if ( !getAction().equals( objectConfig.getAction() ) ) return false;
    // When this object's permission is null, the other object's permission is not examined, so the
    // three strings alone decide.
    if ( getPermission() != null ) {
      return getPermission().equals( objectConfig.getPermission() );
    }

    return true;
  }
}
