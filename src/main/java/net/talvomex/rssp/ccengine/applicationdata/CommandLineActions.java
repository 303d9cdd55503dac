/*
 * Carries out the sensor controller's command-line options, one static method per option, each
 * reading its own argument array where index 0 is skipped and arguments start at index 1. Some
 * options touch only the local disk (checksums, job temp cleanup), some rewrite an encrypted
 * property file using the key file named in config.properties, and some open a control channel to
 * a daemon through the native interface. pushKeys takes the longest path: it scans a key
 * directory, sets up logging, the database and the native libraries in that order, then sends
 * every key to each managed component. setRole and removeRole share the static issdkinterface
 * field, which loadIssdkInterface has to fill before they read error messages from it.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkDaemon;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.IssdkInterface;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.util.StringUtil;

public class CommandLineActions {

	/**
	 * Prints the version banner first, then the options; the entries that span several lines rely
	 * on embedded tab and newline escapes to line up the description column.
	 */
	public static void printHelp() {
		printVersion();
		System.out.println("Usage: CCEngine [-options] [arguments]\n");
		System.out.println("where options include:");
        System.out.println("\t-checksum <filenames>");
        System.out.println("\t     \t\tGenerate checksum for the file(s)");
        System.out.println("\t-cleanupjobtemp");
        System.out.println("\t     \t\tClean up the temporary files for sensor jobs");
        System.out.println("\t-debug\t\tRun Sensor Controller with diagnosis GUI");
        System.out.println("\t-encrypt <password>\n\t\t\t\tUpdate AppServer database login(IssApp) password");
        System.out.println("\t-encryptaddb <password>\n\t\t\t\tUpdate Active Directory database login(RPDMLogin) password");
        System.out.println("\t-encryptproperty <filename> <property> <value>\n\t\t\t\tEncrypt a property value to the file\n\t\t\t\tLeave <value> blank to remove <property>");
        System.out.println("\t-pushkey <keys directory>");
        System.out.println("\t     \t\tPush keys under the directory to all the sensors in the system");
        System.out.println("\t-removerole <user> <role> <ip>\n\t\t\t\tRemove user from role for the issdaemon on a host");
        System.out.println("\t-schedule\tCreate command job schedules");
        System.out.println("\t-setcontact\tSet customer name and email address");
        System.out.println("\t-setremedypassword\t <password> \n\t\t\t\tSet the password for Remedy plugin to access Remedy AR server.");

        System.out.println("\t-setrole <user> <role> <ip>\n\t\t\t\tAdd user in role for the issdaemon on a host");
        System.out.println("\t-showui\t\tRequest the running Sensor Controller to display diagnosis GUI");
        System.out.println("\t-test\t\tRun IssdkInterfaceTester");
        System.out.println("\t-version\tPrint version information");
        System.out.println("\t-help\t\tPrint this help message");
	}
	
	/**
	 * Push all the public keys under a particular directory to all the sensors in the system
	 * 
	 * @param args
	 */
	public static void pushKeys(String[] args) {
		
		// Used as a set of upper-cased host names taken from key file names that start with
		// sp_con_; each key maps to itself, so a host found in both key folders is stored once.
		Hashtable hsHosts = new Hashtable();
		if (args.length < 2) {
			System.out.println("-pushkey option requires keys directory be specified!");
			System.out.println("Usage: CCEngine -pushkey <keys directory>");
			return;
		}
		
		String strKeysDir = args[1];
		
		File fileDir = new File(strKeysDir);
		// From here on, messages and the putEncKey base directory use the absolute form of the
		// path, not the path as typed.
		strKeysDir = fileDir.getAbsolutePath();
		
		if (!fileDir.exists()) {
			System.out.println(strKeysDir + " does not exist.");
			return;
		}
		
		if (fileDir.isFile()) {
			System.out.println(strKeysDir + " is a file, not a directory as required.");
			return;
		}
		
		
		Vector vecKeyNames = new Vector();
		File[] fileSubDir = fileDir.listFiles();
		// listFiles returns null when the path can't be listed, which is reported the same way as
		// an empty directory.
		if (fileSubDir == null || fileSubDir.length == 0) {
			System.out.println(strKeysDir + " is an empty directory.");
			return;
		}
		// These flags make sure only the first matching subdirectory of each kind is read. Names
		// are compared ignoring case, so if both "rsa" and "RSA" exist, only the one listed first
		// is used.
		boolean bCerticomFound = false;
		boolean bRsaFound = false;
		File[] certicomKeys, rsaKeys;
		int iCerticomKeyNumber = 0, iRsaKeyNumber=0;
		// Only regular files whose names end with this suffix, compared case-sensitively, count as
		// public keys; any other file in the key folders is ignored.
		String strPubKey = "PubKey";
		
        for (int i=0; i<fileSubDir.length; i++) {
        	if (!bCerticomFound
        		&& fileSubDir[i].getName().equalsIgnoreCase("CerticomNRA")
        		&& fileSubDir[i].isDirectory()) {

    			bCerticomFound = true;
        		certicomKeys = fileSubDir[i].listFiles();
        		if (certicomKeys != null) {
        			for (int j=0; j<certicomKeys.length; j++) {
        				if (certicomKeys[j].isFile()
        					&& certicomKeys[j].getName().endsWith(strPubKey)) {
        					
        					// Key names are stored relative to strKeysDir, for example
        					// "RSA/sp_con_web01_PubKey" where the separator is a slash, and
        					// putEncKey later receives strKeysDir as their base.
        					vecKeyNames.add("CerticomNRA" + File.separator + certicomKeys[j].getName());
        					iCerticomKeyNumber++;

        					if (certicomKeys[j].getName().startsWith("sp_con_")) {
        			    		String aHostName = getHostNameFromKeyName(certicomKeys[j].getName());
        			    		hsHosts.put(aHostName, aHostName);
        			    	}
        				}
        			}
        		}
        		
        	} else if (!bRsaFound
        		&& fileSubDir[i].getName().equalsIgnoreCase("RSA")
        		&& fileSubDir[i].isDirectory()) {

        		bRsaFound = true;
        		rsaKeys = fileSubDir[i].listFiles();
        		if (rsaKeys != null) {
        			for (int j=0; j<rsaKeys.length; j++) {
        				
        				if (rsaKeys[j].isFile()
        					&& rsaKeys[j].getName().endsWith(strPubKey)) {
        					
        					vecKeyNames.add("RSA" + File.separator + rsaKeys[j].getName());
        					iRsaKeyNumber++;
        					
        			    	if (rsaKeys[j].getName().startsWith("sp_con_")) {
        			    		String aHostName = getHostNameFromKeyName(rsaKeys[j].getName());
        			    		hsHosts.put(aHostName, aHostName);
        			    	}
        				}
        			}
        		}
        	}
        }
        
        // Returns before any configuration, database or native setup if neither folder held a
        // usable key.
        if (iRsaKeyNumber == 0 && iCerticomKeyNumber == 0) {
        	System.out.println("No supported key files found under " + strKeysDir);
        	return;
        }
        
		try {
			// Each setup step is checked before the next one starts. The finally block runs
			// CCEngine.cleanup on every way out of this try, including the early returns when the
			// database or native interface fails.
			ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
			CCEngine.setupLogging();


			CCEngine.debug("Sensor controller is starting to push public keys at " + args[1] + "(" + iCerticomKeyNumber + " CerticomNRA," + iRsaKeyNumber + " RSA)");
			
			CCEngine.setupDatabaseManager();
			if (!CCEngine.isDatabaseManagerSetup()) {
				CCEngine.fatal("Failed to connect to database, sensor contoller stopped.");
				return;
			}
						
			// Set up issdkinterface before accessing the native libraries.
			CCEngine.getInstance().loadLibraries("SensorControllerCommandLine");
			if (!CCEngine.isIssdkinterfaceSetup()) {
				CCEngine.fatal("Failed to initialize issdkinterface,sensor contoller stopped.");
				return;
			}
			
			// Load license information for sensor controller.
			CCEngine.getInstance().loadLicenses();
			
			// Check database connection
			CCEngine.checkDatabaseConnection();
			
			Vector vecComponentDAOs = IssComponentDAO.getAllComponentDAO();
			Vector vecComponents = new Vector();
			IssComponentDAO dao;
			IssComponent component;
			for (int i=0; i<vecComponentDAOs.size(); i++) {
				dao = (IssComponentDAO)vecComponentDAOs.get(i);
				
				// Core components and components whose option flag marks them as not managed get
				// no keys. The type check below also drops failover, appliance and uncontrolled
				// components, so only the remaining ones are sent keys.
				if (dao.isCoreComponent()
					|| OptionFlag.notManaged(dao.getOptionFlag())) {
					continue;
				}

				component = IssComponentFactory.createIssComponent(dao);
				if (component instanceof FailoverAgent
					|| component instanceof SPApplianceComponent
					|| component instanceof UncontrolledComponent) {
					continue;
				}

				vecComponents.add(component);
			}
			

			for (int i=0; i<vecComponents.size(); i++) {
				
				component = (IssComponent)vecComponents.get(i);
				
				component.getIssdkComponent().setJNICallback(component, false);
				
				component.getIssdkComponent();
				// The counters are reset for each component, so the summary line at the end
				// reports results for that component only.
				int iSuccess = 0;
				int iFailed = 0;
				
				IssdkDaemon daemon = new IssdkDaemon();
				long iOpenControlChannel;
				CCEngine.debug(component, "Opening control channel to " + component.getSensorNameWithID());

				iOpenControlChannel = daemon.openControlChannel(
							component.getIPAddress(),
							component.getDaemonPort());
				
				// A return of 0 means the channel opened; any other value is an error code that is
				// turned into text by getErrorMessage.
				if (iOpenControlChannel == 0 ) {

					// Each host name collected from sp_con_ key files is added as a user to the
					// KeyAdministrator and MasterStatusManager roles on this daemon before any key
					// is sent; the logged outcome is the result of the MasterStatusManager call.
					if (!hsHosts.isEmpty()) {
						Enumeration strHosts = hsHosts.keys();
						String aHost;
				    	while (strHosts.hasMoreElements()) {
				    		aHost = (String)strHosts.nextElement();
				    		long iAddRole = daemon.addUserToRole(aHost, "KeyAdministrator");
				    		iAddRole = daemon.addUserToRole(aHost, "MasterStatusManager");
				    		if(iAddRole != 0) {
				    			CCEngine.error("Failed to add role on " + component.getIPAddress() + "."
			    						+ daemon.getErrorMessage(iAddRole));
				    		} else {
				    			CCEngine.debug("Set Role on " + component.getIPAddress() + " successfully.");
				    		}
				    	}	
					}
					
					for (int j=0; j<vecKeyNames.size(); j++) {
						
						String strKey = (String)vecKeyNames.get(j);
						
						CCEngine.debug(component, "Sending " + strKey);
						// Sends one key by sensor name, relative key path and base directory; 0
						// counts as a success, and any other code is logged with its message and
						// counted as a failure.
						int iPutKeyReturn = daemon.putEncKey(
								component.getSensorName(),
								strKey,
								strKeysDir);
						if (iPutKeyReturn == 0) {
							CCEngine.debug(component, strKey + " is sent successfully to " + component.getSensorNameWithID());
							iSuccess ++;
						} else {
							CCEngine.debug(component, "Failed to sent " + strKey + " to " + component.getSensorNameWithID() +
												". " + component.getIssdkComponent().getErrorMessage(iPutKeyReturn));
							iFailed ++;
						}
					}
					
					CCEngine.debug(component, "Closing control channel to " + component.getSensorNameWithID());
					
				} else {

					CCEngine.error(
							component, 
							"Failed to open control channel. "
							+ component.getIssdkComponent().getErrorMessage(iOpenControlChannel));
					
					// When the channel can't be opened, every key counts as failed for this
					// component, so three keys give "0 sent, 3 failed".
					iFailed = vecKeyNames.size();
				}

				// Runs after both branches, so the channel is closed and the component cleaned up
				// whether or not the keys went out.
				component.closeControlChannel(-1);
				component.cleanup();
				CCEngine.debug(component, component.getSensorNameWithID() + " - " + iSuccess + " sent, " + iFailed + " failed");
				
			}
			
			
		} catch (Exception e) {
			// Any exception stops the whole push, so components later in the list are not
			// processed.
			CCEngine.error("Exception while pushing keys. " + e.getClass().getName() + ":" + e.getMessage(), e);
			System.out.println(e.getClass().getName() + ":" + e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			CCEngine.cleanup();
		}
	}
	
	static void generateChecksum(String[] args) {
        if (args.length < 2) {
            System.out.println("-checksum option requires file name(s) be specified!");
            System.out.println("Usage: CCEngine -checksum <filenames>");
            return;
        }
        
        // Each file name is handled on its own: a missing, directory, unreadable or failing file
        // prints a line and the loop moves on to the next argument.
        for (int i=1; i<args.length; i++) {
        	String strFilename = args[i];
        	File file = new File(args[i]);
        	if(!file.exists()) {
        		System.out.println(strFilename + " : file does not exist.");
        	} else if(file.isDirectory()) {
        		System.out.println(strFilename + " : is a directory.");
        	} else if(!file.canRead()) {
        		System.out.println(strFilename + " : file can not read.");
        	} else {
        		try {
        			System.out.println(strFilename + " : " + IssChecksum.getChecksum(file));
        		} catch(IOException ioe) {
        			System.out.println(strFilename + " : IOException:" + ioe.getMessage());
        		}
        	}
        }
	}

	public static void printVersion() {
		System.out.println(getCopyrightString());
	}

	/**
     * Returns a string for copyright.
     * @return a copyright string.
     */
    public static String getCopyrightString() {
        // The closing year comes from the current calendar when the string is built, so the
        // printed range always ends at the present year.
        return
            "SiteProtector Sensor Controller "
            + CCEngine.getFullVersion() + "\n"
            + "Copyright (C) 2001-"
            + Calendar.getInstance().get(Calendar.YEAR)
            + " IBM Internet Security Systems.";
    }
	
	/**
	 * Shows no window itself. It marks every component with role ID 10 in the database by setting
	 * event log option 2 and clearing the modified-by-controller flag, and update saves each row.
	 */
	public static void requestShowDiagnosisUI() {
		
		try {
			
			ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
			CCEngine.setupLogging();
			CCEngine.setupDatabaseManager();
			
			Vector coreComponents = IssComponentDAO.getAllComponentDAOWithRoleID(10);
			IssComponentDAO core = null;
			
           
			for(Iterator it = coreComponents.iterator(); it.hasNext();)
			{	
				core = (IssComponentDAO)it.next();
			    
				core.setEventLogOption(2);
				core.setModifiedBySensorController(false);
			    core.update();
			}
		
		    CCEngine.debug(CCEngine.getResourceBundle().getString("CCEngine.RequestToShowUISent"));
			
		} catch (ConfigBundleException cbe) {
			CCEngine.fatal(cbe.getMessage(), cbe);
			cbe.printStackTrace();
		} catch (DBSException excDB) {
			CCEngine.fatal(excDB.getMessage(), excDB);
		}
		
	}
	
	public static void encryptPassword(String[] password) {
		// Needs a non-empty password at index 1; otherwise nothing is read or written.
		if (password.length >= 2 && !StringUtil.isNullOrEmpty(password[1])) {
			try {
				String DB_USER = "db.user";
				String DB_PASSWORD = "db.password";
				           		
				ConfigBundleFinder configFinder = new PropertiesBundleFinder();
				ConfigBundle config = new VariableInterpreterBundle(configFinder.find("config.properties"));
				
				// The key file config.key lives in the directory given by iss.config.dir in
				// config.properties, and is opened as a stream for the secure finder that decrypts
				// and re-encrypts the bundle.
				String path = config.getConfigProperty("iss.config.dir") + File.separator + "config.key";
				ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(path)));
				ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
				secureBundle.setConfigProperty(DB_PASSWORD,
											   password[1]);
				
				String strDbUser = secureBundle.getConfigProperty(DB_USER);
				
				// db.user is set to IssApp only when it is missing or empty, so a user name
				// already in the file is kept.
				if (StringUtil.isNullOrEmpty(strDbUser))
				{
					secureBundle.setConfigProperty(DB_USER, "IssApp");
				}
				
				// Writes the whole bundle back to the secure properties file, password and user
				// together.
				finder.save(PropertyBundleConstants.getSecurePropertiesFileName(), 
				 		    secureBundle);
				
				System.out.println("Database password is updated.");
			} catch(Exception e) {
				System.out.println("Exception while updating database password.");
				e.printStackTrace();
			}
		} else {
			System.out.println("Password cannot be empty.");
		}
	}
	
    /*
     * This is used to set up the contact information (customer name and the email for adminstrator)
     */
	public static void setContact(){
		// Opens the contact dialog; any saving is left to the dialog.
		new EncryptContactInfoDialog().setVisible(true);
	}
	
	public static void setRole(String[] args) {
		// Expects exactly four entries: the option, then user, role and host address.
		if (args == null || args.length != 4) {
			System.out.println("Invalid arguments.");
			return;
		}
		
		// Connect to jni lib to invoke jni methods
		try {

			// Has to run first, because the error messages below are read from the issdkinterface
			// field it sets.
			loadIssdkInterface();

			IssdkDaemon daemon = new IssdkDaemon();
			System.out.println("Opening control channel");
			long lReturn = daemon.openControlChannel(args[3]);
			
			if(lReturn != 0) {				
				System.out.println("Failed to open control channel." + issdkinterface.getErrorMessage(lReturn));
				return;
			} 
			System.out.println("Control channel is opened successfully");
			
			System.out.println("Setting " + args[1] + " in Role " + args[2] + " on " + args[3]);
			lReturn = daemon.addUserToRole(args[1], args[2]);
			
			if(lReturn != 0) {
				System.out.println("Failed to set the user role." + issdkinterface.getErrorMessage(lReturn));
			} else {
				System.out.println("User " + args[1] + " is added in Role " + args[2] + " successfully.");
			}
			
			System.out.println("Closing control channel");
			// The channel is closed and the native instance cleaned up whether or not the role
			// change worked; only a failure to open the channel returns early.
			daemon.closeControlChannel();
			
			System.out.println("Cleaning up");
			issdkinterface.cleanupNativeInstance();
			
			System.out.println("Done.");
		} catch (IssdkException e) {
			e.printStackTrace();
		}
	}

	public static void removeRole(String[] args) {
		// Uses the same four-entry layout as setRole: option, user, role, host address.
		if (args == null || args.length != 4) {
			System.out.println("Invalid arguments.");
			return;
		}
		
		try {
			loadIssdkInterface();

			// Connect to jni lib to invoke
			IssdkDaemon daemon = new IssdkDaemon();
			System.out.println("Opening control channel");
			long lReturn = daemon.openControlChannel(args[3]);

			if (lReturn != 0) {
				System.out.println("Failed to open control channel."
						+ issdkinterface.getErrorMessage(lReturn));
				return;
			}
			System.out.println("Control channel is opened successfully");

			System.out.println("Remove user " + args[1] + " from Role " + args[2] + " on " + args[3]);
			// Uses the same daemon channel steps as setRole, only calling removeUserFromRole in
			// place of addUserToRole.
			lReturn = daemon.removeUserFromRole(args[1], args[2]);

			if (lReturn != 0) {
				System.out.println("Failed to remove the user from role."
						+ issdkinterface.getErrorMessage(lReturn));
			} else {
				System.out.println("User " + args[1] + " is removed from Role "
						+ args[2] + " successfully.");
			}

			System.out.println("Closing control channel");
			daemon.closeControlChannel();

			System.out.println("Cleaning up");
			issdkinterface.cleanupNativeInstance();

			System.out.println("Done.");
		} catch (IssdkException e) {
			e.printStackTrace();
		}

	}

	private static void loadIssdkInterface() throws IssdkException {
        // The native interface is rooted at the parent of the working directory, for example a
        // working directory of /opt/sc/bin gives /opt/sc. Each call replaces any earlier instance
        // in the field.
        String currentDir = System.getProperty("user.dir");
        File curDir = new File(currentDir);
        String parentDir = curDir.getParent();
        issdkinterface = new IssdkInterface(parentDir, "SensorControllerCommandLine", false);
	}
	
	/**
	 * Stays null until loadIssdkInterface runs and is shared by setRole and removeRole.
	 */
	private static IssdkInterface issdkinterface = null;
	
	public static String getHostNameFromKeyName(String strKeyName) {
		
		String strHost = "";
		// StringTokenizer skips empty tokens, so "sp_con_web01_RSA_PubKey" gives sp, con, web01
		// and returns "WEB01". A name such as "sp_con_" has fewer than three tokens and returns
		// "".
		if (!StringUtil.isNullOrEmpty(strKeyName) && strKeyName.startsWith("sp_con_")) {
			
			// key name: sp_con_<host>_..., the host is the third "_" separated token
			StringTokenizer st = new StringTokenizer(strKeyName, "_");
			int i = 0;
			while (st.hasMoreTokens()) {
				
				// Once the third token is stored, the break leaves the inner loop, but the outer
				// loop keeps reading the remaining tokens; i is then past 3, so strHost does not
				// change.
				while (st.hasMoreTokens()) {
					String aToken = st.nextToken();
					i++;
					if (i == 3) {
						strHost = aToken;
						break;
					}
				}
			}
			
			return strHost.toUpperCase();
		}
		
		// wrong key name passed
		return "";
	}
	
	public static void encryptAdDbPassword(String[] password) {
		// Follows the same steps as encryptPassword but writes ROLPswd and defaults ROLLogin to
		// RPDMLogin only when that login is empty.
		if (password.length >= 2 && !StringUtil.isNullOrEmpty(password[1])) {
			try {
				
				String ROL_LOGIN = "ROLLogin";
				String ROL_PASSWORD = "ROLPswd";
				
				ConfigBundleFinder configFinder = new PropertiesBundleFinder();
				ConfigBundle config = new VariableInterpreterBundle(configFinder.find("config.properties"));
				
				String path = config.getConfigProperty("iss.config.dir")
								+ File.separator + "config.key";
				ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(path)));
				ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
				secureBundle.setConfigProperty(ROL_PASSWORD,
											   password[1]);
				
				String strRolLogin = secureBundle.getConfigProperty(ROL_LOGIN);
				if (StringUtil.isNullOrEmpty(strRolLogin)) {
					secureBundle.setConfigProperty(ROL_LOGIN, "RPDMLogin");
				}
				
				finder.save(PropertyBundleConstants.getSecurePropertiesFileName(), 
				 		    secureBundle);
				
				System.out.println("Active Directory Database login (RPDMLogin) password is updated.");
			} catch(Exception e) {
				System.out.println("Exception while updating Active Directory database login (RPDMLogin) password.");
				e.printStackTrace();
			}
		} else {
			System.out.println("Password cannot be empty.");
		}
	}
	
	public static void setRemedyPassword(String[] password) {
		if (password.length >= 2 && !StringUtil.isNullOrEmpty(password[1])) {
			// Stores the password under Remedy.Password in the secure properties file through
			// encrypt, which also prints success or failure.
			encrypt("Remedy.Password", password[1], PropertyBundleConstants.getSecurePropertiesFileName());
		} else {
			System.out.println("Password cannot be empty.");
		}
	}
	
	public static void encryptProperty(String[] args) {
		// The file name is at index 1 and the property key at index 2, and both must be non-empty;
		// the value at index 3 is optional.
		if (args.length < 3 || StringUtil.isNullOrEmpty(args[1]) || StringUtil.isNullOrEmpty(args[2])) {
			System.out.println("Filename and property key cannot be empty.");
		} else {
			
			// a missing value is stored as an empty one
			String value;
			if (args.length < 4) {
				value = "";
			} else {
				value = args[3];
			}
			encrypt(args[2], value, args[1]);
		}
	}
	
	public static void encrypt(String keyName, String keyValue, String propertyFilePath) {
		try {
			File propertyFile = new File(propertyFilePath);
			// A missing target file is created empty first, then loaded and saved through the
			// secure finder, so any file path can be given.
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
			}
			
			ConfigBundleFinder configFinder = new PropertiesBundleFinder();
			ConfigBundle config = new VariableInterpreterBundle(configFinder.find("config.properties"));
			
			String path = config.getConfigProperty("iss.config.dir") + File.separator + "config.key";
			ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(path)));
			// The given file is read and written with the same key as the secure properties, and
			// only the named property changes.
			ConfigBundle secureBundle = finder.find(propertyFilePath);
			secureBundle.setConfigProperty(keyName,keyValue);
						
			finder.save(propertyFilePath, secureBundle);
			
			System.out.println("The property of " + keyName + " is updated in " + propertyFilePath + " successfully.");
		} catch(Exception e) {
			System.out.println("Exception while encrypting " + keyName + " into " + propertyFilePath);
			e.printStackTrace();
		}
	}
	
	public static void cleanupJobTemp() {
		try {
			ConfigBundleFinder configFinder = new PropertiesBundleFinder();
			ConfigBundle config = new VariableInterpreterBundle(configFinder.find("config.properties"));
			
			// Temp job folders sit under iss.install.base in "Temp/Sensor Controller"; when that
			// folder is missing, nothing is deleted and completion is still printed.
			String path = config.getConfigProperty("iss.install.base")
								+ File.separator + "Temp/Sensor Controller";
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				File[] subfolders = file.listFiles();
				if (subfolders != null) {
					File aFile;
					for (int i = 0; i < subfolders.length; i++) {
						aFile = subfolders[i];
						// Each top-level entry is passed on, and only Job_ folders inside it are
						// removed. So "Sensor Controller/web01/Job_12" is deleted, while "Sensor
						// Controller/Job_5" is not, since that folder is searched for Job_
						// children of its own.
						deleteTempJobRecursive(aFile);
					}
				}
			}
			System.out.println("Clean up completed.");
		} catch(Exception e) {
			System.out.println("Exception cleanup job temp files");
			e.printStackTrace();
		}
	}

	public static void deleteTempJobRecursive(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] subfolders = file.listFiles();
			if (subfolders != null) {
				File aFile;
				for (int i = 0; i < subfolders.length; i++) {
					aFile = subfolders[i];
					// Files, and folders whose names don't start with "Job_", are left in place at
					// this level.
					if (!aFile.isDirectory() || !aFile.getName().startsWith("Job_")) {
						continue;
					}
					deleteRecursively(aFile);
				}
			}
		}
	}
	
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if(file.isFile()) {
				file.delete();
			} else if(file.isDirectory()) {
				// Removes contents depth-first before the folder itself, because File.delete does
				// not remove a directory that still has entries.
				File[] fileList = file.listFiles();
				if (fileList != null) {
					for (int i=0; i < fileList.length ; i++) {
						deleteRecursively(fileList[i]); 
					}
				}
				
				file.delete();
			}
		}
	}

  /**
   * Test command for the interface between CCEngine and the native issdkinterface.
   */
  
  public static void testXpu(String[] args)
  {
      // Sets up logging and the database, prints the database user with the password masked as
      // asterisks when it is set, and starts a native instance named XpuInstall in the working
      // directory. It then lists the components in five roles and cleans them up along with the
      // native instance. Any Throwable is caught and only printed.
      try {
          // set up database connection
          CCEngine.setupLogging();
          CCEngine.setupDatabaseManager();
          String dbUser = CCEngine.getDatabaseUsername();
          String dbPassword = CCEngine.getDatabasePassword();
          CCEngine.getDatabaseDSN();
          CCEngine.getDatabaseMachineName();
          System.out.println("db.user=" + dbUser);
          System.out.println("db.password=" + (StringUtil.isNullOrEmpty(dbPassword) ? "" : "********"));
          
          // initialize the issdk
          String currentDir = System.getProperty("user.dir");
          String strParent = new File(currentDir).getParent();
          IssdkInterface issdkInterface = new IssdkInterface(strParent, "XpuInstall", false, currentDir);
          Vector vecAllComponent = CCEngine.getAllComponent();
          Vector<IssComponent> vecComponentToUpdate = new Vector<IssComponent>();
          for (int i=0; i<vecAllComponent.size(); i++)
          {
        	  IssComponent aComponent = (IssComponent)vecAllComponent.get(i);
        	  int iRoleID = aComponent.getRoleID();
        	  // Keeps components whose role is core, database, event collector, desktop controller
        	  // or deployment manager; all others are left out of the listing and the cleanup.
        	  if (iRoleID == ComponentConstants.Roles.ROLE_SP_CORE || iRoleID == ComponentConstants.Roles.ROLE_SP_DATABASE || iRoleID == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR || iRoleID == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER || iRoleID == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER)
        		  vecComponentToUpdate.add(aComponent);
          }
          for (IssComponent aComponent : vecComponentToUpdate)
          {
        	  System.out.println(aComponent.getSensorNameWithID());
          }
          for (IssComponent aComponent : vecComponentToUpdate)
          {
        	  aComponent.cleanup();
          }
          issdkInterface.cleanupNativeInstance();
      }
      catch (Throwable e)
      {
          e.printStackTrace();
      }
  }
  
}
