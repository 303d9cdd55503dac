/*
 * Stand-in for java.security.acl.AclEntry, which left the JDK in version 14: the same type,
 * in a package an application may define.
 */
package net.talvomex.rssp.security.acl.api;

import java.security.Principal;
import java.util.Enumeration;

/**
 * The permissions an ACL grants (or, if negative, denies) one principal.
 */
public interface AclEntry extends Cloneable
{
    /**
     * @return false if the entry already had a principal
     */
    public boolean setPrincipal(Principal user);

    public Principal getPrincipal();

    public void setNegativePermissions();

    public boolean isNegative();

    /**
     * @return false if the entry already held the permission
     */
    public boolean addPermission(Permission permission);

    /**
     * @return false if the entry did not hold the permission
     */
    public boolean removePermission(Permission permission);

    public boolean checkPermission(Permission permission);

    public Enumeration<Permission> permissions();

    public String toString();

    public Object clone();
}
