/*
 * Runs the sensor controller as a singleton engine, and nearly all of its state is static. main
 * maps the first command-line argument to a start mode or a one-off command; startIt installs the
 * config finder, sets up logging, loads the native interface and calls startThreads. The setup
 * thread prepares the database manager, role manager and licenses, retrying every 20 seconds, then
 * starts the slow-poll thread and the job dispatcher, while a second thread publishes the RMI
 * service. The slow-poll thread loads the shared componentVector, starts a thread that runs run()
 * to merge database changes into it every refresh period, then walks it calling updateInfo.
 * License work goes through resyncLicenses, and stopEngine sets the stop flag that the
 * long-running loops poll before it releases jobs, components and native resources.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.logging.LoggingException;
import net.talvomex.logging.LoggingService;
import net.talvomex.logging.PropertiesLogger;
import net.talvomex.rssp.ccengine.Log4jService;
import net.talvomex.rssp.ccengine.dispatcher.ActionJobDispatcher;
import net.talvomex.rssp.ccengine.remote.SensorControllerServer;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.LicenseStats;
import net.talvomex.rssp.entity.MultipleLicenseStrategy;
import net.talvomex.rssp.entity.SPManagementLicenseStrategy;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.IssdkInterface;
import net.talvomex.rssp.issdk.IssdkInterfaceTester;
import net.talvomex.rssp.issdk.IssdkLicense;
import net.talvomex.rssp.issdk.IssdkXPUManager;
import net.talvomex.rssp.issdk.License;
import net.talvomex.rssp.issdk.LicenseManager;
import net.talvomex.rssp.licensing.EntitlementManagerBrokerProxy;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CCEngine implements java.lang.Runnable, MultipleLicenseStrategy.ComponentAccessor
{
	/**
	 * Name of the log configuration bundle that setupLogging registers with the config finder and
	 * then reads the logging properties from.
	 */
	protected static final String CCE_LOG_PROPERTIES 	= "sclog.properties";
	
	public static final String SERVER_JNDI_PORT_KEY = "iss.server.jndi.port";

	protected static final SPCoreVersion spCoreVersion = new SPCoreVersion();

	/**
	 * Returned by getJndiPort; nothing in this class assigns it after initialization, so it stays
	 * 1099 here.
	 */
	private static int m_iJndiPort = 1099;

	/**
	 * Created and started in setupLogging with System.out and System.err capture switched on, and
	 * stopped by stopEngine.
	 */
	private static Log4jService logConfigurator;

	public static int getJndiPort()
	{
		return m_iJndiPort;
	}
	
	public static String getVersion()
	{
		return spCoreVersion.getMainVersion();
	}

	public static String getMicroUpdateVersion()
	{
		return spCoreVersion.getMicroUpdateVersion();
	}

	public static String getServiceReleaseVersion()
	{
		return spCoreVersion.getServiceReleaseVersion();
	}

	public static String getFullVersion()
	{
		return spCoreVersion.getFullVersion();
	}


	/**
	 * Filled by setupDatabaseManager from the secure properties, with null turned into an empty
	 * string; loadLicenses passes both to the native licensing, and cleanupXPUCatalog only deletes
	 * catalog files when one of them is empty.
	 */
	protected static String strCustomerName = null;
	protected static String strCustomerEmail = null;
	/**
	 * Database credentials are set by setupDatabaseManager and become empty strings when the
	 * database properties request NT authentication.
	 */
	protected static String dbUser = null;
	protected static String dbPassword = null;
	protected static String dbURL = null;
	protected static String dbDSN = "SiteProtectorAppServer";

	/**
	 * Becomes true only at the end of a setupDatabaseManager run that raised no exception; it is
	 * never reset to false in this class.
	 */
	protected static boolean m_bDatabaseManagerIsSetup = false;
	/**
	 * Set by loadLibraries once the native interface and the XPU manager have both been
	 * constructed; startIt stops the engine when it is still false.
	 */
	protected static boolean m_bIssdkInterfaceIsSetup = false;

	protected static boolean m_bRoleManagerLoaded = false;
	/**
	 * Captured in the constructor; startIt calls serverRunning on it after the threads start,
	 * except in debug mode.
	 */
	protected static CCEngineService theService = null;

	protected static String dbMachineName = null;

	protected static SensorControllerServer sensorControllerServer = null;
	protected static SensorControllerService sensorControllerService = null;

	/**
	 * Built lazily by createLegacyAdapter under adaptorLock and then reused for every compliance
	 * check, component removal and license hand-off.
	 */
	protected static LicenseServiceLegacySensorAdapter legacySensorAdapter = null;
	protected static Object adaptorLock = new Object();

	/**
	 * Stays null when construction fails with one of the three caught exceptions; getPolicyBroker
	 * relies on it being set.
	 */
	protected CCEngineServiceFacade facade = null;

	/**
	 * Firmware refresh period in seconds; loadLibraries replaces the default with the value read
	 * from the native interface.
	 */
	private static int m_iFirmwareRefreshInterval = 1800;

	static void setFirmwareRefreshInterval(int seconds)
	{
		m_iFirmwareRefreshInterval = seconds;
	}

	public static int getFirmwareRefreshInterval()
	{
		return m_iFirmwareRefreshInterval;
	}


	/**
	 * Only args[0] selects the action and the first matching branch wins. With no arguments the
	 * engine starts in service mode; "debug" starts it with debug on, which also turns on the
	 * diagnosis UI. Any unknown option prints every argument followed by the help text.
	 */
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			startEngine(false);
		}
		else if (checkArgsForParam(args, "debug"))
		{
			startEngine(true);
		}
		else if (checkArgsForParam(args, "showui"))
		{
			CommandLineActions.requestShowDiagnosisUI();
		}
		else if (checkArgsForParam(args, "schedule"))
		{
			new ScheduleFactory().setVisible(true);
		}
		else if (checkArgsForParam(args, "test"))
		{
			IssdkInterfaceTester.startTester();
		}
		else if (checkArgsForParam(args, "help") ||	args[0].equalsIgnoreCase("-h") ||
		args[0].equalsIgnoreCase("/h") || args[0].equalsIgnoreCase("/help") || args[0].equalsIgnoreCase("/?") ||
		args[0].equalsIgnoreCase("-?"))
		{
			CommandLineActions.printHelp();
		}
		else if (checkArgsForParam(args, "pushkeys") || checkArgsForParam(args, "pushkey"))
		{
			CommandLineActions.pushKeys(args);
		}
		else if (checkArgsForParam(args, "checksum"))
		{
			CommandLineActions.generateChecksum(args);
		}
		else if (checkArgsForParam(args, "encrypt"))
		{
			CommandLineActions.encryptPassword(args);
		}
		else if (checkArgsForParam(args, "encryptaddb"))
		{
		CommandLineActions.encryptAdDbPassword(args);
		}
		else if (checkArgsForParam(args, "testXpu"))
		{
			CommandLineActions.testXpu(args);
		}
		else if (checkArgsForParam(args, "setcontact"))
		{
			CommandLineActions.setContact();
		}
		else if (checkArgsForParam(args, "version") ||	args[0].equalsIgnoreCase("-v") ||
		args[0].equalsIgnoreCase("/v"))
		{
			CommandLineActions.printVersion();
		}
		else if (checkArgsForParam(args, "setrole"))
		{
			CommandLineActions.setRole(args);
		}
		else if (checkArgsForParam(args, "cleanupjobtemp"))
		{
			CommandLineActions.cleanupJobTemp();
		}
		else if (checkArgsForParam(args, "removerole"))
		{
			CommandLineActions.removeRole(args);
		}
		else if (checkArgsForParam(args, "setremedypassword"))
		{
		CommandLineActions.setRemedyPassword(args);
		}
		else if (checkArgsForParam(args, "encryptproperty"))
		{
			CommandLineActions.encryptProperty(args);
		}
		else if (checkArgsForParam(args, "-ENCRYPT--"))
		{
			CommandLineActions.encrypt(args[1], args[2], args[3]);
		}
		else
		{
			System.out.print("Invalid option:");
			for (int i=0; i < args.length; i++)
			{
			  System.out.print(args[i] + " ");
			}
			System.out.println();
			CommandLineActions.printHelp();
		}

		// The closing timestamp goes through debug, so it only reaches the diagnosis log dialog or
		// the log file when those are enabled.
		if (!CCEngineService.getInstance().isRunningAsService())
		{
			debug("main() method exits at " + new Date());
		}
	}

	/**
	 * Compares only args[0], ignoring case, against the bare name and the name with a leading
	 * dash; for example "-Debug" and "DEBUG" both match "debug". The caller must make sure args is
	 * not empty, which main does by testing length 0 first.
	 */
	protected static boolean checkArgsForParam(String[] args, String param)
	{
		return (args[0].equalsIgnoreCase("-" + param) || args[0].equalsIgnoreCase(param));
	}

	public static String getDatabaseUrl()
	{
		return dbURL;
	}

  public static String getDatabaseMachineName() { return dbMachineName; }

	public static String getDatabaseUsername()
	{
		return dbUser;
	}

	public static String getDatabasePassword()
	{
		return dbPassword;
	}

	public static String getDatabaseDSN()
	{
		return dbDSN;
	}

	/**
	 * Shared list of managed components. loadSensors replaces it, while updateIssComponentVector,
	 * updateSensorInfo and removeFromComponentVector change its contents. Readers that need a
	 * stable view clone it, as updateSensorInfo and getComponents do.
	 */
	protected static Vector<IssComponent> componentVector = new Vector<IssComponent>();

	protected static IssdkLicense issdkLicense = null;

	protected static IssdkInterface issdkInterface = null;

	public static IssdkLicense getIssdkLicense()
	{
		return issdkLicense;
	}

	/**
	 * Reset at the start of every updateIssComponentVector pass and set when that pass adds or
	 * deletes a component or flips its managed option flag.
	 */
	protected static boolean m_bIssComponentVectorChanged = false;

	public static boolean isIssComponentVectorChanged()
	{
		return m_bIssComponentVectorChanged;
	}

	protected static CCEngine engine = null;

	protected static String m_strEngineUserName = null;

	protected static boolean m_bDebug = false;

	public static final String BUNDLE_FILE_NAME = "net.talvomex.rssp.ccengine.i18n.ccengine";

	protected static ResourceBundle bundle = null;

	protected static String strInstallBaseDir = null;

	public static String getInstallBaseDir()
	{
		return strInstallBaseDir;
	}

	/**
	 * Appends the web server XPU folder path to the install base and ends the result with a
	 * separator; it depends on loadLibraries having set strInstallBaseDir.
	 */
	public static String getXPUDir()
	{
		String xpuDir = strInstallBaseDir;


		xpuDir += (File.separator + "webserver" + File.separator + "Apache2" +
			File.separator + "htdocs" + File.separator + "XPU" + File.separator);
		return xpuDir;
	}

	public static String getBundleFileName()
	{
		return BUNDLE_FILE_NAME;
	}

	/**
	 * Lazily loads the resource bundle, synchronized on the class; startIt also reloads it
	 * unconditionally, so the field may be replaced once after first use.
	 */
	public static synchronized ResourceBundle getResourceBundle()
	{
		if (bundle == null)
		{
			bundle = ResourceBundle.getBundle(BUNDLE_FILE_NAME);
		}

		return bundle;
	}

	public static boolean DEBUG()
	{
		return m_bDebug;
	}

	protected static int m_iSPCoreComponentID = 0;

	public static int getSPCoreComponentID()
	{
		return m_iSPCoreComponentID;
	}

	/**
	 * Accepts a new ID only while the stored one is zero or negative, so the first positive ID is
	 * kept for good: calling it with 5 and then with 9 leaves 5.
	 */
	public static void setSPCoreComponentID(int id)
	{
		if (m_iSPCoreComponentID <= 0)
		{
			m_iSPCoreComponentID = id;
		}
	}

	/**
	 * getInstance creates the singleton, which runs the constructor and its facade setup, before
	 * startIt begins the startup sequence.
	 */
	public static void startEngine(boolean debug)
	{
		getInstance().startIt(debug);
	}

	public static String getEngineUserName()
	{
		return m_strEngineUserName;
	}

	/**
	 * Protected so that instances come from getInstance; facade construction failures are only
	 * logged and leave facade null.
	 */
	protected CCEngine()
	{
		theService = CCEngineService.getInstance();

		try
		{
			facade = new CCEngineServiceFacade();
		}
		catch (ConfigBundleException e)
		{
			error(e.getMessage(), e);
		}
		catch (JMSException e)
		{
			error(e.getMessage(), e);
		}
		catch (NamingException e)
		{
			error(e.getMessage(), e);
		}
	}

	/**
	 * The order matters: the resource bundle is loaded before anything that may log from it, the
	 * config finder is installed before setupLogging and loadLibraries read through
	 * ConfigFinderFactory, and logging is set up before loadLibraries because its catch blocks use
	 * logCategory directly. Both early returns free native resources through cleanup.
	 */
	protected synchronized void startIt(boolean debug)
	{
		m_bDebug = debug;

		bundle = ResourceBundle.getBundle(BUNDLE_FILE_NAME);

		m_strEngineUserName = System.getProperty("user.name");

		if (DEBUG())
			setShowDiagnosisUI(true);

		try
		{
			ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());

			// Records this class name as a system property keyed by the java.lang.Process class
			// name.
			System.setProperty(Process.class.getName(),
				getClass().getName());

			CCEngine.setupLogging();

			if (logCategory != null && logCategory.isInfoEnabled())
			{
				logCategory.info("Starting Sensor Controller " + CCEngine.getFullVersion() + " ...");
			}

			// Writes every JVM system property to the log at INFO level as a startup record.
			PropertiesLogger.logProperties(Priority.INFO,
			  System.class.getName(), System.getProperties());

			loadLibraries("Sensor Controller");

			if (!m_bIssdkInterfaceIsSetup)
			{
				fatal(bundle.getString("CCEngine.FailedToInititalizeIssdkInterface"));
				cleanup();

				return;
			}

			// issdkInterface is non-null here because the setup flag is only set after
			// loadLibraries has constructed it.
			String strSchemaEntry = issdkInterface.getSchemaLocation();

			if (StringUtil.isNullOrEmpty(strSchemaEntry))
			{
				fatal("Cannot find schema entry " +
					"HKEY_LOCAL_MACHINE\\SOFTWARE\\ISS\\CML\\Schemas in the registry, " +
					"Sensor Controller will stop.");
				cleanup();

				return;
			}

			startThreads();

			// The service is reported as running only after both threads have been started, and
			// never in debug mode.
			if (!DEBUG())
				theService.serverRunning();
		}
		catch (ConfigBundleException cbe)
		{
			fatal(cbe.getMessage(), cbe);
		}
		catch (Exception e)
		{
			error(e.getMessage(), e);
		}
	}

	/**
	 * Writes newly added license rows to files under the License directory, loads all license
	 * entries, stats and contacts, and initializes native licensing with them. On a zero return
	 * code it resyncs, recalculates stats and deletes the newly added rows. It returns true
	 * whenever no Throwable is thrown, even if initialize returns non-zero; only a false result
	 * makes setupThread_run retry.
	 */
	public boolean loadLicenses()
	{
		boolean bLicenseLoaded = false;

		try
		{
			info(bundle.getString("CCEngine.LoadingLicenseInformation"));

			if (issdkLicense == null)
				issdkLicense = new IssdkLicense();

			Vector vecNewlyAddedLicense = LicenseDAO.getNewlyAddedLicense();



			// getInstallBaseDir already ends with a separator after loadLibraries, so the file
			// name can be appended directly.
			String licenseDir = getInstallBaseDir() + "License" + File.separator;
			for(int i=0; i<vecNewlyAddedLicense.size(); i++)
			{
				LicenseDAO dao = (LicenseDAO) vecNewlyAddedLicense.get(i);
				String fileName = dao.getName();
				String fileFullName = licenseDir + fileName;
				dao.writeToFile(fileFullName);
			}

			Vector vecLicenses = LicenseDAO.getAllLicenseEntries();
			Vector vecLicenseStats = LicenseDAO.getAllLicenseStats();
			Vector vecLicenseStatsProp = LicenseManager.getInstance().getAllLicenseStats();
			Vector vecContactInfo = LicenseDAO.getAllContactInfos();


			String strKeyDirectory = getInstallBaseDir() + "License" + File.separator;
			String strLicenseRepository = strKeyDirectory + "Repository" + File.separator;

			// Vector.clone makes shallow copies; they are taken before initialize can change the
			// live lists and are passed to resyncLicense as the old lists.
			Vector vecOldLicenseStats = (Vector)vecLicenseStats.clone();
			Vector vecOldContactInfos = (Vector)vecContactInfo.clone();
			Vector vecOldLicenses = (Vector)vecLicenses.clone();

			debug("Initializing issdk licensing with customer name:'" + strCustomerName +
				"',email:'" + strCustomerEmail + "'");

			int iInitialize = (int)issdkLicense.initialize(vecLicenseStatsProp,
				vecLicenseStats, vecContactInfo, vecLicenses, strLicenseRepository,
				strCustomerName, strCustomerEmail, strKeyDirectory);

			if(iInitialize == 0)
			{
				LicenseManager.getInstance().resyncLicense(vecLicenseStats,
					vecContactInfo, vecLicenses, vecOldLicenseStats,
					vecOldContactInfos, vecOldLicenses);



				LicenseDAO.calculateLicStats();

				for (int i=0; i < vecNewlyAddedLicense.size(); i++)
				{
					((LicenseDAO) vecNewlyAddedLicense.get(i)).delete();
				}
			}

			bLicenseLoaded = true;

			// Removes every writable plain file left in the License directory after processing. If
			// the directory is missing, listFiles returns null and the loop throws, but
			// bLicenseLoaded is already true, so the method still returns true after logging.
			File licenseDirFile = new File(licenseDir);
			File[] fileList = licenseDirFile.listFiles();
			for (int i=0; i < fileList.length; i++)
			{
				File aFile = fileList[i];
				if (aFile.isFile() && aFile.canWrite())
					aFile.delete();
			}
		}
		catch (Throwable e)
		{
			fatal("Exception while loading license." + e.getClass().getName() +
				":" + e.getMessage(), e);
		}

		return bLicenseLoaded;
	}

	/**
	 * Reads the SecureSync flag from the secure properties and stores it. When the flag is not
	 * "true", components with role ID 26 are filtered out before the list goes to the adapter.
	 * Boolean.valueOf(null) is false, so a missing property also filters them out.
	 */
	protected void invokeLicensingService(Vector vecLicenseStats)
	throws DBSException, IOException,
		ConfigBundleException, ConnectException
	{
		LicenseServiceLegacySensorAdapter adapter = createLegacyAdapter();

		// This local variable hides the static componentVector; filtering builds a new Vector, so
		// the shared list is left unchanged.
		Vector componentVector = getIssComponentVector();

		String sSecureSyncInUse = getSecureProperty(SECURE_SYNC_IN_USE);
		boolean bSecureSyncInUse = Boolean.valueOf(sSecureSyncInUse);
		setSecureSyncInUse( bSecureSyncInUse );
		if ( !bSecureSyncInUse)
		{
	 
	    Vector filteredVector = new Vector();
	 
	    for ( int i = 0; i < componentVector.size(); i++ )
	    {
		    IssComponent component = (IssComponent) componentVector.get(i);
		  
		    if ( component.getRoleID() != 26 )
          filteredVector.add( component );
	    }
	 
			componentVector = filteredVector;
      filteredVector = null;
		}   

		adapter.handle( componentVector, vecLicenseStats);
	}

	/**
	 * Builds a new broker proxy on each call from the configured base URL; nothing is cached here.
	 */
	protected static EntitlementManagerBrokerProxy createEntitlementManagerBrokerProxy()
	throws Exception
	{
		String url = getConfigProperty("iss.licensing.base.url");
		return new EntitlementManagerBrokerProxy(url);
	}

	private static LicensingServiceProxy licensingProxy = null;
	private static final Object licensingServiceLock = new Object();

	/**
	 * Builds the licensing service proxy once under licensingServiceLock from the configured URL
	 * and the secure user and password, then returns the same instance. If the URL is malformed or
	 * a property is missing, the exception propagates, the field stays null and the next call
	 * tries again.
	 */
	protected static final LicensingServiceProxy createLicenseServiceProxy()
	throws ConfigBundleException, MalformedURLException
	{
		synchronized(licensingServiceLock)
		{
			if (licensingProxy == null)
			{
				String url = getConfigProperty(
					"iss.license-service.url");
				String user = getSecureProperty(
					"iss.licensing-service.user");
				char[] password=
					getSecureProperty( "iss.licensing-service.password" ).toCharArray();

				licensingProxy =
					new LicensingServiceProxy(new URL(url), user, password);
			}

			return licensingProxy;
		}
	}

	/**
	 * Builds the adapter once under adaptorLock, using the licensing proxy and a management
	 * strategy tied to the SP core component and to this engine as the component accessor. Locks
	 * are taken in the order adaptorLock then licensingServiceLock.
	 */
	public static final LicenseServiceLegacySensorAdapter createLegacyAdapter()
	throws ConfigBundleException, MalformedURLException
	{
		synchronized(adaptorLock)
		{
			if (legacySensorAdapter == null)
			{
				legacySensorAdapter = new LicenseServiceLegacySensorAdapter
					( createLicenseServiceProxy());

				legacySensorAdapter.setManagementLicensingStrategy
					( new SPManagementLicenseStrategy
						( SPCoreComponent.getInstance(), getInstance()));
			}
		}


		return legacySensorAdapter;
	}

	/**
	 * Sums each role's inner count map into one total and pairs it with that role's sensor from
	 * ServerSideRoleManager. For example, role 3 mapped to {1:2, 4:5} gives a quantity of 7.
	 */
	public Set<MultipleLicenseStrategy.RoleQuantity>
	getRoleQuantities() throws Exception
	{
		Set<MultipleLicenseStrategy.RoleQuantity> roleQuantities =
			new HashSet<MultipleLicenseStrategy.RoleQuantity>();

		IssComponentDAO componentDAO = new IssComponentDAO();
		Map<Integer,Map<Integer,Integer>> componentCounts =
			componentDAO.countComponentsByRole();

		for (Map.Entry<Integer, Map<Integer,Integer>> e :
			componentCounts.entrySet())
		{
			int totalRoleCount = 0;
			for (Map.Entry<Integer,Integer> f : e.getValue().entrySet())
			{
				totalRoleCount += f.getValue();
			}

			roleQuantities.add(new MultipleLicenseStrategy.RoleQuantity(
				ServerSideRoleManager.getInstance().getSensor(e.getKey()),
				totalRoleCount));
		}

		return roleQuantities;
	}

	/**
	 * Returns a shallow clone taken under the list lock, so the caller gets a stable snapshot
	 * while polling goes on changing the live vector.
	 */
	public Collection<ComponentInfo> getComponents()
	{
		synchronized (issComponentVectorLock)
		{
			return (Collection<ComponentInfo>)getIssComponentVector().clone();
		}
	}


	/**
	 * Uses getLicenseInfo as a reachability probe. Success sets the status to 7 and clears the
	 * error message; any Throwable sets it to 28 with the exception message. Each status is
	 * written only when it differs from the current one.
	 */
	public static final void checkLicenseServiceStatus()
	{
		try
		{
			LicensingServiceProxy proxy = createLicenseServiceProxy();

			proxy.getLicenseInfo();

			if(SPCoreComponent.getLicenseServiceStatus() != 7)
			{
				SPCoreComponent.setLicenseServiceStatus(7);

				SPCoreComponent.setLicenseServiceErrorMessage("");
			}
		}
		catch(Throwable t)
		{
			error("Exception while checking license service status.", t);

			if(SPCoreComponent.getLicenseServiceStatus() != 28)
			{
				SPCoreComponent.setLicenseServiceStatus(28);

				SPCoreComponent.setLicenseServiceErrorMessage(t.getMessage());
			}
		}
	}

	/**
	 * Any failure, including failure to build the adapter, is reported as out of compliance by
	 * returning true.
	 */
	public static boolean isOutOfCompliance(IssComponent component)
	{
		try
		{
			return createLegacyAdapter().isOutOfCompliance(component);
		}
		catch(Throwable t)
		{
			error("Exception in CCEngine.isOutOfCompliance()." + " " +
				t.getClass().getName() + ":" + t.getMessage(), t);

			return true;
		}
	}

	/**
	 * Writes the license to a file, then keeps every license whose status is not 6 plus the one
	 * whose key ID matches this license, and resyncs with that list. On return code 0 the license
	 * row and the temporary file are deleted. An exception leaves returnCode at its last value,
	 * usually 0, so failures are only visible in the log.
	 */
	protected int addLicense(LicenseDAO dao)
	{
	  int returnCode = 0;

	  String licenseDir = getInstallBaseDir() + "License" + File.separator;
	  String fileName = dao.getName();
	  String fileFullName = licenseDir + fileName;


	  try
		{
			dao.writeToFile(fileFullName);


			Vector vecTemp=LicenseDAO.getAllLicenseEntries();
			Vector vecLicenses = new Vector();

			for(int i=0;i<vecTemp.size();i++)
			{
				License license = (License)vecTemp.get(i);
				if ((license.GetLicenseStatus() != 6L) ||
					(license.GetKeyID() == dao.getLicenseID()))
				{
					vecLicenses.add(license);
				}
			}

			Vector vecLicenseStats = LicenseDAO.getAllLicenseStats();
			Vector vecContactInfo = LicenseDAO.getAllContactInfos();

			Vector vecOldLicenseStats = (Vector)vecLicenseStats.clone();
			Vector vecOldContactInfos = (Vector)vecContactInfo.clone();
			Vector vecOldLicenses = (Vector)vecLicenses.clone();

			returnCode = resyncLicenses(vecLicenseStats, vecContactInfo,
				vecLicenses, vecOldLicenseStats, vecOldContactInfos,
				vecOldLicenses);

			if (returnCode == 0)
			{
				dao.delete();

				(new File(fileFullName)).delete();
			}
		}
		catch(Throwable e)
		{
			String errorMessage = "Exception while processing adding license," +
				e.getClass().getName()  + ":" + e.getMessage();

			error(errorMessage, e);
		}

		return returnCode;
	}

	/**
	 * Refreshes the native key-based counts first. A non-zero code is logged in hex with its
	 * native message, for example 255 appears as "[ff]", and is returned unchanged. On zero the
	 * method saves the key library credentials, resyncs, recalculates stats and hands the fresh
	 * stats to the licensing service; exceptions after the native call are logged while 0 is still
	 * returned.
	 */
	protected int resyncLicenses(Vector vecLicenseStats, Vector vecContactInfo,
	Vector vecLicenses, Vector vecOldLicenseStats, Vector vecOldContactInfos,
	Vector vecOldLicenses)
	{
		int iReturnCode = (int) issdkLicense.refreshKeyBasedCounts(
				vecLicenseStats, vecContactInfo, vecLicenses);


		if (iReturnCode == 0)
		{
			try
			{
        saveKeyLibCredentials();

				LicenseManager.getInstance().resyncLicense(vecLicenseStats,
					vecContactInfo, vecLicenses, vecOldLicenseStats,
					vecOldContactInfos, vecOldLicenses);

				if (logToFile())
				{
					debug("LicStatus before calling calculateLicStatus");
					for (int i=0; i < vecLicenseStats.size(); i++)
					{
						LicenseStats licStats = (LicenseStats)vecLicenseStats.get(i);
						debug(licStats.toString());
					}
				}
				debug("Calling calculateLicStats");
				LicenseDAO.calculateLicStats();

				debug("Getting new LicStats after calculateLicStatus");
				// Stats are read again because calculateLicStats updates the stored rows, while
				// the vector in hand still holds the values from before the calculation.
				vecLicenseStats = LicenseDAO.getAllLicenseStats();

				if(logToFile())
				{
					debug("Invoking license service with the following LicStats");

					for(int i=0; i < vecLicenseStats.size(); i++)
					{
						LicenseStats licStats = (LicenseStats)vecLicenseStats.get(i);
						debug(licStats.toString());
					}
				}

				invokeLicensingService(vecLicenseStats);

				debug("Invoke license service completed");
			}
			catch(Throwable t)
			{
				String strErrorMsg = "Exception invoking license service. " +
					t.getClass().getName() + ":" + t.getMessage();

				error(strErrorMsg, t);
			}
		}
		else
		{
			error("Exception in CCEngine.resyncLicenses. [" +
				Integer.toHexString(iReturnCode) + "] " +
				getIssdkLicense().getErrorMsg(iReturnCode));
		}
		return iReturnCode;
	}

	/**
	 * Writes the native key library credentials as XML without a declaration or encoding into the
	 * config directory, or deletes an existing file when the credentials are empty. The FileWriter
	 * is closed in finally, and close failures are ignored.
	 */
	private void saveKeyLibCredentials()
	{
		String keyLibFilename = "";
		FileWriter fileWriter = null;

		try
		{
			// The two-argument getConfigProperty reads the secure properties bundle and returns
			// "KeyLib.xml" when the key is absent.
			keyLibFilename = getConfigProperty("iss.server.keyLibCredentials.filename", "KeyLib.xml");
			String configDir = getConfigProperty("iss.config.dir");
			String fullName = configDir + File.separator + keyLibFilename;
			String keyLibCredentials = issdkLicense.getKeyLibCredentials();

			if (StringUtil.isNullOrEmpty(keyLibCredentials))
			{
				File keyLibFile = new File (fullName);
				if (keyLibFile.exists() && keyLibFile.isFile())
				{
					keyLibFile.delete();
				}
			}
			else
			{
				Document document = XmlUtil.parseWithDefaultEncoding(keyLibCredentials);

				debug("Writing keyLib credentials to file " + fullName);

				XMLOutputter outputter = new XMLOutputter();

				Format format = outputter.getFormat();
				format.setOmitDeclaration(true);
				format.setOmitEncoding(true);

				outputter.setFormat(format);

				fileWriter = new FileWriter(fullName);

				outputter.output(document, fileWriter);

				debug("Writing keyLib credentials to file " + fullName + " - done");
			}
		}
		catch (ConfigBundleException cbe)
		{
			error("Exception getting keyLib credentials filename", cbe);
		}
		catch (JDOMException jde)
		{
			error("Exception parsing keyLib credentials", jde);
		}
		catch (IOException ioe)
		{
			error("Exception writing keyLib credentials to file " + keyLibFilename, ioe);
		}
		finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();

					fileWriter = null;
				}
				catch (IOException ioe) {}
			}
		}
	}

	/**
	 * The action's item ID is the license row ID. The license name is stored as job information
	 * and saved before processing, so the job record names the license even if processing fails.
	 */
	protected int addLicense(ActionJob job)
		throws DBSException
	{
		int iLicenseID = job.getActionDetails().getItemID();
		LicenseDAO dao = new LicenseDAO(iLicenseID);

		job.setInformation(dao.getName());
		job.update();

		Object[] errors = { new Integer(dao.getLicenseID()) };
		BundleMessage message = new BundleMessage(
			"net.talvomex.rssp.ccengine.i18n.ccengine",
			"CCEngine.NewLicenseAdded", errors);
		debug(message.renderMessage());

		return addLicense(dao);
	}

	/**
	 * Set true while one refresh runs; refreshLicense and refreshLicenseInfo poll it every 10
	 * seconds and wait up to m_iRefreshLicenseTimeOut milliseconds.
	 */
	protected static SynchronizedBoolean m_bRefreshingLicense =
		new SynchronizedBoolean(false);
	/**
	 * 600000 ms is ten minutes, which is about sixty 10-second polls.
	 */
	protected final static int m_iRefreshLicenseTimeOut = 600000;

	public static boolean isRefreshingLicense()
	{
		return m_bRefreshingLicense.getValue();
	}

	public static void setRefreshingLicense(boolean trueOrFalse)
	{
		m_bRefreshingLicense.setValue(trueOrFalse);
	}

	/**
	 * Waits while another refresh holds the flag, adding the measured length of each sleep so that
	 * interrupted sleeps count only the time that really passed. When the total passes 600000 ms
	 * it returns -1 without refreshing. Otherwise it resyncs every license whose status is not 6,
	 * clears the flag outside the try so a Throwable cannot leave it set, and refreshes the XPU
	 * filters.
	 */
	protected int refreshLicense()
	{
		int iWaitTime = 0;
		int iInterval = 10000;
		int iIntSleep = 0;

		while (isRefreshingLicense() && iWaitTime <= m_iRefreshLicenseTimeOut)
		{
			debug("Waiting for a previous refreshing license job to be completed, " +
				"will timeout in " + ActionJob.timeFormat(
				(m_iRefreshLicenseTimeOut - iWaitTime) / 1000) + ".");
			long lTimeStartSleep = System.currentTimeMillis();
			try
			{
				Thread.sleep(iInterval);
			}
			catch(InterruptedException ie)
			{
			}
			long lTimeStopSleep = System.currentTimeMillis();
			iIntSleep = (int)(lTimeStopSleep - lTimeStartSleep);

			iWaitTime += iIntSleep;
		}

		if (iWaitTime > m_iRefreshLicenseTimeOut)
		{
			error("Timeout while waiting for previous refreshing license job " +
				"to be completed.");
			return -1;
		}

		int returnCode = 0;

		try
		{
			setRefreshingLicense(true);

			Vector vecTemp = LicenseDAO.getAllLicenseEntries();
			Vector vecNewLicenses = new Vector();
			for (int i = 0; i < vecTemp.size(); i++)
			{
				License license = (License) vecTemp.get(i);

				if (!(license.GetLicenseStatus() == 6L))
				{
					vecNewLicenses.add(license);
				}
			}

			Vector vecLicenseStats = LicenseDAO.getAllLicenseStats();
			Vector vecContactInfo = LicenseDAO.getAllContactInfos();

			Vector vecOldLicenseStats = (Vector) vecLicenseStats.clone();
			Vector vecOldContactInfos = (Vector) vecContactInfo.clone();
			Vector vecOldLicenses = (Vector) vecNewLicenses.clone();

			returnCode = resyncLicenses(vecLicenseStats, vecContactInfo,
			  vecNewLicenses, vecOldLicenseStats, vecOldContactInfos,
				vecOldLicenses);
		}
		catch (Throwable e)
		{
			String errorMessage = "Exception while processing refreshing license," +
				e.getClass().getName()  + ":" + e.getMessage();
			error(errorMessage, e);
		}

		setRefreshingLicense(false);

		updateIavaLicenseStatus();

		return returnCode;
	}

	/**
	 * Builds the same filtered license list as refreshLicense but does not wait on the refresh
	 * flag; refreshLicenseInfo calls it while already holding that flag.
	 */
	protected int removeLicense(ActionJob job)
	{
		int returnCode = 0;

		try
		{
			job.setInformation(job.getActionDetails().getArguments());
			job.update();

			Vector vecTemp = LicenseDAO.getAllLicenseEntries();
			Vector vecNewLicenses = new Vector();
			for (int i = 0; i < vecTemp.size(); i++)
			{
				License license = (License) vecTemp.get(i);

				if (!(license.GetLicenseStatus() == 6L))
				{
					vecNewLicenses.add(license);
				}
			}

			Vector vecLicenseStats = LicenseDAO.getAllLicenseStats();
			Vector vecContactInfo = LicenseDAO.getAllContactInfos();

			Vector vecOldLicenseStats = (Vector) vecLicenseStats.clone();
			Vector vecOldContactInfos = (Vector) vecContactInfo.clone();
			Vector vecOldLicenses = (Vector) vecNewLicenses.clone();

			returnCode = resyncLicenses( vecLicenseStats, vecContactInfo,
				vecNewLicenses, vecOldLicenseStats, vecOldContactInfos,
				vecOldLicenses);

			// When no license remains after filtering, the XPU catalog files are removed through
			// cleanupXPUCatalog.
			if (vecNewLicenses == null || vecNewLicenses.isEmpty())
				cleanupXPUCatalog();
		}
		catch (Throwable e)
		{
			String errorMessage = "Exception while processing removing license," +
				e.getClass().getName() + ":" + e.getMessage();

			error(errorMessage, e);
		}
		return returnCode;
	}

	/**
	 * Uses the same wait loop as refreshLicense but writes the remaining wait time into the job
	 * result on each poll and sets a timeout message on expiry. An argument of "refresh" in any
	 * case runs nothing besides the flag handling and the XPU filter refresh, and returns 0. "add"
	 * runs addLicense(job); anything else, null included, runs removeLicense.
	 */
	public int refreshLicenseInfo(ActionJob job)
		throws DBSException
	{
		int iWaitTime = 0;
		int iInterval = 10000;
		int iIntSleep = 0;

		while (isRefreshingLicense() && iWaitTime <= m_iRefreshLicenseTimeOut)
		{
			Object[] bmObjescts = {ActionJob.timeFormat((m_iRefreshLicenseTimeOut -
				iWaitTime) / 1000)};
			BundleMessage bm = new BundleMessage(getBundleFileName(),
				"CCEngine.LicenseJobWaitingTimeout", bmObjescts);
			job.setResult(bm.safeRenderMessage());

			long lTimeStartSleep = System.currentTimeMillis();
			try
			{
				Thread.sleep(iInterval);
			}
			catch(InterruptedException ie)
			{
			}
			long lTimeStopSleep = System.currentTimeMillis();
			iIntSleep = (int)(lTimeStopSleep - lTimeStartSleep);

			iWaitTime += iIntSleep;
		}

		if (iWaitTime > m_iRefreshLicenseTimeOut)
		{
			job.setResult(getResourceBundle().getString("CCEngine.LicenseJobTimeout"));
			return -1;
		}

		int returnCode = 0;

		try
		{
			setRefreshingLicense(true);

			ActionDetails ad = job.getActionDetails();
			if (ad.getArguments() == null || !ad.getArguments().equalsIgnoreCase("refresh"))
			{
				if (ad.getArguments() != null && ad.getArguments().equalsIgnoreCase("add"))
					returnCode = addLicense(job);
				else
					returnCode = removeLicense(job);
			}
		}
		catch(Throwable e)
		{
			error("Exception while refreshing license." +
				e.getClass().getName()  + ":" + e.getMessage(), e);
		}

		setRefreshingLicense(false);

		updateIavaLicenseStatus();

		return returnCode;
	}

	/**
	 * Sets the install base, requires config/crypt.policy, then creates the native interface and
	 * XPU manager and copies their tuning values into static settings. When crypt.policy is
	 * missing or a failure is caught, m_bIssdkInterfaceIsSetup stays false and startIt stops. An
	 * UnsatisfiedLinkError while copying settings is ignored after the setup flag is already true,
	 * so the defaults stay in place.
	 */
	public void loadLibraries(String strLoader)
	{
		if (StringUtil.isNullOrEmpty(strLoader))
			strLoader = "Sensor Controller";

		try
		{
			strInstallBaseDir = getConfigProperty("iss.install.base");
			// Forward slashes are switched to the platform separator and a trailing separator is
			// added, so paths such as base + "License" join directly.
			if (strInstallBaseDir.indexOf('/') >= 0)
				strInstallBaseDir = strInstallBaseDir.replace(
					'/', File.separatorChar);
			// For example "C:/app" becomes "C:\app\" on Windows.
			if (!strInstallBaseDir.endsWith(File.separator))
				strInstallBaseDir += File.separator;

			String cryptPolicy = strInstallBaseDir + File.separator + "config" +
				File.separator + "crypt.policy";
			// Checked before the native interface is created; returning here leaves the setup flag
			// false.
			if (!(new File(cryptPolicy)).exists())
			{
				fatal(cryptPolicy + " is not found, cannot creat issdkinterface.");

				return;
			}

			issdkInterface = new IssdkInterface(strInstallBaseDir, strLoader, false);
			checkIssdkLoggingLevel();

			int maxConnection = issdkInterface.getMaxConcurrentConnections();

			// The native connection limit is clamped to the range 5 to 100: a value of 3 becomes 5
			// and a value of 250 becomes 100.
			if (maxConnection < 5) maxConnection = 5;
			if (maxConnection > 100) maxConnection = 100;

			thePool.setMaxNumberOfConnections(maxConnection);

			issdkXPUManager = new IssdkXPUManager(strInstallBaseDir, 0L);

			m_bIssdkInterfaceIsSetup = true;

			try
			{
				InternetScanner7.setScanPollInterval(issdkInterface.getScanner7PollInterval());
				InternetScanner7.setScanJobTimeout(issdkInterface.getScanJobTimeoutForScanner7());
				InternetScanner.setScanJobTimeout(issdkInterface.getScanJobTimeoutForScanner6());
				// The native timeouts are given in seconds and stored in milliseconds, so 300
				// becomes 300000.
				setActionCommandTimeOut(issdkInterface.getDefaultTimeout() * 1000);
				setXPUCommandTimeOut(issdkInterface.getXpuTimeout() * 1000);
				setSlowPollInterval(issdkInterface.getSlowPollInterval());
				setFirmwareRefreshInterval(issdkInterface.getFirmwareRefreshInterval());
				IssComponent.setMaxQueuedJobNumber(issdkInterface.getMaxQueuedJobNumber());
				SPCoreComponent.setCheckLicenseServiceStatusInterval(
					issdkInterface.getCheckLicenseServiceStatusInterval());
				// Adds 10 to the larger of the XPU timeout and the default timeout divided by 60
				// using integer division. For example, XPU 600 and default 300 give 10 + 600/60 =
				// 20.
				ActionJob.setJobStuckTimeOut(10 +
					((issdkInterface.getXpuTimeout() > issdkInterface.getDefaultTimeout()) ?
						issdkInterface.getXpuTimeout() : issdkInterface.getDefaultTimeout()) / 60);
			}
			catch (UnsatisfiedLinkError e)
			{
			}
		}
		catch(ConfigBundleException bnfe)
		{
			// These handlers use logCategory without a null check, which relies on startIt having
			// called setupLogging first.
			logCategory.fatal(bundle.getString("CCEngine.FailToReadConfigBundle") + bnfe.toString());
			logCategory.error(bundle.getString("CCEngine.CouldNotFindFile") +
				PropertyBundleConstants.getLogPropertiesFileName());
			logCategory.error(bundle.getString("CCEngine.StackTrace"), bnfe);
		}
		catch(IssdkException ie)
		{
			logCategory.fatal(bundle.getString("CCEngine.FailToInitializedIssdkinterface"));
			logCategory.error(bundle.getString("CCEngine.StackTrace"), ie);
		}
		catch (UnsatisfiedLinkError errLink)
		{
			Object[] errors = {errLink.toString()};
			BundleMessage message = new BundleMessage(
				"net.talvomex.rssp.ccengine.i18n.ccengine",
				"CCEngine.UnsatisfiedLinkError", errors);
			logCategory.fatal(message.renderMessage(), errLink);
		}
		catch (Throwable t)
		{
			error("Exception while loading libraries." +
				t.getClass().getName() + ":" + t.getMessage(), t);
		}
	}

	/**
	 * Looks up the config properties bundle through the factory finder on every call, so it needs
	 * the finder that startIt installs.
	 */
	protected static String getConfigProperty(String configKey)
	throws ConfigBundleException
	{
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());

		return bundle.getConfigProperty(configKey);
	}

	/**
	 * Reads from the secure properties bundle and falls back to defaultValue when the key is
	 * absent.
	 */
	protected static String getConfigProperty(String configKey, String defaultValue)
	throws ConfigBundleException
	{
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
		
		return bundle.getConfigProperty( configKey, defaultValue );
	}

	protected static String getSecureProperty(String configKey)
	throws ConfigBundleException
	{
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());

		return bundle.getConfigProperty(configKey);
	}

	/**
	 * Runs in order: database manager, role manager, then licenses until they load. After each
	 * failure it checks for a stop request, re-checks the database and sleeps 20 seconds. Only
	 * after licenses load does it start the slow-poll thread and the dispatcher, and then it
	 * removes its own name from the thread pool.
	 */
	protected static void setupThread_run()
	{
		setupDatabaseManager();

		loadRoleManager();

		while(!getInstance().loadLicenses())
		{
			if (isStopRequested())
			  return;

			error("Failed to load license.");

			if (!CCEngine.checkDatabaseConnection())
			{
				CCEngine.setupDatabaseManager();
			}

			try
			{
				Thread.sleep(20000);
			}
			catch(InterruptedException e)
			{
				if (isStopRequested())
					return;
			}
		}

		CCEngine.createSlowPollThread();
		slowPollThread.start();

		ActionJobDispatcher.startDispatcher();

		ThreadPool.removeThread("SetupThread");
	}

	/**
	 * Epoch milliseconds; 0 until the slow-poll loop first refreshes it, which it does as it
	 * updates components and after each 5-second sleep.
	 */
	protected static long m_lLastHeartBeat = 0L;

	public static long getLastHeartBeat()
	{
		return m_lLastHeartBeat;
	}

	protected static void setLastHeartBeat()
	{
		m_lLastHeartBeat = System.currentTimeMillis();
	}

	/**
	 * Only creates the thread; setupThread_run starts it once licenses have loaded.
	 */
	protected static void createSlowPollThread()
	{
		slowPollThread = ThreadPool.getInstance().getNewThread(new Runnable()
		{
			public void run()
			{
				updateSensorInfo();
			}
		}, "SlowPoll");
	}

	/**
	 * Logs the slow-poll thread's name, state and current stack frames at error level; if the
	 * thread does not exist yet, only the header line is logged.
	 */
	protected static void dumpSlowPollThreadStackTrace()
	{
		error("SensorController is now trying to dump the stack trace of the slowpoll thread.");

		if (slowPollThread != null)
		{
			StringBuffer sbTrace = new StringBuffer();
			sbTrace.append("Thread name:" + slowPollThread.getName());
			sbTrace.append("\n");
			sbTrace.append("State:" + slowPollThread.getState().toString());
			sbTrace.append("\n");

			StackTraceElement[] trace = slowPollThread.getStackTrace();
			for (int i=0; i < trace.length; i++)
			{
				sbTrace.append(trace[i].toString());
				sbTrace.append("\n");
			}

			error(sbTrace.toString());
		}
	}

	/**
	 * Roles listed here are moved to the front of the component list by reorder.
	 */
	protected static boolean needCheckFirst(int iRoleID)
	{
		return (iRoleID == ComponentConstants.Roles.ROLE_SP_CORE ||
			iRoleID == ComponentConstants.Roles.ROLE_SP_DATABASE ||
			iRoleID == ComponentConstants.Roles.ROLE_SP_CORE ||
			iRoleID == ComponentConstants.Roles.ROLE_SP_APPLIANCE ||
			iRoleID == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR ||
			iRoleID == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER ||
			iRoleID == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER ||
			iRoleID == ComponentConstants.Roles.ROLE_FUSION_MODULE);
	}

	/**
	 * Splits the list into two groups while keeping the original order inside each group. For
	 * example [sensorA, core, sensorB, database] becomes [core, database, sensorA, sensorB].
	 */
	protected static Vector reorder(Vector componentVector)
	{
		Vector vecNew=new Vector();

		IssComponent comp=null;

		for (int index=0;index<componentVector.size();index++)
		{
			comp=(IssComponent)componentVector.get(index);

			if (needCheckFirst(comp.getRoleID()))
			{
				vecNew.add(comp);
			}
		}

		for (int index=0;index<componentVector.size();index++)
		{
			comp=(IssComponent)componentVector.get(index);

			if (!needCheckFirst(comp.getRoleID()))
			{
				vecNew.add(comp);
			}
		}

		return vecNew;
	}

	/**
	 * Loads the role manager if needed, replaces componentVector with a fresh list from the
	 * database and then refreshes licenses. It returns true once the components are loaded,
	 * whatever refreshLicense returns. A DBSException is logged only at debug level and returns
	 * false, so updateSensorInfo retries.
	 */
	protected boolean loadSensors()
	{
		boolean bSensorsLoaded = false;

		info(bundle.getString("CCEngine.LoadingSensorInfo"));

		if (!isRoleManagerLoaded())
			loadRoleManager();

		try
		{
			componentVector = getAllComponent();
			bSensorsLoaded = true;


			refreshLicense();

			if (componentVector != null)
				info(String.valueOf(componentVector.size()) + " sensor(s) loaded.");
		}
		catch(DBSException dbe)
		{
			Object[] errors = {dbe.getMessage()};
			BundleMessage message = new BundleMessage(
				"net.talvomex.rssp.ccengine.i18n.ccengine",
				"CCEngine.DBExceptionInComponentVector", errors);
			debug(message.renderMessage());
		}
		catch (Throwable t)
		{
			error("Exception while loading sensors." +
				t.getClass().getName() + ":" + t.getMessage(), t);
		}

		return bSensorsLoaded;
	}

	/**
	 * Builds a new server object for each attempt and retries every 20 seconds until
	 * setupRMIService returns a service or a stop is requested; an interrupted sleep just moves on
	 * to the next check.
	 */
	protected static void RMIThread_run()
	{
	  while (!isStopRequested())
	  {
			sensorControllerServer = new SensorControllerServer();
			sensorControllerService = sensorControllerServer.setupRMIService();

			if (sensorControllerService != null)
				break;

		 	error("Failed to set up RMI service, will retry in 20 seconds ...");

		 	try
		 	{
			 	Thread.sleep(20000);
		 	}
		 	catch(InterruptedException e)
		 	{
			}
		}
	}

	/**
	 * The setup and RMI threads run in parallel. bEngineStarted becomes true as soon as both have
	 * started, before setup finishes, and updateIssComponentVector only checks this flag.
	 */
	protected static void startThreads()
	{
		setupThread = ThreadPool.getInstance().getNewThread(new Runnable()
		{
			public void run()
			{
				setupThread_run();
			}
		}, "SetupThread");
		setupThread.start();

	  RMIThread = ThreadPool.getInstance().getNewThread(new Runnable()
	  {
			public void run()
			{
				RMIThread_run();
			}
		}, "RMIThread");
		RMIThread.start();

		bEngineStarted = true;
		String strCCEngineIsRunning = bundle.getString("CCEngine.CCEngineIsRunning");

		info(strCCEngineIsRunning);
	}

	protected static Thread slowPollThread = null;
	/**
	 * Runs this engine's run() loop under the name CheckForChangedSensors; updateSensorInfo
	 * creates and starts it.
	 */
	protected static Thread checkDbThread = null;
	protected static Thread setupThread = null;
	protected static Thread RMIThread = null;

	/**
	 * Result of the previous check. It starts false, so the first successful check logs the
	 * established message, and after that the message is logged only when the database comes back
	 * from a failed check.
	 */
	private static boolean lastDbConnectionCheck = false;
	/**
	 * Borrows a connection and closes it at once to prove the database is reachable. On failure it
	 * runs setupDatabaseManager again; on success it loads the role manager if that is still
	 * missing.
	 */
	public static boolean checkDatabaseConnection()
	{
		boolean bIsAlive = false;

		Connection conn = null;
		try
		{
			conn = DBSManager.getConnection();
		}
		catch (SQLException sqle)
		{
		}

		if (conn == null)
		{
			bIsAlive = false;
		}
		else
		{
			bIsAlive = true;
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
			}
			catch (Throwable t) {}
		}

		if (bIsAlive == false)
		{
			setupDatabaseManager();
		}
		else if (isRoleManagerLoaded() == false)
		{
			loadRoleManager();
		}

		if (lastDbConnectionCheck == false && bIsAlive == true)
		{
			logCategory.error("Connection to database server is established");
		}

		lastDbConnectionCheck = bIsAlive;

		return bIsAlive;
	}

	/**
	 * Body of the CheckForChangedSensors thread. Each pass sleeps for the refresh frequency, 10
	 * seconds by default, and skips the rest of the pass when no database connection is available.
	 * Otherwise it merges changed components, runs the management licensing refresher and checks
	 * the watchdog. Every sixth pass it also runs a full database check.
	 */
	public void run()
	{
		boolean bLicenseRefreshed = false;
	  int cycle = 0;
	  Calendar cal = null;
	  int hour = 0;
	  int minute = 0;
	  SPManagementLicensingRefresher managementLicensingRefresher =
			new SPManagementLicensingRefresher(600000, new IssComponentDAO());

		boolean bConnectionFailureLogged = false;

	  while (true)
	  {
		  if (bStopRequested)
			  return;

			try
			{
				Thread.sleep((getRefreshFrequencyInSeconds() * 1000));
			}
			catch (InterruptedException e)
			{
				if (isStopRequested())
				{
					return;
				}
			}

			Connection testConnection = null;

			try
			{
				testConnection = DBSManager.getConnection();

				// The flag is reset as soon as getConnection returns, even with null, so the next
				// real failure is logged once more; a null connection just skips the pass.
				bConnectionFailureLogged = false;

				if (testConnection == null)
					continue;
      }
			catch (Throwable t)
			{
				// Only the first failure in a run of failures is logged, which keeps a database
				// outage from filling the log every 10 seconds.
				if ( !bConnectionFailureLogged )
				{
					fatal( "Exception getting a database connection", t );
					bConnectionFailureLogged = true;
				}

				continue;
			}
			finally
			{
				if (testConnection != null)
				{
					try
					{
						testConnection.close();

						testConnection = null;
					}
					catch (Throwable t) {}
				}
			}

		  updateIssComponentVector();

			managementLicensingRefresher.run();

			if ( updateCoreStatusWatchdog != null)
		  	updateCoreStatusWatchdog.checkStatus();

			// Every sixth pass runs the full database check; at the default 10-second frequency
			// that is roughly once a minute plus processing time.
			if (++cycle == 6)
			{
				checkDatabaseConnection();

				cycle = 0;
			}

			cal = Calendar.getInstance();
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);

			// Local time from 01:00 to 01:10. bLicenseRefreshed is set after the first attempt and
			// cleared outside the window, so only one refresh runs each night even though about 66
			// passes fall in the window at 10 seconds. A refresh frequency longer than 11 minutes
			// can miss the window altogether.
			if (hour == 1 && minute <= 10)
			{
				try
				{
					if (!bLicenseRefreshed)
					{
						refreshLicense();

						bLicenseRefreshed = true;
					}
				}
				catch(Throwable de)
				{
					error("Exception while refreshing license." +
						de.getClass().getName()  + ":" + de.getMessage(), de);

						bLicenseRefreshed = true;
				}
				finally
				{
					bLicenseRefreshed = true;
				}
			}
			else
			{
				bLicenseRefreshed = false;
			}
	  }
	}

	/**
	 * The stop flag is set first so the polling loops exit, then the slow-poll wait is interrupted
	 * and the dispatcher, RMI, JMS and logging services are shut down. If the database is
	 * reachable, the SP core component is marked stopped. Running jobs are quit, non-core
	 * components are marked unknown, every component is cleaned up, and native resources are
	 * freed.
	 */
	public static synchronized void stopEngine()
	{
		if (logCategory != null && logCategory.isInfoEnabled())
			logCategory.info("Stopping Sensor Controller(CCEngine)...");

		bStopRequested = true;

		setNeedInterruptSlowPoll();
		SPCoreComponent.interruptUpdateCoreThread();

		ActionJobDispatcher.stopDispatcher();

	  SensorControllerServer.shutDownRMIService();

		SensorControllerJMSAdapter.getInstance().close();

		try
		{
			logConfigurator.stopService();
		}
		catch (Exception e)
		{
			error("Error in stop loggin service." +
				e.getClass().getName()  + ":" + e.getMessage(), e);
		}

		try
		{
		  if(checkDatabaseConnection() != false)
		  {
			  IssComponent component = null;
			  Iterator iterator = null;

			  iterator = getIssComponentVector().iterator();

			  while(iterator.hasNext())
			  {
				  component = (IssComponent)iterator.next();

				if (component.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE)
				{
					component.setStatus(ComponentConstants.STATUS_STOPPED);
					component.update();

					break;
				}
			  }
			}

      if (DEBUG())
		  	DiagnosisGUI.frameMain.setVisible(false);

	  	debug("Cleaning up job queue.");
			// Iterates a snapshot because the live job queue may change while the jobs quit.
			Vector vecJobsRunning = (Vector)ActionJob.getActionJobQueue().clone();
			int jobSize = vecJobsRunning.size();

			for (int i=0; i < jobSize; i++)
			{
				ActionJob job = (ActionJob)vecJobsRunning.elementAt(i);

				job.quit();
			}
		}
		catch(Throwable t)
		{
			error("Error in stopEngine()." +
				t.getClass().getName()  + ":" + t.getMessage(), t);
		}

		try
		{
			debug("Cleaning up components.");
		  IssComponent component = null;
		  Iterator iterator = getIssComponentVector().iterator();

		  while(iterator.hasNext())
		  {
			  component = (IssComponent)iterator.next();

				// Only non-core components get the unknown status and description; every
				// component, the core one included, is cleaned up.
				if (component.getRoleID() != ComponentConstants.Roles.ROLE_SP_CORE)
				{
					component.setStatus(ComponentConstants.STATUS_UNKNOWN);
					component.setStateDescriptionWithoutECError(
						"Sensor Controller service(SP Core) is stopped");
					component.update();
				}

				component.cleanup();
			}
		}
		catch (Throwable t)
		{
			error("Error in clean up component." +
				t.getClass().getName()  + ":" + t.getMessage(), t);
		}

		ThreadPool.cleanup();

		cleanup();

		debug("Clean up completed.");

		if (logCategory != null && logCategory.isInfoEnabled())
		  logCategory.info(bundle.getString("CCEngine.CCEngineIsStopped"));

    // In debug mode the JVM exits here; otherwise any thread waiting on the singleton's monitor is
    // woken.
    if (DEBUG())
	  {
		  DiagnosisGUI.frameMain.dispose();

		  System.exit(0);
	  }
	  else
	  {
			CCEngine engineInstance = CCEngine.getInstance();
			synchronized (engineInstance)
			{
				engineInstance.notifyAll();
			}
	  }
	}

	/**
	 * Frees the XPU manager's native instance before the interface's; each step is skipped when
	 * that object was never created, so this also runs after a failed startup.
	 */
	public static void cleanup()
	{
			debug("Cleaning up issdkinterface");
			if (issdkXPUManager != null)
				issdkXPUManager.cleanupNativeInstance();

			if (issdkInterface != null)
					issdkInterface.cleanupNativeInstance();

			debug("Clean up issdkinterface completed");
	}

	/**
	 * Position of the last component handled in the previous pass; the next pass starts at
	 * lastIndex + 1 and wraps to 0 at the end of the list.
	 */
	protected static int lastIndex = -1;

	protected static boolean m_bGuiSetup = false;

	/**
	 * One-time guards that keep repeated updateSensorInfo calls from loading sensors, building the
	 * GUI or processing old jobs twice.
	 */
	protected static boolean m_bSensorLoaded = false;

	protected static boolean m_bOldJobProcessed = false;

	/**
	 * Body of the slow-poll thread. After one-time loading it starts CheckForChangedSensors and
	 * loops until a stop is requested. The first pass handles only database, appliance, failover,
	 * cleanup and auto-configured event collector entries. It then switches to full passes that
	 * update every managed sensor needing a connection, and from the third pass on it forces one
	 * sensor per pass to reconnect in round-robin order.
	 */
	protected static void updateSensorInfo()
	{
		int size = 0;
		int iSlowPollIndex = -1;
		boolean bSlowPoll = false;
		boolean bFirstCycle = true;
		boolean bEventCollectorOnly = true;

		boolean bConnectionFailureLogged = false;


		if (!m_bSensorLoaded)
		{
			while(!getInstance().loadSensors())
			{
				if (isStopRequested())
				  return;

				error("Failed to load sensor information.");

				if (!CCEngine.checkDatabaseConnection())
				{
					CCEngine.setupDatabaseManager();
				}

				try
				{
					Thread.sleep(20000);
				}
				catch(InterruptedException e)
				{
					if (isStopRequested())
						return;
				}
			}

			m_bSensorLoaded = true;
		}

		if (DEBUG() && !m_bGuiSetup)
		{
	  		DiagnosisGUI.getInstance().setupUI();
	  		m_bGuiSetup = true;
		}

		if (!m_bOldJobProcessed)
		{
			ActionJobDispatcher.processOldJobs();
			m_bOldJobProcessed = true;
		}

		// Only one SP Core component of this site stays in the list; the first one found becomes it
		Vector tempVect = (Vector)getIssComponentVector().clone();
		// Iterates a clone while removing from the live vector, so the removals do not disturb
		// this iteration.
		Iterator it = tempVect.iterator();
		while (it.hasNext())
		{
			IssComponent component = (IssComponent)it.next();

			if (component.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE)
			{
				if (component.getSiteID() > 0)
				{
					componentVector.removeElement(component);
					continue;
				}

				// The first core entry found while no core ID is recorded is claimed: it is marked
				// active, its master console is set to the engine user, and its native component
				// is created.
				if (getSPCoreComponentID() == 0)
				{
					setSPCoreComponentID(component.getComponentID());
					component.setStatus(ComponentConstants.STATUS_ACTIVE);
					component.setMasterConsole(getEngineUserName());
					component.update();
					component.createIssdkComponent();
					continue;
				}

				if (component.getComponentID() != getSPCoreComponentID())
					componentVector.removeElement(component);
			}
		}

		// Started only after components are loaded, so run() never merges changes into a list that
		// has not been loaded yet.
		checkDbThread = ThreadPool.getInstance().getNewThread(getInstance(), "CheckForChangedSensors");
		checkDbThread.start();


		while(true)
		{
			if (bStopRequested)
			{
				return;
			}
			Connection testConnection = null;

			try
			{
				testConnection = DBSManager.getConnection();

				bConnectionFailureLogged = false;

				// A null connection is treated like a failure but is not logged; the thread waits
				// 10 seconds and tries again.
				if (testConnection == null)
				{
					try
					{
						Thread.sleep( 10000 );
					}
					catch ( InterruptedException ie ) {}

					continue;
				}
			}
			catch (Throwable t)
			{
				if ( !bConnectionFailureLogged )
				{
					fatal( "Exception getting a database connection", t );

					bConnectionFailureLogged = true;
				}

				try
				{
					Thread.sleep( 10000 );
				}
				catch ( InterruptedException ie ) {}

				continue;
			}
			finally
			{
				if (testConnection != null)
				{
					try
					{
						testConnection.close();

						testConnection = null;
					}
					catch (Throwable t) {}
				}
			}

			try
			{
				// The whole pass is skipped while a secondary configuration import job is running.
				if (isProcessingSecondaryConfigImportJob())
					continue;

				try
				{
					Vector tempVector = (Vector)componentVector.clone();

					if (DEBUG())
					{
						DiagnosisGUI.updateSensorInDebugGui(tempVector);
					}

					size = tempVector.size();

					// Advances iSlowPollIndex over at most size + 1 entries, for example four
					// steps for three components. Cleanup and not-managed entries are handled on
					// the way, and it stops at the first ordinary sensor, which the main loop then
					// forces to reconnect.
					if (bSlowPoll)
					{
						int count = size;
						while((count--) >= 0)
						{
							if (++iSlowPollIndex >= size)
								iSlowPollIndex = 0;

							if (size > 0)
							{
								IssComponent temp = (IssComponent)tempVector.elementAt(iSlowPollIndex);

								if (temp.needCleanup())
								{
									temp.updateInfo(false);
								}
								else if (temp.isNotManaged())
								{
									if(temp.getStatus() != ComponentConstants.STATUS_NOT_MANAGED)
										temp.setStatusAsNotManaged();
								}
								else if (!temp.isCoreComponent() &&
										(!temp.isEventCollector() || !temp.isAutoConfiged()))
								{
									temp = null;
									break;
								}
							}
						}
					}

					// After a full pass lastIndex is size - 1, so this wraps to 0. The first wrap
					// after the event-collector-only pass clears bFirstCycle, which lets the
					// round-robin start on the pass after.
					int index = lastIndex + 1;

					IssComponent component = null;

					if (index >= size)
					{
						index = 0;

						if (!bEventCollectorOnly)
						{
							if (bFirstCycle)
								bFirstCycle = false;
						}
					}

					while(index < size)
					{
						if (isProcessingSecondaryConfigImportJob())
							continue;

						if (bStopRequested)
							return;

						component = (IssComponent)tempVector.elementAt(index);

						// Core, failover and database entries are handled even in
						// event-collector-only mode; a failover agent only refreshes the
						// heartbeat.
						if (component.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE)
						{
							index++;

							continue;
						}

						if (component.getRoleID() == ComponentConstants.Roles.ROLE_FAILOVER_AGENT)
						{
							setLastHeartBeat();
							index++;

							continue;
						}

						if (component.getRoleID() == ComponentConstants.Roles.ROLE_SP_DATABASE || component.getRoleID() == ComponentConstants.Roles.ROLE_SP_APPLIANCE)
						{
							component.updateInfo(false);
							index++;

							continue;
						}

						if (component.needCleanup())
						{
							setLastHeartBeat();
							component.updateInfo(false);
							index++;
							continue;
						}

						if (component.isEventCollector())
						{
							if (component.isNotManaged())
							{
								if(component.getStatus() != ComponentConstants.STATUS_NOT_MANAGED)
									component.setStatusAsNotManaged();

								index++;

								continue;
							}

							if (component.isAutoConfiged())
							{
								setLastHeartBeat();
								component.updateInfo(false);

								index++;

								continue;
							}
						}


						// During the first pass ordinary sensors are skipped, so event collectors
						// come up before sensors start connecting to them.
						if (bEventCollectorOnly)
						{
							index++;
							continue;
						}

						if (component.isNotManaged())
						{
							index++;
							continue;
						}

						if (bSlowPoll && iSlowPollIndex == index)
							component.setNeedConnect(true);

						if(!component.needConnect())
						{
							index++;
							continue;
						}

						// When the pool is full and this sensor holds no connection, the thread
						// waits 5 seconds, checks for stuck channels and retries the same index,
						// because index is decremented here and incremented below.
						if (!component.hasTakenConnection() &&
							thePool.hasConnectionAvailable() == false)
						{
							debug(component, "No connection available for sensor " + "#"
								+ component.getComponentID() + ", wait for 5 seconds.");

							setLastHeartBeat();

							checkStuckControlChannel();

							try
							{
								Thread.sleep(5000);
							}
							catch(InterruptedException e)
							{
								if (isStopRequested())
									return;
							}

							index--;
						}
						else
						{
							setLastHeartBeat();

							component.updateInfo(false);
						}

						index++;
					}

					lastIndex = index - 1;

					// Round-robin reconnects start only after one full pass following the
					// event-collector-only pass.
					if (!bSlowPoll && !bEventCollectorOnly && !bFirstCycle)
						bSlowPoll = true;

					tempVector = null;
				}
				catch(Throwable t)
				{
					error("Error in slow poll thread." +
						t.getClass().getName()  + ":" + t.getMessage(), t);
				}

				if (isProcessingSecondaryConfigImportJob())
					continue;

				// Sleeps in 5-second steps until the total reaches the slow-poll interval or an
				// interrupt request is consumed. For example a 30-second interval takes six steps.
				// An interrupted sleep is not counted.
				if (!bEventCollectorOnly && !isStopRequested())
				{
					long lTimeSlept = 0L;
					int iCycle = 0;
					while (true)
					{
						try
						{
							Thread.sleep(5000);
							lTimeSlept += 5000;
							iCycle++;

							setLastHeartBeat();

							// Stuck control channels are checked on every second 5-second step,
							// that is every 10 seconds of sleep.
							if (iCycle % 2 == 0 || getSlowPollInterval() < 10)
								checkStuckControlChannel();
						}
						catch(InterruptedException ie)
						{
							if (isStopRequested())
								return;

							continue;
						}

						if (needInterruptSlowPollThread())
						{
							break;
						}

						if (lTimeSlept >= getSlowPollInterval())
						{
							break;
						}
					}

					if (isStopRequested())
						return;

					continue;
				}

				// Ending event-collector-only mode also sets the interrupt request, so the first
				// sleep after the next full pass ends after one 5-second step.
				if (bEventCollectorOnly)
				{
					bEventCollectorOnly = false;

					setNeedInterruptSlowPoll();
				}
			}
			catch(Throwable t)
			{
				error("Error in slow poll thread." +
					t.getClass().getName()  + ":" + t.getMessage(), t);
			}
		}
	}

	/**
	 * Guards the componentVector reference and the merge steps in updateIssComponentVector,
	 * updateIssComponentVectorAfterFailoverImport, getComponents and removeFromComponentVector.
	 */
	protected static final Object issComponentVectorLock = new Object();

	/**
	 * The lock covers only reading the reference; the live vector is returned, not a copy.
	 */
	public static Vector getIssComponentVector()
	{
		synchronized(issComponentVectorLock)
		{
			return CCEngine.componentVector;
		}
	}

	public static void removeFromComponentVector(IssComponent component)
	{
		synchronized(issComponentVectorLock)
		{
			if(componentVector != null)
				componentVector.removeElement(component);
		}

		component = null;
	}

	/**
	 * Keeps a component only if its ID is still in the database and its name (ignoring case), role
	 * and GUID are unchanged. A GUID counts as changed when exactly one side is empty or both are
	 * set and differ; "" against "abc" is a change. Dropped components have callbacks disabled,
	 * their control channel closed, their license-service entry removed and their native instance
	 * freed. Database rows with no matching component are not added here.
	 */
	public final void updateIssComponentVectorAfterFailoverImport()
	{
		try
		{
			Vector<IssComponentDAO> components = IssComponentDAO.getAllComponentDAO();

			Vector<IssComponent> newList = new Vector<IssComponent>();

			synchronized(issComponentVectorLock)
			{
				for (IssComponent aComponentInOriginalList : componentVector)
				{
					boolean bChanged = false;
					boolean bFound = false;

					for (IssComponentDAO dao : components)
					{
						if(aComponentInOriginalList.getComponentID() !=
							dao.getComponentID())
						{
							continue;
						}

						bFound = true;

						if(!aComponentInOriginalList.getSensorName().equalsIgnoreCase(
							dao.getSensorName())
							|| aComponentInOriginalList.getRoleID() != dao.getRoleID()
							|| StringUtil.isNullOrEmpty(aComponentInOriginalList.getGUID()) &&
								!StringUtil.isNullOrEmpty(dao.getGUID())
							|| !StringUtil.isNullOrEmpty(aComponentInOriginalList.getGUID()) &&
								StringUtil.isNullOrEmpty(dao.getGUID())
							|| !StringUtil.isNullOrEmpty(aComponentInOriginalList.getGUID()) &&
								!aComponentInOriginalList.getGUID().equals(dao.getGUID()))
						{
							bChanged = true;
						}

						break;
					}

					if(bFound && !bChanged)
						newList.add(aComponentInOriginalList);
					else
					{
						aComponentInOriginalList.disableCallBack();
						aComponentInOriginalList.closeControlChannel(-1);

	          removeFromLicenseService(aComponentInOriginalList);

						aComponentInOriginalList.cleanupNativeInstance();

						aComponentInOriginalList = null;
					}
				}

        // The same Vector object is refilled in place, so every holder of the reference sees the
        // new contents.
        componentVector.removeAllElements();
				componentVector.addAll(newList);
			}
		}
		catch(Throwable t)
		{
			error("Exception updating component list cache.", t);
		}
	}

	/**
	 * Does nothing before startThreads or after a stop request. It fetches the changed component
	 * rows; any non-empty result wakes the slow-poll thread. Each row is matched by ID with a
	 * linear search: a deleted match is flagged for cleanup, a live match has its changed fields
	 * copied, and a new live row becomes a component appended to the list. Deleted rows with no
	 * match are ignored.
	 */
	protected void updateIssComponentVector()
	{
		try
		{
			if (!isEngineStarted() || bStopRequested)
				return;

			Vector newComponentVector = null;



			m_bIssComponentVectorChanged = false;

			boolean bNeedInterruptSlowpollThread = false;


			newComponentVector = IssComponentDAO.getChangedComponentDAO();
			bNeedInterruptSlowpollThread = (newComponentVector != null &&
					!newComponentVector.isEmpty()) ? true : false;



			// If getChangedComponentDAO returns null, this call throws and the outer catch ends
			// the pass after logging.
			Enumeration newEnum = newComponentVector.elements();

			boolean bSensorDeleted = false;
			boolean bSensorAdded = false;

			synchronized(issComponentVectorLock)
			{
				try
				{
					while (newEnum.hasMoreElements())
					{
						IssComponentDAO m1 = (IssComponentDAO)newEnum.nextElement();

						boolean found = false;
						IssComponent componentFound = null;
						for (int i=0; i < componentVector.size(); i++)
						{
							IssComponent m2 = componentVector.elementAt(i);

							if (m1.getComponentID() == m2.getComponentID())
							{
								found=true;
								componentFound = m2;
								break;
							}
						}

						if (found == true)
						{

							// The slow-poll loop later calls updateInfo on components flagged for
							// cleanup, where the deleted component is handled.
							if (m1.isDeleted() == true)
							{
								if (componentFound.isDeleted() == false)
								{
									bSensorDeleted = true;

									debug(componentFound, "Sensor is deleted");

									removeFromLicenseService(componentFound);
									componentFound.setDeleted(true);

									componentFound.setNeedCleanup(true);
								}
							}
							else
							{
								componentFound.setLastModifiedAt(m1.getLastModifiedAt());
								componentFound.setLastModifiedBy(m1.getLastModifiedBy());

								// The event port is copied only for event collectors whose
								// incoming option flag marks them as not auto-configured.
								if (componentFound.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR &&
								  (componentFound.getEventPort() != m1.getEventPort()) &&
								  OptionFlag.notAutoConfig(m1.getOptionFlag()))
						  	{
									componentFound.setEventPort(m1.getEventPort());
						 		}

								if (componentFound.getRoleID() != m1.getRoleID())
									componentFound.setRoleID(m1.getRoleID());

								// Any change of event collector assignment clears the event
								// collector error and the updated-by-collector state before one of
								// four cases is applied.
								if (componentFound.getEventCollectorID() !=
									m1.getEventCollectorID())
								{
									componentFound.setECError("");
									componentFound.setStatusUpdatedByEC(false);


									// A component assigned to itself, or a scanner assigned to any
									// collector, has its stored assignment reset to 0 in the
									// database; the in-memory component keeps its old ID during
									// this pass.
									if (m1.getEventCollectorID() > 0 &&
										m1.getEventCollectorID() == m1.getComponentID())
									{
										m1.setModifiedBySensorController(false);
										m1.setEventCollectorID(0);
										m1.update();
									}
									else if (componentFound.isInternetScanner() &&
										m1.getEventCollectorID() > 0)
									{
										m1.setModifiedBySensorController(false);
										m1.setEventCollectorID(0);
										m1.update();
									}
									else if (componentFound.getEventCollectorID() > 0
										&& m1.getEventCollectorID() > 0)
									{
										// Both collectors must be found among the managed,
										// auto-configured collectors. If the old one is not
										// responding, the switch happens at once; otherwise the
										// new ID is recorded as pending and the current assignment
										// is cleared.
										IssComponent oldEc = findEcWithId(
											componentFound.getEventCollectorID());
										IssComponent newEc = findEcWithId(
											m1.getEventCollectorID());
										if (oldEc != null && newEc != null)
										{
											if (oldEc.getStatus() == ComponentConstants.STATUS_NOT_RESPONDING)
											{
												componentFound.setEventCollectorID(
													m1.getEventCollectorID());
												componentFound.setEventCollectorName(
													m1.getSensorName());
											}
											else
											{
												componentFound.setEcAssignementChangedTo(
													m1.getEventCollectorID());
												componentFound.setEventCollectorID(0);
												componentFound.setEventCollectorName("");
											}

											componentFound.setEventCollectorEncryptedKeysSent(false);
										}
										else
										{
											componentFound.setEventCollectorID(
												m1.getEventCollectorID());
											componentFound.setEventCollectorName(
												m1.getEventCollectorName());
											componentFound.setEventCollectorEncryptedKeysSent(false);
										}
									}
									else
									{
										// With no old or no new collector, the incoming ID and
										// name are copied directly and the keys are marked as not
										// yet sent.
										componentFound.setEventCollectorID(
											m1.getEventCollectorID());
										componentFound.setEventCollectorName(
											m1.getEventCollectorName());
										componentFound.setEventCollectorEncryptedKeysSent(false);
									}
								}

								if (componentFound.getHostID() != m1.getHostID())
									componentFound.setHostID(m1.getHostID());

								// The IP address is compared against the component's stored DAO
								// rather than a field on the component itself.
								if (!componentFound.getComponentDAO().getIPAddress().equals(
										m1.getIPAddress()))
									componentFound.setIPAddress(m1.getIPAddress());

								if (!componentFound.getSensorName().equals(m1.getSensorName()))
									componentFound.setSensorName(m1.getSensorName());

								if (componentFound.getLoggingLevel() != m1.getLoggingLevel())
									componentFound.setLoggingLevel(m1.getLoggingLevel());

								if (componentFound.getDaemonPort() != m1.getDaemonPort())
									componentFound.setDaemonPort(m1.getDaemonPort());

								if (componentFound.getEventLogOption() != m1.getEventLogOption())
									componentFound.setEventLogOption(m1.getEventLogOption());

								if (componentFound.getComponentDAO().getLicensingModel() !=
										m1.getLicensingModel())
									componentFound.getComponentDAO().
										setLicensingModel(m1.getLicensingModel());

								// A status change refreshes the diagnosis table row. A collector
								// coming online while the component is not active forces a connect
								// on the next pass.
								if (componentFound.getECStatus() != m1.getECStatus())
								{
									componentFound.setECStatus(m1.getECStatus());

									DiagnosisGUI.updateOneComponentInTable(componentFound);

									if (m1.getECStatus() == ComponentConstants.EC_STATUS_ONLINE &&
										componentFound.getStatus() != ComponentConstants.STATUS_ACTIVE)
									{
										componentFound.setNeedConnect(true);
									}
								}

								// Null-aware comparison: a null on either side that differs from
								// the other side, or two unequal texts, causes the incoming
								// description to be copied, null included.
								if ((componentFound.getECStateDescription() == null &&
										m1.getECStateDescription() != null)
									|| (componentFound.getECStateDescription() != null &&
									!componentFound.getECStateDescription().equals(
									m1.getECStateDescription())))
								{
									componentFound.setECStateDescription(m1.getECStateDescription());

								}

								// Going from managed to unmanaged counts as a deletion and the
								// reverse as an addition when m_bIssComponentVectorChanged is set.
								if (componentFound.getOptionFlag() != m1.getOptionFlag())
								{
									if (OptionFlag.isManaged(componentFound.getOptionFlag()) &&
										!OptionFlag.isManaged(m1.getOptionFlag()))
										bSensorDeleted = true;
									if (!OptionFlag.isManaged(componentFound.getOptionFlag()) &&
										OptionFlag.isManaged(m1.getOptionFlag()))
										bSensorAdded = true;

									componentFound.setOptionFlag(m1.getOptionFlag());
								}

								if (componentFound.getPolicyGroupID() != m1.getPolicyGroupID())
									componentFound.setPolicyGroupID(m1.getPolicyGroupID());

								// An event log option of 2 on the core component switches on debug
								// mode and the diagnosis UI at runtime, building the UI if it does
								// not exist yet.
								if (componentFound.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE &&
									componentFound.getEventLogOption() == 2)
								{
									info(bundle.getString("CCEngine.RequestToShowDiagnosisUI"));

									if (!DEBUG())
									{
										m_bDebug = true;
										m_bShowDiagnosisUI = true;

										if (DiagnosisGUI.frameMain == null)
											DiagnosisGUI.getInstance().setupUI();
									}
								}
							}
						}
						else if (!(m1.isDeleted()))
						{

							// A new component is forced to connect and to push its event collector
							// keys on the next slow-poll pass.
							bSensorAdded = true;
							
							try
							{
								IssComponent newComponent =
									IssComponentFactory.createIssComponent(m1);
								componentVector.addElement(newComponent);

								debug(newComponent, "New sensor is added");

								newComponent.setNeedConnect(true);
								newComponent.setForceECKeysPush(true);
								newComponent.setIsFirstConnect(false);
							}
							catch(DBSException dbse)
							{
								error(dbse.getMessage(), dbse);
							}
						}
					}
				}
				catch(Throwable t)
				{
					error("Exception in updateIssComponentVetor()." +
						t.getClass().getName()  + ":" + t.getMessage(), t);
				}
			}

			// The interrupt request is set after the lock is released, so the slow-poll thread
			// wakes to a list that is already merged.
			if (bNeedInterruptSlowpollThread)
			  setNeedInterruptSlowPoll();

			if (bSensorDeleted || bSensorAdded)
				m_bIssComponentVectorChanged = true;
		}
		catch(Throwable t)
		{
			error("Exception in updateIssComponentVetor()." +
				t.getClass().getName()  + ":" + t.getMessage(), t);
		}
	}

	public static void display(String message)
	{
		debug(message);
	}

	/**
	 * Messages always go to the diagnosis display path; they reach the log file only when
	 * logToFile allows it, unlike error and fatal.
	 */
	public static void info(IssComponent component, String message)
	{
		println(component, message);

		if (logToFile())
		{
			logCategory.info("[" + component.getSensorNameWithID() + "] " + message);
		}
	}

	public static void info(String message)
	{
		println(message);

		if (logToFile())
		{
			logCategory.info(message);
		}
	}

	public static void debug(IssComponent component, String message)
	{
		println(component, message);

		if (logToFile())
		{
			logCategory.debug("[" + component.getSensorNameWithID() + "] " + message);
		}
	}

	public static void debug(ActionJob job, String message)
	{
		println(job, message);

		if (logToFile())
		{
			logCategory.debug("[ActionJob #" + job.getActionJobID() + "|" +
				CommandConstants.getName(job.getActionType()) + "|" +
				"Sensor #" + job.getComponentID() + "] " + message);
		}
	}

	public static void debug(String message)
	{
		println(message);

		if (logToFile())
		{
			logCategory.debug(message);
		}
	}

	/**
	 * error and fatal messages reach logCategory whenever it exists, whatever the logging level
	 * setting.
	 */
	public static void error(String message)
	{
		println(message);

		if (logCategory != null)
		{
			logCategory.error(message);
		}
	}

	public static void error(String message, Throwable t)
	{
		println(message);

		if (logCategory != null)
		{
			logCategory.error(message, t);
		}
	}

	public static void error(IssComponent component, String message)
	{
		println(component, message);

		if (logCategory != null)
		{
			logCategory.error("[" + component.getSensorNameWithID() + "] " + message);
		}
	}

	public static void error(IssComponent component, String message, Throwable t)
	{
		println(component, message);

		if (logCategory != null)
		{
			logCategory.error("[" + component.getSensorNameWithID() + "] " + message, t);
		}
	}

	public static void error(ActionJob job, String message)
	{
		println(job, message);

		if (logCategory != null)
		{
			logCategory.error("[ActionJob #" + job.getActionJobID() + "|" +
				CommandConstants.getName(job.getActionType()) + "|" +
				"Sensor #" + job.getComponentID() + "] " + message);

		}
	}

	public static void error(ActionJob job, String message, Throwable t)
	{
		println(job, message);

		if (logCategory != null)
		{
			logCategory.error("[ActionJob #" + job.getActionJobID() + "|" +
				CommandConstants.getName(job.getActionType()) + "|" +
				"Sensor #" + job.getComponentID() + "] " + message, t);

		}
	}

	/**
	 * A component with its own log dialog gets a timestamped copy there; the message then goes on
	 * to the general display prefixed with the component's name and ID.
	 */
	public static void println(IssComponent component, String message)
	{
		if (component.getJNILogDialog() != null)
		{
			String msg = getDateFormat().format(new Date()) + " > " + message;

			component.getJNILogDialog().display(msg);
		}

		println(component.getSensorNameWithID() + " - " + message);
	}

	public static void println(ActionJob job, String message)
	{
		println("[ActionJob #" + job.getActionJobID() + "|" +
			CommandConstants.getName(job.getActionType()) + "|" +
			"Sensor #" + job.getComponentID() + "] " + message);
	}

	/**
	 * Written only when the diagnosis UI flag is on and its log dialog exists; otherwise the
	 * formatted text is dropped. Timestamps use the GMT database date format.
	 */
	public static void println(String message)
	{
		String msg = getDateFormat().format(new Date()) + " > " + message;

		if (m_bShowDiagnosisUI && DiagnosisGUI.logDialog != null)
			DiagnosisGUI.logDialog.println(msg);
	}

	public static void fatal(String message)
	{
		println(message);

		if (logCategory != null)
		{
			logCategory.fatal(message);
		}
	}

	public static void fatal(String message, Throwable t)
	{
		println(message);

		if (logCategory != null)
		{
			logCategory.fatal(message, t);
		}
	}

	public static void fatal(IssComponent component, String message)
	{
		println(component, message);

		if (logCategory != null)
		{
			logCategory.fatal("[" + component.getSensorNameWithID() + "] " + message);
		}
	}

	public static void fatal(IssComponent component, String message, Throwable t)
	{
		println(component, message);

		if (logCategory != null)
		{
			logCategory.fatal("[" + component.getSensorNameWithID() + "] " + message, t);
		}
	}

	public static void clearDisplay()
	{
		if (DiagnosisGUI.taDisplay != null)
			DiagnosisGUI.taDisplay.setText("");
	}

	protected static Logger logCategory = null;

	/**
	 * Needs the installed finder to be a ConfigBundleFinderImpl, as startIt sets it up; any other
	 * finder throws ClassCastException, which these catches do not handle. logCategory is assigned
	 * in finally, so logging calls work even when configuration failed. The catch blocks use the
	 * static ResourceBundle, which startIt loads beforehand.
	 */
	public static void setupLogging()
	{
		try
		{
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			((ConfigBundleFinderImpl)finder).addBundle(CCE_LOG_PROPERTIES);

			ConfigBundle bundle = finder.find(CCE_LOG_PROPERTIES);

			LoggingService.setupProvider("net.talvomex.logging.LoggingServiceLog4jImpl");

			Properties properties = bundle.getProperties();

			LoggingService.ensureRequiredProperties(properties);
			LoggingService.configureLogging(properties);
		}
		catch (LoggingException le)
		{
			System.out.println(bundle.getString("CCEngine.FailToInitializeLog") + le.toString());
		}
		catch (ConfigBundleException bnfe)
		{
			System.out.println(bundle.getString("CCEngine.FailToFindLogConfigFile") +
				bnfe.toString());
			System.out.println(bundle.getString("CCEngine.CouldNotFindFile") +
				PropertyBundleConstants.getLogPropertiesFileName());
		}
		finally
		{
			logCategory = Logger.getLogger(CCEngine.class.getName());
		}

		try
		{
			logConfigurator = new Log4jService();
			logConfigurator.setCatchSystemErr(true);
			logConfigurator.setCatchSystemOut(true);
			logConfigurator.startService();
		}
		catch (MalformedURLException e)
		{
			System.out.println("could not create Log4jService: " + e.toString());
		}
		catch (Exception e)
		{
			System.out.println("could not start Log4jService: " + e.toString());
		}
	}


	/**
	 * Creates a component for each database row and puts the priority roles first through reorder.
	 */
	public static Vector getAllComponent()
		throws DBSException
	{
		Vector<IssComponent> vecComponent = new Vector<IssComponent>();

		for (IssComponentDAO dao : IssComponentDAO.getAllComponentDAO())
		{
			vecComponent.add(IssComponentFactory.createIssComponent(dao));
		}

		vecComponent = reorder(vecComponent);

		return vecComponent;
	}

	protected static String getMachineName( String url )
	{
		int index = url.indexOf( "ids://" );

		String sub;

		if ( index == -1 )
		{
			index = url.indexOf( "sqlserver://" );

			sub = url.substring( index + "sqlserver://".length(), url.length() );
		}
		else
		{
			sub = url.substring( index + "ids://".length(), url.length() );
		}

		index = sub.indexOf(":");
		if (index == -1)
			index = sub.indexOf(";");
		if (index == -1)
			index = sub.length();

		return sub.substring(0, index).trim();
	}


	/**
	 * Builds the database properties from the container file, sets up the connection manager and
	 * the JPA session, and records the URL, host, credentials and customer contact. An IOException
	 * while building the properties returns early, leaving the setup flag false. Exceptions are
	 * logged to the console when logCategory does not exist yet.
	 */
	public static void setupDatabaseManager()
	{
		try
		{
			DBProperties dbProperties = null;

			try
			{
				dbProperties = DBProperties.createContainerFileBasedProperties();

				String strNtAuth = getConfigProperty("iss.db.ntauth");
				Boolean bNtAuth = Boolean.valueOf(strNtAuth);

				dbProperties.setUseNtAuthentication(bNtAuth);
			}
			catch (IOException e)
			{
				if (logCategory != null)
					logCategory.error("Failed to create container file based DBProeprties. ", e);
				else
					System.out.println("Failed to create container file based DBProeprties." + e.getMessage());

				return;
			}

			DBSManager.setup(dbProperties);

			JpaSessionManager.bootstrap();

			dbURL = dbProperties.getUrl();

			String lowerCaseURL = dbURL.toLowerCase();

			int dsnIndex = lowerCaseURL.indexOf("dsn='");

			if (dsnIndex == -1)
			{
				dsnIndex = lowerCaseURL.indexOf("databasename=");
			}

			int secondSingleQuoteIndex =
				lowerCaseURL.indexOf ("'", dsnIndex + 5);
			if (secondSingleQuoteIndex == -1)
			{
				secondSingleQuoteIndex = lowerCaseURL.length();
			}


			dbMachineName = CCEngine.getMachineName( dbURL );

			if ((logCategory != null) && (logCategory.isInfoEnabled() == true))
			{
				logCategory.info(CCEngine.getResourceBundle().getString("CCEngine.CreatingDataSource") + dbURL);
			}

			// Under NT authentication no user or password is kept, so the getters return empty
			// strings.
			if ( dbProperties.getNtAuth() )
			{
				dbUser = "";
				dbPassword = "";
			}
			else
			{
				dbUser = dbProperties.getUser();
				dbPassword = dbProperties.getPassword();
			}

			strCustomerName = getSecureProperty("customer.name");
			strCustomerEmail = getSecureProperty("customer.email");

			if (strCustomerName == null)
				strCustomerName = "";

			if (strCustomerEmail == null)
				strCustomerEmail = "";

			m_bDatabaseManagerIsSetup = true;

		}
		catch(DBSException dbse)
		{
			if (logCategory != null)
			{
				logCategory.fatal(CCEngine.getResourceBundle().
					getString("CCEngine.FailToInitializeDatabaseMananger") +
					dbse.toString());
				logCategory.debug(CCEngine.getResourceBundle().getString("CCEngine.StackTrace"), dbse);
			}
			else
				System.out.println("Failed to initialize DatabaseManager. " +
						dbse.getMessage());
		}
		catch(ConfigBundleException bnfe)
		{
			if (logCategory != null)
			{
				logCategory.fatal(CCEngine.getResourceBundle().
					getString("CCEngine.FailToReadConfigBundle") +
					bnfe.toString());
				logCategory.debug(CCEngine.getResourceBundle().
					getString("CCEngine.CouldNotFindFile") +
					PropertyBundleConstants.getLogPropertiesFileName());
				logCategory.debug(CCEngine.getResourceBundle().getString("CCEngine.StackTrace"), bnfe);
			}
			else
				System.out.println("Failed to load config bundle." + bnfe.toString());
    }
	}

	/**
	 * Resolves lazily while the cached value is still the loopback default; if resolution fails,
	 * the default stays and every later call tries again.
	 */
	public static String getHostIpAddrees()
	{
		if (m_strHostIpAddress.equals("127.0.0.1"))
			resolveHostInfo();

		return m_strHostIpAddress;
	}

	protected static String m_strHostName = "localhost";
	protected static String m_strHostIpAddress = "127.0.0.1";
	public static String getHostName()
	{
		if (m_strHostName.equals("localhost"))
			resolveHostInfo();

		return m_strHostName;
	}

	/**
	 * An UnknownHostException leaves both cached values unchanged.
	 */
	protected static void resolveHostInfo()
	{
		try
		{
			InetAddress localHost = InetAddress.getLocalHost();

			m_strHostName = localHost.getHostName();
			m_strHostIpAddress = localHost.getHostAddress();
		}
		catch (UnknownHostException uhe)
		{
	    }
	}

	protected static int m_iXPULoggingLevel = 0;
	protected static IssdkXPUManager issdkXPUManager = null;

	/**
	 * Stores the level and passes it to the XPU manager, which loadLibraries must already have
	 * created.
	 */
	public static void setXPULoggingLevel(int level)
	{
		m_iXPULoggingLevel = level;
		issdkXPUManager.setTraceLevel(level);
	}

	public static int getXPULoggingLevel()
	{
		return m_iXPULoggingLevel;
	}

	public static DateFormat getDateFormat()
	{
		return DateTime.getGMTDBDateFormat();
	}

	protected static boolean m_bShowDiagnosisUI = false;
	public static void setShowDiagnosisUI(boolean trueOrFalse)
	{
		m_bShowDiagnosisUI = trueOrFalse;
	}

	public static boolean showDiagnosisGUI()
	{
		return m_bShowDiagnosisUI;
	}

	protected static boolean bStopRequested  = false;

	public static boolean isStopRequested()
	{
		return bStopRequested;
	}

	protected static boolean bEngineStarted = false;

	public static boolean isEngineStarted()
	{
		return bEngineStarted;
	}

	/**
	 * Synchronized lazy singleton, so the constructor and its facade setup run only once.
	 */
	public static synchronized CCEngine getInstance()
	{
		if (engine == null)
			engine = new CCEngine();

		return engine;
	}

	protected static boolean m_bStartWithDebug = false;

	public static boolean startWithDebug()
	{
		return m_bStartWithDebug;
	}

	protected static int m_iRefreshFrequencyInSeconds = 10;

	public static int getRefreshFrequencyInSeconds()
	{
		return m_iRefreshFrequencyInSeconds;
	}

	public static void setRefreshFrequenceyInSeconds(int seconds)
	{
		m_iRefreshFrequencyInSeconds = seconds;
	}

	/**
	 * loadLibraries sets its maximum size; the slow-poll loop checks it for free connections
	 * before connecting a sensor.
	 */
	protected static ConnectionPool thePool = ConnectionPool.getInstance();

	/**
	 * 300000 ms is five minutes and 600000 ms is ten; loadLibraries replaces both defaults with
	 * the native timeouts.
	 */
	protected static long m_lActionCommandTimeOut = 300000L;

	protected static long m_lXPUCommandTimeOut = 600000L;

	public static long getActionCommandTimeOut()
	{
		return m_lActionCommandTimeOut;
	}

	public static long getXPUCommandTimeOut()
	{
		return m_lXPUCommandTimeOut;
	}

	public static void setActionCommandTimeOut(long timeOutInMilliseconds)
	{
		m_lActionCommandTimeOut = timeOutInMilliseconds;
	}

	public static void setXPUCommandTimeOut(long timeOutInMilliseconds)
	{
		m_lXPUCommandTimeOut = timeOutInMilliseconds;
	}

	/**
	 * Schedules the action for now with no item or arguments; -1 and "" fail the positive and
	 * non-empty checks, so neither field is set.
	 */
	public static void createActionDetails(IssComponent component,
		int iActionType)
	{
		createActionDetails(component, iActionType, -1, "");
	}

	/**
	 * Inserts an action row due now, scheduled by the engine user; the item ID is set only when
	 * positive and the arguments only when non-empty. Failures are logged, and in debug mode they
	 * are also shown in a dialog.
	 */
	public static void createActionDetails(IssComponent component,
		int iActionType, int iItemID, String strArguments)
	{
		try
		{
			ActionDetailsDAO add = new ActionDetailsDAO();

			add.setComponentID(component.getComponentID());
			add.setNextRunDate((GregorianCalendar)GregorianCalendar.getInstance());
			add.setActionType(iActionType);
			add.setRoleID(component.getRoleID());
			add.setScheduledBy(CCEngine.getEngineUserName());
			add.setLastModifiedBy(CCEngine.getEngineUserName());

			if (iItemID > 0)
				add.setItemID(iItemID);

			if (!StringUtil.isNullOrEmpty(strArguments))
				add.setArguments(strArguments);

			add.add();
		}
		catch(DBSException dbse)
		{
			error(dbse.getMessage(), dbse);

			if (DEBUG())
				JOptionPaneMultiLine.showMessageDialog(DiagnosisGUI.frameMain,
					dbse.getMessage(), "Error", 64);
		}
	}

	/**
	 * Same as createActionDetails but takes the IDs directly and never shows a dialog.
	 */
	public static void createActionDetailsInternal(
		int componentID,
		int compRoleID,
		int iActionType,
		int iItemID,
		String strArguments)
	{
		try
		{
			ActionDetailsDAO add = new ActionDetailsDAO();

			add.setComponentID( componentID );
			add.setNextRunDate((GregorianCalendar)GregorianCalendar.getInstance());
			add.setActionType(iActionType);
			add.setRoleID( compRoleID );
			add.setScheduledBy(CCEngine.getEngineUserName());
			add.setLastModifiedBy(CCEngine.getEngineUserName());

			if (iItemID > 0)
				add.setItemID(iItemID);

			if (!StringUtil.isNullOrEmpty(strArguments))
				add.setArguments(strArguments);

			add.add();
		}
		catch(DBSException dbse)
		{
			error(dbse.getMessage(), dbse);
		}
	}

	/**
	 * Delegates to the native interface, so loadLibraries must already have created it.
	 */
	public static boolean needKeepMasterConsole()
	{
		return issdkInterface.getKeepMasterConsole();
	}

	protected static java.util.Vector vecPubliceKeys=null;

	public static void setPublicKeys(java.util.Vector vector)
	{
		vecPubliceKeys=vector;
	}

	public static java.util.Vector getPublicKeys()
	{
		return vecPubliceKeys;
	}

	public static String getMasterName()
	{
		return issdkInterface.getMasterName();
	}

	public static IssdkInterface getIssdkInterface()
	{
		return issdkInterface;
	}

	public static IssdkXPUManager getIssdkXPUManager()
	{
		return issdkXPUManager;
	}



	public PolicyBroker getPolicyBroker()
	{
		return facade.getPolicyBroker();
	}

	protected static int m_iFusionComponentID = -1;
	public static void setFusionComponentID(int iId)
	{
		m_iFusionComponentID = iId;
	}

	public static int getFusionComponentID()
	{
		return m_iFusionComponentID;
	}

	protected static String m_strFusionVersion = null;
	public static void setFusionVersion(String version)
	{
		m_strFusionVersion = version;
	}

	public static String getFusionVersion()
	{
		return m_strFusionVersion;
	}

	/**
	 * Collects the auto-configured event collectors that are managed and not deleted, walking the
	 * live vector without taking its lock.
	 */
	public static List getEventCollectorList()
	{
		ArrayList ecList = new ArrayList();
		IssComponent component = null;
		Iterator it = getIssComponentVector().iterator();

		while (it.hasNext())
		{
			component = (IssComponent)it.next();

			if (component.isEventCollector() &&
			  !component.isNotManaged() &&
			  !component.isDeleted())
			{
				if (component.isAutoConfiged())
				{
					ecList.add(component);
				}
			}
		}

		return ecList;
	}

	/**
	 * Linear search limited to getEventCollectorList, so an unmanaged, deleted or
	 * non-auto-configured collector returns null.
	 */
	public static IssComponent findEcWithId(int iComponentID)
	{
		IssComponent comp = null;
		List ecList = CCEngine.getEventCollectorList();
		for (int i=0; i < ecList.size(); i++)
		{
			comp = (IssComponent)ecList.get(i);
			if (comp.getComponentID() == iComponentID)
			{
				return comp;
			}
		}

		return null;
	}

	protected static int m_iLoggingLevel = 0;
	public static int getLoggingLevel()
	{
		return m_iLoggingLevel;
	}

	public static void setLoggingLevel(int level)
	{
		m_iLoggingLevel = level;
	}

	/**
	 * In debug mode the native trace level is raised to at least 5 and written back. The level is
	 * mirrored into m_iLoggingLevel, and the root logger is set to DEBUG for 5 or 6 and to ERROR
	 * otherwise. For example level 3 gives ERROR, or DEBUG after the debug-mode raise to 5.
	 */
	public static void checkIssdkLoggingLevel()
	{
		int level = issdkInterface.getIssdkInterfaceTraceLevel();

		if (DEBUG() && level < 5)
		{
			level = 5;
			issdkInterface.setIssdkInterfaceTraceLevel(level);
		}

		if (level != CCEngine.getLoggingLevel())
			CCEngine.setLoggingLevel(level);

		if (level == 5 || level == 6)
			Logger.getRootLogger().setLevel(Level.DEBUG);
		else
			Logger.getRootLogger().setLevel(Level.ERROR);
	}

	/**
	 * All three conditions are needed: a logger, debug enabled on it, and level 5 or higher or
	 * debug mode. Level 5 with the logger at ERROR still gives false.
	 */
	public static boolean logToFile()
	{
		return (logCategory != null &&
		  logCategory.isDebugEnabled() &&
		  (CCEngine.getLoggingLevel() >= 5 || DEBUG())) ?
		  	true : false;
	}

	public static String getSchemaLocation()
	{
		return issdkInterface.getSchemaLocation();
	}

	protected static long m_lSlowPollInterval = 10000;
	public static long getSlowPollInterval()
	{
		return m_lSlowPollInterval;
	}

	/**
	 * Takes seconds with a floor of 5 and stores milliseconds: 2 becomes 5000 and 30 becomes
	 * 30000.
	 */
	protected static void setSlowPollInterval(int iSeconds)
	{
		if (iSeconds < 5)
			iSeconds = 5;

		m_lSlowPollInterval = iSeconds * 1000;
	}

	protected static SynchronizedBoolean m_bInterruptSlowpollThread =
		new SynchronizedBoolean(false);

	/**
	 * Reading clears the request, so each setNeedInterruptSlowPoll ends at most one slow-poll
	 * sleep.
	 */
	protected static boolean needInterruptSlowPollThread()
	{
		boolean bNeed = m_bInterruptSlowpollThread.getValue();
		if (bNeed)
			m_bInterruptSlowpollThread.setValue(false);

		return bNeed;
	}

	public static void setNeedInterruptSlowPoll()
	{
		m_bInterruptSlowpollThread.setValue(true);
	}

	/**
	 * Added to the action command timeout; with the default 300000 ms a channel counts as stuck
	 * after 420000 ms.
	 */
	protected static long m_lControlChannelStuckTimeOut = 120000L;
	public static long getControlChannelStuckTimeOut()
	{
		return (m_lControlChannelStuckTimeOut + CCEngine.getActionCommandTimeOut());
	}

	/**
	 * A start time of 0 means no channel opening is in progress. Any component whose opening
	 * started longer ago than the stuck timeout is marked not responding and its update is
	 * completed. The live vector is walked without the list lock.
	 */
	protected static void checkStuckControlChannel()
	{
		Vector vecComponents = CCEngine.componentVector;
		for(int i=0; i<vecComponents.size(); i++)
		{
			IssComponent comp = (IssComponent)vecComponents.get(i);

			long lStart = comp.getOpenControlChannelStartAt();
			if (lStart > 0L)
			{
				if (System.currentTimeMillis() - lStart >
					CCEngine.getControlChannelStuckTimeOut())
				{
					error(comp, "Timeout while opening control channel to sensor " +
						comp.getSensorNameWithID() + ", set its status to 'Not Reponding'.");
					comp.UpdateInfoComplete();
					comp.setStateDescriptionWithoutECError(
						"Timeout while opening control channel to sensor");
					comp.setStatus(ComponentConstants.STATUS_NOT_RESPONDING);
					comp.update();
				}
			}
		}
	}

	public static boolean isDatabaseManagerSetup()
	{
		return m_bDatabaseManagerIsSetup;
	}

	public static boolean isIssdkinterfaceSetup()
	{
		return m_bIssdkInterfaceIsSetup;
	}

	public static void updateOneComponentInTable(IssComponent component)
	{
		if (DEBUG())
			DiagnosisGUI.updateOneComponentInTable(component);
	}

	public static void setDebug(boolean trueOrFalse)
	{
		m_bDebug = trueOrFalse;
	}

	protected static Object roleManagerLock = new Object();
	protected static boolean isRoleManagerLoaded()
	{
		synchronized (roleManagerLock)
		{
			return m_bRoleManagerLoaded;
		}
	}

	/**
	 * Getting the instance creates the role manager; the flag is set only when that raises no
	 * Throwable, so callers retry through isRoleManagerLoaded.
	 */
	public static void loadRoleManager()
	{
		synchronized (roleManagerLock)
		{
			try
			{
				debug("Creating ServerSideRoleManager");

				ServerSideRoleManager.getInstance();

				m_bRoleManagerLoaded = true;

				debug("Create ServerSideRoleManager completed");
			}
			catch (Throwable e)
			{
				error("Exception loading ServerSideRoleManager", e);
			}
		}
	}

	/**
	 * Acts only when the customer name or email is empty. It deletes the writable XPU_*.xml files
	 * in the XPU directory and then refreshes the SP core component. A missing directory makes
	 * listFiles return null; the resulting exception is logged.
	 */
	public static void cleanupXPUCatalog()
	{
		try
		{
			if (StringUtil.isNullOrEmpty(strCustomerName) ||
				StringUtil.isNullOrEmpty(strCustomerEmail))
			{
				String strXpuDir = getXPUDir();

				File dirFile = new File(strXpuDir);
				File[] files = dirFile.listFiles();

				for (int i=0; i < files.length; i++)
				{
					File file = files[i];
					String strFilename = file.getName();

					if (file.isFile() &&
						strFilename.startsWith("XPU_") &&
						strFilename.endsWith(".xml") &&
						file.canWrite())
					{
						debug("Deleting XPU catalog file - " + strFilename);
						if (file.delete())
						{
							debug("XPU catalog file - " + strFilename + " is deleted");
						}
						else
						{
							debug("XPU catalog file - " + strFilename + " cannot be deleted");
						}
					}
				}

				debug("Refreshing SPCoreComponent after XPU catalog is cleaned up");
				SPCoreComponent.getInstance().refresh();
				debug("Refresh SPCoreComponent completed");
			}
		}
		catch (Throwable t)
		{
			error("Exception cleaning up XPU catalog", t);
		}
	}

	/**
	 * Failures are logged and not passed on, so callers go on cleaning up the component.
	 */
	public static void removeFromLicenseService(IssComponent component)
	{
		debug(component, "Remove from license service.");

		try
		{
			createLegacyAdapter().deleteComponent(component);
		}
		catch (Throwable t)
		{
			error("Exception deleting component from license service.", t);
		}
	}

	/**
	 * Refreshes the XPU filters held by SPDatabase after license changes.
	 */
	public static void updateIavaLicenseStatus()
	{
		SPDatabase.m_xpuFilterManager.refreshFilters();
	}

	/**
	 * When set, run() calls its checkStatus on every pass that reached the database.
	 */
	private static WatchDog updateCoreStatusWatchdog = null;
	public static void setUpdateCoreStatusWatchdog(WatchDog updateCoreStatusWatchdog)
	{
		CCEngine.updateCoreStatusWatchdog = updateCoreStatusWatchdog;
	}

	/**
	 * While true, the slow-poll loop skips its passes.
	 */
	private static SynchronizedBoolean bIsProcessingSecondaryConfigImportJob =
		new SynchronizedBoolean(false);
	public static boolean isProcessingSecondaryConfigImportJob()
	{
		return bIsProcessingSecondaryConfigImportJob.getValue();
	}

	public static void setIsProcessingSecondaryConfigImportJob(boolean bool)
	{
		bIsProcessingSecondaryConfigImportJob.setValue(bool);
	}

	/**
	 * Updated on each invokeLicensingService call; any stored value other than "true" in any case
	 * makes it false.
	 */
	private static boolean m_bSecureSyncInUse = false;
	public static final String SECURE_SYNC_IN_USE = "SecureSync.inUse";
	public static boolean isSecureSyncInUse()
	{
		return m_bSecureSyncInUse;
	}

	protected static void setSecureSyncInUse( boolean bool )
	{
		m_bSecureSyncInUse = bool;
	}

	/**
	 * Opens config.key in the config directory for the secure finder, loads the secure bundle,
	 * sets the key and saves the bundle. Failures are logged with the key name only.
	 */
	protected static void setSecureProperty(String key, String value)
	{
		try
		{
			new PropertiesBundleFinder();

			String path = CCEngine.getConfigProperty(
				"iss.config.dir") + File.separator
				+ "config.key";

			ConfigBundleFinder finder = 
				new SecurePropertyConfigBundleFinder( new FileInputStream(new File(path)));		  

			ConfigBundle secureBundle =
				finder.find( PropertyBundleConstants.getSecurePropertiesFileName());

			secureBundle.setConfigProperty( key, value );

		  finder.save( PropertyBundleConstants.getSecurePropertiesFileName(),
		  	secureBundle );
		}
     catch ( Exception e )
     {
		 	CCEngine.error( "Exception saving security property -"+ key );
		}
  }
}
