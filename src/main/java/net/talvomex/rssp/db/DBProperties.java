package net.talvomex.rssp.db;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.test.ConfigBundleFinderTestImpl;
import net.talvomex.rssp.console.config.ConfigXMLBundle;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.server.GeronimoAdapter;

import org.jdom.Text;

/**
    * DBProperties Class.
    * Holds the DB connection parameters, read either from the configured property bundles,
    * from a container data source file or from externally supplied values.
    */


public class DBProperties
    
{
    // static variables for the database properties

    private static String KEY_DB_URL = "db.url";
    
    private static String KEY_DB_USER = "db.user";

    private static String KEY_DB_PASSWORD = "db.password";

    private static String KEY_DB_DRIVER = "db.driver";

    private static final String KEY_DB_NTAUT_FLAG = "iss.db.ntauth";
    
    // instance variables for the database properties
    
    private String url;
    
    private String user;
    
    private String password;
    
    private boolean bNtAuth = false;
    
    private String driverClass;

    private boolean useExternalDataSource =  false;
    
    private static final String DB_URL_KEY = "/datasources/no-tx-datasource/connection-url";
    
    private static final String DB_DRIVER_KEY = "/datasources/no-tx-datasource/driver-class";
    
    private static final String GERONIMO_DB_URL_KEY = "/c:connector/c:resourceadapter/c:outbound-resourceadapter/c:connection-definition/c:connectiondefinition-instance/c:config-property-setting[@name=\"ConnectionURL\"]";
    
    private static final String GERONIMO_DB_DRIVER_KEY = "/c:connector/c:resourceadapter/c:outbound-resourceadapter/c:connection-definition/c:connectiondefinition-instance/c:config-property-setting[@name=\"Driver\"]";
    
    /** Private constructor called by createDefault() **/
    
    private DBProperties()throws ConfigBundleException
    {
    	this(null, null, false);
    }
    
    /** Method that creates DBProperties based on the standard config and secure property bundles.
     * 
     * @return instance of DBProperties
     * @throws ConfigBundleException
     */
    public static DBProperties createDefault() throws ConfigBundleException
    {
        return new DBProperties();
    }
    
    /**
     * Private constructor which creates an instance from externally provided values, using
     * default values for the attributes passed as null. Only this creation method setting all attributes is made public.
     * @param url JDBC URL
     * @param user JDBC user
     * @param password JDBC user password
     * @param driverClass JDBC driver class
     * @param useNTauth true/false to control of ntauth for SqlServer.
     */
    private DBProperties(String url, String user, String password, String driverClass, Boolean useNTauth)
    {
    	// Each null argument is replaced by a placeholder text, so the getters never return null
    	// for an instance made here.
    	this.url = url != null ? url : "dbUrl not set";           
        this.user = user != null ? user : "user not set";
        this.password = password != null ? password : "passwd not set";
        this.driverClass = driverClass != null ? driverClass : "driver class not set";
        // The external data source flag follows the raw url argument, so passing a null url marks
        // the instance as using an external data source even though the url getter then returns
        // the placeholder.
        this.useExternalDataSource = (url == null);
        // useNTauth is unboxed, so a null Boolean throws NullPointerException.
        this.bNtAuth = useNTauth.booleanValue();
    }
    
    /**
     * Static method to create an instance of DBProperties with the given attribute settings. 
     * @param url JDBC URL
     * @param user JDBC user
     * @param password JDBC user password
     * @param driverClass JDBC driver class
     * @param useNTauth true/false to control of ntauth for SqlServer.
     * @return instance of DBProperties with the given attribute settings.
     */
    public static DBProperties createFromExternalValues(String url, String user, String password, String driverClass, Boolean useNTauth)
    { 
    	return new DBProperties(url,user,password,driverClass,useNTauth);
    }
    
    /**
     * Private constructor used to create and DBProperties based on properties found in the named files containing plain text resp. encoded bundles.
     * @param configBundleName file name of plain text property file (optional)
     * @param secureBundleName file name of encoded property file (optional) 
     * @param testing true when called for testing purposes.
     * @throws ConfigBundleException
     */
    
    private DBProperties(String configBundleName, String secureBundleName, boolean testing) throws ConfigBundleException 
	{	
	    // Null bundle names fall back to the standard config and secure property file names.
	    if (configBundleName == null) // this call allows passing in of null for one or more files which defaults to the standard property resp. secure properties file names.
	    {
	        configBundleName = PropertyBundleConstants.getConfigPropertiesFileName();
	    }
	    if (secureBundleName == null)
	    {
	        secureBundleName = PropertyBundleConstants.getSecurePropertiesFileName();
	    }
	    
	    if (testing)
	    {
	    	// The test finder is installed in the shared factory, so it stays in effect for every
	    	// later getConfigFinder call in the same process, not just this instance.
	    	ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderTestImpl()); // for testing use the test config finder
	    }
	    
		final ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		
		final ConfigBundle bundle = finder.find(configBundleName);
		
		final ConfigBundle secureBundle = finder.find(secureBundleName);
		
		// Plain values are loaded before secure ones; the two sets write disjoint fields, so the
		// order does not change the result.
		loadValues(bundle, secureBundle);
	}
    
    /**
     * Method called by testing suites to create testing setup of class.
     * @param configBundleName property bundle file name
     * @param secureBundleName secure bundle file name
     * @return instance of DBProperties
     * @throws ConfigBundleException
     */
    public static DBProperties createTestingDBProperties(String configBundleName, String secureBundleName) throws ConfigBundleException
    {
        return new DBProperties(configBundleName, secureBundleName, true);
    }
    
    /** Method that creates DBProperties based on a container datasource file whose path is read from the config property bundle.
     * 
     * @return instance of DBProperties
     * @throws IOException
     * @throws ConfigBundleException
     */
    public static DBProperties createContainerFileBasedProperties() throws IOException, ConfigBundleException
    {
        // Passing false makes the constructor parse the container data source file; passing true
        // would skip parsing and only set the external data source flag.
        return new DBProperties(false);
    }
    
    private DBProperties(boolean useContainerdataSource) throws ConfigBundleException, IOException 
    {
        // With false, url and driver come from the container file and useExternalDataSource stays
        // false; with true, url and driver stay null.
        if (!useContainerdataSource)
        {
            parseContainerDataSource();
        }
        else
        {
            setUseContainerDataSource(useContainerdataSource);
        }
        
        final ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        
        // User and password always come from the secure bundle, whichever branch ran above.
        loadSecurePropertyValues(finder.find(PropertyBundleConstants.getSecurePropertiesFileName())); // user and password come from the secure bundle

    }
    
    public void setUseNtAuthentication(boolean bool)
    {
        this.bNtAuth = bool;
    }
    
    private void parseContainerDataSource() throws IOException,
    ConfigBundleException
    {
        BufferedInputStream xmlIs = null;
    
        try
        {
            final String containerDtaSourceFile = getContainerDataSourceFilePath();
                        
            File xmlFile = new File (containerDtaSourceFile);
            
            xmlIs = new BufferedInputStream (new FileInputStream (xmlFile));
            
            final ConfigXMLBundle bundle = new ConfigXMLBundle();
            
            bundle.load(xmlIs);
            
            // The server type selects the lookup path: a connector config-property-setting path
            // under Geronimo, a no-tx-datasource path otherwise.
            final String dburlkey = GeronimoAdapter.isGeronimo() ? GERONIMO_DB_URL_KEY :  DB_URL_KEY;
            
            final String dbdriverkey = GeronimoAdapter.isGeronimo() ? GERONIMO_DB_DRIVER_KEY :  DB_DRIVER_KEY;
            
            List texts = bundle.getConfigContentProperties(dburlkey);
            
            // Only the first match is used; an empty result list throws IndexOutOfBoundsException,
            // and a match that is not a Text node throws ClassCastException.
            Text text = (Text)texts.get(0);
            
            String dbURL = text.getValue();
            
            texts = bundle.getConfigContentProperties(dbdriverkey);
            
            String driver =  ((Text)texts.get(0)).getValue();
            
            this.driverClass = driver;
            
            this.url = dbURL;
        }
        
        finally
        {
            // The stream is closed even when loading or lookup fails; an IOException from close
            // then replaces any earlier exception.
            if (xmlIs != null)
            {
                xmlIs.close();
            }
        }
    
    }
    
    private String getContainerDataSourceFilePath() throws ConfigBundleException
    {
        final String configBundleName = PropertyBundleConstants.getConfigPropertiesFileName();
        
        final ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        
        final ConfigBundle bundle = finder.find(configBundleName);
        
        // A missing db.config.filepath yields null, which makes the File constructor above throw
        // NullPointerException.
        return  bundle.getConfigProperty("db.config.filepath");
    }
    
    public boolean useExternalDataSource()
    {
        return this.useExternalDataSource;
    }
    
    public boolean getNtAuth()
    {
        return this.bNtAuth;
    }
    
    public String getUrl()
    {
        return this.url;
    }

    public String getUser()
    {
        return this.user;
    }
    
    public String getPassword()
    {
        return this.password;
    }

    public String getDriverClass()
    {
        return this.driverClass;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("dbURL=" + this.getUrl());
        // User and password are masked so that logging this object does not expose credentials.
        buf.append(", dbUser=********");
        buf.append(", dbPassword=********");
        buf.append(", dbDriver=" + this.getDriverClass());
        buf.append(", dbNtAut=" + this.getNtAuth());
        return buf.toString();
    }
    
    private void loadValues(ConfigBundle bundle, ConfigBundle secureBundle) 
    {
        loadPlainPropertyValues(bundle);
        
        loadSecurePropertyValues(secureBundle);
    }
    
    private void loadSecurePropertyValues(ConfigBundle secureBundle)
    {
        this.user = secureBundle.getConfigProperty(KEY_DB_USER);
        
        this.password = secureBundle.getConfigProperty(KEY_DB_PASSWORD);
    }
    
    private void loadPlainPropertyValues(ConfigBundle bundle)
    {
        // A missing or unparsable flag reads as false, since Boolean.valueOf accepts only "true"
        // ignoring case.
        this.bNtAuth = Boolean.valueOf(bundle.getConfigProperty(KEY_DB_NTAUT_FLAG)).booleanValue();
        
        this.url = bundle.getConfigProperty(KEY_DB_URL);
        
        this.driverClass = bundle.getConfigProperty(KEY_DB_DRIVER);
        
        // A missing url marks the external data source, but the driver may still be null.
        if (this.url == null)
        {
            this.useExternalDataSource = true; // In case no DB URL is set in the property file, we assume that an external data source is used.
        }
    }

    /**
     * This setter writes the same flag that useExternalDataSource() returns.
     */
    public void setUseContainerDataSource(boolean useContainerDataSource)
    {
        this.useExternalDataSource = useContainerDataSource;
    }

    public void setUrl(String dbUrl)
    {
        this.url = dbUrl;
        
    }

    public void setUser(String user)
    {
        this.user = user;
        
    }

    public void setPassword(String passwd)
    {
        this.password = passwd;
        
    }

    public void setDriver(String dbDriverArg)
    {
        this.driverClass = dbDriverArg;
        
    }
}
