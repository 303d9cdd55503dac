/*
 * One remote call that sends a message object and returns the reply.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.talvomex.rssp.security.AuthenticationException;

public interface RemoteSourceSink extends Remote {

	public Object exchangeMessage(Object message) throws RemoteException, AuthenticationException;

}
