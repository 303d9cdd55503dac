package net.talvomex.rssp.ods;

import com.ibm.iss.webserviceclients.alertcon.AlertCon;
import com.ibm.iss.webserviceclients.alertcon.AlertConServiceClient;
import com.ibm.iss.webserviceclients.siteprotector.CustomerProfileResult;
import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.ibm.iss.webserviceclients.siteprotector.DisableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.EnableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorServiceClient;

import java.rmi.RemoteException;

/**
 * The program's client of the MSS web services: the SiteProtector service (customer token and
 * profile, enabling and disabling devices) and the AlertCon service. createInstance makes the one
 * instance with the addresses of the two services; a failed call throws.
 */
public class ODSWebServiceClient {

    private static ODSWebServiceClient theClient = null;

    private final SiteProtectorServiceClient siteProtectorService;
    private final AlertConServiceClient alertConService;

    private ODSWebServiceClient(String siteProtectorServiceUrl, String alertConServiceUrl, int connectionTimeoutSec) {
        siteProtectorService = new SiteProtectorServiceClient(siteProtectorServiceUrl, connectionTimeoutSec);
        alertConService = new AlertConServiceClient(alertConServiceUrl, connectionTimeoutSec);
    }

    /**
     * Create (or replace) the client for the given service addresses.
     * @param siteProtectorServiceUrl address of the MSS SiteProtector service
     * @param alertConServiceUrl address of the MSS AlertCon service
     * @param connectionTimeoutSec how long a call waits for the service
     */
    public static synchronized void createInstance(String siteProtectorServiceUrl, String alertConServiceUrl,
            int connectionTimeoutSec) {
        theClient = new ODSWebServiceClient(siteProtectorServiceUrl, alertConServiceUrl, connectionTimeoutSec);
    }

    public static synchronized ODSWebServiceClient getInstance() {
        return theClient;
    }

    public String ping() throws RemoteException {
        return siteProtectorService.ping();
    }

    public CustomerTokenResult getCustomerToken(String username, String password) throws RemoteException {
        return siteProtectorService.getCustomerToken(username, password);
    }

    public CustomerProfileResult getCustomerProfile(CustomerTokenResult custTokenResult) throws RemoteException {
        return siteProtectorService.getCustomerProfile(custTokenResult.getCustomerToken());
    }

    public EnableDeviceResult enableDevice(SiteProtectorAgent device, CustomerTokenResult custTokenResult)
            throws RemoteException {
        return siteProtectorService.enableDevice(device, custTokenResult.getCustomerToken());
    }

    public DisableDeviceResult disableDevice(SiteProtectorAgent device, CustomerTokenResult custTokenResult)
            throws RemoteException {
        return siteProtectorService.disableDevice(device, custTokenResult.getCustomerToken());
    }

    public AlertCon getAlertCon() throws RemoteException {
        return alertConService.getAlertCon();
    }
}
