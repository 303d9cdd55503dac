/*
 * Remote lookup that returns the server's ServerConfig in one call and declares only
 * RemoteException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.talvomex.rssp.entity.ServerConfig;

public interface ServerConfigBroker extends Remote
{
    public ServerConfig getServerConfig() throws RemoteException;
}
