/*
 * Stand-in for the client of the remote On Demand Services (MSS) SiteProtector web service, which
 * cannot be had here (neither the service nor its client library). Each call tries to reach the
 * service's address and fails with a RemoteException, as a call that cannot reach its service
 * does; it never answers with data of its own. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

/**
 * The client of the SiteProtector web service at one address.
 */
public class SiteProtectorServiceClient
{
    private final String endpoint;

    private final int timeoutSec;

    /**
     * @param endpoint the address of the service
     * @param timeoutSec how long to wait for the service to answer
     */
    public SiteProtectorServiceClient(String endpoint, int timeoutSec)
    {
        this.endpoint = endpoint;
        this.timeoutSec = timeoutSec;
    }

    public String ping() throws RemoteException
    {
        throw fail("ping");
    }

    public CustomerTokenResult getCustomerToken(String username, String password) throws RemoteException
    {
        throw fail("getCustomerToken");
    }

    public CustomerProfileResult getCustomerProfile(String customerToken) throws RemoteException
    {
        throw fail("getCustomerProfile");
    }

    public EnableDeviceResult enableDevice(SiteProtectorAgent device, String customerToken)
        throws RemoteException
    {
        throw fail("enableDevice");
    }

    public DisableDeviceResult disableDevice(SiteProtectorAgent device, String customerToken)
        throws RemoteException
    {
        throw fail("disableDevice");
    }

    private RemoteException fail(String operation)
    {
        try
        {
            URLConnection connection = new URL(endpoint).openConnection();
            connection.setConnectTimeout(timeoutSec * 1000);
            connection.connect();
        }
        catch (IOException e)
        {
            return new RemoteException(operation + ": cannot reach the service at " + endpoint, e);
        }
        return new RemoteException(operation + ": the service at " + endpoint
            + " cannot be called, this build has no client for it");
    }
}
