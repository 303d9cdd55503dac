package net.talvomex.rssp.security.ejb;

import java.rmi.RemoteException;
import java.security.Permission;

import javax.ejb.EJBObject;

/**
 * Remote interface of the SecurityServices session bean that the site principal (CML) requests
 * are answered through.
 */
public interface SecurityServices extends EJBObject
{
    /**
     * @return the sid of the user, or null if the logon failed
     */
    public String authenticate(String user, char[] password) throws RemoteException;

    /**
     * @return whether the principal of the sid holds the permission at the site
     */
    public boolean authorizeSiteAction(String sid, Permission permission) throws RemoteException;
}
