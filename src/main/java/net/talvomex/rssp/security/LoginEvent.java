/*
 * Carries a login's RemoteContext, stored here without any accessor.
 */
package net.talvomex.rssp.security;

public class LoginEvent 
{
	private RemoteContext remoteContext;

	public LoginEvent(RemoteContext remoteContext)
	{
		super();
		this.remoteContext = remoteContext;
	}
}
