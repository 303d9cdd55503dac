package net.talvomex.rssp.console.analysis;

import java.io.File;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

public class PersistenceViewDefaults {
	
	private static final String FAILSAFE_FILENAME = "Console Default";
	private static final String EXTENSION = "analysis";
	private static final String SEPARATOR = ".";
	
	private static String baseDir = null;
	
    
	public static String getExtension() {
		return EXTENSION;
	}
	public static String getSeperator() {
		return SEPARATOR;
	}
	
    
	/**
	 * Returns the default filename to load for an analysis view.
	 * The filename is read from the console properties file and will
	 * default to "Console Default.analysis" if the console properties file
	 * cannot be found.
	 * @return String
	 */
    public static String getDefaultAnalysisFilename() {
        String defaultFilename = "";
        try {
            ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
            if (cf == null){
            	// Without a config finder, the failsafe name is returned at once.
            	return FAILSAFE_FILENAME+SEPARATOR+EXTENSION;
            }
            ConfigBundle configBundle = cf.find(PropertyBundleConstants.getConsolePropertiesFileName());
            // This property holds the name without its extension, and ".analysis" is appended on
            // return.
            defaultFilename = configBundle.getConfigProperty("iss.console.analysis.defaultfilename");
            if (defaultFilename == null){
            	defaultFilename = FAILSAFE_FILENAME;
            }
        } catch (ConfigBundleException cbE){
        	defaultFilename = FAILSAFE_FILENAME;
        }
        return defaultFilename+SEPARATOR+EXTENSION;
    }
    
	/**
	 * Returns the failsafe file - "Console Default.analysis"
	 * @return File
	 */
    public static File getFailsafeFile(){
    	// The platform separator is used to build the path. If getBaseDir returns null, the
    	// file is resolved relative to the working directory.
    	return new File(getBaseDir(), FAILSAFE_FILENAME+SEPARATOR+EXTENSION);
    	
    }
    
    
    /**
     * Returns the Default analysis directory
     */
    public static String getBaseDir(){
    	// The result is cached once it is set. If no finder exists, or the property is missing, it
    	// stays null and the lookup runs again on the next call.
    	if (baseDir == null){
	        try {
	            ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
	            if (cf != null){
		            ConfigBundle configBundle = cf.find(PropertyBundleConstants.getConsolePropertiesFileName());
		        	baseDir = configBundle.getConfigProperty("iss.console.analysis");
	            }
	        } catch (ConfigBundleException cbE){
	        	// The working directory is used only when the config lookup throws, not when the
	        	// property is merely missing.
	        	baseDir = System.getProperty("user.dir");
	        }
    	}
    	return baseDir;
    }
    

	/**
	 * Returns the default filename to load for an analysis view.
	 * The filename is read from console.xml and will
	 * default to "Console Default.analysis" if console.xml
	 * cannot be found.
	 * @return String
	 */
    public static String getDefaultAnalysisFilenameFromConsoleXML() {
        String defaultFilename = "";
        try {
            ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
            if (cf == null){
            	return FAILSAFE_FILENAME+SEPARATOR+EXTENSION;
            }
            ConfigBundle configBundle = cf.find("console.xml");
            // Here the value is read with an XPath-style key, unlike the properties-file key in
            // getDefaultAnalysisFilename.
            defaultFilename = configBundle.getConfigProperty("/iss/console/analysis/defaultview/@value");
            if (defaultFilename == null){
            	defaultFilename = FAILSAFE_FILENAME;
            }
        } catch (ConfigBundleException cbE){
        	defaultFilename = FAILSAFE_FILENAME;
        }
        return defaultFilename+SEPARATOR+EXTENSION;
    }
    
}
