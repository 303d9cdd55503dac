/*
 * Remote check of a username and password plus a char-array token, answered as a boxed Boolean.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SimpleAuthBroker extends Remote
{
    public Boolean simpleAuthentication(String username, String password, char[] token) throws RemoteException;
}
