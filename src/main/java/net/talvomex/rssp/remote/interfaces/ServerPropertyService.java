/*
 * Gives remote access to named server properties as strings, and reads or replaces an audit
 * ConfigBundle as a whole.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;

public interface ServerPropertyService extends Remote
{
    /**
     * Name under which the object is bound for RMI lookup; the client and server must use the same
     * string.
     */
    public static final String RMI_OBJECT_NAME = "ServerPropertyService";

    public String get(String propertyName) throws RemoteException, ConfigBundleException;

    public void set(String propertyName, String value) throws RemoteException, ConfigBundleException;

    /**
     * Unlike get, it declares no checked exception.
     */
    public String getSystemProperty(String key);

    public ConfigBundle getAuditBundle() throws RemoteException;

    public void setAuditBundle(ConfigBundle cb) throws RemoteException, ConfigBundleException;
}
