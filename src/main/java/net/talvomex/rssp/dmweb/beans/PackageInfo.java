/*
 * Holds the settings of one package folder, read from a properties file, plus the sensor install
 * entries found in that same folder. loadFromFile sets the flags and titles, records the folder
 * name as the package directory, and then scans the folder to build one SensorInstallInfo per
 * matching property file. The entries go into a map keyed by each entry's name. The page helpers
 * read that map: createInstallOptionList writes it as HTML option tags, and getSensorInstallInfo
 * and hasSensorInstallInfo look entries up. Entries are only ever added, so a second loadFromFile
 * call keeps the entries from the first.
 */
package net.talvomex.rssp.dmweb.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.jsp.JspWriter;

public class PackageInfo {
	
    private static final String CONTROLLER_ID = "controllerId";
	private static final String CONFIG_FILE_OUTPUT = "configFileOutput";
	private static final String PREREQUISITE = "prerequisite";
	private static final String RESPONSE_FILE_OUTPUT = "responseFileOutput";
	private static final String SELECT_SITEPROTECTOR = "selectSiteProtector";
	private static final String SELECT_SITE_PROTECTOR_NAME = "selectSiteProtectorName";
	private static final String SELECT_APPLICATION_SERVER = "selectApplicationServer";
	private static final String SELECT_SQL_SERVER = "selectSqlServer";
	private static final String TITLE = "title";
	private static final String TITLE2 = "title2";
	private static final String TITLE_PLURAL = "titlePlural";

	private String controllerId;
    private boolean configFileOutput;
    private boolean responseFileOutput;
    private String packageDir;
    private String prerequisite;
    private boolean selectApplicationServer;
    private boolean selectSiteProtector;
    private boolean selectSiteProtectorName;
    private boolean selectSqlServer;
    
    
    public String getControllerId() {
        return controllerId;
    }
    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }
    public boolean isConfigFileOutput() {
        return configFileOutput;
    }
    public void setConfigFileOutput(boolean configFileOutput) {
        this.configFileOutput = configFileOutput;
    }
    public boolean isResponseFileOutput() {
        return responseFileOutput;
    }
    public void setResponseFileOutput(boolean responseFileOutput) {
        this.responseFileOutput = responseFileOutput;
    }
    public boolean isSelectApplicationServer() {
        return selectApplicationServer;
    }
    public void setSelectApplicationServer(boolean selectApplicationServer) {
        this.selectApplicationServer = selectApplicationServer;
    }
    public boolean isSelectSiteProtector() {
        return selectSiteProtector;
    }
    public void setSelectSiteProtector(boolean selectSiteProtector) {
        this.selectSiteProtector = selectSiteProtector;
    }
    public boolean isSelectSiteProtectorName() {
        return selectSiteProtectorName;
    }
    public void setSelectSiteProtectorName(boolean selectSiteProtectorName) {
        this.selectSiteProtectorName = selectSiteProtectorName;
    }
    public boolean isSelectSqlServer() {
        return selectSqlServer;
    }
    public void setSelectSqlServer(boolean selectSqlServer) {
        this.selectSqlServer = selectSqlServer;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle2() {
        return title2;
    }
    public void setTitle2(String title2) {
        this.title2 = title2;
    }
    public String getTitlePlural() {
        return titlePlural;
    }
    public void setTitlePlural(String titlePlural) {
        this.titlePlural = titlePlural;
    }
    public String getPackageDir() {
        return packageDir;
    }
    public void setPackageDir(String packageDir) {
        this.packageDir = packageDir;
    }
    
    public String getPrerequisite() {
        return prerequisite;
    }
    public void setPrerequisite(String filename) {
        this.prerequisite = filename;
    }
    /**
     * Keyed by SensorInstallInfo.getName(). Being a HashMap, its iteration order, and so the order
     * of the options, is unspecified, and a later entry with the same name replaces an earlier
     * one.
     */
    private HashMap sensorInstallInfos = new HashMap();
    
    private String title;
    private String title2;
    private String titlePlural;
    
    /**
     * The properties are loaded before any setter runs, so an IOException leaves every field and
     * the map unchanged; the exception is printed, not rethrown. A flag whose key is missing
     * becomes false, because Boolean.valueOf(null) is false and only the text true, in any case,
     * gives true. A missing string key becomes null.
     */
    public void loadFromFile(File propertyFile) {
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(propertyFile));
            setControllerId(props.getProperty(CONTROLLER_ID));
            setConfigFileOutput(Boolean.valueOf(props.getProperty(CONFIG_FILE_OUTPUT)).booleanValue());
            setResponseFileOutput(Boolean.valueOf(props.getProperty(RESPONSE_FILE_OUTPUT)).booleanValue());
            // For example, packages/foo/dm.properties gives foo, which is the same key that
            // PackageInfoCollection uses for this object.
            setPackageDir(propertyFile.getParentFile().getName());
			setPrerequisite(props.getProperty(PREREQUISITE));
            setSelectApplicationServer(Boolean.valueOf(props.getProperty(SELECT_APPLICATION_SERVER)).booleanValue());
            setSelectSiteProtector(Boolean.valueOf(props.getProperty(SELECT_SITEPROTECTOR)).booleanValue());
            setSelectSiteProtectorName(Boolean.valueOf(props.getProperty(SELECT_SITE_PROTECTOR_NAME)).booleanValue());
            setSelectSqlServer(Boolean.valueOf(props.getProperty(SELECT_SQL_SERVER)).booleanValue());
            setTitle(props.getProperty(TITLE));
            setTitle2(props.getProperty(TITLE2));
            setTitlePlural(props.getProperty(TITLE_PLURAL));
            initializeSensorInstallInfos(propertyFile.getParentFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
	/**
	 * Lists the folder through a name-suffix filter and derives one property file name from each
	 * listed name with replaceFirst. It then loads only those property files that really exist in
	 * the folder.
	 */
	private void initializeSensorInstallInfos(File dir) {
        String [] exeFiles = dir.list(
		            new FilenameFilter() {
		                public boolean accept(File dir, String name) {
		                	return name.substring(name.length()-4).equalsIgnoreCase("");
		                }
		            }
		    );
        
        if( exeFiles.length > 0 ) {
            // These are the expected property file names; the second listing keeps a file only if
            // it ends in .properties and its name appears in this list.
            ArrayList validPropertyFiles = new ArrayList(exeFiles.length);
            for( int i = 0; i < exeFiles.length; i++ ) {
            	validPropertyFiles.add(
            			exeFiles[i].replaceFirst("", ".properties"));
            }
            
            File[] propertyFiles = dir.listFiles(
	            new FilenameFilter() {
		            public boolean accept(File dir, String name) {
		            	return
		            		name.endsWith(".properties") && 
		            		validPropertyFiles.contains(name);
		            }
	            }
            );
            
            for( int i = 0; i < propertyFiles.length; i++ )
            	createSensorInstallInfo(propertyFiles[i]);
        } else {
        	// Used only when the first listing finds nothing. Without this file the package has no
        	// entries, and the option list shows the no-setup-files message.
        	File file = new File(dir, "no-packages.properties"); 
        	if( file.exists() )
        		createSensorInstallInfo(file);
        }
	}
    
    private void createSensorInstallInfo(File propertyFile) {
        SensorInstallInfo sensorInstallInfo = new SensorInstallInfo();
        try {
			// An entry is added only when loading returns true. A false result or an
			// InvalidPropertyException leaves the map unchanged, so one bad file does not stop the
			// others.
			if( sensorInstallInfo.loadFromFile(propertyFile) ) {
				sensorInstallInfos.put(sensorInstallInfo.getName(), sensorInstallInfo);
			}
		} catch (SensorInstallInfo.InvalidPropertyException e) {
			// skipping sensors w/ invalid properties
		}
    }
    
    /**
     * Looks up by entry name, which is the map key, not by setup file name as getSensorInstallInfo
     * does.
     */
    public boolean hasSensorInstallInfo(String name) {
        return sensorInstallInfos.keySet().contains(name);
    }
	
	/**
	 * Write the list of available sensor install information to specified output stream.
	 * 
	 * @param out Output stream
	 * @param selectedSetupFile
	 */
	public void createInstallOptionList(JspWriter out, String selectedSetupFile) {
		if (sensorInstallInfos.isEmpty()) {
			try {
				out.println("<option value=\"(no info)\">No setup files available</option>");
			} catch (IOException e) {
			}
		} else {
		    // With two or more entries, a (choose one) prompt comes first. A single entry gets no
		    // prompt and is always marked selected below; for example, one entry A with file f
		    // gives only one option, for A, already selected.
		    if( sensorInstallInfos.size() != 1 ) {
				try {
					out.println("<option value=\"(choose one)\">(choose one)</option>");
				} catch (IOException e) {
				}
		    }
			for(Iterator it = sensorInstallInfos.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				try {
				    String setupFile = 
						((SensorInstallInfo)sensorInstallInfos.get(key)).getFileName(); 
					// The file name is compared with selectedSetupFile ignoring case, unlike the
					// exact match in getSensorInstallInfo. A write error skips only that option.
					if (setupFile.equalsIgnoreCase(selectedSetupFile) || sensorInstallInfos.size() == 1)
						out.println("<option value=\""+setupFile+"\" selected>"+key+"</option>");
					else
						out.println("<option value=\""+setupFile+"\">"+key+"</option>");
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Finds the sensor install information for a setup file.
	 * @param exeFile setup file name
	 * @return the matching information, or null if none
	 */
	public SensorInstallInfo getSensorInstallInfo(String exeFile) {
		// A linear scan that returns the first entry whose file name equals exeFile exactly, case
		// included. A null argument or no match gives null, and when two entries share a file
		// name, HashMap order decides which one is returned.
		for(Iterator iterator = sensorInstallInfos.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			SensorInstallInfo sensorInstallInfo = (SensorInstallInfo)sensorInstallInfos.get(key);
			if (sensorInstallInfo.getFileName().equals(exeFile)) 
				return sensorInstallInfo;
		}
		return null;
	}

	public int getSensorInstallInfoCount() {
		return sensorInstallInfos.size();
	}
	
}
