/*
 * Gives a wrapped GrantValue value-based equals and hashCode over its ACL ID, principal,
 * permission target and permission action.
 */
package net.talvomex.rssp.security.acl;

import java.io.Serializable;

/*
 * Wraps a GrantValue and compares grants by ACL ID, principal, target and action.
 */
class GrantValueWrapper implements Serializable
{
	private GrantValue grant;
	
	GrantValueWrapper(GrantValue grant) {
		this.grant = grant;
	}
	
	GrantValue getGrant() {
		return this.grant;
	}
	
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		
		if(!(o instanceof GrantValueWrapper))
		{
			return false;
		}
		
		GrantValueWrapper ew = (GrantValueWrapper)o;
		
		// ACLs are compared by ID alone, so two distinct ACL objects that share an ID count as the
		// same ACL here.
		if(!ew.grant.getAcl().getID().equals(grant.getAcl().getID()))
		{	
			return false;
		}
		
		if(!ew.grant.getPrincipal().equals(grant.getPrincipal()))
		{
			return false;
		}
		
		if(!ew.grant.getPermissionTarget().equals(grant.getPermissionTarget()))
		{
			return false;
		}
		
		if(!ew.grant.getPermissionAction().equals(grant.getPermissionAction()))
		{
			return false;
		}

		return true;
	}
	
	public int hashCode()
	{
		// Combines only principal and action, both of which equals also checks, so equal wrappers
		// always hash alike; grants differing only in ACL or target share a hash.
		return grant.getPrincipal().hashCode() | grant.getPermissionAction().hashCode();
	}
}
