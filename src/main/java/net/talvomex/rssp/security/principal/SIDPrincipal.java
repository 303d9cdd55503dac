package net.talvomex.rssp.security.principal;

import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Principal identified by a Windows security identifier (SID)
 *
 */
public interface SIDPrincipal {
	String getSID();
	/**
	 * Implementations may reject a SID with ServiceException.
	 */
	void setSID(String sid) throws ServiceException;
}
