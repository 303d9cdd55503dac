package net.talvomex.rssp.security;

import java.net.InetAddress;

public interface LoginRetrievalStrategy 
{
	/**
	 * A null return means no login could be produced for this host and port.
	 */
	public UserAuthentication getLogin(InetAddress host, int port, Object additionalAuthenticationData);
	/**
	 * Returns true if the login should be asked for again when a login failure occurs.
	 * @return true if another login attempt should be made.
	 */
	public boolean askAgainOnFailure();

}
