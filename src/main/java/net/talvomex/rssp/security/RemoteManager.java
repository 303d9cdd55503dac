package net.talvomex.rssp.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.server.RMIClientSocketFactory;
import java.security.Permission;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.RemoteSiteException;

/**
 * setRemoteHost must be called before login, and login must succeed before any remote object is
 * fetched.
 */
public interface RemoteManager
{
	/**
	 * Logs in the RemoteManager. This must be called before any RemoteObjects can be fetched. Before
	 * calling this, setRemoteHost() must be called.
	 * @throws RemoteSiteException
	 */
	public void login() throws RemoteSiteException;

	/**
	 * Logs out the RemoteManager.
	 * @throws RemoteSiteException
	 */
	public void logout() throws RemoteSiteException;

	/**
	 * Retrieve a secure adaptor for the given interface
	 * @param name Remote Object name
	 * @return SecureAdaptor for the given <code>name</code> parameter.
	 * @throws RemoteSiteException
	 */
	public SecureAdaptor lookupRemoteObject(String name) throws RemoteSiteException;


	/**
	 * This can throw UnknownHostException, so the host name is resolved here, before any login.
	 */
	public void setRemoteHost(String host, int port, RMIClientSocketFactory clientFactory)
			throws UnknownHostException;

	/**
	 * These overloads take no window. The window overloads below let the caller supply one during
	 * authentication.
	 */
	public Remote getRemoteObject(String name) throws RemoteSiteException;

	public Remote getRemoteObject(Class requestedType) throws RemoteSiteException;

	/**
	 *
	 * @param window
	 * @param name name of the requested RemoteObject.
	 * @throws RemoteSiteException any authentication, communication or User permission error.
	 * @return A RemoteObject (stub) for the requested service.
	 */
	public Remote getRemoteObject(BlockableWindow window, String name)
			throws RemoteSiteException;

	/**
	 * Similar to the getRemoteObject(BlockableWindow, String) method, but uses a class vs. a string
	 * to identify the requested service.
	 * @param window
	 * @param requestedType
	 * @throws RemoteSiteException any authentication, communication or User permission error.
	 * @return A RemoteObject (stub) for the requested service.
	 */
	public Remote getRemoteObject(BlockableWindow window, Class requestedType)
			throws RemoteSiteException;

	/**
	 * Retrieves the User's unique IdentificationToken.
	 * @return the User's IdentificationToken.
	 */
	public IdentificationToken getTokenId();

	/** 
	 * Retrieves User object from current Remote context.
	 */
	public User getUser();

	/**
	 * Returns true if the requested Permission has been granted.
	 * @param permission Permission to verify
	 * @return A true value if the Permission has been granted.
	 */
	public boolean isPermissionGranted(Permission permission);

	/**
	 * These return the host and port given to setRemoteHost.
	 */
	public InetAddress getHost();
	public int getPort();

}
