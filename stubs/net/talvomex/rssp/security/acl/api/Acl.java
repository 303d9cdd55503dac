/*
 * Stand-in for java.security.acl.Acl (with the methods of java.security.acl.Owner it extended),
 * which left the JDK in version 14: the same type, in a package an application may define.
 */
package net.talvomex.rssp.security.acl.api;

import java.security.Principal;
import java.util.Enumeration;

/**
 * An access control list: a named list of entries, changed only by its owners.
 */
public interface Acl
{
    public void setName(Principal caller, String name) throws NotOwnerException;

    public String getName();

    /**
     * @return false if the ACL already held an entry of that principal and sign
     */
    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    /**
     * @return the permissions the principal holds through the entries
     */
    public Enumeration<Permission> getPermissions(Principal user);

    public Enumeration<AclEntry> entries();

    public boolean checkPermission(Principal principal, Permission permission);

    public String toString();

    /**
     * @return false if the principal was an owner already
     */
    public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    /**
     * @return false if the principal was no owner
     */
    public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

    public boolean isOwner(Principal owner);
}
