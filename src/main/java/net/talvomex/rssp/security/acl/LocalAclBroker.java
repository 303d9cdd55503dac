package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * Loads an ACL locally through AclFactory; the service argument is not used.
 * 
 */
public class LocalAclBroker extends AclBroker 
{   
	/*
	 * @see net.talvomex.rssp.security.acl.AclBroker#load
	 */
	public void load(AclService svc, int aclID) throws OperationFailedException
	{
		// Any ACL type other than AclImpl returned by the factory fails with ClassCastException.
		acl = (AclImpl) AclFactory.create(Integer.valueOf(aclID));
	}
}
