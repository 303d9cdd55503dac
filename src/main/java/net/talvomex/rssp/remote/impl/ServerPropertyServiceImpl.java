package net.talvomex.rssp.remote.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.remote.interfaces.ServerPropertyService;

import org.apache.log4j.Logger;

/**
 * A remote implementation of the ServerPropertyService, which
 * lets remote clients get and set content within the server's
 * configuration file.
 *
 */
public class ServerPropertyServiceImpl implements ServerPropertyService {

    /*
     * Init logging
     */
    private Logger trace = Logger.getLogger(getClass().getName());

    /**
     * This method returns a property specified by a propertyKey,
     * from the configuration bundle on the ILM Controller.
     *
     * @param propertyKey
     * @return the property specified
     * @throws RemoteException
     */
    public String get(String propertyKey) throws RemoteException, ConfigBundleException {
        // Re-reads the bundle on each call. A key that is absent yields whatever getConfigProperty
        // returns for it.
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String property = configBundle.getConfigProperty(propertyKey);

        return property;
    }

    /**
     * This method sets a property in the configuration bundle on the remote ILM Controller.
     * @param propertyKey
     * @param value
     * @throws RemoteException
     */
    public void set(String propertyKey, String value) throws RemoteException, ConfigBundleException {

        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		// The change is written back under the same file name it was read from.
		configBundle.setConfigProperty(propertyKey, value);
		finder.save(PropertyBundleConstants.getConfigPropertiesFileName(), configBundle);
    }

    /**
     * Gets the system property.
     *
     * @param propertyName the property name
     *
     * @return the system property
     */
    public String getSystemProperty(String propertyName) {
        // Reads the server JVM's system properties, not the caller's.
        return System.getProperty(propertyName);
    }

    /**
     * Gets the audit bundle.
     *
     * @return the audit bundle
     *
     * @throws RemoteException the remote exception
     */
    public ConfigBundle getAuditBundle() throws RemoteException {
        return AuditManager.getAuditBundle();
    }

    /**
     * Sets the audit bundle.
     *
     * @param bundle the new audit bundle
     *
     * @throws RemoteException the remote exception
     * @throws ConfigBundleException
     */
    public void setAuditBundle(ConfigBundle bundle) throws RemoteException, ConfigBundleException {
        try {
        	// The target path comes from the "iss.server.auditsettings" configuration key.
        	File file = new File(get("iss.server.auditsettings"));
            // try-with-resources closes the stream even if store throws.
            try (FileOutputStream ofs = new FileOutputStream(file)) {
                bundle.store(ofs);
            }

            // The success audit entry and the in-memory update happen only after the file was
            // written. On an I/O failure the current bundle stays in place.
            AuditManager.addAuditEntry(AuditConstant.AUDIT_CONFIG_UPDATE, new HashMap());
            AuditManager.setAuditBundle(bundle);
        } catch (FileNotFoundException fnfe) {
            // Failures are recorded as an audit entry and not rethrown to the remote caller.
            HashMap map = new HashMap();

            map.put("Audit Configuration Settings Update Failed", "File Not Found");
            AuditManager.addAuditEntry(AuditConstant.AUDIT_CONFIG_UPDATE, map);
        } catch (IOException ioe) {
            HashMap map = new HashMap();

            map.put("Audit Configuration Settings Update Failed", "An I/O Error");
            AuditManager.addAuditEntry(AuditConstant.AUDIT_CONFIG_UPDATE, map);
        }
    }


}
