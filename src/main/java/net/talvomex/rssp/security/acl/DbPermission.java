package net.talvomex.rssp.security.acl;

import java.io.Serializable;

/**
 * A permission as the database holds it: an action on a target (the target may be null).
 * Like AclPermission, it is named "target^action" and equal to any NamedPermission of that name.
 */
public class DbPermission implements NamedPermission, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final char DELIMITER = '^';

    private PermissionTargetValue target;
    private PermissionActionValue action;

    public DbPermission(PermissionTargetValue target, PermissionActionValue action)
    {
        this.target = target;
        this.action = action;
    }

    public PermissionTargetValue getTarget()
    {
        return target;
    }

    public PermissionActionValue getAction()
    {
        return action;
    }

    public String getPermissionName()
    {
        return (target == null ? null : target.getName()) + DELIMITER + action.getName();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof NamedPermission))
        {
            return false;
        }
        return ((NamedPermission) obj).getPermissionName().equals(getPermissionName());
    }

    /**
     * The hash of the action, as AclPermission's, so both kinds hash alike when equal.
     */
    public int hashCode()
    {
        return action.getName().hashCode();
    }

    public String toString()
    {
        return getPermissionName();
    }
}
