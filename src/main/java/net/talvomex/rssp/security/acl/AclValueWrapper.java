package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.util.Collection;

import net.talvomex.rssp.security.principal.DbPrincipal;

/**
 * Gives AclImpl and its entries access to the grants of an AclValue; a grant is added only when
 * the ACL holds no grant of the same principal, target and action.
 */
class AclValueWrapper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AclValue acl;

    AclValueWrapper(AclValue acl)
    {
        this.acl = acl;
    }

    AclValue getAclValue()
    {
        return acl;
    }

    /**
     * @return the live grants of the ACL
     */
    Collection<GrantValue> getGrants()
    {
        return acl.getGrants();
    }

    /**
     * @return false if the ACL already held that grant
     */
    boolean addGrant(DbPrincipal principal, PermissionTargetValue target, PermissionActionValue action)
    {
        GrantValue grant = new GrantValue(acl, principal, target, action);
        GrantValueWrapper wrapper = new GrantValueWrapper(grant);
        for (GrantValue g : acl.getGrants())
        {
            if (wrapper.equals(new GrantValueWrapper(g)))
            {
                return false;
            }
        }
        return acl.getGrants().add(grant);
    }
}
