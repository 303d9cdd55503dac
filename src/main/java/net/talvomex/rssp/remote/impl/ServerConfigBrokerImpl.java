/*
 * Server-side remote object that hands back the ServerConfig it was given at construction.
 */
package net.talvomex.rssp.remote.impl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.remote.interfaces.ServerConfigBroker;

public class ServerConfigBrokerImpl extends UnicastRemoteObject implements ServerConfigBroker {

    ServerConfig serverConfig;
    public ServerConfigBrokerImpl(int port, ServerConfig serverConfig) throws RemoteException {
        // super(port) exports the object on that port at once, so a failed export throws
        // RemoteException from the constructor.
        super(port);
        this.serverConfig = serverConfig;
    }

    public ServerConfig getServerConfig() {
        return(this.serverConfig);
    }

}
