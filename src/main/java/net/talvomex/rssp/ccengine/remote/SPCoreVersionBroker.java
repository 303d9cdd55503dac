package net.talvomex.rssp.ccengine.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to check the version level of SPCore.
 */
public interface SPCoreVersionBroker extends Remote {

    /** 
     * Get SPCore version.
     * @return SPCore version.
     */
    public String getSPCoreVersion() throws RemoteException;
}
