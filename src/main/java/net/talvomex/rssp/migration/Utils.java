/*
 * Static helpers for a site migration tool. They pack and unpack directory trees as jar archives,
 * read the local configuration bundles, and run JDBC statements and stored procedures to inspect,
 * detach, attach and repopulate a site database and its server logins. They also drive remote
 * sensors through the SDK classes to push encryption keys and to rewrite property files. Most
 * database helpers open their own connection from a DBInfo URL and connection properties, and
 * release it in a finally block through the close overloads or DAOCommon.close. The sensor helpers
 * follow a fixed order: open the control channel, download the file, edit a local copy, acquire
 * master status, stop the sensor, send the copy, restart the sensor and release master status.
 */
package net.talvomex.rssp.migration;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import net.talvomex.rssp.ccengine.applicationdata.CommandLineActions;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.EngineType;
import net.talvomex.rssp.issdk.IssdkComponent;
import net.talvomex.rssp.issdk.IssdkDaemon;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkEventManager;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.IssdkInterface;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IpConversion;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds no instance state; the shared static state is the logger plus the key and file-name
 * constants declared further down.
 */
public class Utils {
	/** Buffer size for file copy operations . */
	private static final int BUFFER_SIZE = 2048;
	/**
	 * A single logger is shared by every helper, so all migration steps log under this class name.
	 */
	private static Logger log = Logger.getLogger(Utils.class.getName());
	
	/**
	 * Zips all of the files rooted at the specified directory into the
	 * specified archive file. This method utilizes standard Java jar API to
	 * pack the contents into the specified jar.
	 * 
	 * @param jarFile
	 *            the name of the jar file to create
	 * @param directory
	 *            the directory whose contents will be zipped
	 */
	public static void zip(String jarFile, String directory) throws MigrationException {
		// Entry names come from fileList, so they are relative to directory and use the platform
		// separator, for example "conf\a.xml" on Windows; any IOException while writing is
		// rethrown wrapped in MigrationException.
		try {
			// create the output stream
			JarOutputStream jout = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));

			// create an array of the files to zip
			List fileList = fileList(new File(directory));
			// Passing a presized String array to toArray makes the returned array a String[],
			// which is why the cast succeeds even though fileList is used here as a raw List.
			String[] fileNames = (String[]) fileList.toArray(new String[fileList.size()]);

			// One buffer is reused for every file, because each copy loop below finishes before
			// the next entry starts.
			byte[] data = new byte[BUFFER_SIZE];

			for (int i = 0; i < fileNames.length; i++) {

				// the input file
				File sourceFile = new File(directory, fileNames[i]);

				// listRecursive returns names only for regular files, and this check runs again at
				// write time, so a name whose target is no longer a plain file is skipped rather
				// than written as an empty entry.
				if (sourceFile.isFile()) {
					// use the same relative name for the entry in the jar
					JarEntry entry = new JarEntry(fileNames[i]);
					// putNextEntry closes any entry still open, so the previous file's entry does
					// not need an explicit closeEntry before this one starts.
					jout.putNextEntry(entry);
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(sourceFile));

					int count;
					// Copies in chunks of at most BUFFER_SIZE bytes until read returns -1, writing
					// only the count actually read so a short final chunk does not carry stale
					// buffer bytes.
					while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
						jout.write(data, 0, count);
					}
					is.close();
				}
			}
			// close the stream
			jout.close();
		} catch (IOException ioe) {
			throw new MigrationException(ioe);
		}
	}

	/**
	 * Unzips the contents of a jar file into the specified directory.
	 * I/O errors are ignored.
	 * 
	 * @param jarFile
	 *            the name of the jar file to unzip
	 * @param directory
	 *            the directory into which the contents will be unzipped
	 */
	public static void unzip(String jarFile, String directory) throws MigrationException {
		// create input stream
		try {
			// Entries are read in order from one stream: getNextJarEntry moves to the next entry,
			// and read then returns that entry's bytes until it reports -1 at the entry's end.
			FileInputStream fInStream = new FileInputStream(jarFile);
			JarInputStream zInStream = new JarInputStream(fInStream);

			JarEntry entry;
			BufferedOutputStream bOutStream = null;

			// The canonical base path gets a trailing separator so the prefix test below cannot
			// match a sibling directory; with base "/tmp/out/" an entry "../x" resolves to
			// "/tmp/x" and is skipped, and "/tmp/out2/y" is rejected as well.
			String basePath = new File(directory + File.separator).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}

			while ((entry = zInStream.getNextJarEntry()) != null) {
				// No directories are created here, so the parent of each entry's path must already
				// exist; otherwise the FileOutputStream constructor throws and the catch at the
				// end stops the whole extraction.
				File outFile = new File(directory + File.separator + entry.getName());
				if (!outFile.getCanonicalPath().startsWith(basePath)) {
					// entries resolving outside the target directory are skipped
					continue;
				}
				// A new buffer is allocated for each entry, and each output file is flushed and
				// closed before the next entry is read.
				byte[] data = new byte[BUFFER_SIZE];
				FileOutputStream fos = new FileOutputStream(outFile);
				bOutStream = new BufferedOutputStream(fos, BUFFER_SIZE);

				int count;
				while ((count = zInStream.read(data, 0, BUFFER_SIZE)) != -1) {
					bOutStream.write(data, 0, count);
				}
				bOutStream.flush();
				bOutStream.close();
			}
			// Only the file stream is closed; any IOException raised on the way is caught and
			// discarded, as the method's documentation says.
			fInStream.close();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Returns the relative names of all files under <code>dir</code>,
	 * including those in its subdirectories.
	 * 
	 * @param dir
	 *            the directory to list
	 * @return a <code>List</code> of file names relative to <code>dir</code>
	 */
	protected static List<String> fileList(File dir) {
		// contains the list of jar file entries
		return listRecursive(dir, "");
	}

	/**
	 * Recursively accumulates the contents of directories as a list of file
	 * name <code>String</code> to store in a <code>JAR</code>.
	 * 
	 * @param dir
	 *            the directory to list
	 * @param prefix
	 *            the relative path of the jar entry
	 * @return the list of file names
	 */
	private static List<String> listRecursive(File dir, String prefix) {
		// the collection for storing the list of file names

		// get the files under dir
		ArrayList<String> fileNameList = new ArrayList<String>();
		// dir must be a readable directory, because the array that list() returns is used below
		// without a null check.
		String[] fileNames = dir.list();

		for (int i = 0; i < fileNames.length; i++) {
			// get the file pecified by dir
			File file = new File(dir, fileNames[i]);

			// Anything that is not a regular file is treated as a directory and listed with an
			// extended prefix; for dir containing "a/b.txt", the recursion gets the prefix "a"
			// plus the separator and returns "a" + File.separator + "b.txt".
			if (file.isFile()) {
				// add the appropriate prefix for the entry
				fileNameList.add(prefix + fileNames[i]);
			} else {
				String subDirName = file.getName();
				List<String> subList = listRecursive(file, prefix + subDirName + File.separator);
				fileNameList.addAll(subList);
			}
		}
		return fileNameList;
	}

	/**
	 * Deletes depth-first, removing each child before the directory itself, because File.delete
	 * does not remove a non-empty directory; the boolean results of delete are not examined.
	 */
	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursive(files[i]);
			}
		}
		file.delete();
	}
	// get the config directory
	public static String getConfigDirectory() {
		// Reads "iss.config.dir" from the main config properties bundle; any failure is printed
		// and null is returned, so callers must allow for a null directory.
		try {
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			return configBundle.getConfigProperty("iss.config.dir");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Looks the key up in the config properties bundle found through ConfigFinderFactory; a failed
	 * bundle lookup propagates as ConfigBundleException.
	 */
	protected static String getConfigProperty(String configKey) throws ConfigBundleException {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		return bundle.getConfigProperty(configKey);
	}
	/**
	 * Same lookup as getConfigProperty, but against the secure properties bundle, so keys that are
	 * not in the plain config bundle are read from here.
	 */
	protected static String getSecureProperty(String configKey) throws ConfigBundleException {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
		return bundle.getConfigProperty(configKey);
	}
	
	/**
	 * Starts from the container file based DB properties and then overrides only the NT
	 * authentication flag with the "iss.db.ntauth" config value.
	 */
	public static DBProperties getCurrentDBProperties() {
		try {
			DBProperties dbProperties = DBProperties.createContainerFileBasedProperties();
			
			// Boolean.valueOf yields true only for "true" in any letter case, so a missing key or
			// any other text turns NT authentication off.
			Boolean bNtAuth = Boolean.valueOf(getConfigProperty("iss.db.ntauth"));
			
			dbProperties.setUseNtAuthentication(bNtAuth.booleanValue());
					
			return dbProperties;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Moves filename to backupfilename by rename, so the original path no longer exists
	 * afterwards; it returns the backup name, and only thrown exceptions are wrapped in
	 * MigrationException.
	 */
	public static String backupFile(String filename, String backupfilename) throws MigrationException {
		try {
			log.debug("backup file "+filename+ " to "+backupfilename);
			// backup the original files 
			File aFile = new File(filename);
			File bFile = new File(backupfilename);
			// An existing backup is deleted first because File.renameTo may not replace an
			// existing target on every platform.
			if(bFile.exists()) {
				bFile.delete();
			}
			aFile.renameTo(bFile);
			return backupfilename;
		} catch(Exception e) {
			throw new MigrationException(e);
		}
	}
	
	/**
	 * Connects to the server's master URL rather than the site database, so it checks that the
	 * server is reachable and the credentials work even if the site database itself is missing.
	 */
	public static boolean testDbConnection(DBInfo dbinfo) throws SQLException
	{
		Connection conn = null;
		
		// When the server cannot be reached or the login is refused, DriverManager throws, and
		// that SQLException reaches the caller unchanged.
		conn = DriverManager.getConnection(dbinfo.getMasterUrl(), dbinfo.getConnectionProperties());
		
		boolean bIsAlive;
		if(conn == null) {
			bIsAlive = false;
		}
		else {
			bIsAlive = true;
		}
		
		conn.close();
		
		return bIsAlive;
	}
	
	/**
	 * Collects the public key files under keysDir/<algorithm>/ into vecKeyNames and the host names
	 * of files prefixed "sp_con_" into htHosts; a missing path, a plain file or an empty directory
	 * each raise a MigrationException naming the absolute path.
	 */
	public static void getEncKeyNamesFromDir(String keysDir, Vector<KeyNameHolder> vecKeyNames, Hashtable<String, String> htHosts) throws MigrationException{
		File fileDir = new File(keysDir);
		String strKeysDir = fileDir.getAbsolutePath();
		if (!fileDir.exists()){
			throw new MigrationException(strKeysDir + " does not exist.");
		}
		if (fileDir.isFile()){
			throw new MigrationException(strKeysDir + " is a file, not a directory as required.");
		}
		File[] fileSubDir = fileDir.listFiles();
		// listFiles returns null when the directory cannot be read, which is reported with the
		// same empty-directory message.
		if (fileSubDir == null || fileSubDir.length == 0){
			throw new MigrationException(strKeysDir + " is an empty directory.");
		}
		for (int i = 0; i < fileSubDir.length; i++){
			File aSubDir = fileSubDir[i];
			if (aSubDir.isDirectory()){
				for (int index = 0; index < SUPPORTED_ALGORITHMS.length; index++){
					String strAlgorithm = SUPPORTED_ALGORITHMS[index];
					// Subdirectory names match an algorithm ignoring case, but the stored key name
					// uses the spelling from SUPPORTED_ALGORITHMS, so a folder "rsa" holding
					// "kPubKey" yields "RSA" + File.separator + "kPubKey".
					if (aSubDir.getName().equalsIgnoreCase(strAlgorithm)){
						File[] keyFiles = aSubDir.listFiles();
						if (keyFiles != null){
							for (int j = 0; j < keyFiles.length; j++){
								// Only regular files whose names end in "PubKey" count; this is a
								// plain suffix test, so "xPubKey" matches and no dot is needed.
								if (keyFiles[j].isFile() && keyFiles[j].getName().endsWith(PUB_KEY_EXTENSION_NAME)){
									// The key name is relative to the keys directory, and the
									// absolute keys directory is kept beside it as its location;
									// sendKeysToSensor passes both to putEncKey.
									vecKeyNames.add(new KeyNameHolder(strAlgorithm + File.separator + keyFiles[j].getName(), strKeysDir));
									if (keyFiles[j].getName().startsWith(KEY_FILE_PREFIX)){
										String aHostName = CommandLineActions.getHostNameFromKeyName(keyFiles[j].getName());
										// The host name is stored as both key and value, so the
										// same host found under several algorithm folders appears
										// only once.
										htHosts.put(aHostName, aHostName);
									}
								}
							}
						}
						// A subdirectory matches at most one algorithm, so the algorithm loop
						// stops at the first match.
						break;
					}
				}
			}
		}
	}
	// There are supported algorithm for ECs
	public static String[] SUPPORTED_ALGORITHMS = {"RSA", "CerticomNRA"};
	/**
	 * Used with endsWith on key file names, so it is a name suffix and not a dotted extension.
	 */
	public static final String PUB_KEY_EXTENSION_NAME = "PubKey";
	public static final String KEYS = "Keys";
	/**
	 * Key files whose names start with this prefix also contribute a host name that later receives
	 * daemon roles.
	 */
	public static final String KEY_FILE_PREFIX = "sp_con_";
	// Attributes for migration file
	protected final static String AM_NAME = "name";
	/**
	 * Attribute names read and written when the siteServer property is edited in the common
	 * category of rsspdc.xml; AM_DBSOURCE is also the prefix of the ini line that gets replaced.
	 */
	protected final static String AM_VALUE = "value";
	protected final static String AM_COMMON = "common";
	protected final static String AM_DBSOURCE = "dbSource";
	protected final static String AM_SITESERVER = "siteServer";
	
	// Fusion Module property file elements and shared file names
	protected final static String FM_DATABASES = "databases";
	/**
	 * Element and attribute names for the databases/RealSecureDB element of the property file that
	 * setFusionDbServerName rewrites.
	 */
	protected final static String FM_REALSECUREDB = "RealSecureDB";
	protected final static String FM_HOSTNAME = "HostName";
	protected final static String FM_DBINSTANCE = "DbInstance";
	/**
	 * Downloaded property files are stored under the sensor's temporary directory in this
	 * subfolder.
	 */
	protected final static String MIGRATION_DIR = "migration";
	protected final static String AM_INI_FILENAME = "rsspdc.ini";
	protected final static String AM_XML_FILENAME = "rsspdc.xml";
	protected final static String FM_PROPERTYFILE = "FusionProperties.fpf";
	/**
	 * Edited copies are written locally under the original name plus this suffix and sent back to
	 * the sensor under the original name, so the downloaded file stays unchanged.
	 */
	protected final static String UPDATE_SUFFIX = ".update";

	// doubles single quotes so a value can be embedded in a T-SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Example: "ab'c" becomes "ab''c"; null is passed through, which the callers then
		// concatenate as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Opens a daemon control channel to the component's IP and daemon port, grants roles to the
	 * key hosts, then sends the keys; returns "" on success or a failure message.
	 */
	private static String setRoleAndSendKeys(IssComponentDAO component, Vector vecKeyNames,
			Hashtable htHosts) {
		String msg = "";
		try {
			IssdkDaemon daemon = new IssdkDaemon();
	
			long iOpenControlChannel = daemon
					.openControlChannel(component.getIPAddress(), component.getDaemonPort());
			// A nonzero return from openControlChannel means the channel did not open, and the
			// method returns before any role or key work.
			if (iOpenControlChannel != 0) {
				log.error("Failed to open controll channel to " + component.getSensorName() + "@" + component.getIPAddress());
				return "Failed to open control channel";
			}
			msg = setRoleForDaemon(component, daemon, htHosts);
			if (!StringUtil.isNullOrEmpty(msg)){
				log.error("Fail to set Role on "+component.getIPAddress()+":"+msg);
			}
			// msg is reassigned here, so a role failure is only logged and the returned text
			// reflects the key-sending step.
			msg = sendKeysToSensor(component, daemon, vecKeyNames);
			if (!StringUtil.isNullOrEmpty(msg)){
				log.error("Fail to send key files on "+component.getSensorName()+"@"+component.getIPAddress()+":"+msg);
			}
			// The channel is closed and the native instance released before returning on this
			// path.
			daemon.closeControlChannel();
			daemon.cleanupNativeInstance();
	
			return msg;
		} catch (IssdkException e) {
			log.error(e);
			return e.getMessage();
		}
	}
	
	/**
	 * For each collected host, adds it to the KeyAdministrator and MasterStatusManager roles on
	 * the daemon; an empty host table does nothing and returns "".
	 */
	private static String setRoleForDaemon(IssComponentDAO component, IssdkDaemon daemon,
			Hashtable htHosts) {
		if (!htHosts.isEmpty()) {
			String strHosts;
			Enumeration strHostsEnum = htHosts.keys();
			while (strHostsEnum.hasMoreElements()) {
				strHosts = (String) strHostsEnum.nextElement();
				log.debug("Setting role on " + component.getSensorName() + "@"
						+ component.getIPAddress());
				long iAddRole = daemon.addUserToRole(strHosts, "KeyAdministrator");
				iAddRole = daemon.addUserToRole(strHosts, "MasterStatusManager");
				log.debug("returned:" + iAddRole);
				// A nonzero return ends the loop at once, and the message names the component's
				// IP, so later hosts are not processed.
				if (iAddRole != 0){
					return "Failed to set role on " + component.getIPAddress();
				}
			}
		}
		return "";
	}
	
	/**
	 * Finds which algorithm folders exist under the sensor's engine path plus "Keys" and sends
	 * only the matching keys; returns "" when every attempted send succeeded.
	 */
	private static String sendKeysToSensor(IssComponentDAO component,
			IssdkDaemon daemon, Vector vecKeyNames) {
		int iFailed = 0;
		int iSuccess = 0;
		boolean bSupportRSA = false;
		boolean bSupportCerticom = false;
		String[] strChildDirs = daemon.getChildDirs(daemon.getEnginePath(component
				.getSensorName())
				+ "Keys");
		// No child folders, or a null result, returns this message straight away and no key is
		// sent.
		if (strChildDirs == null || strChildDirs.length <= 0){
			// the Keys folder has no subfolders, as with old daemons
			return "No subdirectory found under Keys directory of sensor " + component.getSensorName() +
					". It could be the daemon is an old version, will try to send all the keys.";
		}
		
		// Folder names are compared ignoring case, and each flag stays true once set, so the order
		// of the folders does not matter.
		for (int i = 0; i < strChildDirs.length; i++){
			String aSubFolder = strChildDirs[i];
			if (!bSupportRSA){
				if ("RSA".equalsIgnoreCase(aSubFolder)){
					bSupportRSA = true;
				}
			}
			if (!bSupportCerticom){
				if ("CerticomNRA".equalsIgnoreCase(aSubFolder)){
					bSupportCerticom = true;
				}
			}
		}
		for (int j = 0; j < vecKeyNames.size(); j++) {
			KeyNameHolder aKey = (KeyNameHolder) vecKeyNames.get(j);
			String strKey = aKey.KeyName;
			String strLocation = aKey.Location;
			// Example: with only an "RSA" folder, "RSA/aPubKey" is sent and "CerticomNRA/bPubKey"
			// is skipped; when neither algorithm folder exists but others do, such as "Other",
			// every key is sent.
			if ((strKey.indexOf("RSA") >= 0 && bSupportRSA) 
					|| (strKey.indexOf("CerticomNRA") >= 0 && bSupportCerticom)
					|| (!bSupportRSA && !bSupportCerticom)){
				// send the key to sensor only if the folder exists which
				// means this type of algorithm is supported by the sensor
				log.debug("Sending " + strKey + " to "
						+ component.getSensorName() + "@"
						+ component.getIPAddress());
				// putEncKey gets the sensor name, the relative key name and the base directory; a
				// return of 0 counts as a success, and any other value as a failure.
				int iPutKeyReturn = daemon.putEncKey(component.getSensorName(),
						strKey, strLocation);
				log.debug("returned:" + iPutKeyReturn);
				if (iPutKeyReturn == 0) {
					iSuccess++;
				} else {
					iFailed++;
				}
			}
		}
		// A single failed send produces the message even if other keys were delivered; iSuccess is
		// counted but not reported.
		if (iFailed != 0) {
			return "Not All Keys Successfully Sent to" + component.getSensorName()
					+ "@" + component.getIPAddress();
		}
		return "";
	}
	
	/**
	 *  Returns the managed, non-deleted components that should receive the encryption keys.
	 *  
	 */
	protected static Vector<IssComponentDAO> getAllComponentToPushKeys(DBInfo dbInfo) throws MigrationException {
		// Calls iss_GetAllComponent and keeps only components that are not deleted, are managed
		// according to their option flags, and do not have one of the excluded infrastructure
		// roles.
		CallableStatement statement = null;
		Connection conn = null;
		ResultSet rs = null;
		Vector<IssComponentDAO> vecComponents = new Vector<IssComponentDAO>();
		try {
			
			conn = DriverManager.getConnection(dbInfo.getUrl(), dbInfo.getConnectionProperties());
			statement = conn.prepareCall("{ call iss_GetAllComponent }");
			rs = statement.executeQuery();
			IssComponentDAO dao;
			while (rs.next()) {
				dao = new IssComponentDAO();
				dao.setSensorName(rs.getString("SensorName"));
				// The columns are read with getObject and cast to Long, so they must map to a Long
				// type; any other mapping fails the cast and reaches the generic Exception branch.
				Long IPV6High = (Long) rs.getObject("IPv6High");
				Long IPV6Low = (Long) rs.getObject("IPv6Low");
				// When both IPv6 halves are present they are joined into one address and written
				// back as text; otherwise the IPv4 column is used, and an unresolvable address
				// becomes a null IP.
				if (IPV6High != null && IPV6Low != null)
				{
					try {
						dao.setIPAddress(IpConversion.toInetAddress(IPV6High.longValue(), IPV6Low.longValue()).getHostAddress());
					} catch (UnknownHostException e) {						
						dao.setIPAddress(null);
					}
				}
				else
				{
					dao.setIPAddress(rs.getString("IPV4Address"));
				}
				dao.setRoleID(rs.getInt("RoleID"));
				dao.setOptionFlag(rs.getInt("OptionFlags"));
				dao.setDeleted(rs.getInt("Deleted"));
				dao.setDaemonPort(rs.getInt("DaemonPort"));
				// The filters run after every field has been set, because they read the values
				// back through the DAO's getters.
				if (dao.isDeleted() || !OptionFlag.isManaged(dao.getOptionFlag()))
					continue;
				// exclude these component roles
				if ((dao.getRoleID() == ComponentConstants.Roles.ROLE_SP_APPLIANCE /*SP Firmware */|| dao.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE /*Application Server*/ || dao.getRoleID() == ComponentConstants.Roles.ROLE_SP_DATABASE /*Database Server*/ || 
						dao.getRoleID() == ComponentConstants.Roles.ROLE_FAILOVER_AGENT || dao.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_ARCHIVER || dao.getRoleID() == ComponentConstants.Roles.ROLE_UPDATE_SERVER /*Integrated Update Server*/)) {
					continue;
				}
				vecComponents.add(dao);
			}
			return vecComponents;
		} catch (SQLException sqle) {
			// SQL errors keep the SQLException as cause, while other exceptions keep only their
			// message; either way DAOCommon.close runs in the finally block.
			throw new MigrationException(sqle);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MigrationException(e.getMessage());
		} finally {
			DAOCommon.close(rs, statement, conn);
		}
	}

	/**
	 * copy input stream to output stream, reporting progress to the callback
	 * @param is
	 * @param os
	 * @param callback 
	 * @param lSize total number of bytes expected
	 * @throws IOException
	 */
	public static void copy(InputStream is, OutputStream os, 
			final StatusCallback callback, long lSize) throws IOException {
		// Copies until end of stream and, when a callback is given, posts progress after each
		// chunk; a null callback turns this into a plain copy, and the streams are left open for
		// the caller.
		long lTotalSize = lSize;
		long lHasBeenRead = 0;
		int iBufferSize= 8092;
		byte[] buffer = new byte[iBufferSize];
		int bytesRead;
		long lStartAt = System.currentTimeMillis();
		// read may return fewer bytes than the buffer holds, so only bytesRead bytes are written
		// and counted.
		while ((bytesRead = is.read(buffer)) != -1) {
			os.write(buffer, 0, bytesRead);
			lHasBeenRead += bytesRead;

			if(callback != null) {
				// Cancellation is checked once per chunk, and it returns at once with the bytes
				// copied so far already written.
				if(callback.isCanceled()) {
					return;
				}
				
				final ProgressStatus status = new ProgressStatus();
				// The percentage is floor(read / total * 100); for example 4096 of 16384 bytes
				// gives 25. lSize should be the real positive total, or the percentage has no
				// meaning.
				status.percentage = (int) Math.floor(((double)lHasBeenRead/lTotalSize) * 100);
				long lCurrent = System.currentTimeMillis();
				long lTimeElapse = (lCurrent - lStartAt);
				// No status is posted until at least one millisecond has passed, which also keeps
				// the rate calculation below from dividing by zero.
				if(lTimeElapse > 0 ) {
					// The rate is in bytes per second and the estimate in seconds; 1,000,000 bytes
					// read in 2000 ms gives 500,000 bytes/s, and 3,000,000 bytes left gives an
					// estimate of 6.
					double rate = ((lHasBeenRead * 1000.0)/(lTimeElapse)); 
					status.estimateToComplete = (long) ((lTotalSize - lHasBeenRead)/rate);
					// statusChanged runs later on the AWT event thread, so each chunk builds its
					// own final status object and queued updates never share one instance.
					EventQueue.invokeLater(new Runnable(){
						public void run() {
							callback.statusChanged(status);
						}
					});
				}
			}
		}
	}

	static void resetDbProperties(DBProperties properties)
	{
	}

	/**
	 * running after database is attached
	 * 
	 */
	public static void runAfterAttach(DBInfo dbinfo) throws MigrationException
	{
		// Runs the iss_RunAfterAttach procedure against the database URL, so the database must
		// already be attached when this is called.
		CallableStatement statement = null;
		Connection conn = null;
		
		try {			
			conn = DriverManager.getConnection(dbinfo.getUrl(), dbinfo.getConnectionProperties());
			statement = conn.prepareCall("{ call iss_RunAfterAttach }");
			statement.executeUpdate();
			
		} catch (SQLException e) {
			throw new MigrationException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new MigrationException(e.getMessage());
		}
		finally
		{
			DAOCommon.close(statement, conn);
		}
		
	}
	
	/**
	 * Reads the logins that are mapped to users of the site database, leaving out the names listed
	 * in the query; the password hash is read only for SQL logins, and NT logins get none.
	 */
	public static Vector<DBLogin> getDatbaseLogins(DBInfo dbinfo) throws MigrationException
	{
		Statement statement = null;
		Connection conn = null;
		ResultSet rs = null;
		
		Vector<DBLogin> vecLogins = new Vector<DBLogin>();
		
		try {			
			conn = DriverManager.getConnection(dbinfo.getUrl(), dbinfo.getConnectionProperties());
			statement = conn.createStatement();
			// The join is on sid between the site database's sysusers and the server-wide
			// master..syslogins, and CONVERT to VARBINARY makes getBytes return the stored hash
			// bytes.
			rs = statement.executeQuery(
				" select l.name, CONVERT(VARBINARY(255),l.password), u.isntuser from sysusers u, master..syslogins l\n"+
				"where l.sid = u.sid and (u.issqluser = 1 OR u.isntuser = 1) and u.hasdbaccess = 1 and l.name NOT IN ('dbo', 'guest', 'issapp', 'rpdmlogin', 'sa')"
			);

			while (rs.next()) 
			{
				DBLogin login = new DBLogin();
				login.setUsername(rs.getString(1));
				// Any nonzero isntuser value marks a Windows login, which addLogin2 later
				// recreates with sp_grantlogin instead of sp_addlogin.
				login.setIsNTUser((rs.getInt(3) == 0) ? false : true);
				if(!login.isNTUser())
				{
					byte[] bytes = rs.getBytes(2);				
					login.setPassword(bytes);
				}
				vecLogins.add(login);
			}
			
			
		} catch (SQLException e) {
			throw new MigrationException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new MigrationException(e.getMessage());
		}
		finally
		{
			DAOCommon.close(rs, statement, conn);
		}
		
		
		return vecLogins;
	}

	public static boolean databaseExists(DBInfo dbinfo) throws MigrationException
	{
		boolean bExists = false;
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// sp_databases lists the databases on the server, with the name in column 1; the match
			// ignores case, and the scan stops at the first hit.
			conn = DriverManager.getConnection(dbinfo.getMasterUrl(), dbinfo.getConnectionProperties());
			Statement statement = conn.createStatement();
			String strQuery = "sp_databases";
			rs = statement.executeQuery(strQuery);
			while (rs.next()) {
				String name = rs.getString(1);
				if(dbinfo.getDatabaseName().equalsIgnoreCase(name)) {
					bExists = true;
					break;
				}
			}
			return bExists;
		}
		catch(SQLException e) {
			throw new MigrationException(e.getMessage());	
		}
		finally {
			close(rs, stmt, conn);
		}
	}
	
	/**
	 * Copies the authentication mode, user, password and URL from dbinfo onto file-based DB
	 * properties; any failure becomes a MigrationException that carries only the message.
	 */
	public static void setupDBManager(DBInfo dbinfo) throws MigrationException
	{
		try {
			DBProperties dbp = DBProperties.createContainerFileBasedProperties();
			
			dbp.setUseNtAuthentication(dbinfo.isNTAuthentication());
			dbp.setUser(dbinfo.getUsername());
			dbp.setPassword(String.valueOf(dbinfo.getPassword()));
			dbp.setUrl(dbinfo.getUrl());
		}
		catch(Exception e)
		{
			throw new MigrationException(e.getMessage());
		}
	}
	
	public static boolean isSysAdmin(DBInfo dbinfo) throws MigrationException
	{
		boolean bSuccess = false;
		String dbUrl = dbinfo.getMasterUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			
			// IS_SRVROLEMEMBER gives 1 for a member, 0 for a non-member and NULL when it cannot
			// decide; getInt turns NULL into 0, so only 1 yields true.
			rs = stmt.executeQuery("SELECT IS_SRVROLEMEMBER('sysadmin')");
			if (rs.next()){
				int value = rs.getInt(1);
				bSuccess = (value != 0) ? true : false;
			}
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle);
		}
		finally {
			close(rs, stmt, conn);
		}
		
		return bSuccess;
	}

	public static void createProcedure(DBInfo dbinfo, String name, String script) throws MigrationException
	{
		// the procedure must be dropped before can be replaced
		Vector<Query> vecQuery = new Vector<Query>();
		// The drop and the create go in as separate queries, because CREATE PROCEDURE must be the
		// first statement in its batch.
		String checkIfExists = "IF OBJECT_ID('" + name + "') IS NOT NULL DROP PROCEDURE " + name;
		vecQuery.add(new Query(dbinfo.getDatabaseName(), checkIfExists));
		vecQuery.add(new Query(dbinfo.getDatabaseName(), script));
		
		// Both queries run in order on one connection to the "RealsecureDB" URL, so the drop
		// always runs before the create.
		runQueries(dbinfo, "RealsecureDB", vecQuery);
	}
	
	/**
	 * Each single-resource close does nothing on null and turns a SQLException into a
	 * MigrationException that keeps only the message.
	 */
	public static void close(Connection conn) throws MigrationException {
		try {
			if(conn != null) {
				conn.close();
			}
		}
		catch(SQLException e) {
			throw new MigrationException(e.getMessage());
		}
	}

	public static void close(ResultSet rs) throws MigrationException {
		try {
			if(rs != null) {
				rs.close();
			}
		}
		catch(SQLException e) {
			throw new MigrationException(e.getMessage());
		}
	}
	public static void close(Statement stmt) throws MigrationException {
		try {
			if(stmt != null) {
				stmt.close();
			}
		}
		catch(SQLException e) {
			throw new MigrationException(e.getMessage());
		}
	}

	public static void close(Statement stmt, Connection conn) throws MigrationException
	{
		close(stmt);
		close(conn);
	}
	/**
	 * Closes in dependency order, the result set first, then the statement, then the connection; a
	 * failure in one close throws at once and skips the closes after it.
	 */
	public static void close(ResultSet rs, Statement stmt, Connection conn) throws MigrationException {
		close(rs);
		close(stmt);
		close(conn);
	}
	
	public static void checkRunningProcess(DBInfo dbinfo) throws MigrationException 
	{
		log.debug("Checking running process on  " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " started");
		//returns any process running or requesting on realsecure db including itself
		String dbUrl = dbinfo.getUrl("master");
		Connection conn = null;
		Statement stmt = null;
		Vector<DBProcess> vecProcesses = new Vector<DBProcess>();
		ResultSet rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();

			// get a list of processes running against the database
			String query = "select spid, loginame, hostname from sysprocesses where dbid = db_id('"
					+ escapeSqlLiteral(dbinfo.getDatabaseName()) + "')";
			rs = stmt.executeQuery(query);
			
			while (rs.next()) {
				// trim removes the padding of the fixed-width loginame and hostname columns so the
				// logged names are readable.
				vecProcesses.add(new DBProcess(rs.getInt(1), rs.getString(2).trim(), rs.getString(3).trim()));
			}
			
			if(vecProcesses != null && vecProcesses.isEmpty() == false) {
				String msg = "" + vecProcesses.size() + " ";
				// The message starts with the count and uses the plural text for more than one
				// process and the singular text otherwise, for example "2 " followed by the
				// processesAreRunning string.
				msg += (vecProcesses.size() > 1) ? I18n.getInstance().getI18n("migration.processesAreRunning") : I18n.getInstance().getI18n("migration.processIsRunning");
				msg += " " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress()
						+ ".";
				msg += "\n";
				for (DBProcess process : vecProcesses) {
					msg += "SPID: " + process.getSpid() + ", Login: "
							+ process.getLoginName() + ", Host: "
							+ process.getHostName() + "\n";
				}
				log.error(msg);
				Object[] objects = new String[] { new String(dbinfo.getDatabaseName()) };
				// The detailed process list goes only to the log; the exception carries the
				// localized database-in-use text with the database name as its argument.
				throw new MigrationException(I18n.getInstance().getI18n("migration.error.databaseIsInUse", objects));
			}
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle);
		}
		finally {
			close(rs, stmt, conn);
		}
		log.debug("Checking running process on  " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " completed");
	}
	/**
	 * Detaches in a fixed order: restrict access, check that no process is left, detach, then mark
	 * dbinfo as detached; any SQL failure tries to put the database back into multi-user mode.
	 */
	public static void detachDatabase(DBInfo dbinfo) throws MigrationException 
	{
		log.debug("Detaching database " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress());
		//returns any process running or requesting on realsecure db including itself
		String dbUrl = dbinfo.getUrl("master");
		Connection conn = null;
		Statement stmt = null;
		Vector<DBProcess> vecProcesses = new Vector<DBProcess>();
		ResultSet rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			// set the database into restricted user mode
			stmt.execute("alter database RealSecureDB set RESTRICTED_USER with rollback immediate");
			stmt.close();
			
			stmt = conn.createStatement();
			// get a list of processes running against the database
			String query = "select spid, loginame, hostname from sysprocesses where dbid = db_id('"
					+ escapeSqlLiteral(dbinfo.getDatabaseName()) + "')";
			rs = stmt.executeQuery(query);
			
			while (rs.next()) {
				// Anyone still connected after the restriction stops the detach with the same
				// localized in-use error that checkRunningProcess raises.
				vecProcesses.add(new DBProcess(rs.getInt(1), rs.getString(2).trim(), rs.getString(3).trim()));
			}
			
			if(vecProcesses != null && vecProcesses.isEmpty() == false) {
				String msg = "" + vecProcesses.size() + " ";
				msg += (vecProcesses.size() > 1) ? I18n.getInstance().getI18n("migration.processesAreRunning") : I18n.getInstance().getI18n("migration.processIsRunning");
				msg += " " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress()
						+ ".";
				msg += "\n";
				for (DBProcess process : vecProcesses) {
					msg += "SPID: " + process.getSpid() + ", Login: "
							+ process.getLoginName() + ", Host: "
							+ process.getHostName() + "\n";
				}
				log.error(msg);
				Object[] objects = new String[] { new String(dbinfo.getDatabaseName()) };
				throw new MigrationException(I18n.getInstance().getI18n("migration.error.databaseIsInUse", objects));
			}
			
			stmt = conn.createStatement();
			// detach the database
			stmt.execute("sp_detach_db 'RealSecureDB'");
			
			log.debug("Detaching database " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " completed");
			// The flag is set only after sp_detach_db returns, so the finally block logs a failure
			// for every path that ends before this line.
			dbinfo.setDetached(true);
		}
		catch(SQLException sqle) {
			// Recovery reuses the open connection when there is one, and otherwise reconnects to
			// master before switching back to MULTI_USER.
			try {
				if(stmt != null) {
					stmt.close();
				}
				if(conn == null) {
					conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
				}
				stmt = conn.createStatement();
				
				// set database to multi_user
				stmt.execute("alter database RealSecureDB set MULTI_USER");
			}
			catch(SQLException se) {
				// If restoring multi-user mode also fails, its message is what the caller sees,
				// and the original SQLException is not reported.
				throw new MigrationException(se.getMessage());
			}
			throw new MigrationException(sqle);
		}
		finally {
			if(!dbinfo.isDetached()) {
				log.error("Detaching database " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " failed");
			}
			close(rs, stmt, conn);
		}
	}
	public static void attachDatabase(DBInfo dbinfo, Vector<DBFile> vecFilenames) throws MigrationException 
	{
		// must attach to master database
		
		Vector<Query> vecQuery = new Vector<Query>();
		// Builds a single attach statement; with files a and b it reads "CREATE DATABASE
		// RealSecureDB ON (FILENAME='a'), (FILENAME='b') FOR ATTACH".
		StringBuffer strQuery = new StringBuffer("CREATE DATABASE RealSecureDB \nON ");
		for(int i =0; i< vecFilenames.size(); i++) {
			strQuery.append("(FILENAME='");
			strQuery.append(escapeSqlLiteral(vecFilenames.get(i).getFullName().trim()));
			strQuery.append("')");	
			// The comma goes only between file clauses, never after the last one.
			if(i < vecFilenames.size() -1) {
				strQuery.append(", ");
			}
		}
		strQuery.append("\nFOR ATTACH");
		vecQuery.add(new Query("master", strQuery.toString()));
		// Multi-user access is restored after the attach, because detachDatabase left the database
		// in restricted mode.
		vecQuery.add(new Query("master", "alter database RealSecureDB set MULTI_USER"));
		// Both statements run against master in order, and dbinfo's detached flag is cleared only
		// if neither one throws.
		runQueries(dbinfo, "master", vecQuery);
		dbinfo.setDetached(false);
	}

	public static void runQueryOnMaster(DBInfo dbinfo, String strQuery) throws MigrationException 
	{
		runQueryOnDatabase(dbinfo, "master", strQuery);
	}

	/**
	 * Opens a connection to the URL for dbName and executes the text as one batch; failures keep
	 * only the SQLException message.
	 */
	public static void runQueryOnDatabase(DBInfo dbinfo, String dbName, String strQuery) throws MigrationException
	{
		log.debug("Running query on database " + dbName + "@" + dbinfo.getIPAddress());
		log.debug(strQuery);
		String dbUrl = dbinfo.getUrl(dbName);
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
	
			stmt.execute(strQuery);
			log.debug("Running query completed");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(stmt, conn);
		}
	}
	
	/**
	 * Runs the queries in list order on one connection, using a new statement for each; the first
	 * failure stops the rest, and the queries that already ran stay applied.
	 */
	public static void runQueries(DBInfo dbinfo, String dbName, Vector<Query> vecQuery) throws MigrationException 
	{
		log.debug("Running multiple queries on database " + dbName + "@" + dbinfo.getIPAddress());
		String dbUrl = dbinfo.getUrl(dbName);
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			
			
			// Each Query's own database name is not used here; every query runs against dbName's
			// URL.
			for(Query query : vecQuery) {
				log.debug("Running query:\n" + query.getQueryString());
				stmt = conn.createStatement();
				stmt.execute(query.getQueryString());
				log.debug("Running query completed.");
				stmt.close();
			}
			log.debug("Running multiple queries completed");
		}
		catch(SQLException sqle) {
			sqle.printStackTrace();
			throw new MigrationException(sqle);
		}
		finally {
			close(stmt, conn);
		}
	}

	/**
	 * Unlike runQueries, this uses the database name stored in the Query itself.
	 */
	public static void runQuery(DBInfo dbinfo, Query query) throws MigrationException {
		runQueryOnDatabase(dbinfo, query.getDatabaseName(), query.getQueryString());
	}

	public static void reassociateLogins(DBInfo dbinfo) throws MigrationException 
	{
		// First cursor: builds "exec sp_change_users_login 'update_one', 'x', 'x'" for each SQL
		// user x to relink it to the login of the same name. Second cursor: for EventCollector_ or
		// AgentManager_ logins with no user, grants access and adds the reader, writer and
		// issapplication roles.
		runQueryOnDatabase(dbinfo, "RealsecureDB", 
				"-- Automatically fix SQL users (reassociate orphaned users with logins)\n" +
				"DECLARE @sql NVARCHAR(4000)\n\n" +
				"DECLARE curSQL CURSOR FOR\n" +
				"SELECT 'exec sp_change_users_login ''update_one'', ''' + name + ''', ' + '''' + name + ''''\n" +
				"FROM sysusers\n" +
				"WHERE issqluser = 1 AND hasdbaccess = 1 AND name NOT IN ('dbo', 'guest', 'sa', 'INFORMATION_SCHEMA')\n\n" +
				"OPEN curSQL\n\n" +
				"FETCH curSQL\n" +
				"INTO @sql\n\n" +
				"WHILE @@FETCH_STATUS = 0\n" +
				"BEGIN\n" +
				"\tEXEC( @sql )\n" +
				"\tFETCH curSQL INTO @sql\n" +
				"END\n\n" +
				"CLOSE curSQL\n" +
				"DEALLOCATE curSQL\n\n" +
				"DECLARE c2 CURSOR FOR\n" +
				"SELECT 'exec sp_grantdbaccess ''' + l.name + ''';' \n" +
				"\t+ ' exec sp_addrolemember ''db_datareader'', ''' + l.name \n" +
				"\t+ '''; exec sp_addrolemember ''db_datawriter'', ''' + l.name\n" +
				"\t+ '''; exec sp_addrolemember ''issapplication'', ''' + l.name + ''';'\n" +
				"FROM master..syslogins l\n" +
				"WHERE (name LIKE 'EventCollector_%' OR name LIKE 'AgentManager_%')\n" +
				"AND NOT EXISTS (SELECT 1 FROM sysusers u WHERE u.sid = l.sid)\n\n" +
				"OPEN c2\n" +
				"FETCH c2\n" +
				"INTO @sql\n\n" +
				"WHILE @@FETCH_STATUS = 0\n" +
				"BEGIN\n" +
				"\tEXEC( @sql )\n" +
				"\tFETCH c2 INTO @sql\n" +
				"END\n\n" +
				"CLOSE c2\n" +
				"DEALLOCATE c2");
	}
	public static Vector<String> getNonUserLogins(DBInfo dbinfo) throws MigrationException {
		Vector<String> vecLogins = new Vector<String>();
		
		String dbUrl = dbinfo.getMasterUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			log.debug("Running query:\nSP_HelpLogins");
			// The first sp_helplogins result set has LoginName in column 1 and AUser in column 5,
			// which is "yes" when the login maps to a user in some database.
			rs = stmt.executeQuery("SP_HelpLogins");
			
			while (rs.next()) {
				String strLoginName = rs.getString(1);
				String strAUser = rs.getString(5);
				if(strAUser != null)
					strAUser = strAUser.trim();
				// Logins whose AUser is not "yes" are returned, and a null AUser also counts as
				// not "yes".
				if(!"yes".equalsIgnoreCase(strAUser)) {
					vecLogins.add(strLoginName);
				}
			}
			log.debug("Running query completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(rs, stmt, conn);
		}
		return vecLogins;		
	}
	public static Vector<String> getUserLoginsWithDefDBName(DBInfo dbinfo, String defDBName) throws MigrationException {
		// A null name returns null rather than an empty vector, so callers must check for both.
		if(defDBName == null) {
			return null;
		}
		Vector<String> vecLogins = new Vector<String>();
		
		String dbUrl = dbinfo.getMasterUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			log.debug("Running query to get Logins on databaes " + defDBName + "@" + dbinfo.getIPAddress() + "\n" +
					"SP_HelpLogins");
			rs = stmt.executeQuery("SP_HelpLogins");
			
			while (rs.next()) {
				String strLoginName = rs.getString(1);
				// Column 3 of sp_helplogins is the login's default database; it is trimmed and
				// compared ignoring case.
				String strDefDBName = rs.getString(3);
				if(strDefDBName != null)
					strDefDBName = strDefDBName.trim();
				if(defDBName.equalsIgnoreCase(strDefDBName)) {
					vecLogins.add(strLoginName);
					log.debug(strLoginName);
				}
			}
			log.debug("Query returned "+ vecLogins.size() + " DB logins");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(rs, stmt, conn);
		}
		return vecLogins;		
	}

	public static void dropLogins(DBInfo dbinfo, Vector<String> vecLogins) throws MigrationException 
	{
		// Null or empty input returns without opening a connection.
		if(vecLogins == null || vecLogins.isEmpty()) {
			return;
		}
		String dbUrl = dbinfo.getMasterUrl();
		Connection conn = null;
		Statement  stmt = null;

		log.debug("Dropping DB logins on " + dbinfo.getIPAddress());
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			// Each login is dropped with its own statement on one master connection; a failure
			// stops the loop, and the logins before it stay dropped.
			for(String login : vecLogins) {
				stmt = conn.createStatement();
				String strQuery = "SP_DropLogin '"+ escapeSqlLiteral(login) + "'";
				log.debug("Running query:\n " +strQuery);
				stmt.execute(strQuery);
				stmt.close();
			}
			log.debug("Dropping DB logins on " + dbinfo.getIPAddress() + " completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(stmt, conn);
		}
	}

	/**
	 * Returns the siteB names that equal some siteA username, ignoring case; for A = {"u1", "U1"}
	 * and B = {"u1"} the result is ["u1", "u1"], one entry for each matching A login.
	 */
	public static Vector<String> loginsToDelete(Vector<DBLogin> siteA, Vector<String> siteB) {
		Vector<String> vecToDelete = new Vector<String>();
		for(DBLogin aLogin : siteA )  {
			for(String bLogin: siteB) {
				if(aLogin.getUsername().equalsIgnoreCase(bLogin)) {
					vecToDelete.add(bLogin);
				}
			}
		}
		return vecToDelete;
	}
	
	public static void turnonDbChaining(DBInfo dbinfo) throws MigrationException 
	{
		// Runs the predefined chaining query against the database named inside that Query.
		runQuery(dbinfo, Query.TURN_ON_DB_CHAINING);
	}

	public static void addLogin2(DBInfo dbinfo, Vector<DBLogin> vecLogins) throws MigrationException 
	{
		String dbUrl = dbinfo.getMasterUrl();
		Connection conn = null;
		Statement  stmt = null;
		String query = null;
		
		log.debug("Adding DB Logins into SQL Server on " + dbinfo.getIPAddress());
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			for(DBLogin login: vecLogins) {
				log.debug("Adding " + login.getUsername());
				stmt = conn.createStatement();
				// Windows logins are granted by name; SQL logins are recreated from their stored
				// password hash.
				if(login.isNTUser()) 
				{
					query = "sp_grantlogin '" + escapeSqlLiteral(login.getUsername()) + "'";
				}
				else {
					// The hash string goes into the statement without quotes, and skip_encryption
					// makes the server store it as given instead of hashing it again.
					query = "sp_addlogin '" 
							+ escapeSqlLiteral(login.getUsername())
							+ "',"
							+ login.getPasswordHexString()
							+ ", @encryptopt = 'skip_encryption'";
				}
				
				// the password hash is kept out of the log
				log.debug("Running query\n" + (login.isNTUser() ? query
						: "sp_addlogin '" + escapeSqlLiteral(login.getUsername()) + "',***, @encryptopt = 'skip_encryption'"));
				stmt.execute(query);
				log.debug("Running query completed.");

				stmt.close();
			}
			log.debug("Adding DB Logins into SQL Server on " + dbinfo.getIPAddress() + " completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(stmt, conn);
		}
	}
	
	public static String byteArrayToHexString(byte[] bytes)
	{
		// Null or empty input returns null rather than "".
		if( bytes == null || bytes.length == 0) {
			return null;
		}
		String hex;
		StringBuffer sbHex = new StringBuffer(bytes.length);
		for(int i =0; i< bytes.length;i++) {
			// Adding 0x100 to the unsigned byte always gives three hex digits, and substring(1)
			// keeps the last two; byte -1 gives 0xFF, then 0x1FF, "1ff" and "ff", and byte 5 gives
			// "105" and "05".
			hex = Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1);
			sbHex.append((hex.length() < 2 ? "0" : "") + hex);			
		}
		// The result is lowercase with no prefix or separators, two characters for each input
		// byte.
		return sbHex.toString();
	}

	public static int execCmd(String cmdLine) throws MigrationException 
	{
		try {
			log.debug("Executing command line:"+ cmdLine);
			// Runtime.exec(String) splits the command line on whitespace and does not treat quotes
			// specially, so arguments cannot contain spaces.
			Process process = Runtime.getRuntime().exec(cmdLine);
			process.waitFor();
			
			BufferedReader br = new BufferedReader(new InputStreamReader( process.getInputStream() ));
			String line;
			log.debug("Standard Output:");
			// The standard output lines are logged at debug level and the error stream lines at
			// error level, both read after the process has ended.
			while( (line = br.readLine()) != null) {
				log.debug(line);
			}

			br = new BufferedReader(new InputStreamReader( process.getErrorStream() ));
			log.debug("Standard Error:");
			while( (line = br.readLine()) != null) {
				log.error(line);
			}
			log.debug("Executing command line:"+ cmdLine + " completed.");
			// Returns the process exit code; a failure to start, an interrupt or a read error is
			// wrapped in MigrationException.
			return process.exitValue(); 
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new MigrationException(e);
		}
	}
	public static void stopService(String serviceName) throws MigrationException {
		Boolean bIsStopped = new Boolean(false);
		Boolean bIsInstalled = new Boolean(false);
		log.debug("Stopping " + serviceName);
		// Needs Main.issdkinterface to be set up already; the stop is given a 120000 ms timeout.
		Main.issdkinterface.stopService(serviceName, bIsStopped, bIsInstalled, 120000L);
		log.debug("Stopping " + serviceName + " completed.");
	}
	public static void startService(String serviceName) throws MigrationException {
		Boolean bIsRunning = new Boolean(false);
		Boolean bIsInstalled = new Boolean(false);
		log.debug("Starting "+ serviceName);
		// Needs Main.issdkinterface to be set up, like stopService; no timeout is passed.
		Main.issdkinterface.startService(serviceName, bIsRunning, bIsInstalled);
		log.debug("Starting "+ serviceName + " completed.");
	}

	private static void loadIssdk() throws MigrationException {
		try {
			log.debug("Loading issdkinterface");
			String currentDir = System.getProperty("user.dir");
			// The SDK interface is created with the parent of the working directory as its base
			// path and "migration" as its name.
			String parentDir = new File(currentDir).getParent();
			new IssdkInterface(parentDir, "migration", false);
			log.debug("Loading issdkinterface completed.");
		}
		catch(IssdkException issdke) {
			throw new MigrationException(issdke.getMessage());
		}
	}
	
	public static Vector<DBFile> getDatabaseFilenames(DBInfo dbinfo) throws MigrationException
	{
		if(dbinfo == null) {
			return null;
		}
		log.debug("Retrieving database file names for " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress());
		Vector<DBFile> vecFiles = new Vector<DBFile>();
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			// sp_helpfile returns one row per database file, with the physical file path in column
			// 3.
			rs = stmt.executeQuery("sp_helpfile");
			
			while (rs.next()) {
				String strFilename = rs.getString(3).trim();
				vecFiles.add(new DBFile(strFilename));
				log.debug(strFilename);
			}
			
			log.debug(vecFiles.size() + " files found." );
			
			log.debug("Retrieving database file names for " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(rs, stmt, conn);
		}
		
		return vecFiles;
	}

	public static Vector<DBFile> getDatabaseFilenamesSizes(DBInfo dbinfo) throws MigrationException
	{		
		if(dbinfo == null) {
			return null;
		}
		log.debug("Retrieving database file names for " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress());
		Vector<DBFile> vecFiles = new Vector<DBFile>();
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			// Sizes come from sysfiles in 8 KB pages, so size*8/1024 is in MB; 12800 pages give
			// 100. Free space per drive letter comes from xp_fixeddrives, and files are joined to
			// drives on the first character of their path.
			rs = stmt.executeQuery("SET NOCOUNT ON\n" +
				"IF EXISTS (SELECT * FROM tempdb..sysobjects WHERE id=OBJECT_ID('tempdb..#tFiles')) DROP TABLE #tFiles\n" +
				"create table #tFiles \n" +
				"\t(size int,\n" +
				"\tletter char(1),\n" +
				"\tfilename sysname)\n" +
				"insert #tFiles\n" +
				"select size*8/1024 [size], substring(filename, 1, 1) [letter], filename from sysfiles\n\n" +
				"IF EXISTS (SELECT * FROM tempdb..sysobjects WHERE id=OBJECT_ID('tempdb..#tDrives')) DROP TABLE #tDrives\n" +
				"create table #tDrives\n" +
				"\t(letter char(1),\n" +
				"\tfree int)\n" +
				"insert #tDrives\n" +
				"exec master..xp_fixeddrives\n\n" +
				"select f.size, d.free, f.filename from #tFiles f\n" +
				"join #tDrives as d on d.letter = f.letter"
			);
			
			// A file whose path starts with no drive letter that xp_fixeddrives lists has no row
			// after the join and is missing from the result.
			while (rs.next()) {
				int size = rs.getInt(1);
				int free = rs.getInt(2);
				String strFilename = rs.getString(3).trim();
				vecFiles.add(new DBFile(strFilename, size, free));
				log.debug("Found file " + strFilename + " with size " + size + " MB and free " + free + " MB");
			}
			
			log.debug(vecFiles.size() + " files found." );
			
			log.debug("Retrieving database file names for " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle.getMessage());
		}
		finally {
			close(rs, stmt, conn);
		}
		
		return vecFiles;
	}

	public static String retrieveSourceDbInstallDate(DBInfo dbinfo)
            throws MigrationException {
        String dbUrl = dbinfo.getUrl();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strInstallDate = "";

        try {
            conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
            stmt = conn.createStatement();
            // Style 120 formats the InstallDate value as "yyyy-mm-dd hh:mi:ss"; if there is no
            // InstallDate row the result stays "".
            rs = stmt.executeQuery("SELECT AttributeName, CONVERT(VARCHAR(30),CONVERT(DATETIME, AttributeValue),120) \n"
                    + "FROM Version  \n"
                    + "WHERE AttributeName = 'InstallDate' ");
            if (rs.next()) {
                strInstallDate = rs.getString(2);
            }
        } catch (SQLException sqle) {
            throw new MigrationException(sqle);
        } finally {
            close(rs, stmt, conn);
            // errors are swallowed; the date found so far is returned
            return strInstallDate;
        }
    }

	public static void setTargetInstallDate(DBInfo dbinfo, String strInstallDate)
            throws MigrationException {
        // Null or empty input leaves the target unchanged; the expected input is the style 120
        // text that retrieveSourceDbInstallDate produces.
        if (StringUtil.isNullOrEmpty(strInstallDate)) {
            return;
        }
        String dbUrl = dbinfo.getUrl();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
            // The parameter is parsed with style 120 and stored back as text, and the outer
            // CONVERT uses the server's default datetime style because no style is given.
            stmt = conn.prepareStatement("UPDATE Version SET AttributeValue = (SELECT CONVERT(VARCHAR(30),CONVERT(DATETIME, ?,120)) ) WHERE AttributeName='InstallDate'");
            stmt.setString(1, strInstallDate);
            stmt.executeUpdate();
        } catch (SQLException sqle) {
            throw new MigrationException(sqle);
        } finally {
            close(stmt, conn);
        }
    }

	// Reads the server addresses, version info and registered components of a site
	public static void retrieveSiteHostInfo(Site site) throws MigrationException {
    	String SERVICE_RELEASE = "ServiceRelease";
    	String VERSION = "Version";
    	String CORE_SERVICE_RELEASE = "CoreServiceRelease";
		
		DBInfo dbinfo = site.getDBInfo();
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		Statement stmt2 = null;
		Statement stmt_version = null;
		ResultSet rs2 = null;

		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn
					.prepareCall("{ call iss_GetAllComponentWithRoleID(?)}");
			// Only the first application server row is used; its IPv4 address and model
			// description go into the site.
			stmt.setInt(1, 10/* RoleID.APPLICATION_SERVER */);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String strIP = rs.getString("IPV4Address");
				site.setAppServerIpAddress(strIP);
				String strModelDesc = rs.getString("ModelDesc");
				// A null or empty model description is stored in the site as "".
				if(StringUtil.isNullOrEmpty(strModelDesc)) 
					site.setModelDescription("");
				else
					site.setModelDescription(strModelDesc);
				break;
			}
			rs.close();
			stmt.close();

			stmt = conn
					.prepareCall("{ call iss_GetAllComponentWithRoleID(?)}");
			stmt.setInt(1, 9/* RoleID.DATABASE_SERVER */);
			rs = stmt.executeQuery();
			// Only the first database server row is read, and it sets the site's database IP.
			while (rs.next()) {
				String strIP = rs.getString("IPV4Address");
				site.setDatabaseIpAddress(strIP);
				break;
			}
			rs.close();
			stmt.close();

	    	stmt_version = conn.createStatement();
	    	rs = stmt_version.executeQuery("SELECT AttributeName,AttributeValue FROM Version");
	    	// The Version attribute names are matched ignoring case; the ServiceRelease,
	    	// CoreServiceRelease and Version values are copied, and any other attribute is
	    	// ignored.
	    	while(rs.next()){
	    		if(rs.getString(1).equalsIgnoreCase(SERVICE_RELEASE)){
	    			String res = rs.getString(2);
	    			site.setServiceRelease(res);
	    			log.debug("Site "+site.getDatabaseIpAddress()+" has "+SERVICE_RELEASE+res);
	    		}else if(rs.getString(1).equalsIgnoreCase(CORE_SERVICE_RELEASE)){
	    			String res = rs.getString(2);
	    			site.setCoreServiceRelease(res);
	    			log.debug("Site "+site.getDatabaseIpAddress()+" has "+CORE_SERVICE_RELEASE+res);
	    		}else if(rs.getString(1).equalsIgnoreCase(VERSION)){
	    			String res = rs.getString(2);
	    			site.setVersion(res);
	    			log.debug("Site "+site.getDatabaseIpAddress()+" has "+VERSION+res);
	    		}
	    	}
	    	stmt_version.close();
	    	
	    	stmt2 = conn.createStatement();
			// Event collectors (role 8) that are not deleted; a NULL Deleted value counts as not
			// deleted.
			rs2 = stmt2.executeQuery("SELECT ComponentID, h.IPv4Address, GUID, SensorName FROM Component\n" +
				"JOIN NetworkInterface h on h.NetworkInterfaceID = Component.NetworkInterfaceID\n" +
				"WHERE (Deleted = 0 OR Deleted IS NULL) AND RoleID = 8"
			);
			Vector<DBComponent> vecECs = new Vector<DBComponent>();
			while (rs2.next()) {
				vecECs.add(new DBComponent(
						rs2.getLong(1),
						rs2.getString(2), // IPv4
						8, // Event Collector
						rs2.getString(3), // GUID
						rs2.getString(4) // Sensor Name
						));
				log.debug("Storing component info on registered EC named " + vecECs.lastElement().getSensorName());
			}
			site.setVecECs(vecECs);
			rs2.close();
			stmt2.close();
			
			stmt2 = conn.createStatement();
			// Agent managers (role 14), read the same way as the event collectors.
			rs2 = stmt2.executeQuery("SELECT ComponentID, h.IPv4Address, GUID, SensorName FROM Component\n" +
				"JOIN NetworkInterface h on h.NetworkInterfaceID = Component.NetworkInterfaceID\n" +
				"WHERE (Deleted = 0 OR Deleted IS NULL) AND RoleID = 14"
			);
			Vector<DBComponent> vecAMs = new Vector<DBComponent>();
			while (rs2.next()) {
				vecAMs.add(new DBComponent(
						rs2.getLong(1),
						rs2.getString(2), // IPv4
						14, // Agent Manager
						rs2.getString(3), // GUID
						rs2.getString(4) // Sensor Name
						));
				log.debug("Storing component info on registered AM named " + vecAMs.lastElement().getSensorName());
			}
			site.setVecAMs(vecAMs);
			rs2.close();
			stmt2.close();
			
			stmt2 = conn.createStatement();
			// Update servers (role 25); UnregisterSensors later compares their IPs with the source
			// application server IP.
			rs2 = stmt2.executeQuery("SELECT ComponentID, h.IPv4Address, GUID, SensorName FROM Component\n" +
				"JOIN NetworkInterface h on h.NetworkInterfaceID = Component.NetworkInterfaceID\n" +
				"WHERE (Deleted = 0 OR Deleted IS NULL) AND RoleID = 25"
			);
			Vector<DBComponent> vecUSs = new Vector<DBComponent>();
			while (rs2.next()) {
				vecUSs.add(new DBComponent(
						rs2.getLong(1),
						rs2.getString(2), // IPv4
						25, // Update Server
						rs2.getString(3), // GUID
						rs2.getString(4) // Sensor Name
						));
				log.debug("Storing component info on registered US with componentID " + vecUSs.lastElement().getComponentID());
			}
			site.setVecUSs(vecUSs);
			rs2.close();
			stmt2.close();
			
			stmt2 = conn.createStatement();
			rs2 = stmt2.executeQuery("SELECT ComponentID, h.IPv4Address, GUID, SensorName FROM Component\n" +
				"JOIN NetworkInterface h on h.NetworkInterfaceID = Component.NetworkInterfaceID\n" +
				"WHERE (Deleted = 0 OR Deleted IS NULL) AND RoleID = 33"
			);
			// Any role 33 row marks dbinfo as an appliance site, and only the first row is kept;
			// with no row the flag is left as it was.
			if(rs2.next()) {
				// Is Piedmont
				dbinfo.isPiedmont(true);
				DBComponent cmpFW = new DBComponent(
						rs2.getLong(1),
						rs2.getString(2), // IPv4
						33, // SP Firmware
						rs2.getString(3), // GUID
						rs2.getString(4) // Sensor Name
						);
				site.setCmpFW(cmpFW);
				log.debug("Site "+site.getAppServerIpAddress() + " IS an appliance.");
				log.debug("Storing component info on SP Firmware component with GUID " + cmpFW.getGUID());
			}
			else {
				// is NOT Piedmont
				log.debug("Site "+site.getAppServerIpAddress() + " is not an appliance.");
			}
			rs2.close();
			stmt2.close();
		} catch (SQLException sqle) {
			throw new MigrationException(sqle);
		} finally {
			close(rs, stmt, conn);
			close(stmt_version);
			close(rs2, stmt2, conn);
		}
	}
	
	/**
	 * Reverse lookup of an address; if the lookup throws, the input is returned unchanged, and
	 * getHostName itself returns the address text when no name is found.
	 */
	public static String resolveDNS(String ip)
	{
		if(ip == null)
			return null;
		
		try {
			InetAddress address = InetAddress.getByName(ip);
			return address.getHostName();
		}
		catch(IOException ioe) {
			return ip;
		}
	}
	
	/**
	 * Forward lookup of a host name; an unresolvable name comes back unchanged instead of null.
	 */
	public static String resolveIP(String dns)
	{
		if(dns == null)
			return null;
		
		try {
			InetAddress address = InetAddress.getByName(dns);
			return address.getHostAddress();
		}
		catch(IOException ioe) {
			return dns;
		}		
	}
	
	protected static String loadCurrentSiteDbIp() {
		String dbIp = "";
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// This reads the local site through the configured DBSManager connection rather than a
			// DBInfo URL, and returns the first database server IPv4 address, or "" if there is
			// none.
			DBProperties dbProperties = getCurrentDBProperties();
			DBSManager.setup(dbProperties);
			conn = DBSManager.getConnection();

			stmt = conn.prepareCall("{ call iss_GetAllComponentWithRoleID(?)}");
			stmt.setInt(1, 9 /*RoleID.DATABASE_SERVER*/);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dbIp = rs.getString("IPV4Address");
			}
			
		} catch (Exception e) {
			// any failure leaves the IP empty
		}
		finally {
			try {
				close(rs, stmt, conn);
			}
			catch (MigrationException e) {}
			catch (Throwable t) {}
			// Returning from finally gives the caller dbIp even when a close fails.
			return dbIp;
		}
	}

	/**
	 * Keeps everything before the last separator; on Windows "C:\data\db.mdf" gives "C:\data". The
	 * name must contain File.separator, because substring(0, -1) throws.
	 */
	public static String getPath(String fullFilename) {
		if(StringUtil.isNullOrEmpty(fullFilename))
			return "";
		
		String separator = File.separator;
		int lastSeparator = fullFilename.lastIndexOf(separator);
		
		return fullFilename.substring(0, lastSeparator);
	}

	/**
	 * Keeps the part after the last separator, trimmed; with no separator lastIndexOf is -1, so
	 * the whole name is returned trimmed.
	 */
	public static String getFilenameOnly(String fullFilename) {
		if(StringUtil.isNullOrEmpty(fullFilename))
			return "";
		
		String separator = File.separator;
		int lastSeparator = fullFilename.lastIndexOf(separator);

		return fullFilename.substring(lastSeparator+1, fullFilename.length()).trim();
	}

	/**
	 * Reads the key directory once, then sends keys to each component in turn; null or empty input
	 * returns before the directory is read, and a bad key directory throws.
	 */
	public static void distributeKeys(Vector<IssComponentDAO> components,
			String pathToKeys, StatusCallback callback) throws MigrationException {
		if(components == null || components.isEmpty())
			return;
		
		Vector<KeyNameHolder> keyNames = new Vector<KeyNameHolder>();
		Hashtable<String, String> htHosts = new Hashtable<String, String>();
		getEncKeyNamesFromDir(pathToKeys, keyNames, htHosts);
		
		String strHosts;
		Enumeration strHostsEnum = htHosts.keys();
		while (strHostsEnum.hasMoreElements()){
			strHosts = (String) strHostsEnum.nextElement();
		}

		int totalComponent = components.size();
		int index = 0;
		for(IssComponentDAO component: components) {
			// The message returned per component is not checked here; failures are only visible in
			// the log, and the loop always moves on.
			setRoleAndSendKeys(component, keyNames, htHosts);
			
			index++;
			if(callback != null) {
				// Cancellation is checked after each component finishes, so the component being
				// processed is never interrupted midway.
				if(callback.isCanceled())
					return;
				
				ProgressStatus status = new ProgressStatus();
				status.setIsFileCopy(false);
				// For the first of 3 components the text is "1/3" and the value is floor(100.0 /
				// 3) = 33; the callback runs on the calling thread, unlike the one in copy.
				status.setText(""+index + "/"+totalComponent);
				status.setValue((int)Math.floor(index * 100.0/totalComponent));
				callback.statusChanged(status);
			}
			
		}
	}

	/**
	 * Returns the sessions using the named database, found through master's sysprocesses, without
	 * raising an error when some are present.
	 */
	public static Vector<DBProcess> getProcessRunning(DBInfo dbinfo,
			String databaseName) throws MigrationException {
		String dbUrl = dbinfo.getUrl("master");
		Connection conn = null;
		Statement stmt = null;
		Vector<DBProcess> vecProcesses = new Vector<DBProcess>();
		ResultSet rs = null;
		
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
	
			// get a list of processes running against the database
			log.debug("Running query:\n");
			String query = "select spid, loginame, hostname from sysprocesses where dbid = db_id('"
					+ escapeSqlLiteral(databaseName) + "')";
			log.debug(query);
			rs = stmt.executeQuery(query);
			log.debug("Running query completed.");
			
			while (rs.next()) {
				vecProcesses.add(new DBProcess(rs.getInt(1), rs.getString(2).trim(), rs.getString(3).trim()));
			}
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle);
		}
		finally {
			close(rs, stmt, conn);
		}
		return vecProcesses;
	}

	public static void changeIp(DBInfo dbinfo, Site siteA, Site siteB) throws MigrationException {
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		CallableStatement  stmt = null;
		ResultSet  rs = null;
		
		log.debug("Running change ip procedure iss_Migration_IP_Change with these IP addresses");
		log.debug(siteA.getAppServerIpAddress());
		log.debug(siteA.getDatabaseIpAddress());
		log.debug(siteB.getAppServerIpAddress());
		log.debug(siteB.getDatabaseIpAddress());
		try {
			conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
			// The four addresses are passed in a fixed order: source application server, source
			// database, destination application server, destination database.
			stmt = conn.prepareCall("{ call iss_Migration_IP_Change (?,?,?,?)}");
			stmt.setString(1, siteA.getAppServerIpAddress());
			stmt.setString(2, siteA.getDatabaseIpAddress());
			stmt.setString(3, siteB.getAppServerIpAddress());
			stmt.setString(4, siteB.getDatabaseIpAddress());
			
			stmt.execute();
			log.debug("Running change ip procedure iss_Migration_IP_Change completed.");
		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle);
		}
		finally {
			close(rs, stmt, conn);
		}	
	}

	/**
	 * For an appliance source, unregisters its firmware component; then unregisters each source
	 * update server whose IPv4 address equals the source application server IP, opening a new
	 * connection for each one.
	 */
	public static void UnregisterSensors(DBInfo dbinfo, Site siteA, Site siteB) throws MigrationException
	{
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rs = null;
		
		// Piedmont is special case so unregister those components here
		if( siteA.getDBInfo().isPiedmont() ) {
			try {
				conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
				stmt = conn.createStatement();
				log.debug("Unregistering no longer needed SP Firmware component with ComponentID "+siteA.getCmpFW().getComponentID());
				// The component ID is concatenated into the call as a numeric literal.
				stmt.execute("iss_UnregisterComponent @ComponentID = " + siteA.getCmpFW().getComponentID());
			}
			catch(SQLException sqle) {
				throw new MigrationException(sqle);
			}
			finally {
				close(rs, stmt, conn);
			}
		}
		
		// if iUS is running on the old ip address, they need to be deleted from source
		for(DBComponent us : siteA.getVecUSs()) {
			if(us.getIPv4Address().equals(siteA.getAppServerIpAddress())) {
				try {
					conn = DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties());
					stmt = conn.createStatement();
					long lComponentID = us.getComponentID();
					log.debug("Unregistering no longer needed integrated Update Server with ComponentID " + lComponentID);
					stmt.execute("iss_UnregisterComponent @ComponentID = " + lComponentID);
				}
				catch(SQLException sqle) {
					throw new MigrationException(sqle);
				}
				finally {
					close(rs, stmt, conn);
				}
			}
		}
	}

	/**
	 * Registers the destination ECs, then the AMs, then, for an appliance, its firmware component;
	 * one connection is opened lazily and reused for every call.
	 */
	public static void RegisterSensors(DBInfo dbinfo, Site siteB) throws MigrationException
	{
		String dbUrl = dbinfo.getUrl();
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet  rs = null;
		
		try {
			log.debug("Registering destination ECs into new database.");
			for(DBComponent ec : siteB.getVecECs()) {
				conn = (conn==null) ? DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties()) : conn;
				stmt = conn.prepareCall("{ call iss_RegisterComponent ?, ?, ?, ?, ? }");
				
				// unique identifier of the sensor assigned by registration event handler, used for returned value
				// we don't have this so set this to 0
				int ComponentID = 0;
				// Parameter 1 is both input and output: 0 goes in, and after execute it holds the
				// ID the procedure assigned.
				stmt.registerOutParameter(1, java.sql.Types.INTEGER);
				stmt.setInt(1, ComponentID);
				stmt.setInt(2, ec.getRoleID());
				stmt.setString(3, ec.getIPv4Address());
				stmt.setString(4, ec.getSensorName());
				stmt.setString(5, ec.getGUID());
				
				stmt.execute();
				
				ComponentID = stmt.getInt(1);
				
				log.debug("Successfully added EC " + ec.getSensorName() + " as ComponentID " + ComponentID);

			}
			log.debug("Registering destination AMs into new database.");
			for(DBComponent am : siteB.getVecAMs()) {
				conn = (conn==null) ? DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties()) : conn;
				stmt = conn.prepareCall("{ call iss_RegisterComponent ?, ?, ?, ?, ? }");
				
				// unique identifier of the sensor assigned by registration event handler, used for returned value
				// we don't have this so set this to 0
				int ComponentID = 0;
				stmt.registerOutParameter(1, java.sql.Types.INTEGER);
				stmt.setInt(1, ComponentID);
				stmt.setInt(2, am.getRoleID());
				stmt.setString(3, am.getIPv4Address());
				stmt.setString(4, am.getSensorName());
				stmt.setString(5, am.getGUID());
				
				stmt.execute();
				
				ComponentID = stmt.getInt(1);
				
				log.debug("Successfully added AM " + am.getSensorName() + " as ComponentID " + ComponentID);
			}
			if(dbinfo.isPiedmont()) {
				// register the fw component
				DBComponent cmpFW = siteB.getCmpFW();
				// An appliance destination with no firmware component stops registration here,
				// after the ECs and AMs have already been registered.
				if(cmpFW == null) {
					throw new MigrationException("Destination is appliance but there was no SP Firmware component to mgirate.");
				}
				conn = (conn==null) ? DriverManager.getConnection(dbUrl, dbinfo.getConnectionProperties()) : conn;
				stmt = conn.prepareCall("{ call iss_RegisterComponent ?, ?, ?, ?, ? }");
				
				// unique identifier of the sensor assigned by registration event handler, used for returned value
				// we don't have this so set this to 0
				int ComponentID = 0;
				stmt.registerOutParameter(1, java.sql.Types.INTEGER);
				stmt.setInt(1, ComponentID);
				stmt.setInt(2, 33 /*SP Firmware*/);
				stmt.setString(3, cmpFW.getIPv4Address());
				stmt.setString(4, cmpFW.getSensorName());
				stmt.setString(5, cmpFW.getGUID());
				
				stmt.execute();
				
				ComponentID = stmt.getInt(1);
				
				log.debug("Successfully added SP Firmware component as ComponentID " + ComponentID);
			}

		}
		catch(SQLException sqle) {
			throw new MigrationException(sqle);
		}
		catch(MigrationException me) {
			throw me;
		}
		finally {
			close(rs, stmt, conn);
		}
	}

	/**
	 * Stops a sensor only for the roles that getIssdkComponentWithConnnection supports; a null
	 * component means the role is not supported or the channel did not open.
	 */
	protected static void stopSensor(IssComponentDAO component)
	{
		IssdkComponent issdkComponent = getIssdkComponentWithConnnection(component);
		
    	if(issdkComponent != null)
    	{
			String sensorName = component.getSensorName() + '@' + component.getIPAddress();
			long stopReturn = stopSensor( issdkComponent, component.getSensorName() + '@' +component.getIPAddress());
			if( stopReturn != 0) {  
				log.error("Failed to stop " + sensorName + ":" + issdkComponent.getErrorMessage(stopReturn));
			}
	
			issdkComponent.closeControlChannel();        
			issdkComponent.cleanupNativeInstance();
    	}
	}
	
	/**
	 * Picks the SDK wrapper from the role: desktop controller and fusion module get engines, and
	 * event collectors get the event manager; any other role returns null.
	 */
	private static IssdkComponent getIssdkComponentWithConnnection(IssComponentDAO component)
	{
		String strErrorMsg = "";
		String strSensorName = component.getSensorName();
        String strIP = component.getIPAddress(); 
        String nameWithIP = strSensorName+"@"+strIP;
        int iDaemonPort = component.getDaemonPort();
        IssdkComponent issdkComponent = null;
        try {
        	if(component.getRoleID()== ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER /*ComponentRole.AGENT_MANAGER */) {
                issdkComponent = new IssdkEngine(EngineType.DESKTOP_CONTROLLER.getEngineTypeName(), 0L);
        	}
        	else if(component.getRoleID()== ComponentConstants.Roles.ROLE_FUSION_MODULE /*ComponentRole.FUSION_MODULE */) {
                issdkComponent = new IssdkEngine(EngineType.FUSION_MODULE.getEngineTypeName(), 0L);
        	}
        	else if(component.getRoleID()== ComponentConstants.Roles.ROLE_EVENT_COLLECTOR /*ComponentRole.EVENT_COLLECTOR */) {
        		issdkComponent = new IssdkEventManager(0L);
        	}
        	else {
        		return null;
        	}
            // The client name "MigrationUtility" is passed to the sensor; a nonzero result is
            // logged with the SDK's error text, and null is returned.
            long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName, strIP, true, iDaemonPort, "MigrationUtility");
	
            if (lOpenControlChannel != 0) {
            	strErrorMsg = "Failed to open control channel to " + nameWithIP + " with error " +issdkComponent.getErrorMessage(lOpenControlChannel);
            	log.error(strErrorMsg);
                return null;
            }
            else {
            	return issdkComponent;
            }
        }
        catch(IssdkException issdke){
        	log.error(issdke);
        	// Returns whatever was assigned before the exception: null if construction failed, or
        	// the object whose channel open threw.
        	return issdkComponent;
        }
	}
	
	protected static void startSensor(IssComponentDAO component)
	{
		IssdkComponent issdkComponent = getIssdkComponentWithConnnection(component);
    	if(issdkComponent != null)
    	{
			String sensorName = component.getSensorName() + '@' + component.getIPAddress();
			// restartSensor starts the sensor only when its state is 8, so a sensor in any other
			// state is left alone; the returned message is not used.
			restartSensor(issdkComponent, sensorName);

			issdkComponent.closeControlChannel();        
			issdkComponent.cleanupNativeInstance();
    	}
	}
	
	/**
	 * Points an agent manager at new servers: the dbSource line of rsspdc.ini gets strDBHostName
	 * and the common siteServer property of rsspdc.xml gets strAppSvrHostName. Returns "" on
	 * success or the last error message.
	 */
	protected static String setAgentManagerServerName(IssComponentDAO component, String strDBHostName, String strAppSvrHostName) {
    	String strErrorMsg = "";
		String strSensorName = component.getSensorName();
        String strIP = component.getIPAddress(); 
        String nameWithIP = strSensorName+"@"+strIP;
        int iDaemonPort = component.getDaemonPort();
        IssdkComponent issdkComponent = null;

        try { 
        	issdkComponent = new IssdkEngine(EngineType.DESKTOP_CONTROLLER.getEngineTypeName(), 0L);
        } 
        catch(IssdkException issdke){
        	strErrorMsg = "Failed to create IssdkEngine for Agent Manager " + nameWithIP+". "+issdke.getMessage();
        	log.error(strErrorMsg, issdke);
        	return strErrorMsg;
        }

        try {  
            if(log.isDebugEnabled())
        		log.debug("Opening control channel to " + nameWithIP + " - started");
        	
            long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName, strIP, true, iDaemonPort, "MigrationUtility");
        	if (lOpenControlChannel != 0) {
        		strErrorMsg = "Failed to open control channel to " + nameWithIP + " with error "+issdkComponent.getErrorMessage(lOpenControlChannel);
				log.error(strErrorMsg);
        	}
        	else {
	            if(log.isDebugEnabled())
	        		log.debug("Opening control channel to " + nameWithIP + " - completed");
	    		
	            String iniFileName = AM_INI_FILENAME;
	            String xmlFileName = AM_XML_FILENAME;
   	            long lDownloadFile = 0;
		            
	            String strPathSeparator = issdkComponent.getSensorPathSeperator();
		        String remotePath = issdkComponent.getEnginePath() + strPathSeparator;
		        // Downloads go to the sensor's temporary directory plus "migration", and
		        // remotePath is the engine directory with the sensor's own separator.
		        String strLocalPath = issdkComponent.getTmpDirectoy() + MIGRATION_DIR + File.separator;
	            
	            if(log.isDebugEnabled())
	            	log.debug("Downloading properties "+iniFileName+" from "+nameWithIP+" - started");
	            lDownloadFile = issdkComponent.getFile(remotePath, iniFileName, strLocalPath, iniFileName, true);
        		if (lDownloadFile != 0) {
        			strErrorMsg = "Failed to download " + iniFileName + " from " + nameWithIP + " with error " + issdkComponent.getErrorMessage(lDownloadFile);
    				log.error(strErrorMsg);
            	}
        		else {
	                if(log.isDebugEnabled())
	                	log.debug("Downloading properties "+iniFileName+" from "+nameWithIP+" - completed");
	                
	                if(log.isDebugEnabled())
	                	log.debug("Downloading properties "+xmlFileName+" from "+nameWithIP+" - started");
	            	// The XML file is fetched only after the ini download succeeds, so
	            	// lDownloadFile reflects the last download tried.
	            	lDownloadFile = issdkComponent.getFile(remotePath, xmlFileName, strLocalPath, xmlFileName, true);
	        		if (lDownloadFile != 0) {
	        			strErrorMsg = "Failed to download "+xmlFileName+" from "+nameWithIP+" with error "+issdkComponent.getErrorMessage(lDownloadFile);
	    				log.error(strErrorMsg);
	            	}
        		}
        		
	        	// update the files
        		if (lDownloadFile == 0) {
        			if(log.isDebugEnabled())
	                	log.debug("Downloading properties "+xmlFileName+" from "+nameWithIP+" - completed");
	            	
        			// update the files
        			String strDBSource = AM_DBSOURCE + "=";
        			String strSecondarySiteDBHostName = strDBHostName;
        			if(log.isDebugEnabled())
	                	log.debug("Updating the properties files - started");

	        		
        			// rsspdc.ini
        			File theFile = new File(strLocalPath + iniFileName);
        			File iniUpdatedFile = new File(strLocalPath + iniFileName+UPDATE_SUFFIX );
        			
        			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(iniUpdatedFile)));
        			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(theFile)));
        		
        			String line = "";
        			while ((line = reader.readLine()) != null) {
        				// Any line starting with "dbSource" is replaced whole, so
        				// "dbSource=oldhost" becomes "dbSource=newhost"; all other lines are
        				// copied unchanged.
        				if ((line != null) && line.startsWith(AM_DBSOURCE) ) {
        					line = new String(strDBSource + strSecondarySiteDBHostName);
        				}
        				writer.write(line);
        				writer.newLine();
        			}
        			writer.close();
        			reader.close();
        		
        			// rsspdc.xml
        			Document xmlDoc = XmlUtil.parseWithDefaultEncoding(new FileInputStream(strLocalPath + xmlFileName));
        			Element root = xmlDoc.getRootElement();
        			List elementList = root.getChildren();//<parameter>
        			for(int i=0;i<elementList.size();i++){
        				Element ele = (Element) elementList.get(i);//<category name="common" >
        				// Only the first category whose name is "common" is searched, and only its
        				// first siteServer property is changed.
        				if(ele.getAttributeValue(AM_NAME).equalsIgnoreCase(AM_COMMON)){
        					List paraList = ele.getChildren();
        					for(int j=0;j<paraList.size();j++){
        						Element para = (Element) paraList.get(j);//<property name="siteServer" ... />
        						if(para.getAttributeValue(AM_NAME).equalsIgnoreCase(AM_SITESERVER)){
        							String aValue = para.getAttributeValue(AM_VALUE);//old value of <property name="siteServer" ... />
        							para.setAttribute(AM_VALUE, strAppSvrHostName);
        							break;
        						}
        					}
        					break;
        				}
        			}
        			XMLOutputter outputter = new XMLOutputter();
	           		Format format = outputter.getFormat();
    	        	// The XML declaration is left out of the rewritten file.
    	        	format.setOmitDeclaration(true);
        			outputter.setFormat(format);
        			FileWriter xmlWriter = new FileWriter(strLocalPath + xmlFileName + UPDATE_SUFFIX);
        			outputter.output(xmlDoc, xmlWriter);
        			xmlWriter.close();
	                if(log.isDebugEnabled())
	                	log.debug("Updating the properties files - completed");

        			if(log.isDebugEnabled())
        				log.debug("Acquiring master status - started");
        			
				    long lAcquireMaster = issdkComponent.acquireMasterStatus();
					if (lAcquireMaster == 0) {
						if(log.isDebugEnabled())
							log.debug("Acquiring master status - completed");
						
						// The sensor counts as running in any state other than STATUS_STOPPED, and
						// only then is it stopped and later restarted.
						boolean bSensorRunning = ((int)issdkComponent.getSensorState() != ComponentConstants.STATUS_STOPPED);	
		                if(log.isDebugEnabled())
		                	log.debug("The sensor status is "+ComponentConstants.getSensorStatusString((int)issdkComponent.getSensorState()));
		                
						long lStopSensor = 0;
		                if(bSensorRunning){
		                	lStopSensor = stopSensor( issdkComponent, nameWithIP);
		                }
		                
		                if(lStopSensor == 0){
		                	if(log.isDebugEnabled())
		                		log.debug("Sending properties files to the sensor "+nameWithIP+" - started");
		                    // Both .update copies are sent back under the original names; if
		                    // either send fails, the ini error code is reported in preference to
		                    // the xml one.
		                    long lSendIniFile = issdkComponent.sendFile(strLocalPath, iniFileName+UPDATE_SUFFIX, remotePath, iniFileName, true);
		                    long lSendXmlFile = issdkComponent.sendFile(strLocalPath, xmlFileName+UPDATE_SUFFIX, remotePath, xmlFileName, true);
		                    if(lSendIniFile == 0 && lSendXmlFile == 0){
		                        if(log.isDebugEnabled())
		                    		log.debug("Sending properties files to the sensor "+nameWithIP+" - completed");
		                    }else{
		                    	long lSendFileErrorCode = (lSendIniFile!=0) ? lSendIniFile : lSendXmlFile;
		                    	strErrorMsg = "Sending properties files to the sensor "+nameWithIP+" failed with error " + issdkComponent.getErrorMessage(lSendFileErrorCode);
		        				log.error(strErrorMsg);
		                    }
	
		                	// restart the sensor
		                	if(bSensorRunning) {
		                		strErrorMsg = restartSensor(issdkComponent, nameWithIP);
							}
		                } else {
		                	strErrorMsg = "Stopping sensor " + nameWithIP + " failed with error " + issdkComponent.getErrorMessage(lStopSensor);
		                	log.error(strErrorMsg);
		                }
		            	
						// release master
		            	releaseMasterStatus(issdkComponent, nameWithIP);
					} else {
						strErrorMsg = "Acuqire master status on " + nameWithIP + " failed with error " + issdkComponent.getErrorMessage(lAcquireMaster);
	            		log.error(strErrorMsg);
					}
        		}
            } 
        } catch (Throwable e) {
	    	// Any throwable ends the sequence and its message becomes the result; that message may
	    	// be null.
	    	strErrorMsg = e.getMessage();
	    }
	    
    	return strErrorMsg;
	}

    protected static String setFusionDbServerName(IssComponentDAO component, String strDbHostName) throws IssdkException, IOException, JDOMException {
    	String strSensorName = component.getSensorName();
        String strIP = component.getIPAddress();
        int iDaemonPort = component.getDaemonPort();
        String nameWithIP = strSensorName+"@"+strIP; 
        String strErrorMsg = "";

    	String strHostName = strDbHostName;
        String strDbInstance = "";
        // "dbhost\SQL1" splits into host "dbhost" and instance "SQL1"; with no backslash, or one
        // at index 0, the whole string is the host and the instance is "".
        int index = strDbHostName.indexOf("\\");
        if (index > 0) {
        	strHostName = strDbHostName.substring(0, index );
            strDbInstance = strDbHostName.substring(index + 1);
        }
        
        IssdkComponent issdkComponent = null;
        try {
            issdkComponent = new IssdkEngine(EngineType.FUSION_MODULE.getEngineTypeName(), 0L);
        } catch (IssdkException issdke) {
        	strErrorMsg = "Failed to create IssdkEngine for Fusion Module " + nameWithIP +". "+issdke.getMessage();
        	log.error(strErrorMsg, issdke);
        	return strErrorMsg;
        }
        
        try {  
        	if(log.isDebugEnabled())
        		log.debug("Opening control channel to " + nameWithIP + " - started");
        	
        	long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName, strIP, true, iDaemonPort, "MigrationUtility");
        	if (lOpenControlChannel != 0) {
        		strErrorMsg = "Failed to open control channel to " + nameWithIP + ". " + issdkComponent.getErrorMessage(lOpenControlChannel);
        		log.error(strErrorMsg);
        	}
        	else {
	        	if(log.isDebugEnabled())
	        		log.debug("Opening control channel to " + nameWithIP + " - completed");
        	
        		String xmlFileName = FM_PROPERTYFILE;
	            String strPathSeparator = issdkComponent.getSensorPathSeperator();
    	        String remotePath = issdkComponent.getEnginePath() + strPathSeparator;
		        String strLocalPath = issdkComponent.getTmpDirectoy() + MIGRATION_DIR + File.separator;
    	        
    	        if(log.isDebugEnabled())
	        		log.debug("Downloading properties "+xmlFileName+" from "+nameWithIP+" - started");
	        	long lDownloadFile = issdkComponent.getFile(remotePath, xmlFileName, strLocalPath, xmlFileName, true);
	        	if (lDownloadFile != 0) {
        			strErrorMsg = "Failed to download "+xmlFileName+" from "+nameWithIP + ". " + issdkComponent.getErrorMessage(lDownloadFile);
    				log.error(strErrorMsg);
            	}
	        	else {
        			// update the files
        			if(log.isDebugEnabled())
        				log.debug("Updating the properties files - started");
        			
					Document xmlDoc = XmlUtil.parse(new FileInputStream(strLocalPath + xmlFileName));
					Element root = xmlDoc.getRootElement();
					// The downloaded file must contain databases/RealSecureDB; otherwise the
					// exception raised here becomes the returned message.
					Element dbElement = root.getChild(FM_DATABASES).getChild(FM_REALSECUREDB);
					String old_value = dbElement.getAttributeValue(FM_HOSTNAME);
					dbElement.setAttribute(FM_HOSTNAME, strHostName);
					dbElement.setAttribute(FM_DBINSTANCE, strDbInstance);
	           	
					String strUpdateFilename = xmlFileName + UPDATE_SUFFIX;
					// write the changed file so it can be sent to the sensor
					FileWriter xmlWriter = new FileWriter(strLocalPath + strUpdateFilename);
					XmlUtil.output(xmlDoc, xmlWriter);
					xmlWriter.close();
	
	                if(log.isDebugEnabled())
	                	log.debug("Updating the properties files - completed");
                
    				if(log.isDebugEnabled())
    					log.debug("Acquiring master status - started");
    				
				    long lAcquireMaster = issdkComponent.acquireMasterStatus();
					if (lAcquireMaster == 0) {
						if(log.isDebugEnabled())
	        				log.debug("Acquiring master status - completed");
						
						boolean bSensorRunning = ((int)issdkComponent.getSensorState() != ComponentConstants.STATUS_STOPPED);	
		                if(log.isDebugEnabled())
		                	log.debug("The sensor status is "+ComponentConstants.getSensorStatusString((int)issdkComponent.getSensorState()));
		                
		            	long lStopSensor = 0;
		                if(bSensorRunning){
		                	lStopSensor = stopSensor( issdkComponent, nameWithIP);
		                }
		            	
		                if(lStopSensor == 0){
		                	if(log.isDebugEnabled())
	                    		log.debug("Sending properties files to the sensor "+nameWithIP+" - started");
	
		                    // The edited copy replaces the original file name on the sensor, and
		                    // it is sent only while the sensor is stopped.
		                    long lSendFile = issdkComponent.sendFile(strLocalPath, strUpdateFilename, remotePath, xmlFileName, true);
		                    if(lSendFile == 0){
		                        if(log.isDebugEnabled())
		                    		log.debug("Sending properties files to the sensor "+nameWithIP+" - completed");
		                    } else {
		                    	strErrorMsg = "Sending properties files to the sensor "+nameWithIP+" failed with error " + issdkComponent.getErrorMessage(lSendFile);
		        				log.error(strErrorMsg);
		                    }
	
		                	// restart the sensor
		                	if(bSensorRunning){
		                		strErrorMsg = restartSensor(issdkComponent, nameWithIP);
		            		}
		                } else {
		                	strErrorMsg = "Stopping sensor " + nameWithIP + " failed with error " + issdkComponent.getErrorMessage(lStopSensor);
		                	log.error(strErrorMsg);
		                }
		            	
						// release master
		            	releaseMasterStatus(issdkComponent, nameWithIP);
					} else {
						strErrorMsg = "Acquiring master status on " + nameWithIP + " failed with error " + issdkComponent.getErrorMessage(lAcquireMaster);
	            		log.error(strErrorMsg);
					}
				}
			} // end open control channel
		} catch (Exception e) {
        	strErrorMsg = e.getMessage();
        } finally {
        	// Returning from finally means exceptions caught above reach the caller only as the
        	// returned string, even though the method declares checked exceptions.
        	return strErrorMsg;
        }
	}
    
    /**
     * Returns 0 at once for a sensor that is already stopped; otherwise it sends the stop and
     * polls every 5 seconds until the state is 8 or 60 seconds have passed, which is at most 12
     * polls.
     */
    private static long stopSensor(IssdkComponent issdkComponent, String componentName) {
    	if(issdkComponent.getSensorState() == ComponentConstants.STATUS_STOPPED) {
    		return 0;
    	}
		if(log.isDebugEnabled())
    		log.debug("Stopping the sensor " + componentName + " - started");
    		
	    long lStopSensor = issdkComponent.stopSensor();

	    // waits for the sensor to go into STOP state max 60 seconds
	    int iSecondsWait = 0;
	    long lStatus = 0;
	    do {
	    	try {
	    		// An interrupted sleep skips the state read and the counter step, so that interval
	    		// is not counted toward the 60 seconds.
	    		Thread.sleep(5000);
	    	}
	    	catch(InterruptedException ie) {
	    		// wait again if interrupted
	    		continue;
	    	}
	    	lStatus = issdkComponent.getSensorState();
	    	iSecondsWait += 5;
	    }
	    while(lStatus != 8L && iSecondsWait < 60);
	    
	    if(lStopSensor == 0 && log.isDebugEnabled()) {
	    	log.debug("Stopping the sensor " + componentName + " - completed");
	    }
	    // The result is the stop command's return code, not whether state 8 was reached before the
	    // wait ran out.
	    return lStopSensor;
    }
    
    private static String restartSensor(IssdkComponent issdkComponent, String componentName) {
    	String strErrorMsg = "";
		int iSensorState = (int)issdkComponent.getSensorState();
		if(log.isDebugEnabled()){
			log.debug("Sensor state of "+componentName+" is: "+iSensorState+" - "+ ComponentConstants.getSensorStatusString(iSensorState));
		}

    	// Nothing is started unless the state is 8, and in that case the method returns "".
    	if(iSensorState == 8) {
    		long lStartSensor = startSensor(issdkComponent, componentName);
    		// the sensor failed to start; retry once after a pause
			if(lStartSensor == -953417716L){
				iSensorState = (int)issdkComponent.getSensorState();
				
				if(log.isDebugEnabled())
					log.debug("Sensor state is "+iSensorState+" - "+ComponentConstants.getSensorStatusString(iSensorState)+", it failed to start, try again after 30 seconds");
				
				try{
					Thread.sleep(30000L);
				}catch(InterruptedException ie){
				}
				lStartSensor = startSensor(issdkComponent, componentName);
			}

			if(lStartSensor != 0){
				strErrorMsg = "Starting sensor " + componentName + " failed with error " + issdkComponent.getErrorMessage(lStartSensor) + " ";
				log.error(strErrorMsg);
			}
    	}
    	return strErrorMsg;
    }
    
    /**
     * Returns the SDK start code unchanged, where 0 is success, and logs completion only on
     * success.
     */
    private static long startSensor(IssdkComponent issdkComponent, String componentName){
    	if(log.isDebugEnabled()){
    		log.debug("Starting sensor " + componentName + " - started");
    	}
    	long lStartSensor = issdkComponent.startSensor();
    	if(lStartSensor == 0){
    		if(log.isDebugEnabled())
    			log.debug("Starting sensor " + componentName + " - completed");
    	}
    	return lStartSensor;
    }
    
    
    /**
     * A failed release is logged but not returned or thrown, so callers carry on.
     */
    private static void releaseMasterStatus(IssdkComponent issdkComponent, String componentName) {
		if(log.isDebugEnabled())
			log.debug("Releasing master status on " + componentName + " - started");
			
		long lReleaseMaster = issdkComponent.releaseMasterStatus();
		if(lReleaseMaster == 0){
			if(log.isDebugEnabled())
		    	log.debug("Releasing master status on " + componentName + " - completed");
		}else
			log.error("Releasing master status on " + componentName + " failed - " + issdkComponent.getErrorMessage(lReleaseMaster));
    }

	public static void addLicenseKeys(DBInfo dbinfo, Vector<License> vecLicense) throws MigrationException 
	{
		// Null or empty input returns before the delete, so the existing type 0 licenses are kept.
		if(vecLicense == null || vecLicense.isEmpty()) {
			return;
		}
		
		log.debug("Adding license in " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " - started");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = DriverManager.getConnection(dbinfo.getUrl(), dbinfo.getConnectionProperties());
			stmt = conn.createStatement();
			
			// remove all type 0 licenses
			stmt.executeUpdate("DELETE FROM License WHERE LicenseType=0");
			stmt.close();
			
			// prepare insert into license
			PreparedStatement pstmt = conn.prepareStatement(
					"INSERT INTO License(Name,BinaryDataID,LicenseType,State)\n" +
					"VALUES(?,?,0,6)");
			
			for(int i =0; i<vecLicense.size(); i++) {
				License license = vecLicense.get(i);
				log.debug("Adding license with name=" + license.getName() + ",BinaryDataID=" + license.getBinaryDataID());
				pstmt.setString(1, license.getName());
				pstmt.setInt(2, license.getBinaryDataID());
				pstmt.executeUpdate();				
			}
			pstmt.close();
			log.debug("Adding license in " + dbinfo.getDatabaseName() + "@" + dbinfo.getIPAddress() + " - completed");
		}
		catch(SQLException e) {
			throw new MigrationException(e.getMessage());
		}
		finally {
			close(rs, stmt, conn);
		}
	}

	public static Vector<License> retrieveLicenses(DBInfo dbinfo) throws MigrationException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector<License> vecLicenses = new Vector<License>();
		
		try {			
			conn = DriverManager.getConnection(dbinfo.getUrl(), dbinfo.getConnectionProperties());
			Statement statement = conn.createStatement();
			rs = statement.executeQuery(
				"SELECT DISTINCT License.Name,License.BinaryDataID FROM License WHERE LicenseType=0");
			while (rs.next()) {
				vecLicenses.add(new License(rs.getInt(2), rs.getString(1)));
			}
		} catch (SQLException e) {
			throw new MigrationException(e.getMessage());
		} finally {
		
			close(rs, stmt, conn);
			// errors are swallowed; the licenses read so far are returned
			return vecLicenses;
		}
	}

	public static void resetModelDesc(DBInfo dbinfo, String modelDesc)  throws MigrationException
	{
		Connection conn = null;
		PreparedStatement  stmt = null;
		
		try {
			conn = DriverManager.getConnection(dbinfo.getUrl(), dbinfo.getConnectionProperties());
			// Sets the model description on the application server and appliance firmware rows
			// (roles 10 and 33).
			stmt = conn.prepareStatement(
				"UPDATE Component SET ModelDesc= ? WHERE RoleID IN (10,33)");			
			// Null or empty input is stored as SQL NULL, which retrieveSiteHostInfo later reads
			// back as "".
			if(StringUtil.isNullOrEmpty(modelDesc))
			{
				stmt.setNull(1,java.sql.Types.VARCHAR);
			}
			else 
			{
				 stmt.setString(1, modelDesc);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new MigrationException(e.getMessage());
		} finally {
		
			close(stmt, conn);
		}
	}
	
}
