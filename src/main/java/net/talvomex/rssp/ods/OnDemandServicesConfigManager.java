package net.talvomex.rssp.ods;

import com.ibm.iss.webserviceclients.siteprotector.CustomerProfileResult;
import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.OnDemandStatus;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.rssp.utils.Pair;

import net.talvomex.util.StringUtil;
import net.talvomex.util.Utf8Utils;
import net.talvomex.util.XmlUtil;

import org.apache.axis.AxisProperties;
import org.apache.axis.components.net.TransportClientPropertiesFactory;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class OnDemandServicesConfigManager {

    private String essUrl = "https://localhost:3994/siteprotector/ess";

    // Filename for saving config info, relative to the configuration
    // directory.
    public static final String CONFIG_FILENAME = "ODSConfig.xml";

    // Filename for saving customer profile info.
    public static final String PROFILE_FILENAME = "ODSCustomerProfile.xml";
    /**
     * The request templates are read from the config directory through loadFromFile.
     */
    private static final String STATISTICS_REQUEST_TEMPLATE_FILE = "ODS_statistics_request_template.xml";
    private static final String SUBSCRIBE_REQUEST_TEMPLATE_FILE = "ODS_subscribe_request_template.xml";
    private static final String UNSUBSCRIBE_REQUEST_TEMPLATE_FILE = "ODS_unsubscribe_request_template.xml";

    // Static Singleton-like pattern.
    private static final OnDemandServicesConfigManager theManager
            = new OnDemandServicesConfigManager();

    /**
     * This logger is declared after theManager, so it is still null while the constructor runs
     * during class initialization. That is why loadFromFile checks log for null before using it.
     */
    private static Logger log = Logger.getLogger(OnDemandServicesConfigManager.class);

    private Document configDocument;
    /**
     * Guards reading and writing the files in the config directory.
     */
    private Object saveLock = new Object(); // Prevent multiple access
    private CustomerProfile theProfile = null;
    private OnDemandServicesConfig theConfig = null;

    /**
     * Takes a device guid and an on-demand status code. Both updateComponentTable overloads use
     * it.
     */
    private static final String ISS_COMPONENT_ONDEMANDSTATUS_UPDATE = "{ call iss_Component_OnDemandStatus_Update (?,?) }";

    // Serializes profile requests to MSS
    private static final Object requestingMss = new Object();

    /**
     * Private constructor, since this is a singleton class.
     */
    private OnDemandServicesConfigManager() {
        // Initialize the ESS endpoint from the server config properties
        try {
            // Any failure reading the property keeps the localhost default.
            essUrl = getConfigProperty("iss.licensing.base.url") + "/siteprotector/ess";
        } catch (Exception e) {
            essUrl = "https://localhost:3994/siteprotector/ess";
        }

        // These loads must come first, because the timeout and URLs below read theConfig. Either
        // field may stay null when its file is missing.
        getConfig(); //read configuration data from config file.
        getCustomerProfile(); //read Customer profile information from ODSCustomerProfile.xml

        // Used unless the config gives a positive value.
        int connectionTimeout = 60;
        if ((theConfig != null) && (theConfig.getMSSConnectionTimeoutSec() > 0)) {
            connectionTimeout = theConfig.getMSSConnectionTimeoutSec();
        }

        String mssSiteProtectorServicesUrl = "https://services.ods-vendor.example/services/SiteProtector";
        if ((theConfig != null) && (!StringUtil.isNullOrEmpty(theConfig.getMssSiteProtectorServiceUrl()))) {
            mssSiteProtectorServicesUrl = theConfig.getMssSiteProtectorServiceUrl();
        }

        String mssAlertConServicesUrl = "https://services.ods-vendor.example/services/AlertCon";
        if ((theConfig != null) && (!StringUtil.isNullOrEmpty(theConfig.getMssAlertConServiceUrl()))) {
            mssAlertConServicesUrl = theConfig.getMssAlertConServiceUrl();
        }

        // create the webservice clients for the MSS web services.
        ODSWebServiceClient.createInstance(mssSiteProtectorServicesUrl, mssAlertConServicesUrl, connectionTimeout);

        //Start the Thread to refresh the Customer Profile information within a certain period of time
        startRefreshThread();
    }

    public static OnDemandServicesConfigManager getInstance() {
        return theManager;
    }

    /**
     * Loads once and caches the result. While the file is missing or unreadable this returns null,
     * and the next call tries again.
     */
    public OnDemandServicesConfig getConfig() {
        //If the theConfig has been created, just return the OnDemandServicesConfig object
        if (theConfig != null) {
            return theConfig;
        }

        //Otherwise, the instance must be created on the very first time, read configuration info from file located by config home directory.
        if (configDocument == null) {
        	try{
        		// The checksum is recorded before the first load so that configFileChanged
        		// compares against the file as first read. If it can't be computed it stays 0, and
        		// the first check then reports a change and reloads.
        		configFileChecksum = IssChecksum.getChecksum(getConfigDirectory() + File.separator + CONFIG_FILENAME);
        	}catch(IOException ioe){}
        	
            configDocument = loadFromFile(CONFIG_FILENAME);
        }

        if (configDocument == null) {
            return null;
        }

        //Now, create a new OnDemandServices COnfig object.
        theConfig = createConfig(configDocument);
        return theConfig;
    }

    /**
     * If the file can't be read, theConfig keeps its previous values. Otherwise it is replaced,
     * and the proxy settings are applied again.
     */
    private void reloadConfig()
    {
        configDocument = loadFromFile(CONFIG_FILENAME);
        if (configDocument != null)
        {
            //Now, create a new OnDemandServices COnfig object.
            theConfig = createConfig(configDocument);
        }
    }

    /**
     * Create a new OnDemandServicesConfig object from the given Configuration document object.
     * @param document
     */
    private OnDemandServicesConfig createConfig(Document document) {
        // Builds the config from the root attributes. The password, token and proxy password are
        // stored as Base64 of their UTF-8 bytes. proxy-port is required, because Integer.valueOf
        // throws on a missing or non-numeric value. This also resets the global Axis proxy
        // settings.
        OnDemandServicesConfig config = new OnDemandServicesConfig();

        Element rootElement = document.getRootElement();
        String username = rootElement.getAttributeValue("username");
        String password = Utf8Utils.toString(Base64.base64ToByteArray(rootElement.getAttributeValue("password")));
        config.setUsername(username);
        config.setPassword(password);

        String customerId = rootElement.getAttributeValue("customerId");
        String customerName = rootElement.getAttributeValue("customerName");
        String tokenValue = Utf8Utils.toString(Base64.base64ToByteArray(rootElement.getAttributeValue("customerTokenValue")));
        // The token read from file gets result code 0 and an empty message, since no service call
        // produced it.
        SiteProtectorResult spr = new SiteProtectorResult(0, "");
        CustomerTokenResult custTokenResult = new CustomerTokenResult(customerId, customerName, tokenValue, spr);
        config.setCustomerTokenResult(custTokenResult);

        // Only "true", in any case, enables the proxy. A missing attribute means false.
        config.setUseProxy("true".equalsIgnoreCase(rootElement.getAttributeValue("use-proxy")));
        config.setProxyHost(rootElement.getAttributeValue("proxy-host"));
        String proxyPort = rootElement.getAttributeValue("proxy-port");
        config.setProxyPort(Integer.valueOf(proxyPort));
        //proxy user name and password
        config.setUseAuthenticatedProxy("true".equalsIgnoreCase(rootElement.getAttributeValue("use-authenticated-proxy")));
        config.setProxyUsername(rootElement.getAttributeValue("proxy-username"));
        config.setProxyPassword(Utf8Utils.toString(Base64.base64ToByteArray(rootElement.getAttributeValue("proxy-password"))));

        //ess endpoints settings
        config.setEventStreamId(rootElement.getAttributeValue("eventstream-id"));
        config.setEssUrl(rootElement.getAttributeValue("ess-url"));

        //How frequently to refresh device status
        int refreshTimeout = 1;
        // A missing or non-numeric value keeps the default, because Integer.valueOf throws
        // NumberFormatException for null as well. Zero and negative values are stored as they are.
        try {
            refreshTimeout = Integer.valueOf(rootElement.getAttributeValue("refresh-device-status-timeout-min"));
        } catch (NumberFormatException nfe) {
        }

        config.setRefreshDeviceStatusTimeoutMin(refreshTimeout);

        //The interwal between two adjacent customer profile refreshes
        int interval = 60;
        try {
            interval = Integer.valueOf(rootElement.getAttributeValue("refresh-profile-interval-min"));
        } catch (NumberFormatException nfe) {
        }

        config.setRefreshProfileIntervalMin(interval);

        //Connection Timeout for MSS web service
        int timeout = 60;
        // A non-positive timeout is stored, but the constructor then uses 60 seconds instead.
        try {
            timeout = Integer.valueOf(rootElement.getAttributeValue("mss-connection-timeout-sec"));
        } catch (NumberFormatException nfe) {
        }

        config.setMSSConnectionTimeoutSec(timeout);

        config.setMssSiteProtectorServiceUrl(rootElement.getAttributeValue("mss-sp-service-url"));
        config.setMssAlertConServiceUrl(rootElement.getAttributeValue("mss-alertcon-service-url"));
        config.setMSSSignupUrl(rootElement.getAttributeValue("mss-portal-signup-url"));
        config.setMSSBuyservicesUrl(rootElement.getAttributeValue("mss-portal-buyservices-url"));

        //set up axis proxy setting
        setupProxy(config);

        return config;
    }

    /**
     * Returns null, not an empty array, when the element is missing or has no children.
     */
    private SiteProtectorAgent[] createDeviceList(Element devicesElement) {
        SiteProtectorAgent[] list = null;
        if (devicesElement == null) {
            return list;
        }

        List elements = devicesElement.getChildren();
        if (elements == null || elements.isEmpty()) {
            return list;
        }

        list = new SiteProtectorAgent[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            Element e = (Element) elements.get(i);
            SiteProtectorAgent aDevice = new SiteProtectorAgent();
            aDevice.setRemedyId(e.getAttributeValue("deviceId"));
            aDevice.setDeviceGuidId(e.getAttributeValue("deviceGUID"));
            aDevice.setStatus(e.getAttributeValue("status"));
            aDevice.setDeviceIp(e.getAttributeValue("deviceIp"));
            aDevice.setDeviceName(e.getAttributeValue("deviceName"));
            aDevice.setSensorName(e.getAttributeValue("sensorName"));
            aDevice.setTotalEventCountForCurrentDate(Long.valueOf(e.getAttributeValue("totalEventCountForCurrentDate")));
        }

        return list;
    }

    /**
     * Caches the first profile that loads. When loading fails this returns null, and the next call
     * retries.
     */
    public CustomerProfile getCustomerProfile() {
        if (theProfile == null) {
            //This is the first time read of theProfile instance
            //read the profile from the XML file
            String fullname = getConfigDirectory() + File.separator + PROFILE_FILENAME;
            CustomerProfile p = new CustomerProfile().loadFromFile(fullname);
            if (p == null) {
                return null; //something is wrong, return immediately.
            }

            theProfile = p;
        }
        return theProfile;
    }

    /**
     * Only the credential and proxy fields are copied. The token, stream id, service URLs and
     * intervals already held in theConfig are kept.
     */
    private void setConfigInfoFromConsole(OnDemandServicesConfig config) {
        if (theConfig == null) {
            theConfig = config;
        } else {
            theConfig.setUsername(config.getUsername());
            theConfig.setPassword(config.getPassword());
            theConfig.setUseProxy(config.useProxy());
            theConfig.setProxyHost(config.getProxyHost());
            theConfig.setProxyPort(config.getProxyPort());
            theConfig.setUseAuthenticatedProxy(config.useAuthenticatedProxy());
            theConfig.setProxyUsername(config.getProxyUsername());
            theConfig.setProxyPassword(config.getProxyPassword());
        }
    }

    /**
     * The credential and proxy fields are merged into theConfig, but the file is rewritten from
     * every attribute of the passed config. That config must carry a customer token result. The
     * Axis proxy settings are not reapplied here.
     */
    public void setOnDemandServicesConfig(OnDemandServicesConfig config) {
        if (config != null) {
            setConfigInfoFromConsole(config);
            HashMap auditLoginMap = new HashMap();
            //get Site Protector user name
            User user = User.getCurrentUser();
            String SPUserName = user == null ? null : user.toString();
            //get ODS user name (request from console)
            String configUser = config.getUsername();
            String ODSUserName = configUser == null ? null : configUser.toString();
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            auditLoginMap.put(bundle.getString("Audit.SPUser"), SPUserName);
            auditLoginMap.put(bundle.getString("Audit.ODSUser"), ODSUserName);
            createConfigDocument(config);
            saveToFile(configDocument, CONFIG_FILENAME);
        }
    }

    /**
     * All incoming changes with an actual profile are applied via this method: the profile
     * is persisted, the component table is updated and the ESS subscription is renewed.
     * @param profile
     */
    public void setCustomerProfile(CustomerProfile profile) {
        // The steps run in this order: diff against the old profile, replace and save the profile
        // when the config directory is known, update the component table, then subscribe.
        // theConfig must be set when a deployed device exists.
        if (profile != null) {
            //minimal check to see if the new profile needs to be updated to the component table
            List<Pair<String, Integer>> devicesNeedUpdate = needUpdatedDevices(theProfile, profile);
            theProfile = profile;

            //write the profile to xml file
            String configDir = getConfigDirectory();
            if (!StringUtil.isNullOrEmpty(configDir)) {
                String fullname = configDir + File.separator + PROFILE_FILENAME;
                theProfile.saveToFile(fullname);
            }

            //update component table with latest component status information
            updateComponentTable(devicesNeedUpdate);

            //Check if we need to call ESS service for subscribing to the necessary device information
            SiteProtectorAgent[] deviceList = theProfile.getDevices();
            List<String> guidList = new ArrayList<String>();
            if (deviceList != null) {
                for (int i = 0; i < deviceList.length; i++) {
                    // Only devices whose status is Deployment Complete, ignoring case, are
                    // subscribed, and each guid is added once. For example, A complete, B in
                    // process and A again give [A].
                    if ("Deployment Complete".equalsIgnoreCase(deviceList[i].getStatus())) {
                        if (!guidList.contains(deviceList[i].getDeviceGuidId())) {
                            guidList.add(deviceList[i].getDeviceGuidId());
                        }
                    }
                }
            }

            // An empty list sends nothing, so the current stream is left as it is.
            if (guidList != null && !guidList.isEmpty()) {
                sendEssSubscribeRequest(theProfile, theConfig.getCustomerTokenResult(), guidList);
            }
        }
    }

    /**
     * Builds (guid, on-demand status code) pairs for the component table. When the old profile has
     * no devices, every new device is listed. Otherwise the list holds new devices that are
     * missing from the old profile or whose status differs ignoring case, plus old devices missing
     * from the new profile, which get NOT_MONITORED. For example, old {A Deployment Complete, B
     * Inactive} and new {A Inactive, C Deployment In Process} give A with Inactive's code, C with
     * its code, and B with NOT_MONITORED. Each new device needs a non-null guid and status.
     */
    private List<Pair<String, Integer>> needUpdatedDevices(CustomerProfile currentProfile, CustomerProfile newProfile) {
        List<Pair<String, Integer>> needUpdate = new ArrayList<Pair<String, Integer>>();
        SiteProtectorAgent[] newDevices = newProfile.getDevices();
        if (newDevices == null) {
            newDevices = new SiteProtectorAgent[0];
        }

        if (currentProfile == null || currentProfile.getDevices() == null || currentProfile.getDevices().length == 0) {
            if (newDevices != null && newDevices.length > 0) {
                for (int i = 0; i < newDevices.length; i++) {
                    needUpdate.add(new Pair<String, Integer>(newDevices[i].getDeviceGuidId(),
                            new Integer(OnDemandStatus.convertFromMssStatus(newDevices[i].getStatus()))));
                }
            }
            return needUpdate;
        }

        SiteProtectorAgent[] currentDevices = currentProfile.getDevices();
        //scan the new devices to check if at least one status needs an update
        for (int i = 0; i < newDevices.length; i++) {
            SiteProtectorAgent newDevice = newDevices[i];
            boolean deviceFoundInCurrentProfile = false;
            for (int j = 0; j < currentDevices.length; j++) {
                SiteProtectorAgent currentDevice = currentDevices[j];
                if (newDevice.getDeviceGuidId().equalsIgnoreCase(currentDevice.getDeviceGuidId())) {
                    deviceFoundInCurrentProfile = true;
                    if (!newDevice.getStatus().equalsIgnoreCase(currentDevice.getStatus())) {
                        needUpdate.add(new Pair<String, Integer>(newDevice.getDeviceGuidId(),
                                new Integer(OnDemandStatus.convertFromMssStatus(newDevice.getStatus()))));
                    }
                }
            }

            if (!deviceFoundInCurrentProfile) {
                needUpdate.add(new Pair<String, Integer>(newDevice.getDeviceGuidId(),
                        new Integer(OnDemandStatus.convertFromMssStatus(newDevice.getStatus()))));
            }
        }

        //now add the device that exits in old profile, but not exist in new profile.
        for (int j = 0; j < currentDevices.length; j++) {
            SiteProtectorAgent currentDevice = currentDevices[j];
            boolean deviceFoundInNewProfile = false;
            for (int i = 0; i < newDevices.length; i++) {
                SiteProtectorAgent newDevice = newDevices[i];
                if (newDevice.getDeviceGuidId().equalsIgnoreCase(currentDevice.getDeviceGuidId())) {
                    deviceFoundInNewProfile = true;
                    break;
                }
            }

            // A device that only the old profile had is no longer reported by MSS, so it is marked
            // not monitored.
            if (!deviceFoundInNewProfile) {
                needUpdate.add(new Pair<String, Integer>(currentDevice.getDeviceGuidId(),
                        new Integer(OnDemandStatus.ON_DEMAND_STATUS_NOT_MONITORED)));
            }
        }

        return needUpdate;
    }

    /**
     * Creates the "ODS-config" root on first use, then overwrites every attribute. The encodings
     * mirror what createConfig decodes.
     */
    private void createConfigDocument(OnDemandServicesConfig config) {

        if (configDocument == null) {
            configDocument = new Document();
            configDocument.addContent(new Element("ODS-config"));
        }

        configDocument.getRootElement().setAttribute("username", config.getUsername());
        configDocument.getRootElement().setAttribute("password",
                (Base64.byteArrayToBase64(Utf8Utils.toBytes(config.getPassword()))));
        configDocument.getRootElement().setAttribute("customerId", config.getCustomerTokenResult().getCustomerId());
        configDocument.getRootElement().setAttribute("customerName", config.getCustomerTokenResult().getCustomerName());
        configDocument.getRootElement().setAttribute("customerTokenValue",
                Base64.byteArrayToBase64(Utf8Utils.toBytes(config.getCustomerTokenResult().getCustomerToken())));

        configDocument.getRootElement().setAttribute("use-proxy", config.useProxy() ? "true" : "false");
        configDocument.getRootElement().setAttribute("proxy-host", config.getProxyHost());
        configDocument.getRootElement().setAttribute("proxy-port", String.valueOf(config.getProxyPort()));
        configDocument.getRootElement().setAttribute("use-authenticated-proxy", config.useAuthenticatedProxy() ? "true" : "false");
        configDocument.getRootElement().setAttribute("proxy-username", config.getProxyUsername());
        configDocument.getRootElement().setAttribute("proxy-password", Base64.byteArrayToBase64(Utf8Utils.toBytes(config.getProxyPassword())));

        //ess endpoints information
        configDocument.getRootElement().setAttribute("eventstream-id", config.getEventStreamId());
        configDocument.getRootElement().setAttribute("ess-url", config.getEssUrl());

        //How ofter the device status are refreshed after a request from component table
        configDocument.getRootElement().setAttribute("refresh-profile-interval-min",
                String.valueOf(config.getRefreshProfileIntervalMin()));
        configDocument.getRootElement().setAttribute("refresh-device-status-timeout-min",
                String.valueOf(config.getRefreshDeviceStatusTimeoutMin()));
        //How long to timeout for MSS web service
        configDocument.getRootElement().setAttribute("mss-connection-timeout-sec",
                String.valueOf(config.getMSSConnectionTimeoutSec()));

        //MSS service urls
        configDocument.getRootElement().setAttribute("mss-sp-service-url",
                config.getMssSiteProtectorServiceUrl());
        configDocument.getRootElement().setAttribute("mss-alertcon-service-url",
                config.getMssAlertConServiceUrl());

        //signup and buy services URL at MSS
        configDocument.getRootElement().setAttribute("mss-portal-signup-url",
                config.getMSSSignupUrl());
        configDocument.getRootElement().setAttribute("mss-portal-buyservices-url",
                config.getMSSBuyserviceseUrl());
    }

    /**
     * Paths are relative to the config directory, which also holds the request templates. A
     * missing file returns null without logging, and a parse failure is logged and returns null.
     * The lock keeps reads from overlapping saves.
     */
    private Document loadFromFile(String filename) {
        synchronized (saveLock) {
            Document document = null;
            String fullname = getConfigDirectory() + File.separator + filename;
            if (log != null) {
                log.debug("Loading config from file :" + fullname);
            }
            try {
                File xmlFile = new File(fullname);
                if (xmlFile.exists()) {
                    document = XmlUtil.parse(new FileInputStream(xmlFile));
                }
            } catch (Exception e) {
                if (log != null) {
                    log.error("Exception loading config from file :" + fullname, e);
                }
            } catch (Throwable e) {
            }
            return document;
        }
    }

    /**
     * A null document is ignored. With no config directory the bare filename is used. IOException
     * is logged and not thrown.
     */
    private void saveToFile(Document document, String filename) {
        if (document == null) {
            return;
        }

        try {
            synchronized (saveLock) {
                // Construct the filename: <config>/<filename>
                String configDir = getConfigDirectory();
                if (!StringUtil.isNullOrEmpty(configDir)) {
                    filename = configDir + File.separator + filename;
                }
                if (log.isDebugEnabled()) {
                    log.debug("Saving config to file :" + filename);
                }
                FileWriter writer = new FileWriter(filename);
                XmlUtil.output(document, writer);
                writer.close();
            }
        } catch (IOException e) {
            log.error("Exception saving config file :" + filename, e);
        }
    }

    /**
     * Returns "" when the property can't be read, and logs nothing.
     */
    private static String getConfigDirectory() {
        String configDir = "";
        try {
            configDir = getConfigProperty("iss.config.dir");
        } catch (ConfigBundleException cbe) {
            // fall back to the empty directory
        } catch (Throwable e) {
            // just catch any Throwables without log this up.
        }

        return configDir;
    }

    /**
     * Return the value of the specified config property.
     *
     * @param key -
     *            the name of the config property.
     * @return the value of the config property.
     */
    protected static String getConfigProperty(String key) throws ConfigBundleException {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        return bundle.getConfigProperty(key);
    }

    /**
     * Null values are written as "", so every attribute read by createDeviceList is present. The
     * event count is written with String.valueOf so that Long.valueOf can read it back.
     */
    private Element createDeviceElement(SiteProtectorAgent device) {
        Element element = new Element("device");

        //NOTE: null values are written as blank strings
        setElementAttributeValue(element, "deviceId", device.getRemedyId());
        setElementAttributeValue(element, "deviceGUID", device.getDeviceGuidId());
        setElementAttributeValue(element, "status", device.getStatus());
        setElementAttributeValue(element, "deviceIp", device.getDeviceIp());
        setElementAttributeValue(element, "deviceName", device.getDeviceName());
        setElementAttributeValue(element, "sensorName", device.getSensorName());
        setElementAttributeValue(element, "totalEventCountForCurrentDate", String.valueOf(device.getTotalEventCountForCurrentDate()));

        return element;
    }

    /**
     * Set a JDbom element's attribute value. If the value is null, a blank string will
     * be used to replace this null value.
     *
     * @param element  Element whose attribute value needs to be set.
     * @param name      Name of the attribute whose value needs to be set, must not be null.
     * @param value     Value of the attribute to be set, could be null.
     *
     * @return  The element whose attribte needs to be set, with its attribute set accordingly.
     */
    private Element setElementAttributeValue(Element element, String name, String value) {
        if (value == null) {
            value = "";
        }

        element.setAttribute(name, value);

        return element;
    }

    /**
     * A null array gives an empty "devices" element.
     */
    private Element createDeviceElement(SiteProtectorAgent[] devices) {
        Element element = new Element("devices");
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                element.addContent(createDeviceElement(devices[i]));
            }
        }

        return element;
    }

    /**
     * Update ODSComponentList. This should be the only place that ODSComponentList is updated.
     * @param updateList
     */
    private void updateComponentTable(List<Pair<String, Integer>> updateList) {
        Connection conn = null;
        CallableStatement cstmt = null;

        if ((updateList == null) || (updateList.isEmpty())) {
            return;
        }
        try {
            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall(ISS_COMPONENT_ONDEMANDSTATUS_UPDATE);
            for (Pair<String, Integer> pair : updateList) {
                cstmt.setString(1, pair.getFirst());
                cstmt.setInt(2, pair.getSecond().intValue());
                // The pending entry is cleared only once this call returns without error.
                cstmt.execute();

                //remove the guid from the list, since we do not need to refresh them later on.
                refreshDeviceForGuidCompleted(pair.getFirst());
            }
        } catch (SQLException sqle) {
            log.error(sqle);
        } finally {
            DAOCommon.close(cstmt, conn);
        }
    }

    /**
     * Updates a single row and leaves the pending-refresh map alone.
     */
    private void updateComponentTable(String guid, int odsStatus) {
        Connection conn = null;
        CallableStatement cstmt = null;
        try {
            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall(ISS_COMPONENT_ONDEMANDSTATUS_UPDATE);
            cstmt.setString(1, guid);
            cstmt.setInt(2, odsStatus);
            cstmt.execute();

        } catch (SQLException sqle) {
            log.error(sqle);
        } finally {
            DAOCommon.close(cstmt, conn);
        }
    }

    /**
     * The device has just registered successfully to MSS and deployed, we need to change the
     * status of the device immediately instead of waiting for the next MSS Agent status query.
     *
     * It is assumed that the new agent just deployed to the ODS site while Site Protector has been running and it must have a role in it.
     *
     * @param sensorInfo
     * @param deviceId
     * @throws Exception
     */

    public void deviceJustEnabled(SensorInfo sensorInfo, String deviceId) throws Exception {
        //from the sensorInfo, create a new SiteProtectorAgent, and add it to customer profile
        SiteProtectorAgent spAgent = new SiteProtectorAgent();
        // theProfile must be loaded, and a device with a role must resolve to a sensor in the role
        // manager. The role name falls back from that sensor's name to the role's own name, then
        // to "Empty Role". A device with no role gets "".
        spAgent.setDeviceGuidId(sensorInfo.getGuid());
        spAgent.setDeviceIp(sensorInfo.getHost().getIpAddress());
        spAgent.setDeviceName(sensorInfo.getHost().getDnsName());
        spAgent.setSensorVersion(sensorInfo.getVersion());
        spAgent.setSensorName(sensorInfo.getSensorName());

        String roleName = "";
        Role role = sensorInfo.getRole();
        if (role != null)
        {
            roleName = ServerSideRoleManager.getInstance().getSensor(role.getId()).getName();
            if (net.talvomex.rssp.utils.StringUtil.isNullOrEmpty(roleName))
            {
                roleName = role.getName();
            }

            if (net.talvomex.rssp.utils.StringUtil.isNullOrEmpty(roleName))
            {
                roleName = "Empty Role";
            }
        }

        spAgent.setRoleName(roleName);

        String sensorType = "Empty SensorType";

        if (sensorInfo.getSensorType() != null) {
            sensorType = sensorInfo.getSensorType().getName();
        }

        spAgent.setSensorType(sensorType);
        spAgent.setXpuVersion(sensorInfo.getInstalledXpu());

        // 1. add the new device to profile
        spAgent.setStatus("Deployment In Process");
        // The device is added only in memory, without saving. "Deployment In Process" is not
        // "Deployment Complete", so it is not subscribed until MSS reports completion. Marking it
        // for refresh makes the refresh thread stop waiting after its next 10-second step.
        theProfile.addDevice(spAgent);

        // 2. add the devices to the list for checking and updating the component table
        updateComponentTable(sensorInfo.getGuid(), OnDemandStatus.ON_DEMAND_STATUS_ENABLE_PENDING);

        //we need to refresh this device status from MSS DS
        setNeedRefreshDeviceGuid(sensorInfo.getGuid());
    }

    /**
     * The device has just been disabled from MSS server, we need to update the
     * component table.
     * @param deviceGuid
     * @throws Exception
     */
    public void deviceJustDisabled(String deviceGuid) throws Exception {
        // The profile entry is replaced by a record that holds only the guid and Inactive. It is
        // saved before the table update and the unsubscribe check, which reads these statuses.
        if (deviceGuid != null) {
            //create a SiteProtectorAgent marked as inactive for the given guid
            SiteProtectorAgent device = new SiteProtectorAgent();
            device.setDeviceGuidId(deviceGuid);
            device.setStatus("Inactive");
            theProfile.removeDevice(device);
            theProfile.addDevice(device);

            theProfile.saveToFile(getConfigDirectory() + File.separator + PROFILE_FILENAME);


            // 2. add the disabled device to the list for checking and updating the component table
            updateComponentTable(deviceGuid, OnDemandStatus.ON_DEMAND_STATUS_DISABLE_PENDING);

            // This must follow the profile update so that this device already counts as Inactive.
            checkIfNeedUnsubscribe(theProfile, deviceGuid);
            //we need to refresh this device status from MSS DS
            setNeedRefreshDeviceGuid(deviceGuid);
        }
    }

    /**
     * The stream is unsubscribed only when every device is Inactive or Rejected, or there are
     * none, and a stream id is stored. Otherwise the stream is resubscribed with the other
     * Deployment Complete devices. For example, {A Inactive, B Deployment Complete} with
     * deviceGuid A subscribes [B], while {A Inactive, B Rejected} unsubscribes. If no stream id is
     * stored, the resubscribe list is empty and no request is sent. Every device status must be
     * non-null.
     */
    private void checkIfNeedUnsubscribe(CustomerProfile profile, String deviceGuid) {
        if (profile == null) {
            return;
        }

        //Unsubscribe when every device is inactive or rejected, otherwise
        //subscribe again with the remaining deployed devices.
        boolean needUnsubscribe = true;
        SiteProtectorAgent[] deviceList = profile.getDevices();
        if (deviceList != null) {
            for (int i = 0; i < deviceList.length; i++) {
                if (!deviceList[i].getStatus().equalsIgnoreCase("Inactive") && !deviceList[i].getStatus().equalsIgnoreCase("Rejected")) {
                    //One device is not in disabled/rejected state, don't need unsubscribe.
                    needUnsubscribe = false;
                    break;
                }
            }
        }

        if (needUnsubscribe && (!StringUtil.isNullOrEmpty(theConfig.getEventStreamId()))) {
            sendEssUnscbscribeRequest(theConfig.getEventStreamId());
        } else {
            //We need to send another subscribe(not unsubscribe) for this situation so UI can show "Waiting for data" if there is still devices in sending state.
            List<String> guidList = new ArrayList<String>();
            if (deviceList != null) {
                for (int i = 0; i < deviceList.length; i++) {
                    if ("Deployment Complete".equalsIgnoreCase(deviceList[i].getStatus())) {
                        if (!guidList.contains(deviceList[i].getDeviceGuidId()) && !deviceList[i].getDeviceGuidId().equalsIgnoreCase(deviceGuid)) {
                            guidList.add(deviceList[i].getDeviceGuidId());
                        }
                    }
                }
            }
            sendEssSubscribeRequest(profile, theConfig.getCustomerTokenResult(), guidList);
        }
    }

    /**
     * Only the component table changes. The profile and the pending refreshes are untouched.
     */
    public void deviceRejected(String guid) {
        updateComponentTable(guid, OnDemandStatus.ON_DEMAND_STATUS_REJECTED);
    }

    /**
     * Send ESS statistics request to update event collection statistics
     */
    public Document sendEssStatisticsRequest() {
        String streamId = theConfig.getEventStreamId();
        if ((streamId == null) || (streamId.length() == 0)) {
            return null;
        }

        Document statisticsResponse = null;
        try {
            // create a document using the statistics request template file and
            // set the stream-id attribute to the current stream id
            Document doc = loadFromFile(STATISTICS_REQUEST_TEMPLATE_FILE);
            if (doc == null) {
                log.error("Error loading template file " + STATISTICS_REQUEST_TEMPLATE_FILE + "during ESS statistics request.");
                return null;
            }
            Element root = doc.getRootElement();
            root.setAttribute("stream-id", streamId);

            //then convert this document to XML string
            String statisticsRequest = xmlDocToString(doc);
            log.debug("stasticsRequest='" + statisticsRequest + "'");

            // Call ESS service to execute the statistics request
            statisticsResponse = sendEssRequest(statisticsRequest);

            log.debug("stasticsResponse='" + statisticsResponse + "'");
            if (statisticsResponse == null) {
                log.error("ESS request for statistics returned NULL response document");
            }
        } catch (Exception e) {
            log.error("Exception while sending ESS statistics request", e);
        }

        return statisticsResponse;
    }

    public String sendEssSubscribeRequest(CustomerProfile profile, CustomerTokenResult custTokenResult, String aSensorGuid) {
        List<String> guidList = new ArrayList();
        guidList.add(aSensorGuid);
        return sendEssSubscribeRequest(profile, custTokenResult, guidList);
    }

    /**
     * Check if the System is healthy by reading error message (if any) from ODS service.
     */
    public List sendEssCheckErrorMessageRequest() {
        try {
            //we build an xml to represent the request and send it out
            Document request = new Document();
            Element root = new Element("check-error-request");
            request.addContent(root);

            Document response = sendEssRequest(xmlDocToString(request));
            Element errors = response.getRootElement();
            List list = errors.getChildren("error");
            return list;
        } catch (Exception e) {
            log.error(e);
        } catch (Throwable e) {
        }
        return null;
    }

    /*
     * Send ESS subscribe request <event-stream-request opname="subscribe">
     *		 <event-stream-settings> get the content from the event stream
     *		 	 AssignRequest.xml under SiteProtectorSubscription
     *		 </event-stream-settings>
     *		 </event-stream-request>
     */
    public void sendEssSubscribeRequest(CustomerTokenResult custTokenResult, String aSensorGuid) {
        List<String> guidList = new ArrayList();
        guidList.add(aSensorGuid);
        sendEssSubscribeRequest(getCustomerProfile(), custTokenResult, guidList);
    }

    /**
     * Subscribe the SiteProtector Subscription which will include a list of sensor with given guid in the list.
     * @param profile
     * @param custTokenResult
     * @param guidList
     */
    public String sendEssSubscribeRequest(CustomerProfile profile, CustomerTokenResult custTokenResult, List<String> guidList) {
        String streamId = "";
        if (guidList == null || guidList.isEmpty()) {
            return streamId;
        }

        try {
            // Get the Subscriber template file
            Document doc = loadFromFile(SUBSCRIBE_REQUEST_TEMPLATE_FILE);

            // configure the ESS subscribe request document
            String subscriberRequest = xmlDocToString(configRequestDocument(doc,
                    profile,
                    custTokenResult,
                    guidList));

            log.debug("subscriberRequest='" + subscriberRequest + ";");
            // Send the ESS request to subscribe to given sensor statistics
            Document subscriberResponse = sendEssRequest(subscriberRequest);
            log.debug("subscriberResponse='" + subscriberResponse + ";");
            // See if request was successful
            if (subscriberResponse != null) {
                Element root = subscriberResponse.getRootElement();
                if (root == null) {
                    log.error("ESS returned subscribe response with null root element");
                } else {
                    String statusCode = root.getAttributeValue("status-code");
                    // Only the exact string "0" counts as success.
                    if (statusCode != null && statusCode.equals("0")) {
                        // get stream id out
                        streamId = subscriberResponse.getRootElement().getAttributeValue("stream-id");
                        if (!StringUtil.isNullOrEmpty(streamId)) {
                            setEventStreamId(streamId);
                            log.debug("setting eventStreamId=" + streamId);
                        } else {
                            log.error("ESS returned subscribe response with missingstream-id");
                        }
                    } else {
                        if (statusCode != null) {
                            log.error("ESS subscribe request failed with status-code=" + statusCode);
                        }
                        String msg = subscriberResponse.getRootElement().getAttributeValue("status-message");
                        if (msg != null) {
                            log.error("ESS subscribe request failed with status-message=" + msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Exception while sending ESS subscribe request", e);
        } catch (Throwable e) {
        }
        return streamId;
    }

    /*
     * The last thing to to in case ess subscription is successful, persist the event-stream-id into a persistent file and keep it
     * in the memory for later use.
     */
    private void setEventStreamId(String streamId) {
        if (theConfig != null) {
            theConfig.setEventStreamId(streamId);
            //we need to persist this id into external file
            configDocument.getRootElement().setAttribute("eventstream-id", streamId);
            //we need to save to a persistent file
            saveToFile(configDocument, CONFIG_FILENAME);
        }
    }
    /**
     * Send an ESS XML request to the ESS service and return response document.
     * This method posts the request to the ESS endpoint, parses the response and converts it
     * to a JDOM document. The JDOM document is returned to the calling method.
     * @param xmlString -
     *            ESS request XML string
     * @return ESS response as a Document type.
     * @throws IOException if no response is received or the connection fails.
     */
    public Document sendEssRequest(String xmlString) throws IOException, JDOMException {
        log.debug(xmlString);
        log.debug("Sending request to URL - " + essUrl);

        URL requesUrl = new URL(essUrl);
        URLConnection connection = requesUrl.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // send the request
        Writer writer = new OutputStreamWriter(
                new BufferedOutputStream(connection.getOutputStream()),
                "UTF-8");
        writer.write(xmlString);
        writer.flush();
        writer.close();

        // get the response
        InputStream is = connection.getInputStream();
        if (is != null) {
            Document responseDoc = XmlUtil.parse(connection.getInputStream());
            log.debug(xmlDocToString(responseDoc));
            return responseDoc;
        } else {
            throw new IOException("Empty response received from ESS service");
        }
    }

    /**
     * Keeps the XML declaration and uses CRLF line breaks.
     */
    public static final String xmlDocToString(Document document) {
        XMLOutputter outputter = new XMLOutputter();
        Format format = outputter.getFormat();
        format.setOmitDeclaration(false);
        format.setLineSeparator("\r\n");
        outputter.setFormat(format);
        return outputter.outputString(document);
    }

    /**
     * Fills in the template in place. It expects root > event-stream-settings containing a
     * subscriber-list whose first child has controller-list/controller-info, an
     * event-stream-properties whose first child has section children, and an event-stream-filter.
     * A missing element throws, and the callers catch it.
     */
    private Document configRequestDocument(Document document, CustomerProfile profile, CustomerTokenResult custTokenResult, List<String> guidList) {
        if (document == null) {
            return null;
        }
        Namespace namespace = document.getRootElement().getNamespace();
        Element root = document.getRootElement();
        Element esSettings = root.getChild("event-stream-settings", namespace);

        // Configure "subscriber-list" element
        Element subscriberList = esSettings.getChild("subscriber-list", namespace);
        // Get the policy element for this subscriber
        Element policy = (Element) subscriberList.getChildren().get(0);

        // Get the controller list
        Element controllerList = policy.getChild("controller-list", policy.getNamespace());
        // There is one controller-info element in controller-list
        Element controllerInfo = controllerList.getChild("controller-info", policy.getNamespace());

        // Configure "controller-info"  element
        configControllerInfo(controllerInfo, profile);

        // Configure the "event-stream-properties" for event filter
        Element esProperties = esSettings.getChild("event-stream-properties", namespace);
        // Get the event-stream-policy
        Element propertyPolicy = (Element) esProperties.getChildren().get(0);

        // Configure params in the sections of the event-stream-policy:
        // compressRequests is false and traceEvents is true
        List<Element> sections = (List<Element>) propertyPolicy.getChildren("section", propertyPolicy.getNamespace());
        // Each section needs a name attribute and at least one child, whose namespace the new
        // param takes. The ordinal is the existing child count plus one, so a "common" section
        // with 3 params gets ordinal 4. The template is reloaded from file for every request, so
        // each param is added once per document.
        for (Element element: sections)
        {
            Namespace ns = ((Element) element.getChildren().get(0)).getNamespace();
            int count = element.getChildren().size();
            if (element.getAttributeValue("name").equalsIgnoreCase("common"))
            {
                // add compressRequests=false parameter, needed so we have
                // control of not compressing events sent by MSS.
                Element elem = new Element("param", ns);
                elem.setAttribute("name", "compressRequests");
                elem.setAttribute("ordinal", String.valueOf(count + 1));
                elem.setAttribute("value", "false");
                element.addContent(elem);
            } else if (element.getAttributeValue("name").equalsIgnoreCase("event_services"))
            {
                // add trace_events=true parameter, needed so we have
                // heartbeat when we have no events
                Element elem = new Element("param", ns);
                elem.setAttribute("name", "traceEvents");
                elem.setAttribute("ordinal", String.valueOf(count+1));
                elem.setAttribute("value", "true");
                element.addContent(elem);
            }
        }

        // Configure the event-stream-filter
        Element filter = esSettings.getChild("event-stream-filter", namespace);
        configEventStreamFilter(filter, custTokenResult, guidList);

        return document;
    }

    /**
     * The profile must be non-null, because its LMS host and port address the controller.
     */
    private Element configControllerInfo(Element element, CustomerProfile profile) {
        if (element == null) {
            return null;
        }

        element.setAttribute("name", "MSS");
        element.setAttribute("host-name", profile.getLmsHost());
        element.setAttribute("port", profile.getLmsPort() + "");
        if (getConfig() != null) {
            element.setAttribute("proxy-host", getConfig().getProxyHost());
            element.setAttribute("proxy-port", getConfig().getProxyPort() + "");
        }
        element.setAttribute("trust-level", "trust-all");

        // Remove required attributes
        element.removeAttribute("user-name");
        element.removeAttribute("passwd");
        element.removeAttribute("proxy-host");
        element.removeAttribute("proxy-port");
        // Remove optional attributes
        element.removeAttribute("proxy-user-name");
        element.removeAttribute("proxy-passwd");

        return element;
    }

    /**
     * The element passed in is the outer event-stream-filter, which must hold a nested
     * event-stream-filter with AnnotateEvent/AddParam. AddParam carries the customer id.
     */
    private Element configEventStreamFilter(Element element, CustomerTokenResult custTokenResult, List<String> guidList) {
        if (element == null) {
            return null;
        }

        Namespace namespace = element.getNamespace();

        Element eventStreamFilter = element.getChild("event-stream-filter", namespace);

        Element annotateEvent = eventStreamFilter.getChild("AnnotateEvent", namespace);
        Element addParam = annotateEvent.getChild("AddParam", namespace);
        addParam.setAttribute("value", custTokenResult.getCustomerId());

        // Old FilterDefinitions are removed first so that the request covers exactly the given
        // guids. For example, [A, B] gives two FilterDefinitions with filterId A and B, each
        // holding an AVP with SensorGUID set to the same guid.
        eventStreamFilter.removeChildren("FilterDefinition", namespace);

        // Create one filter definition for each SensorGUID in guids array
        for (String aGuid : guidList) {
            // Create an element to add as a FilterDefinition child
            Element filterDefinition = new Element("FilterDefinition", namespace);
            // Set the filter definition ID to the sensorGUID
            filterDefinition.setAttribute("filterId", aGuid);
            // Create the AVP element with the SensorGUID parameter
            Element avp = new Element("AVP", namespace);
            avp.setAttribute("parameter", "SensorGUID");
            avp.setAttribute("value", aGuid);
            // Add the AVP as a child of FilterDefinition
            filterDefinition.addContent(avp);
            // Add the filter filterDefinition as a child of eventStreamFilter
            eventStreamFilter.addContent(filterDefinition);
        }
        return element;
    }

    /**
     * On status-code "0" the stored stream id is cleared and saved. Any exception, including a
     * missing template, is logged and returns null.
     */
    public Document sendEssUnscbscribeRequest(String streamId) {

        try {
            // Get the Unbscriber template file
            Document doc = loadFromFile(UNSUBSCRIBE_REQUEST_TEMPLATE_FILE);

            // Configure the event-stream-request element.
            // Set event-stream-id to the stream id of the subscription
            doc.getRootElement().setAttribute("stream-id", streamId);

            String unsubscriberRequest = xmlDocToString(doc);
            log.debug("unsubscriberRequest='" + unsubscriberRequest + ";");
            // Send the request
            Document unsubscriberResponse = sendEssRequest(unsubscriberRequest);
            log.debug("unsubscriberResponse='" + unsubscriberResponse + ";");
            // See if request was successful
            String statusCode = unsubscriberResponse.getRootElement().getAttributeValue("status-code");
            if (statusCode.equals("0")) {
                // clear out event-stream-id
                setEventStreamId("");
            } else {
                log.error("Unsubscribe request failed with message:" +
                        unsubscriberResponse.getRootElement().getAttributeValue("status-message"));
            }
            return unsubscriberResponse;
        } catch (Exception e) {
            log.error("Exception sending unsubscribe request", e);
            return null;
        }
    }

    /**
     * Refresh (from MSS) and return the latest version of CustomerProfile.
     *
     * @param custTokenResult SiteProtector result object
     */
    public CustomerProfile refreshCustomerProfile(CustomerTokenResult custTokenResult) throws Exception {
        if (configFileChanged())
        {
            //reflect the newly updated config information into private variable theConfig
            reloadConfig();
        }
        //Synchronized to avoid duplicate calls to MSS, e.g. when the "Refresh" button and the
        //refresh thread request the profile at the same time.
        synchronized (requestingMss) {
            CustomerProfile customerProfile = null;
            CustomerProfileResult custProfileResult = ODSWebServiceClient.getInstance().getCustomerProfile(custTokenResult);
            customerProfile = new CustomerProfile(custProfileResult);

            // This filtering must run before setCustomerProfile. Devices dropped here then count
            // as gone: needUpdatedDevices marks them NOT_MONITORED, and they are neither saved nor
            // subscribed.
            checkIfDeviceExistsInCurrentSite(customerProfile);

            customerProfile.setECStatistics(getEcStatisticsFromEss());

            setCustomerProfile(customerProfile);

            //Reset the timer so that UI has something big enough to wait for response from MSS/ESS and then render the UI
            resetTimer();

            return customerProfile;
        }
    }

    /**
     * Each error's message becomes the PublisherStatus of the first statistics entry with the same
     * EventStreamID. Errors whose stream id matches no entry are ignored.
     */
    private ECStatistics getEcStatisticsFromEss() {
        //send ESS statistics request in order to get the latest information, then convert the response to an ECStatistics object
        Document ecStatsDoc = sendEssStatisticsRequest();

        ECStatistics ecStatistics = new ECStatistics();
        ecStatistics.update(ecStatsDoc);

        //Errors reported by ESS may cover multiple event streams; each error's message
        //becomes the publisher status of the matching event stream.
        List errors = sendEssCheckErrorMessageRequest();
        if (errors == null || errors.isEmpty()) {
            //OK for all the device, no error happened, nothing needs to be done.
        } else {
            for (Object error : errors) {
                Element element = (Element) error;
                String streamId = element.getAttributeValue("stream-id");
                String errorMsg = element.getAttributeValue("message");

                List<HashMap<String, String>> statisticList = ecStatistics.getStatisticsList();
                for (HashMap<String, String> oneMap : statisticList) {
                    if (streamId.equals(oneMap.get("EventStreamID"))) {
                        oneMap.put("PublisherStatus", errorMsg);
                        break; //break immediately since we are only going to set one event stream's status
                    }
                }
            }
        }
        return ecStatistics;
    }

    /**
     * The built-in default applies only when no config is loaded. A loaded config without the
     * attribute returns null.
     */
    public String getSignUpUrl() {

        return (theConfig == null ? "https://portal.ods-vendor.example/mss/siteProOnDemandRegistration.mss" : theConfig.getMSSSignupUrl());
    }

    /**
     * same as getSignupUrl, but for the buy services page.
     */
    public String getBuyServicesUrl() {
        return (theConfig == null ? "https://portal.ods-vendor.example/mss/login.mss" : theConfig.getMSSBuyserviceseUrl());
    }

    /**
     * Builds ids separated by commas with no spaces. For example, roles with ids 3 and 7 give
     * "3,7", and an empty collection gives "". Every element must be a Sensor.
     */
    private String getSupportedRoleIds() {
        Collection rolesSupportODS = ServerSideRoleManager.getInstance().getRoleCache().getRolesForSubjectAgentAction("iss.menu.action.ods.enable");

        StringBuilder sb = new StringBuilder();
        int i=0;
        for (Object o : rolesSupportODS) {
            //comma saperated list looks like: id1, id2, id3
            Sensor sensor = (Sensor) o;
            sb.append(sensor.getRoleId());
            i++;
            if (i < rolesSupportODS.size()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Scan the list of devices, recorganiz them to a list of devices, this list of devices is a sub list of original list. The
     * criteria is: if a specific device is not in current site, then it is not necessary to show it on the customer's list
     * @param profile
     */
    private void checkIfDeviceExistsInCurrentSite(CustomerProfile profile) {
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        SiteProtectorAgent[] devices = profile.getDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }

        //For each guid found in the current profile, check its existance in current site's component table
        //first retrive all the agent (gid) list from this site
        List<String> deviceGuidInDb = new ArrayList();
        try {
            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall("{ call iss_Component_AgentsSupportODS_GUID_GetAll (?) }");
            cstmt.setString(1, getSupportedRoleIds());
            rs = cstmt.executeQuery();
            while (rs.next()) {
                deviceGuidInDb.add(rs.getString(1));
            }
        } catch (SQLException sqle) {
            log.error(sqle);
            return;
        } finally {
            DAOCommon.close(rs, cstmt, conn);
        }

        //Remove the guids in the profile that do not exist in the current site.
        boolean agentFoundNotBelongToCurrentSite = false;
        List<SiteProtectorAgent> deviceList = new ArrayList();
        for (int i = 0; i < devices.length; i++) {
            String guid = devices[i].getDeviceGuidId();
            boolean bExist = false;
            for (String aGuid : deviceGuidInDb) {
                if (guid.equalsIgnoreCase(aGuid)) {
                    bExist = true;
                    break;
                }
            }

            if (bExist) {
                deviceList.add(devices[i]);
            } else if (!agentFoundNotBelongToCurrentSite) {
                agentFoundNotBelongToCurrentSite = true;
            }
        }

        // The array is replaced only when a device was dropped, and the remaining order is kept.
        if (agentFoundNotBelongToCurrentSite) {
            SiteProtectorAgent[] newList = new SiteProtectorAgent[deviceList.size()];
            //The above checking found that there are agents in the profile that should not
            //be in the list since they do not belong to the current site. We need to remove
            //them from profile, since ODS only show the guy that belongs to current site
            profile.setDevices(deviceList.toArray(newList));
        }
    }

    /**
     * Be careful in using this method, it uses the axis properties to configure
     * proxy setting which will affect the axis default proxy setting.
     * We use this method to overcome the problem of ODS proxy setting.
     */
    public void setupProxy(OnDemandServicesConfig config) {
        try {
            //first we clean up the cached Axis transport properties
            Class c = TransportClientPropertiesFactory.class;
            Field field = c.getDeclaredField("cache");
            field.setAccessible(true);
            Map map = (Map) field.get(c);
            map.clear();
        } catch (Exception e) {
            log.error("Exception creating Axis class for proxy settings.");
            return;
        }

        if (config != null && config.useProxy()) {
            // The scheme of the MSS SiteProtector service URL decides whether the https.* or the
            // http.* properties are set. The other scheme's properties are left as they were.
            if ((config.getMssSiteProtectorServiceUrl() != null) && (config.getMssSiteProtectorServiceUrl().toLowerCase().startsWith("https"))) {
                AxisProperties.setProperty("https.proxySet", "true");
                AxisProperties.setProperty("https.proxyHost", config.getProxyHost());
                AxisProperties.setProperty("https.proxyPort", String.valueOf(config.getProxyPort()));
                if (config.useAuthenticatedProxy()) {
                    AxisProperties.setProperty("https.proxyUser", config.getProxyUsername());
                    AxisProperties.setProperty("https.proxyPassword", config.getProxyPassword());
                }
                else {
                    AxisProperties.setProperty("https.proxyUser", null);
                    AxisProperties.setProperty("https.proxyPassword", null);
                }
            } else {
                AxisProperties.setProperty("http.proxySet", "true");
                AxisProperties.setProperty("http.proxyHost", config.getProxyHost());
                AxisProperties.setProperty("http.proxyPort", String.valueOf(config.getProxyPort()));
                if (config.useAuthenticatedProxy()) {
                    AxisProperties.setProperty("http.proxyUser", config.getProxyUsername());
                    AxisProperties.setProperty("http.proxyPassword", config.getProxyPassword());
                }
                else {
                    AxisProperties.setProperty("http.proxyUser", null);
                    AxisProperties.setProperty("http.proxyPassword", null);
                }
            }
        } else {
            // Without a proxy, both schemes are switched off and their hosts and users cleared.
            // Ports and passwords keep their earlier values.
            AxisProperties.setProperty("http.proxySet", "false");
            AxisProperties.setProperty("https.proxySet", "false");
            AxisProperties.setProperty("http.proxyHost", null);
            AxisProperties.setProperty("https.proxyHost", null);
            AxisProperties.setProperty("http.proxyUser", null);
            AxisProperties.setProperty("https.proxyUser", null);
        }
    }
    /**
     * A value of 0 means no checksum has been taken yet.
     */
    private int configFileChecksum = 0;

	/**
	 * Returns true once per change of the file, because the new checksum is stored right away.
	 * Later calls return false until the file changes again. A read failure is logged and counts
	 * as no change.
	 */
	private boolean configFileChanged ()
	{
        try
        {
            boolean changed = false;
            int checksum = IssChecksum.getChecksum(getConfigDirectory() + File.separator + CONFIG_FILENAME);
        	if (checksum != configFileChecksum)
        	{
        		changed = true;
        		configFileChecksum = checksum;
        	}

	        return changed;
        }catch(IOException ioe){
        	log.error(ioe);
        }
        return false;
	}

    private boolean bStarted = false;

	public boolean isAlive()
	{
		return bStarted;
	}

	private long secondsSinceLastUpdate = 0;
	private Thread theRefreshThread;

	/**
	 * Converts minutes to seconds, using 60 minutes when there is no config or the value is not
	 * positive. For example, 15 gives 900.
	 */
	private int getRefreshInterval()
	{
		int refreshProfileIntervalMin = (theConfig != null && theConfig.getRefreshProfileIntervalMin() > 0 ?
				theConfig.getRefreshProfileIntervalMin() : 60);

		return refreshProfileIntervalMin * 60; //convert to seconds
	}

	/**
	 * This thread is started from inside the constructor, which runs during class initialization.
	 * The JVM makes any other thread that touches a static member of this class, such as
	 * requestingMss, log or getConfigDirectory, wait until initialization finishes, so the thread
	 * never sees those fields unset.
	 */
	private void startRefreshThread() {
        theRefreshThread = new Thread(new Runnable() {
            public void run() {
                refreshTread_run();
            }
        });

        bStarted = true;
        theRefreshThread.start();
    }

    /**
     * Each pass refreshes the profile when theConfig is set, logs any failure and carries on. It
     * then waits in 10-second steps. Only refreshCustomerProfile resets secondsSinceLastUpdate, so
     * while theConfig is null or the refresh keeps failing, the counter passes the interval and
     * every later pass waits just one step.
     */
    private void refreshTread_run() {
        while (isAlive()) {
            //on every refresh interval, do the refresh action
            try {
            	if (theConfig != null)
            	{
            		refreshCustomerProfile(theConfig.getCustomerTokenResult());
            	}
            }
            catch (Throwable e) {
            	log.error(e);
            }

            //we need the following block to add some a method to "interrupt" the sleep time.
            try {
                for (;;) {
                	try {
                		Thread.currentThread().sleep(10000); //check every 10 seconds
                		secondsSinceLastUpdate += 10; //add another 10 seconds to counter

    		            // The wait ends when the counter reaches the interval or a device refresh
    		            // is pending. For example, a 60-minute interval is 3600 s, which takes 360
    		            // steps. A pending request made by deviceJustEnabled or deviceJustDisabled
    		            // ends the wait after the next step instead.
    		            if (secondsSinceLastUpdate >= getRefreshInterval() || hasDeviceNeedRefreshStatus()) {
    		                break;
    		            }
    				} catch (InterruptedException ie) {}
                }
            } catch (Throwable t) {}
        }
    }

    /**
     * Maps guid to the time of its refresh request in milliseconds. It is synchronized because
     * request threads add entries while the refresh thread reads them. Entries are removed per
     * guid when updateComponentTable writes that guid.
     */
    private Map<String, Long> needRefreshDevicesWithTimestamp = Collections.synchronizedMap(new HashMap<String,Long>());

    /**
     * Record the time at which the status of the given device was requested to be refreshed.
     * @param guid
     */
    private void setNeedRefreshDeviceGuid(String guid)
    {
        // A repeated request for the same guid overwrites its time, which extends the refresh
        // window.
        needRefreshDevicesWithTimestamp.put(guid, new Long(System.currentTimeMillis()));
    }

    /**
     * Remove a guid id from the tracking hashMap.
     * @param guid
     */
    private void refreshDeviceForGuidCompleted(String guid)
    {
        if (needRefreshDevicesWithTimestamp.containsKey(guid))
        {
            needRefreshDevicesWithTimestamp.remove(guid);
        }
    }

    /**
     * If the last device refresh request was made X number of minutes ago.
     */
    private boolean hasDeviceNeedRefreshStatus()
    {
        if ((needRefreshDevicesWithTimestamp == null) || needRefreshDevicesWithTimestamp.isEmpty())
        {
            return false;
        }

        long latestTimestamp = -1;
        //find the most recent refresh request timestamp
        long value;
        Collection<Long> timeCollectionList=needRefreshDevicesWithTimestamp.values();
        Iterator iterator = timeCollectionList.iterator();
        Long temp;

        while (iterator.hasNext()){
            temp = (Long)iterator.next();
            value = temp.longValue();
            if(value > latestTimestamp){
                latestTimestamp = value;
            }
        }

        //compare with the configured timeout
        
        return (System.currentTimeMillis() - latestTimestamp < (theConfig.getRefreshDeviceStatusTimeoutMin() * 60 * 1000));
    }

    public void resetTimer() {
        // Called after every profile refresh, including manual ones, so the thread's next
        // scheduled refresh comes a full interval later.
        secondsSinceLastUpdate = 0;
    }

}
