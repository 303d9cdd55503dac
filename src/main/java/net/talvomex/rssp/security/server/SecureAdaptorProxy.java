package net.talvomex.rssp.security.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.util.Collection;
import java.util.HashSet;

import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.TokenLease;

public class SecureAdaptorProxy extends SecureAdaptorImpl
{
	/**
	 * Interfaces of the proxied object, minus SecureProxy; computed once at construction and
	 * returned by every getInterfaces(TokenLease) call.
	 */
	Class[] interfaces;


	/**
	 * Creates a proxy for the passed in object. Implements the {@link SecureAdaptor} to
	 * provide the ability for the client to authenticate their session and retrieve the
	 * objects the server has.
	 *
	 * @param remoteObj Anabstract {@link Remote} object to be proxied
	 * @param ks The keystore to be used for the RSSP socket in the event the server generates
	 * it rather than providing it.
	 * @param passphrase The private/public keystore's pass phrase.
	 * @param aManager The backing security manager which handles user's security leases.
	 * @throws RemoteException
	 */
	public SecureAdaptorProxy(Remote remoteObj, KeyStore ks, char[]passphrase, UserSecurityManager aManager)
		throws RemoteException
	{
		super(remoteObj,ks,passphrase, aManager);
		// Taken from the concrete class of remoteObj only; interfaces declared on its superclasses
		// are not included.
		this.interfaces = getInterfaces(remoteObj);
	}


	/**
	 * Creates a proxy for the passed in object. Implements the {@link SecureAdaptor} to
	 * provide the ability for the client to authenticate their session and retrieve the
	 * objects the server has.
	 * @param port Port in which to export the object on.
	 *
	 * @param remoteObj Anabstract {@link Remote} object to be proxied
	 * @param ks The keystore to be used for the RSSP socket in the event the server generates
	 * it rather than providing it.
	 * @param passphrase The private/public keystore's pass phrase.
	 * @param aManager The backing security manager which handles user's security leases.
	 * @throws RemoteException
	 */
	public SecureAdaptorProxy(int port, Remote remoteObj, KeyStore ks, char[]passphrase, UserSecurityManager aManager)
		throws RemoteException
	{
		super(port, remoteObj,ks,passphrase, aManager);
		this.interfaces = getInterfaces(remoteObj);
	}


	/**
	 * Collects the interfaces of the remote object, leaving out {@link SecureProxy}.
	 *
	 * @param remoteObj Remote
	 * @return Class[]
	 */
	private Class[] getInterfaces(Remote remoteObj)
	{
		// A set, so an interface listed twice still appears once; the resulting array order is
		// unspecified.
		Collection<Class> interfaces = new HashSet<Class>();
		for (Class anInterface : remoteObj.getClass().getInterfaces())
		{
			// SecureProxy is left out so callers only see the business interfaces of the remote
			// object.
			if (!anInterface.equals(SecureProxy.class))
			{
				interfaces.add(anInterface);
			}
		}
		return interfaces.toArray(new Class[interfaces.size()]);
	}
	/* (non-Javadoc)
	 * This object is a transparent proxy but so must provide the interfaces of the remote object.
	 * @see net.talvomex.rssp.security.server.SecureAdaptorImpl#getInterfaces(TokenLease)
	 */
	@Override
    public Class[] getInterfaces(TokenLease lease) throws RemoteException, LeaseExpiredException
	{
		// Called for its lease check only; its result is discarded, but any LeaseExpiredException
		// it throws still reaches the caller.
		super.getInterfaces(lease);
		return interfaces;
	}


}
