package net.talvomex.rssp.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.talvomex.rssp.i18n.LocalizedException;

/**
 * A SecureAdaptor is a Remote interface that is used when accessing Proxies to a remote object.
 */
public interface SecureAdaptor extends Remote
{

	/**
	 * Invokes the given method on the Remote object using the given parameters.
     * @param methodName Method to be invoked
	 * @param paramTypes Parameter types of parameters
	 * @param params Parameter values
	 * @param lease Current TokenLease retrieved from the log in process. This is expected on every
	 * Remote call.
	 * @return Result of the invoked method
	 * @throws RemoteException
	 * @throws LocalizedException
	 * @throws LeaseExpiredException
	 */
	public abstract Object invoke( String methodName, String[] paramTypes, Object[] params,
			TokenLease lease ) throws RemoteException, LocalizedException, LeaseExpiredException;
	/**
	 * Invokes the given method on the Remote object using the given parameters.
     * @param methodName Method to be invoked
	 * @param paramTypes Parameter types of parameters
	 * @param params Parameter values
	 * @param lease Current TokenLease retrieved from the log in process. This is expected on every
	 * Remote call.
	 * @param priority Priority of the call
	 * @param queryId Query id of the call
	 * @return Result of the invoked method
	 * @throws RemoteException
	 * @throws LocalizedException
	 * @throws LeaseExpiredException
	 */
	public abstract Object invoke( String methodName, String[] paramTypes, Object[] params,
			TokenLease lease, Integer priority, String queryId ) throws RemoteException, LocalizedException, LeaseExpiredException;

	/**
	 * @param inter
	 * @param tokenLease
	 * @return SecureProxy <code>inter</code> object for the given token
	 * @throws RemoteException
	 * @throws LeaseExpiredException
	 */
	public abstract SecureProxy toProxy( String inter, TokenLease tokenLease )
		throws RemoteException, LeaseExpiredException;

	/**
	 * @param tokenLease
	 * @return All interfaces implemented by the managed object
	 * @throws RemoteException
	 * @throws LeaseExpiredException
	 */
	public abstract Class[] getInterfaces( TokenLease tokenLease )
		throws RemoteException, LeaseExpiredException;
}
