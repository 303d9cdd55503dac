/*
 * Loads authentication.xml from the configured directory into cached LoginConfigData objects, and
 * creates authentication plugins on demand. When the file cannot be read, it falls back to the
 * password-plugin default. getData caches a plain copy and a detailed copy; the detailed load also
 * fills the per-ID detail map and a class-name-to-display-name map. getPluginByID instantiates,
 * starts and caches one plugin per configuration ID, while refreshData and stopAll shut cached
 * plugins down. setData saves the file and then calls refreshData, so the next read reloads it.
 */
package net.talvomex.rssp.security.auth;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.security.auth.plugin.AuthenticationPlugin;
import net.talvomex.rssp.security.auth.plugin.PasswordPlugin;

import org.apache.log4j.Logger;

/**
 * Stores plugins specified in <pre>authentication.xml</pre> and initializes those plugins.
 * 
 */
public class AuthenticationConfigurationStore {
	private static Logger log = Logger.getLogger(AuthenticationConfigurationStore.class);

	private static String AUTHENTICATION_CONFIG_FILENAME = "authentication.xml";

	/**
	 * These are lazily built caches: null means not yet loaded, and refreshData resets them to
	 * null.
	 */
	LoginConfigData                       data = null;
	LoginConfigData                       dataWithDetails = null;
	Map<Integer, LoginConfigurationDetails> detailsByID = null;
	Map<Integer, AuthenticationPlugin>      pluginStore = null;
	Map<String, String>                   pluginNames = null;

	/**
	 * Set true only by a successful detailed load; any failed load, in either mode, sets it false.
	 */
	boolean isTFA;

	public AuthenticationConfigurationStore() {
		pluginStore = new HashMap<Integer, AuthenticationPlugin>();
	}
	
	public LoginConfigData getData(boolean details) {
		if (details) {
			if (dataWithDetails == null) {
				detailsByID = new HashMap<Integer, LoginConfigurationDetails>();
				pluginNames = new HashMap<String, String>();
				
				try {
					String path =  getConfigDir() + File.separatorChar + AUTHENTICATION_CONFIG_FILENAME;
					dataWithDetails = new LoginConfigData(path, true);
					isTFA = true;
				} catch (IOException fnfe) {
					// A missing or unreadable file is logged at debug level, while other failures
					// are logged as errors. Both cases use the default configuration.
					log.debug("Authentication configuration file not found.  Using default config");
					dataWithDetails = PasswordPlugin.getDefaultConfig();
					isTFA = false;
				} catch (Exception e) {
					log.error("Attempting to load authentication configuration", e);
					dataWithDetails = PasswordPlugin.getDefaultConfig();
					isTFA = false;
				}
				
				if (dataWithDetails.configs != null) {
					for (LoginConfiguration config : dataWithDetails.configs) {
						// The cast relies on the detailed load producing LoginConfigurationDetails
						// entries.
						detailsByID.put(config.id, (LoginConfigurationDetails) config);
						try {
							// The plugin class is instantiated only to read its display name. A
							// class that cannot be loaded or created is left out of pluginNames.
							Class pluginClass = Class.forName(config.type);
							AuthenticationPlugin plugin = (AuthenticationPlugin) pluginClass.newInstance();
							pluginNames.put(config.type, plugin.getName());
						} catch (Exception e) {
							
						}
						
					}
				}
				
				if (dataWithDetails.knownPlugins != null) {
					// Adds display names for the classes listed under KnownPlugins, skipping any
					// that fail to load.
					for (String pluginName : dataWithDetails.knownPlugins) {
						try {
							Class pluginClass = Class.forName(pluginName);
							AuthenticationPlugin plugin = (AuthenticationPlugin) pluginClass.newInstance();
							pluginNames.put(pluginName, plugin.getName());
						} catch (Exception e) {
							
						}
					}
				}
			}
			return dataWithDetails;
		}
		
		if (data == null) {
			try {
				String path =  getConfigDir() + File.separatorChar + AUTHENTICATION_CONFIG_FILENAME;
				data = new LoginConfigData(path, false);
			} catch (IOException fnfe) {
				log.debug("Authentication configuration file not found.  Using default config");
				data = PasswordPlugin.getDefaultConfig();
				isTFA = false;
			} catch (Exception e) {
				log.error("Attempting to load authentication configuration", e);
				data = PasswordPlugin.getDefaultConfig();
				isTFA = false;
			}
		}
		return data;
	}
	
	public void setData(LoginConfigData configData) throws ConfigBundleException, IOException {
		String path =  getConfigDir() + File.separatorChar + AUTHENTICATION_CONFIG_FILENAME;
		// Writes first, then drops caches and stops plugins, so later reads come from the saved
		// file.
		configData.saveConfigData(path);
		refreshData();
	}
	
	private String getConfigDir() throws ConfigBundleException {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		// The file path is this directory, then File.separatorChar, then authentication.xml.
		return configBundle.getConfigProperty("iss.config.dir");
	}
	
	public void refreshData() {
		this.dataWithDetails = null;
		this.data = null;
		this.detailsByID = null;
		
		// Each cached plugin is shut down before the map is replaced. A failing shutdown is logged
		// and the remaining plugins are still shut down.
		for (Map.Entry<Integer, AuthenticationPlugin> entry : pluginStore.entrySet()) {
			try {
				entry.getValue().shutdown();
			} catch (Exception e) {
				log.error("Authentication plugin " + entry.getValue().getClass().getName(), e);
			}
		}
		
		pluginStore = new HashMap<Integer, AuthenticationPlugin>();
		pluginNames = null;
	}
	
	public void startAll() {
		// Both loads are needed. The detailed load fills detailsByID for getPluginByID, and the
		// plain load sets data, which the loop reads.
		getData(true);
		getData(false);
		for (LoginConfiguration config : this.data.configs) {
			getPluginByID(config.id);
		}
	}
	
	public synchronized void stopAll() {
		for (Map.Entry<Integer, AuthenticationPlugin> pluginEntry : pluginStore.entrySet()) {
			try {
				pluginEntry.getValue().shutdown();
			} catch (Exception e) {
				log.error("Plug-in shutdown", e);
			}
		}
		pluginStore.clear();
	}
	
	public LoginConfigurationDetails getDetailsByID(int id) {
		if (detailsByID == null) {
			getData(true);
		}
		return detailsByID.get(id);
	}
	
	public AuthenticationPlugin getPluginByID(int id) {
		AuthenticationPlugin plugin = pluginStore.get(id);
		if (plugin != null) return plugin;
		
		LoginConfigurationDetails configDetails = getDetailsByID(id);
		
		// An ID with no configuration returns null without creating anything.
		if (configDetails == null) {
			return null;
		}
		
		try {
			Class pluginClass = Class.forName(configDetails.type);
			plugin = (AuthenticationPlugin) pluginClass.newInstance();
			// The plugin is cached only after startup succeeds. If the class or its startup fails,
			// the error is logged and null is returned, so a later call tries again.
			plugin.startup(configDetails.getDetails());
			pluginStore.put(id, plugin);
			return plugin;
		} catch (Exception e) {
			log.error("Authentication plugin " + configDetails.type, e);
			return null;
		}
	}

	public Map<String, String> getPluginNames() {
		if (pluginNames == null) {
			getData(true);
		}
		return pluginNames;
	}
	
	public String getPluginName(String className) {
		String pluginName = getPluginNames().get(className);
		
		if (pluginName != null) {
			return pluginName;
		}
		
		try {
			Class pluginClass = Class.forName(className);
			pluginName = ((AuthenticationPlugin) pluginClass.newInstance()).getName();
		} catch (Exception e) {
			return null;
		}
		// Caches the name so each class is instantiated for its name at most once here.
		pluginNames.put(className, pluginName);
		return pluginName;
	}

	public boolean isTwoFactorAuth() {
		return isTFA;
	}
}
