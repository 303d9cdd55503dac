/*
 * Wraps a Group as a DeploymentTarget and passes every identity, display and permission call
 * straight to the group. It adds behavior only in getUsageScopes, which appends the
 * repository-group scope when a repository was supplied. Serialization and equality let the
 * wrapper stand in for its group: it serializes as the Group and compares equal to it.
 */
package net.talvomex.rssp.entity.policy;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * A group proxy that holds a list of additional usage scopes
 */
public class GroupDeploymentTarget implements DeploymentTarget, Serializable
{
    private Group group;
    private PolicyRepository repository;

    public GroupDeploymentTarget(Group group, PolicyRepository repository)
    {
        this.group = group;
        this.repository = repository;
    }


    public Integer getDeploymentParentID()
    {
        return group.getDeploymentParentID();
    }


    public Integer getId()
    {
        return group.getId();
    }

    public String getLabel()
    {
        return group.getLabel();
    }

    public String getTypeIdLabel()
    {
        // Returns the group's label, the same value getLabel gives.
        return group.getLabel();
    }


    public Icon getIcon()
    {
        return group.getIcon();
    }


    public Integer getPolicyGroupId()
    {
        return group.getPolicyGroupId();
    }


    public boolean isPermissionGrantedClient(TabContext ctx, AclPermission requstedPermission)
    {
        return group.isPermissionGrantedClient(ctx, requstedPermission);
    }


    public boolean isPermissionGrantedServer(AclPermission requstedPermission) throws ServiceException
    {
        return group.isPermissionGrantedServer(requstedPermission);
    }


    /**
     * Copies the group's list before appending so the group's own list is left unchanged. For
     * example, scopes [A] with a repository give [A, REPOSITORY_GROUP]; with no repository the
     * group's list is returned as is.
     */
    public List<UsageScope> getUsageScopes()
    {
        if (repository == null)
            return group.getUsageScopes();

        List<UsageScope> scopes = new ArrayList<UsageScope>(group.getUsageScopes());
        scopes.add(UsageScope.REPOSITORY_GROUP);
        return scopes;
    }

    private Object writeReplace() throws ObjectStreamException
    {
        // Serialization writes the wrapped Group in place of this object, so the deserialized
        // value is the Group itself and the repository is not carried.
        return group;
    }

    /**
     * Gets the group that is attached to this proxy
     */
    public Group getGroup()
    {
        return group;
    }

    /**
     * A Group argument is compared through the wrapped group, so a wrapper equals its own group;
     * two wrappers are equal when their groups are equal or both null.
     */
    @Override
    public boolean equals(Object o)
    {
        // if the object contained can be determine equal to the
        // other object, this proxy is considered equal
        if (o != null && o instanceof Group)
            return group.equals(o);

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupDeploymentTarget that = (GroupDeploymentTarget) o;

        if (group != null ? !group.equals(that.group) : that.group != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the group's hash so a wrapper and its group hash alike, as equals requires.
        return group != null ? group.hashCode() : 0;
    }
}
