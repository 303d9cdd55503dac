/*
 * Connects the server to a remote on-demand service through ODSWebServiceClient, with
 * OnDemandServicesConfigManager holding the saved configuration, customer token, customer profile
 * and device states. ping and getCustomerToken try a candidate configuration by swapping its proxy
 * settings in and restoring the saved ones afterward. enableDevice and disableDevice turn a
 * SensorInfo into an agent request, call the service with the customer token from the saved
 * configuration, update the manager's device state and write audit entries. Failures are wrapped
 * in ServiceException, except the null-input cases of disableDevice, which return an error result.
 */
package net.talvomex.rssp.remote.impl;

import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.ibm.iss.webserviceclients.siteprotector.DisableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.EnableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorResult;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.OnDemandStatus;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.ods.CustomerProfile;
import net.talvomex.rssp.ods.ODSDevice;
import net.talvomex.rssp.ods.ODSWebServiceClient;
import net.talvomex.rssp.ods.OnDemandServicesConfig;
import net.talvomex.rssp.ods.OnDemandServicesConfigManager;
import net.talvomex.rssp.remote.interfaces.OnDemandServicesBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.NetbiosComponent;
import net.talvomex.util.StringUtil;

/**
 * The OnDemandServicesBrokerImpl class implements the public interface defined in OnDemandServicesBroker.
 */
public class OnDemandServicesBrokerImpl extends AbstractBroker implements OnDemandServicesBroker {
	private ServiceFacade facade;
	public OnDemandServicesBrokerImpl(ServiceFacade serviceFacade) throws ServiceException {
		this.facade = serviceFacade;
		// getInstance is called only to create the manager singleton, so any exception it throws
		// surfaces when the broker is built rather than on first use.
		OnDemandServicesConfigManager.getInstance();	//make sure it's initialized
	}

	// ---------------------------------------------------------------------------------
	// OnDemandServicesBroker public interface implementations
	// ---------------------------------------------------------------------------------
	public OnDemandServicesConfig getOnDemandServicesConfig() throws ServiceException {
		return OnDemandServicesConfigManager.getInstance().getConfig();
	}

	public void setOnDemandServicesConfig(OnDemandServicesConfig config) throws ServiceException {
		OnDemandServicesConfigManager.getInstance().setOnDemandServicesConfig(config);
	}

	public String ping(OnDemandServicesConfig config) throws ServiceException {
		String pingResponse = null;

		// Swap out proxy info
		OnDemandServicesConfig currentConfig = OnDemandServicesConfigManager.getInstance().getConfig();
		// The saved configuration is captured before setupProxy changes anything, so the finally
		// block restores its proxy whether the ping succeeds or throws.
		try {
			OnDemandServicesConfigManager.getInstance().setupProxy(config);
			pingResponse = ODSWebServiceClient.getInstance().ping();
		} catch (Exception e) {
			throw new ServiceException(e);
		} finally {
			// Switch the config back to the saved one
			OnDemandServicesConfigManager.getInstance().setupProxy(currentConfig);
		}
		return pingResponse;
	}
	
	public CustomerTokenResult getCustomerToken(OnDemandServicesConfig config) throws ServiceException {
		CustomerTokenResult custTokenResult = null;

		// Swap out proxy info
		OnDemandServicesConfig currentConfig = OnDemandServicesConfigManager.getInstance().getConfig();
		try {
			OnDemandServicesConfigManager.getInstance().setupProxy(config);
			// The token is requested with the candidate config's credentials through the
			// candidate's proxy; the saved proxy is put back in the finally block either way.
			custTokenResult = ODSWebServiceClient.getInstance().getCustomerToken(config.getUsername(), config.getPassword());
		} catch (Exception e) {
			throw new ServiceException(e);
		} finally {
			// Switch the config back to the saved one
			OnDemandServicesConfigManager.getInstance().setupProxy(currentConfig);
		}
		return custTokenResult;
	}

	public CustomerProfile getCustomerProfile(CustomerTokenResult custTokenResult) throws ServiceException {
		CustomerProfile custProfile = null;

		try {
			custProfile = OnDemandServicesConfigManager.getInstance().refreshCustomerProfile(custTokenResult);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		return custProfile;
	}

	public CustomerProfile getCustomerProfile() throws ServiceException {
		return OnDemandServicesConfigManager.getInstance().getCustomerProfile();
	}
	
	public CustomerProfile getCustomerProfile(Long lastUpdate) throws ServiceException {
		CustomerProfile profile = OnDemandServicesConfigManager.getInstance().getCustomerProfile();
		long lastUpdateOnServer = (profile == null ? 0 : profile.getLastUpdatedAt());

		// Always refreshes the profile from the service using the token in the saved configuration
		// and returns the new profile.
		CustomerTokenResult custTokenResult = OnDemandServicesConfigManager.getInstance().getConfig().getCustomerTokenResult();
		profile = getCustomerProfile(custTokenResult);

		return profile;
	}
	
	/**
	 * If the input data is not good, return a message to indicate the input is problematic.
	 */
	private String checkDataBeforeEnable(SiteProtectorAgent spa) {
		// Fields are checked in the order IP, device name, sensor name, sensor type, and the first
		// empty one picks the message; "" means all four are present, which the caller treats as
		// passing.
		if (StringUtil.isNullOrEmpty(spa.getDeviceIp()))
			return "Device IP is empty";
		else if (StringUtil.isNullOrEmpty(spa.getDeviceName()))
			return "Device name(asset name) is empty";
		else if (StringUtil.isNullOrEmpty(spa.getSensorName()))
			return "Sensor name is empty";
		else if (StringUtil.isNullOrEmpty(spa.getSensorType()))
			return "Sensor type is empty";
		return "";
	}
	
	/**
	 * Check if SiteProtector already get the customer token successfully.
	 */
	@Override
	public Boolean customerTokenExist() throws ServiceException {
		try{
			OnDemandServicesConfig config = OnDemandServicesConfigManager.getInstance().getConfig();
			// Returns false when no configuration is saved, and otherwise true only if a customer
			// token is stored in it.
			if(config == null)
				return Boolean.FALSE;
			//at this moment, config is not null.
			CustomerTokenResult custTokenResult = config.getCustomerTokenResult();
			return custTokenResult != null;
		} catch(Exception e){
			throw new ServiceException(e);
		}
	}

	public EnableDeviceResult enableDevice(SensorInfo sensorInfo) throws ServiceException {
		EnableDeviceResult enableDeviceResult = null;
		try {
			CustomerTokenResult custTokenResult = OnDemandServicesConfigManager.getInstance().getConfig().getCustomerTokenResult();
			ODSDevice odsDevice = new ODSDevice();
			SiteProtectorAgent spa = odsDevice.toSiteProtectorAgent(sensorInfo);
			
			// If no device name then look it up
			if (spa.getDeviceName() == null) {
				// The name lookup runs only when the name is null: NetBIOS first, then reverse DNS
				// through InetAddress, then a fixed placeholder. An empty but non-null name is not
				// filled in and fails the check below.
				NetbiosComponent netbios = new NetbiosComponent(spa.getDeviceIp(), 2);
				if (netbios.getName().length() > 0) {
					spa.setDeviceName(netbios.getName());
				} else {
					String assetName = "";
					try {
						InetAddress inetAddress = InetAddress.getByName(spa.getDeviceIp());
						// getHostName returns the IP text itself when reverse lookup fails, so the
						// placeholder is used only when getByName throws or the result is empty.
						assetName = inetAddress.getHostName();
					} catch (IOException ioe) {
						// do nothing - we tried
					} finally {
						if (StringUtil.isNullOrEmpty(assetName))
							assetName = "Unknown Host name";// enter something for a DNS name since one came back as null or empty string
						spa.setDeviceName(assetName);
					}
				}
			}
			
			// no valid sensor type -- set it to Unknown SensorType
			if (StringUtil.isNullOrEmpty(spa.getSensorType())) {
				// With the type filled in here, checkDataBeforeEnable can reject the request only
				// for a missing IP, device name or sensor name.
				spa.setSensorType("Unknown SensorType");								
			}
			
			// check if the spa is good enough.
			String checkData = checkDataBeforeEnable(spa);
			// The ServiceException thrown here is caught by the catch at the end of the method and
			// wrapped in another ServiceException.
			if(!StringUtil.isNullOrEmpty(checkData))
				throw new ServiceException(checkData);
			
			enableDeviceResult = ODSWebServiceClient.getInstance().enableDevice(spa, custTokenResult);
			SiteProtectorResult spResult = enableDeviceResult.getSiteProtectorResult();
			String deviceId = enableDeviceResult.getDeviceId();
			// Success needs both the no-error code and a non-empty device id; only then does the
			// manager record the device as enabled under that id and an audit entry get written.
			if ((spResult.getErrorCode() == OnDemandStatus.MSS_WS_ERROR_CODE_NO_ERROR) && !StringUtil.isNullOrEmpty(deviceId)) { // enable device successfully
				OnDemandServicesConfigManager.getInstance().deviceJustEnabled(sensorInfo, deviceId);			
				HashMap auditEnableMap = new HashMap();
				User user = User.getCurrentUser();
				// A missing current user is recorded as a null audit value rather than causing a
				// failure.
				String SPUserName = (user == null) ? null : user.toString();
				ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();			
				auditEnableMap.put(bundle.getString("Audit.SPUser"), SPUserName);			
				auditEnableMap.put(bundle.getString("Audit.SensorName"), sensorInfo.getSensorName());			
				auditEnableMap.put(bundle.getString("Audit.SensorType"), sensorInfo.getSensorType());
				auditEnableMap.put(bundle.getString("Audit.Sensor.StateDescription"), sensorInfo.getStateDescription());
				auditEnableMap.put(bundle.getString("Audit.Sensor.Status"), sensorInfo.getStatus());
				AuditManager.addAuditEntry(AuditConstant.ENABLE_SOC_EVENT, auditEnableMap);
			} else { // didn't enable device successfully
				// Any other failure, including a no-error code with an empty device id, marks the
				// device rejected by its GUID; the device-exists code leaves its state unchanged.
				// In every case the result is returned so the caller can read the error code.
				if (spResult.getErrorCode() != OnDemandStatus.MSS_WS_ERROR_CODE_DEVICE_EXISTS){ // error code 6 does not mark the device as rejected
					OnDemandServicesConfigManager.getInstance().deviceRejected((sensorInfo.getGuid()));
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return enableDeviceResult;
	}
	
	public DisableDeviceResult disableDevice(SensorInfo sensorInfo) throws ServiceException {
		DisableDeviceResult disableDeviceResult = null;
		// Null input yields a result with error code -1 and a message instead of an exception, so
		// callers must check the result code.
		if(sensorInfo == null) { // invalid input
			SiteProtectorResult spResult = new SiteProtectorResult(-1,  "Unable to disable agent with NULL sensorInfo");
			disableDeviceResult = new DisableDeviceResult();
			disableDeviceResult.setSiteProtectorResult(spResult);
			return disableDeviceResult;
		}
		String guid = sensorInfo.getSensorGuid();
		if((guid) == null) { // invalid input
			SiteProtectorResult spResult = new SiteProtectorResult(-1,  "Unable to disable legacy agent with NULL GUID");
			disableDeviceResult = new DisableDeviceResult();
			disableDeviceResult.setSiteProtectorResult(spResult);
			return disableDeviceResult;
		}
		try {
			CustomerTokenResult token = OnDemandServicesConfigManager.getInstance().getConfig().getCustomerTokenResult();
			Map<String, String> extendedProperties = new HashMap<String, String>();
			
			SiteProtectorAgent spa = new SiteProtectorAgent();
			spa.setDeviceGuidId(sensorInfo.getGuid());			
									
			// set the device to disabled before we send disable request in case service disables the device and doesn't ack the response
			OnDemandServicesConfigManager.getInstance().deviceJustDisabled(sensorInfo.getGuid());			
			disableDeviceResult = ODSWebServiceClient.getInstance().disableDevice(spa, token);
			
			// The audit entry is written after the call whatever result code comes back; only an
			// exception from the call skips it.
			HashMap auditDisableMap = new HashMap();
			User user = User.getCurrentUser();
			String SPUserName = (user == null) ? null : user.toString();
			ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();			
			auditDisableMap.put(bundle.getString("Audit.SPUser"), SPUserName);			
			auditDisableMap.put(bundle.getString("Audit.SensorName"), sensorInfo.getSensorName());			
			auditDisableMap.put(bundle.getString("Audit.SensorType"), sensorInfo.getSensorType());
			auditDisableMap.put(bundle.getString("Audit.Sensor.StateDescription"), sensorInfo.getStateDescription());
			auditDisableMap.put(bundle.getString("Audit.Sensor.Status"), sensorInfo.getStatus());
			AuditManager.addAuditEntry(AuditConstant.DISABLE_SOC_EVENT, auditDisableMap);
			// no need to check if the above rpc run fine here because the device has been disabled either way (by cases) 
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return disableDeviceResult;
	}
	
	public String getSignUpUrl() throws ServiceException {
		return OnDemandServicesConfigManager.getInstance().getSignUpUrl();
	}
	
	public String getBuyServicesUrl() throws ServiceException {
		return OnDemandServicesConfigManager.getInstance().getBuyServicesUrl();
	}
}
