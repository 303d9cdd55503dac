/*
 * Creates a RemoteManager from a given Authenticator.
 */
package net.talvomex.rssp.security;

public interface RemoteManagerFactory 
{

	public RemoteManager createRemoteManager(Authenticator authenticator);

}
