/*
 * Declares remote calls that read and save the on-demand services configuration, test it, and
 * exchange customer and device data through SiteProtector web-service client types. ping and
 * getCustomerToken take a configuration object as an argument.
 */
package net.talvomex.rssp.remote.interfaces;

import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.ibm.iss.webserviceclients.siteprotector.DisableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.EnableDeviceResult;

import java.rmi.Remote;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.ods.CustomerProfile;
import net.talvomex.rssp.ods.OnDemandServicesConfig;

public interface OnDemandServicesBroker extends Remote {

   /**
    * Get the configuration settings for ODS services
    * @return
    * @throws ServiceException
    */
   public OnDemandServicesConfig  getOnDemandServicesConfig() throws ServiceException;

   public void setOnDemandServicesConfig(OnDemandServicesConfig config) throws ServiceException;

   public String ping(OnDemandServicesConfig config) throws ServiceException;

   public CustomerTokenResult getCustomerToken(OnDemandServicesConfig config)
      throws ServiceException;

   /**
    * Takes the CustomerTokenResult that getCustomerToken returns, so in this path the token call
    * comes first.
    */
   public CustomerProfile getCustomerProfile(CustomerTokenResult tokenRes) throws ServiceException;

   /**
    * enableDevice and disableDevice form a pair keyed by SensorInfo, each returning its own
    * web-service result type.
    */
   public EnableDeviceResult enableDevice(SensorInfo sensorInfo) throws
      ServiceException;

   public DisableDeviceResult disableDevice(SensorInfo sensorInfo) throws
      ServiceException;

   /**
    * Overloads with no argument or a customer id.
    */
   public CustomerProfile getCustomerProfile() throws ServiceException;

   public CustomerProfile getCustomerProfile(Long customerId) throws ServiceException;

   public Boolean customerTokenExist() throws ServiceException;

   public String getSignUpUrl() throws ServiceException;

   public String getBuyServicesUrl() throws ServiceException;

}
