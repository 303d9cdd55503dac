package net.talvomex.rssp.security;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.security.auth.LoginConfigData;

/**
 * Remote login entry point, looked up by RMI name, so every method can fail with RemoteException.
 */
public interface LoginHandler extends Remote 
{
	public LoginConfigData getData()
		throws RemoteException;
	/**
	 * Requests a login challenge for the given authentication type and user.
	 * @param auth_type authentication type
	 * @param user user name
	 * @return the challenge
	 * @throws RemoteException
	 */
	public Serializable requestChallenge(int auth_type, String user) throws RemoteException;
	/**
	 * A login returns the RemoteContext, whose TokenLease must accompany later remote calls.
	 */
	public RemoteContext login(String user, 
			String domain, 
			char[] password, 
			ConsoleConfig cc)
		throws RemoteException, AuthenticationException;
	/**
	 * The fields map is keyed by integer slots defined by the auth_type.
	 */
	public RemoteContext login(int auth_type, Map<Integer, Serializable> fields, ConsoleConfig cc) throws RemoteException, AuthenticationException;
	public void logout(RemoteContext remoteContext) throws RemoteException;
}
