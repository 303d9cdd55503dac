/*
 * Declares what a policy deployment target exposes: parent and own ids, label, type label, icon,
 * policy group id, and ACL permission checks run either on the client with a TabContext or on the
 * server, where a ServiceException can arise.
 */
package net.talvomex.rssp.entity.policy;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.UsageScopedObject;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Represents something a {@link PolicyVersion} can be deployed to. This
 * includes groups, usergroups, etc.
 */
public interface DeploymentTarget extends UsageScopedObject
{

    Integer getDeploymentParentID();

    Integer getId();

    String getLabel();

    String getTypeIdLabel();

    Icon getIcon();

    Integer getPolicyGroupId();

    boolean isPermissionGrantedClient(TabContext ctx, AclPermission requestedPermission);

    boolean isPermissionGrantedServer(AclPermission requstedPermission) throws ServiceException;
}
