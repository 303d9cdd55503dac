/*
 * Connects a client to an RMI registry on a configured host and hands out the SecureAdaptor
 * objects bound there. setRemoteHost records the address, port and optional client socket factory
 * that both login and lookupRemoteObject read. login asks the authenticator delegate for a
 * RemoteContext, built with the JVM's default locale and time zone, and stores its token lease in
 * the purse. lookupRemoteObject calls login first whenever the purse is empty, then fetches the
 * named object and wraps any failure in RemoteSiteException. Most other RemoteManager methods
 * throw UnsupportedOperationException.
 */
package net.talvomex.rssp.security.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.security.Permission;
import java.util.Locale;
import java.util.TimeZone;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.Authenticator;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.RemoteManager;
import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.client.TokenPurse;
import net.talvomex.rssp.security.client.TokenPurseImpl;
import net.talvomex.rssp.utils.LocalizedExceptionUtil;

public class ServerRemoteManager implements RemoteManager
{

	public static final String REMOTE_SERVICE_MALFORMED_URL = "ConsoleRemoteManager.RemoteServiceUrlMalformed";
	public static final String EXCEPTION_WITH_SERVER = "ConsoleRemoteManager.ExceptionTryingToLookup";
	private InetAddress hostAddress;
    private int port;
	/**
	 * Created once in the constructor and returned by getTokenPurse, so callers share the same
	 * purse that login fills and logout clears.
	 */
	private final TokenPurse tokenPurse;
	private Authenticator authenticatorDelegate;
	/**
	 * Holds the last result of authenticate and is reset to null by setRemoteHost.
	 */
	private RemoteContext remoteContext;
	/**
	 * May be null, in which case the registry is reached with the default RMI sockets.
	 */
	private RMIClientSocketFactory csf;

    public ServerRemoteManager(Authenticator authenticator)
	{
		super();
		this.authenticatorDelegate = authenticator;
		this.tokenPurse = new TokenPurseImpl();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#login()
	 */

	public void login() throws AuthenticationException
	{
        ConsoleConfig consoleConfig = new ConsoleConfig(Locale.getDefault(), TimeZone.getDefault());

		 // If authenticate throws, no assignment happens, so the previous context and the purse's
		 // lease stay as they were.
		 remoteContext = authenticatorDelegate.authenticate(hostAddress, port, csf, consoleConfig);
		tokenPurse.setLease(remoteContext.getToken());
	}


	public SecureAdaptor lookupRemoteObject(String name) throws RemoteSiteException
	{
		// Only an empty purse triggers login; a lease already held is not checked for expiry here.
		if (tokenPurse.isEmpty())
		{
			login();
		}

		Registry reg;
		try
		{
            if (csf != null) {
                reg = LocateRegistry.getRegistry(hostAddress.getHostAddress(), port, csf);
            } else {
                reg = LocateRegistry.getRegistry(hostAddress.getHostAddress(), port);
            }
		// If the bound object is not a SecureAdaptor, the ClassCastException falls through to the
		// general catch below.
		return (SecureAdaptor) reg.lookup(name);
		}
		catch (NotBoundException e)
		{
			LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
			// The utility's result is used as holding at least two messages, a summary and a
			// detail.
			throw new RemoteSiteException(arr[0], arr[1], e);//NOPMD
		}
		catch (RemoteException e)
		{
			LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
			throw new RemoteSiteException(arr[0], arr[1], e);//NOPMD
		}
		catch (Exception e)
		{
			LocalizedMessage bundle = new LocalizedMessage(EXCEPTION_WITH_SERVER);
			throw new RemoteSiteException(bundle, e);
		}

	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#setRemoteHost(java.lang.String, int, java.rmi.server.RMIClientSocketFactory)
	 */

	public void setRemoteHost(String host, int port, RMIClientSocketFactory csf) throws UnknownHostException
	{
		// The context is cleared before the host is resolved, so if getByName throws
		// UnknownHostException the old context is gone but the old address, port and factory
		// remain.
		remoteContext = null;
		hostAddress = InetAddress.getByName(host);
        this.port = port;
        this.csf = csf;

	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getTokenPurse()
	 */

	public TokenPurse getTokenPurse()
	{
		return tokenPurse;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#logout()
	 */

	public void logout() throws RemoteSiteException
	{
		// Only the local lease is dropped; nothing is sent to the server.
		tokenPurse.setLease(null);
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getRemoteObject(java.lang.String)
	 */

	public Remote getRemoteObject(String name) throws RemoteSiteException
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getRemoteObject(java.lang.Class)
	 */

	public Remote getRemoteObject(Class clazz) throws RemoteSiteException
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getRemoteObject(net.talvomex.gui.BlockableWindow, java.lang.String)
	 */
	public Remote getRemoteObject(BlockableWindow aWindow, String name) throws RemoteSiteException
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getRemoteObject(net.talvomex.gui.BlockableWindow, java.lang.Class)
	 */

	public Remote getRemoteObject(BlockableWindow aWindow, Class clazz) throws RemoteSiteException
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getTokenId()
	 */

	public IdentificationToken getTokenId()
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getUser()
	 */

	public User getUser()
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#isPermissionGranted(java.security.Permission)
	 */

	public boolean isPermissionGranted(Permission perm)
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getHost()
	 */

	public InetAddress getHost()
	{
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.RemoteManager#getPort()
	 */

	public int getPort()
	{
		throw new UnsupportedOperationException();
	}
}
