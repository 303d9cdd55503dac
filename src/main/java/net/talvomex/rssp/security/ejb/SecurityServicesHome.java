package net.talvomex.rssp.security.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the SecurityServices session bean.
 */
public interface SecurityServicesHome extends EJBHome
{
    public SecurityServices create() throws CreateException, RemoteException;
}
