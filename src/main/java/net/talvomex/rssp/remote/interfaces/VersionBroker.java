/*
 * Remote version negotiation between a client and the server. Version information and update
 * packages exist in an original form and a V2 form. The V1 calls throw VersioningException, while
 * the V2 calls and the other queries throw ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.talvomex.rssp.config.ConsoleMode;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.SPVersionInfo;
import net.talvomex.rssp.entity.SPVersionInfoV2;
import net.talvomex.rssp.entity.SPVersionUpdate;
import net.talvomex.rssp.entity.SPVersionUpdateV2;
import net.talvomex.rssp.entity.exceptions.VersioningException;

public interface VersionBroker extends Remote
{
    /**
     * In the V1 pair, the client sends its SPVersionInfo and the server answers with one, and
     * getUpdatePackage returns the requested update as a ByteArray.
     */
    public SPVersionInfo checkVersionInfo(SPVersionInfo clientVersion) throws VersioningException, RemoteException;
    public ByteArray getUpdatePackage(SPVersionUpdate update) throws VersioningException, RemoteException;
    /**
     * Takes a raw Map, so its key and value types are not fixed here.
     */
    public void setClientInfo(Map clientInfo) throws ServiceException, RemoteException;

    /**
     * Both getServerVersion and checkVersionInfoV2 take the client's SPVersionInfoV2 and return
     * one.
     */
    public SPVersionInfoV2 getServerVersion(SPVersionInfoV2 clientVersion) throws ServiceException, RemoteException;
    public SPVersionInfoV2 checkVersionInfoV2(SPVersionInfoV2 clientVersion) throws ServiceException, RemoteException;
    public ByteArray getUpdatePackageV2(SPVersionUpdateV2 update) throws ServiceException, RemoteException;
    /**
     * The SSL port comes back as a String rather than a number.
     */
    public String getSSLPort() throws ServiceException, RemoteException;
    public ConsoleMode getConsoleMode() throws ServiceException, RemoteException;
}
