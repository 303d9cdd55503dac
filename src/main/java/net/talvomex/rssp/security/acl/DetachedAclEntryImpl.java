package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;

/**
 * An ACL entry that belongs to no ACL yet: it holds its own permissions until it is added to an
 * ACL (Acl.addEntry).
 */
class DetachedAclEntryImpl implements AclEntry, Serializable
{
    private static final long serialVersionUID = 1L;

    private Principal principal;
    private Set<Permission> permissions = new LinkedHashSet<Permission>();

    DetachedAclEntryImpl(Principal principal)
    {
        this.principal = principal;
    }

    private DetachedAclEntryImpl(DetachedAclEntryImpl other)
    {
        principal = other.principal;
        permissions.addAll(other.permissions);
    }

    public boolean setPrincipal(Principal user)
    {
        throw new UnsupportedOperationException("Principal is set when the entry is created.");
    }

    public Principal getPrincipal()
    {
        return principal;
    }

    public void setNegativePermissions()
    {
        throw new UnsupportedOperationException("Negative permissions are not supported.");
    }

    public boolean isNegative()
    {
        return false;
    }

    public boolean addPermission(Permission permission)
    {
        return permissions.add(permission);
    }

    public boolean removePermission(Permission permission)
    {
        return permissions.remove(permission);
    }

    public boolean checkPermission(Permission permission)
    {
        return permissions.contains(permission);
    }

    public Enumeration<Permission> permissions()
    {
        return Collections.enumeration(permissions);
    }

    public Object clone()
    {
        return new DetachedAclEntryImpl(this);
    }
}
