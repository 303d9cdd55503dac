/*
 * Stand-in for the client of the remote AlertCon (Internet threat level) web service, which cannot
 * be had here (neither the service nor its client library). A call tries to reach the service's
 * address and fails with a RemoteException, as a call that cannot reach its service does; it
 * never answers with data of its own. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.alertcon;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

/**
 * The client of the AlertCon web service at one address.
 */
public class AlertConServiceClient
{
    private final String endpoint;

    private final int timeoutSec;

    /**
     * @param endpoint the address of the service
     * @param timeoutSec how long to wait for the service to answer
     */
    public AlertConServiceClient(String endpoint, int timeoutSec)
    {
        this.endpoint = endpoint;
        this.timeoutSec = timeoutSec;
    }

    public AlertCon getAlertCon() throws RemoteException
    {
        try
        {
            URLConnection connection = new URL(endpoint).openConnection();
            connection.setConnectTimeout(timeoutSec * 1000);
            connection.connect();
        }
        catch (IOException e)
        {
            throw new RemoteException("getAlertCon: cannot reach the service at " + endpoint, e);
        }
        throw new RemoteException("getAlertCon: the service at " + endpoint
            + " cannot be called, this build has no client for it");
    }
}
