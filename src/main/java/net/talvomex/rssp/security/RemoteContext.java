/*
 * Serializable result of a login that bundles the session's token lease, user and server
 * configuration; the fields are final, set once in the constructor, and the getters return the
 * same references.
 */
package net.talvomex.rssp.security;

import java.io.Serializable;

import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.dash.User;

public class RemoteContext implements Serializable
{
	static final long serialVersionUID = -8486834280455405234L;
	
	private final TokenLease token;
	private final User user;   
	private final ServerConfig serverConfig;   

	public RemoteContext(TokenLease token, User aUser, ServerConfig config)
	{
		this.token = token;
		this.user = aUser;
		this.serverConfig = config;
	}

	public TokenLease getToken()
	{
		return token;
	}

	public User getUser()
	{
		return user;
	}

	public ServerConfig getServerConfig()
	{
		return serverConfig;
	}

}
