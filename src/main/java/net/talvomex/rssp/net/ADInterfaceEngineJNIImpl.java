/*
 * Implements the AD engine by reading AD connection settings from the secure properties bundle and
 * handing them, together with the caller's network credentials, to the ADInterface singleton.
 * getLastUserLosingOnHost rebuilds its settings through getADConfigSetting on every call, so
 * values saved by setADInterfaceConfigSettings apply from the next lookup onward. Both the read
 * path and the save path look up the bundle again and overwrite the secureBundle field.
 */
package net.talvomex.rssp.net;

import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.Host;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 *  JNI based implementation of the AD interface engine.
 */
public class ADInterfaceEngineJNIImpl implements ADInterfaceEngine {

    private Logger log =
        Logger.getLogger(ADInterfaceEngineJNIImpl.class.getName());

    /**
     * Replaced on every read and every save; nothing is cached between calls.
     */
    private ConfigBundle secureBundle = null;

    //    Secure.properties property names for ADConfigSetting
    public static final String AD_USER = "AD.User";
    public static final String AD_PASSWD = "AD.Password";
    public static final String AD_SERVERNAME = "AD.ServerName";
    public static final String AD_PORT = "AD.Port";
    public static final String AD_PAGESIZE = "AD.PageSize";
    public static final String AD_TIMEOUT = "AD.Timeout";


    /**
     * Default constructor
     * @throws ConfigBundleException
     */
    public ADInterfaceEngineJNIImpl() throws ConfigBundleException {
    }

    /**
     * Queries AD for the users logged in on the given host, using the supplied credentials.
     *
     * @param userName		netscanner user name to use as authenticating credentials
     * @param password		netscanner password to use as authenticating credentials
     * @param theHost		host to get last AD user
     */
    public List getLastUserLosingOnHost(
        String userName,
        char[] password,
        Host theHost)
        throws ADInterfaceException {

        log.debug(
            "ADInterfaceEngineJNIImpl.getLastUserLosingOnHost - hostDNS ="
                + theHost.getDnsName()
                + " hostNetbios ="
                + theHost.getNetBiosName()
                + " hostIp = "
                + theHost.getIpAddress());

        // Timing is measured only when debug logging is on, in whole seconds, so a call that
        // starts at second 100 and ends at 100.9 is logged as taking 0 seconds.
        int operationPeriodSec = 0;

        if (log.isDebugEnabled()) {
            log.debug("entering getLastUserLosingOnHost on Host: ("
                      + theHost + ")");
            operationPeriodSec = (int) (System.currentTimeMillis() / 1000);
        }

        // The settings are read before the host is validated, so a host without an IP address
        // still triggers a properties read.
        ADConfigSetting config = getADConfigSetting(userName, password);
        String ipString = theHost.getIpAddress();
        // A null or empty IP address raises an unchecked RuntimeException instead of
        // ADInterfaceException.
        if (StringUtil.isNullOrEmpty(ipString)) {
            throw new RuntimeException("Invalid Host object.");
        }
        // The first call in the process loads and initializes the native library, which can throw
        // RuntimeException.
        ADInterface adInterface = ADInterface.getInstance();

        /*  use the host's IP address to resolve AD users that are (or were) logged in */
        List users = adInterface.getUser(ipString, config);

        if (log.isDebugEnabled()) {
            operationPeriodSec =
                (int) (System.currentTimeMillis() / 1000) - operationPeriodSec;
            log.debug("exiting getLastUserLosingOnHost, the call took ("
                      + operationPeriodSec + ") seconds");
        }

        return users;
    }

    /**
     * Starts from defaults (page size 1000, AD login "test", empty password and server) and
     * replaces them from the secure bundle. Any exception is only logged, and the values assigned
     * before it are kept: if AD.PageSize is "abc", parseInt fails first, so the login stays "test"
     * and the password and server stay empty.
     */
    public ADConfigSetting getADConfigSetting(String netUserName, char[] netPassword) {

	int pageSize = 1000;
	String adLoginName = "test";
	String adLoginPasswd = "";
	String serverName = "";

        try {
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());

	    String pageSizeStr = secureBundle.getConfigProperty(AD_PAGESIZE);
	    if ( pageSizeStr != null ) {
		pageSize = Integer.parseInt(pageSizeStr);
	    }
	    adLoginName = secureBundle.getConfigProperty(AD_USER);
	    // An absent AD.User becomes an empty name, not "test"; "test" survives only when an
	    // exception stops the read earlier.
	    if ( adLoginName == null ) {
		adLoginName = "";
	    } 
	    adLoginPasswd = secureBundle.getConfigProperty(AD_PASSWD);
	    if ( adLoginPasswd == null ) {
		adLoginPasswd = "";
	    } 
	    serverName = secureBundle.getConfigProperty(AD_SERVERNAME);
	    if ( serverName == null ) {
		serverName = "";
	    } 

        } catch(Exception ignored) {
            log.error("Exception when reading ADConfigSetting from file: "
                      + ignored.getMessage());
        } 

            // adLoginPasswd is non-null on every path here, so toCharArray cannot fail.
            ADConfigSetting config = new ADConfigSetting(netUserName, netPassword,
                adLoginName, adLoginPasswd.toCharArray(), serverName, new Integer(pageSize));

        log.debug("got ADInterface configSetting from file: " + config.toString());

        return config;
    }

    /**
     * Test a ADConfigSetting
     *
     * @param config the connection settings
     */
    public String testConnection( ADConfigSetting config ) throws ADInterfaceException {
        return ADInterface.getInstance().testConnection( config );
    }


    /**
     * Saves the AD credentials and connection settings to the secure properties file.
     */
    public synchronized void setADInterfaceConfigSettings( ADConfigSetting adConfigSetting  ) throws ConfigBundleException {
        // Synchronized so that two saves do not interleave their load, set and save steps on the
        // bundle.
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        //get the secure property object
        secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
        log.debug("Saving ADCofnigSetting : " + adConfigSetting);

        // The values change only the in-memory bundle until finder.save writes the whole bundle at
        // the end; a null result-set size throws NullPointerException before the save, so nothing
        // is written.
        secureBundle.setConfigProperty(AD_USER, adConfigSetting.getADuserName());
        secureBundle.setConfigProperty(AD_PASSWD, adConfigSetting.getADpasswdS());
        secureBundle.setConfigProperty(AD_SERVERNAME, adConfigSetting.getServerName());
        secureBundle.setConfigProperty(AD_PAGESIZE, adConfigSetting.getResultSetSize().toString());

        finder.save(PropertyBundleConstants.getSecurePropertiesFileName(), secureBundle);
    }

}
