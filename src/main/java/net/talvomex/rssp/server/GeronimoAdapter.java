package net.talvomex.rssp.server;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

/**
 * An adapter to provide access to Geronimo-specific information, read once
 * from the configured "app.server" property.
 */
public class GeronimoAdapter {
	
	private static boolean isGeronimo = false;
	
	private static boolean isGeronimoOne = false;
	

	static {
		// This runs once, when the class loads, so later changes to the property are not seen
		// until restart.
		try {
			ConfigBundleFinder finder =
				ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle =
		        finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			String appserver = configBundle.getConfigProperty("app.server");
			isGeronimo = (appserver != null && appserver.indexOf("geronimo") >= 0);
			// The 1.1.1 check is an exact string match, while the general check accepts "geronimo"
			// anywhere in the value.
			isGeronimoOne = (appserver != null && appserver.equals("geronimo1.1.1"));
		} catch (ConfigBundleException e) {
			// default to not geronimo
			isGeronimo = false;
		}
	}

	/**
	 * Returns whether the server is running on Geronimo
	 */	
	public static boolean isGeronimo() {
		return isGeronimo;
	}
	
	/**
	 * Returns whether the server is running on Geronimo 1.1.1 or not
	 */	
	public static boolean isGeronimoOne() {
		return isGeronimoOne;
	}
	
}
