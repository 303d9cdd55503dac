package net.talvomex.rssp.net;

import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.Host;

/**
 * Defines the availble operations that can be run against
 * An Active Directory infrastructure via the JNI interface.
 * Requires an operable Active Directory environemnt
 */
public interface ADInterfaceEngine {

    /**
     * Invokes the ADInterface JNI wrapper to query Active Directory
     * for the last user to log in to the host specified
     *
     * @param userName   The netscanner user name to use as the authenticating credential.
     * @param password   The netscanner password to use as the authenticating credential.
     * @param theHost    Holds the host name/IP address to be interrogated
     *
     * @return list -	the List of AD Users discovered on the host
     * @throw ADInterfaceException if the ADInterface wrapper encounters problems.
     */

    List getLastUserLosingOnHost(String userName, char[] password, Host theHost)
        throws ADInterfaceException;

    /**
     * Saves the specified AD Interface Settings to persistent storage.
     *
     * @param adConfigSetting	AD Interface Settings  to save
     */
    void setADInterfaceConfigSettings(ADConfigSetting adConfigSetting)
        throws ConfigBundleException;

    /**
     * Retrieves the AD Interface Settings from persistent storage
     *
     * @return ADConfigSetting	AD Interface Settings
     */
    ADConfigSetting getADConfigSetting(String userName, char[] password) throws ConfigBundleException;

    /**
     * Checks connectivity to AD LDAP server with the the supplied credentials
     * @param config
     * @return Connection string
     * @throws ADInterfaceException
     */
    public String testConnection(ADConfigSetting config) throws ADInterfaceException;


}
