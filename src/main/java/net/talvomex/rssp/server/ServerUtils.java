package net.talvomex.rssp.server;

import java.util.StringTokenizer;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.entity.SPVersion;

import org.apache.log4j.Logger;

/**
 * Contains server utility methods.
 * 
 *
 */
public class ServerUtils {

	private static Logger logCategory = Logger.getLogger(ServerUtils.class);
	
	private static final String SP_GET_INSTALL_MODE			= "iss_Health_InstallMode_Get";
	
	/**
	 * Shared by all threads. Both accessors synchronize on the class so that writes are visible to
	 * readers.
	 */
	private static boolean sqlServerAgentPresent = true;
	// assumed present until set otherwise
	
	public static SPVersion getServerVersion(){
		
		String version=System.getProperty("SP-Server-Version");
		
		int major = 0;
		int minor = 0;
		int yearPoint = 0;
		int build = 0;

		StringTokenizer token=new StringTokenizer(version, ".");
		try{
			major = Integer.parseInt(token.nextToken());
			minor = Integer.parseInt(token.nextToken());
			yearPoint = Integer.parseInt(token.nextToken());
			build = Integer.parseInt(token.nextToken());
		}catch(NumberFormatException nfe){
			logCategory.error("Error creating SPVersion from stored value in system properties",nfe);
		}
		
		SPVersion version1 = new SPVersion(major,minor,yearPoint,build);
		return version1;
	}
	
	public static boolean isAppliance() {
		// True whenever the property is set at all, even to an empty string.
		return (getApplianceVersion() != null);
	}
	
	public static String getApplianceVersion(){
		String version = System.getProperty("sp.appliance.version");
		return version;		
	}
	
	/**
	 * Returns value for provided key in the config properties file - returns defaultValue 
	 * if no value is found for the provided key in the property file.
	 * 
	 * @param propertyKey key to look for
	 * @param defaultValue default value to return in event no value found for the key
	 * @return String containing matching value or the provided default value
	 */
	public static String getConfigurationProperty(String propertyKey, String defaultValue) throws ConfigBundleException{
		
		// The default is used only for an absent key. A ConfigBundleException from locating the
		// file propagates.
		ConfigBundleFinder f = ConfigFinderFactory.getConfigFinder ();
		ConfigBundle cb = f.find (PropertyBundleConstants.getConfigPropertiesFileName () );
		return cb.getConfigProperty(propertyKey, defaultValue);
	}
	
	/**
	 * Returns value for provided key in the config properties file.
	 * 
	 * @param propertyKey key to use in searching for value
	 * @return String containing the value sought
	 * @throws ConfigBundleException 
	 */
	public static String getConfigurationProperty(String propertyKey)  throws ConfigBundleException{
		
		ConfigBundleFinder f = ConfigFinderFactory.getConfigFinder ();
		ConfigBundle cb = f.find (PropertyBundleConstants.getConfigPropertiesFileName () );
		return cb.getConfigProperty(propertyKey);
	}

	/**
	 * Determines if install mode is set to Recommended or Express.
	 * 
	 * @return boolean - true = Recommended install - false = Express install  
	 */
	public static boolean isRecommendedInstall() {
		// Only "Express" in the first column of the first row, compared ignoring case, switches to
		// false. An empty result or any other value keeps Recommended.
		boolean isRecommended = true;
		try{
			CallableStatementOption csoGetXPU = new CallableStatementOption(ServerUtils.SP_GET_INSTALL_MODE);
			DBResultSet dbrs = DBAccessManager.executeQuery(csoGetXPU);
			if (dbrs.hasNext()){
				String s = dbrs.getString(1);
				if (s != null && s.equalsIgnoreCase("Express")) isRecommended = false;
			}
		} catch (Exception e) {
			// install mode unknown, fall back to Recommended
			logCategory.warn("Could not determine type of install", e);
		}
		logCategory.info("Determined that type of install is " + (isRecommended ? "Recommended" : "Express"));
		return isRecommended;
	}

	/**
	 * Returns the SQL Server Agent presence on the DM
	 * 
	 * @return boolean true = SQL Server Agent present, false = not present
	 */
	public static synchronized boolean isSqlServerAgentPresent() {
		return sqlServerAgentPresent;
	}

	public static synchronized void setSqlServerAgentPresence(boolean in) {
		sqlServerAgentPresent = in;
	}
	
}
