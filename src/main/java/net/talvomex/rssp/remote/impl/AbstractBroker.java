/*
 * Gives broker services lazy access to two configuration bundles: a secure one that holds the
 * database user and password, and a general one that holds settings. Each bundle is fetched
 * through the config finder the first time it is asked for and is then reused by the same
 * instance. Only the general bundle can be changed and written back. The no-fail getter replaces
 * any load error with the caller's default.
 */
package net.talvomex.rssp.remote.impl;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

/**
 * base class for services that need access to SQL and PropertyBundles. It
 * currently handles obtaining the database user name and password from the
 * security properties file
 * 
 */
public class AbstractBroker {

	/**
	 * Both bundles stay null until their getter first runs, and nothing here reloads them, so an
	 * instance that has loaded a bundle keeps that copy.
	 */
	ConfigBundle secureBundle = null;
	ConfigBundle configBundle = null;

	protected String getPassword() throws ConfigBundleException {
		String passwd = getSecureBundle().getConfigProperty("db.password"); //$NON-NLS-1$
		return passwd;
	}

	protected String getUsername() throws ConfigBundleException {
		String user = getSecureBundle().getConfigProperty("db.user"); //$NON-NLS-1$
		return user;
	}

	protected ConfigBundle getSecureBundle() throws ConfigBundleException {
		if (secureBundle == null) {
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			secureBundle = finder
					.find(PropertyBundleConstants.getSecurePropertiesFileName());
		}
		return secureBundle;
	}

	protected ConfigBundle getConfigBundle() throws ConfigBundleException {
		if (configBundle == null) {
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			configBundle = finder
					.find(PropertyBundleConstants.getConfigPropertiesFileName());
		}
		return configBundle;
	}

	protected String getConfigProperty(String name)
			throws ConfigBundleException {
		return getConfigBundle().getConfigProperty(name);
	}

	protected String getConfigProperty(String name, String defaultValue)
			throws ConfigBundleException {
		return getConfigBundle().getConfigProperty(name, defaultValue);
	}

	protected String getSecureProperty(String name)
			throws ConfigBundleException {
		return getSecureBundle().getConfigProperty(name);
	}

	/**
	 * Does nothing when the general bundle was never loaded, because nothing could have been set
	 * on it through this class.
	 */
	protected void saveConfigBundle() throws ConfigBundleException {
		if (configBundle != null) {
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			finder.save(PropertyBundleConstants.getConfigPropertiesFileName(),
					configBundle);
		}
	}

	/**
	 * Each set writes the whole bundle back at once. If the save fails, the exception is thrown
	 * after the in-memory value has already changed.
	 */
	protected void setConfigProperty(String key, String value)
			throws ConfigBundleException {
		getConfigBundle().setConfigProperty(key, value);
		saveConfigBundle();
	}

	/**
	 * Covers both a failed bundle load and a failed lookup, returning defaultValue in either case.
	 */
	protected String getConfigPropertyNoFail(String key, String defaultValue) {
		try {
			return getConfigProperty(key, defaultValue);
		} catch (ConfigBundleException e) {
			return defaultValue;
		}
	}

}
