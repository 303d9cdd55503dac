package net.talvomex.rssp.ccengine.remote;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import net.talvomex.rssp.ccengine.applicationdata.SPCoreVersion;

/** 
 * Class that implements SPCoreVersionBroker, to check the version level of SPCore.
 */
public class SPCoreVersionBrokerImpl extends UnicastRemoteObject implements Serializable, SPCoreVersionBroker {

    /** The SPCore version. */
    private String strVersion;    
        
    /**
     * @param port Port to be used to make the remote object available.
     * @param ssf The server socket factory of that port.
     * @throws RemoteException Thrown if anything goes wrong. 
     */
    public SPCoreVersionBrokerImpl(int port, RMIServerSocketFactory ssf) throws RemoteException {
        // The broker is exported on the given port, which the server passes as the registry port.
        super(port, null, ssf);
        // The version is read once at construction; later calls return this same value.
        strVersion = new SPCoreVersion().getFullVersion();
    }
    
    /* 
     * Get SPCore version.
     */
    public String getSPCoreVersion() throws RemoteException {
        return new String(strVersion);
    }
}
