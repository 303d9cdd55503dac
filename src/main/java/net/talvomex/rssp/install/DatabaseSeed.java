/*
 * Installs seed data into a JPA-backed database from the command line: it reads a seed
 * configuration file and adds each item it lists, skipping items already present. The constructor
 * must run first, because it sets up the database connection and builds the schema repository and
 * broker that seed relies on. seed then runs one transaction in a fixed order. It ensures a
 * repository exists for the root group, adds legacy policy and response records through DAOs,
 * creates each configured policy through the broker and deploys those marked for deployment, and
 * finally stores binary files found under the seed file's folder. Missing or unreadable files and
 * broker errors on single items are logged and that item is skipped, while an OpenJPAException
 * rolls back the whole transaction.
 */
package net.talvomex.rssp.install;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.GroupDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.PolicyDeploymentDao;
import net.talvomex.rssp.db.PolicyRepositoryDao;
import net.talvomex.rssp.db.RepositoryItemDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeploymentImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.FileUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.openjpa.util.OpenJPAException;
import org.jdom.JDOMException;

/**
 * Seeds the database with the policies, responses and binary data listed in
 * a seed configuration file.
 * 
 * @see net.talvomex.rssp.install.SeedConfig
 * 
 */
public class DatabaseSeed {

	/**
	 * Resource bundle base name in which every BundleMessage in this class looks up its message
	 * keys.
	 */
	public static final String EXTERNAL_TEXT = "net.talvomex.rssp.install.i18n.externalized";

	/**
	 * Set by seed and read by createBinaryDataInDb and createBinaryDataInDbFromPath, so those
	 * public methods may only be called after seed has loaded it.
	 */
	private SeedConfig seedConfig;
	private static final Logger trace = Logger.getLogger(DatabaseSeed.class);
	private CmlRepository cmlRepository;

	private PolicyBroker policyBroker;

	/**
	 * Database setup runs before the schema repository and broker are built, so a connection
	 * failure is thrown from the constructor before either object exists.
	 */
	public DatabaseSeed(InstallUtil.DBCommandLineParser parser, String cmlRepositoryPath)
			throws Exception {

		initDb(parser);
		this.cmlRepository = new CmlRepository(cmlRepositoryPath);
		policyBroker = new PolicyBrokerImpl();

	}

	/**
	 * Everything from the repository lookup to the binary data runs inside one managed
	 * transaction, and the session is closed in the finally block whatever the outcome.
	 */
	public void seed(String cmlRepositoryPath,
			String seedFileName) throws IOException, JDOMException,
			ServiceException {
		try {
			JpaSessionManager.manageTransaction();
			// Binary data paths in the config are resolved against this folder; for example, seed
			// file /opt/seed/seed.xml with path images gives /opt/seed/images. For a bare file
			// name the parent is null, and new File(null, path) then resolves path against the
			// working directory.
			File fileSeedDataRoot = new File(seedFileName).getParentFile();
			BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.SeedingDBFrom", new Object[] { seedFileName });
			trace.info(bmsg.toString());
			this.seedConfig = new SeedConfig(new File(seedFileName),
					this.cmlRepository, trace);
			// Fetched before the policy loop because every configured policy is attached to this
			// repository.
			PolicyRepository defaultRepository = createDefaultRepository();
			Iterator policies = seedConfig.getRealSecurePolicies();
			while (policies.hasNext()) {
				// Each entry is a map whose keys (file, name, binaryDataType, role, canned and
				// others) are read by DatabaseSeedDbHelper.
				HashMap policyData = (HashMap) policies.next();
				createRealSecurePolicyInDb(policyData);
			}
			Iterator responses = seedConfig.getRealSecureResponses();
			while (responses.hasNext()) {
				HashMap responseData = (HashMap) responses.next();
				createRealSecureResponseInDb(responseData);
			}
			Map<String, Policy> filenameToPoliciesMap = seedConfig
					.getPolicies();
			for (Iterator<String> iter = filenameToPoliciesMap
					.keySet().iterator(); iter.hasNext();) {
				String filename = iter.next();
				Policy policy = filenameToPoliciesMap
						.get(filename);
				// A null result means the policy already existed or the broker refused it, so only
				// newly created policies can be deployed.
				policy = createPolicyInDb(policy,
						filename, defaultRepository);
				if (policy != null) {
					if (seedConfig.shouldDeploy(filename)) {
						deployPolicyToRepositoryRoot(policy);
					}
				}
			}
			// Binary data is stored last, after all policy and response records.
			createBinaryDataInDb(fileSeedDataRoot);
			JpaSessionManager.commitTransaction();
			trace.info(new BundleMessage(EXTERNAL_TEXT, "DatabaseSeed.Done")
					.toString());
			JpaSessionManager.commitTransaction();
		} catch (OpenJPAException e) {
			trace.error(e.getMessage(), e);
			JpaSessionManager.rollbackTransaction();
		} finally {
			JpaSessionManager.closeSession();
		}
	}

	/**
	 * Needs the -c option plus exactly two positional arguments, the log file name and then the
	 * seed file name. Exits with -1 on any thrown error and with 0 otherwise, including after
	 * printing usage.
	 */
	public static void main(String[] args) {
		InstallUtil.printArgs(args);
		InstallUtil.DBCommandLineParser parser = InstallUtil
				.createDatabaseCommandLineParser();
		CmdLineParser.Option cmlRespositoryOption = parser.getParser().addStringOption('c',
				"cml");
		try {
			parser.parse(args);
			String[] remainingArgs = parser.getParser().getRemainingArgs();
			String cmlRepository = (String) parser.getParser().getOptionValue(
					cmlRespositoryOption);
			// For example, "-c /cml log.txt" leaves one positional argument and prints the
			// missing-file message, while "-c /cml a b c" has three and prints "Couldn't parse the
			// arguments.".
			if (parser.isHelp() || remainingArgs.length != 2
					|| cmlRepository == null) {
				if (!parser.isHelp()) {
					if (remainingArgs.length < 2) {
						System.out
								.println("Missing logFileName, configFileName, or both option(s).");
					} else if (cmlRepository == null) {
						System.out
								.println("Missing the -c <CML repository Path> option");
					} else {
						System.out.println("Couldn't parse the arguments.");
					}
				}
				printUsage();
			} else {
				// Surrounding double quotes are stripped from both positional arguments, so
				// "\"seed.xml\"" becomes seed.xml.
				InstallUtil.setupLogging(StringUtil.removeCharsFromEnds(
						remainingArgs[0], "\""));
				String seedFileName = StringUtil.removeCharsFromEnds(
						remainingArgs[1], "\"");
				DatabaseSeed seeder = new DatabaseSeed(parser, cmlRepository);
				seeder.seed(cmlRepository, seedFileName);
			}
		} catch (CmdLineParser.OptionException e) {
			e.printStackTrace();
			printUsage();
			trace.info(e, e);
			System.exit(-1);
		} catch (Throwable e) {
			e.printStackTrace();
			trace.fatal(e, e);
			System.exit(-1);
		}
		System.exit(0);
	}

	private static void printUsage() {
		System.out
				.println("Usage: DatabaseSeed [-l <url>] [-d <db driver>] [-u <username> -p <password> | -n ] [-g ] -c <CML Repository Path> <logFileName> <configFileName>");
	}

	private void initDb(InstallUtil.DBCommandLineParser parser) throws Exception {
		InstallUtil.initDb(parser);
		// The parent logger's level is saved before bootstrap and restored after it, so the level
		// set by the installer's logging setup stays in force whatever bootstrap does to it.
		Level original = trace.getParent().getLevel();
		JpaSessionManager.bootstrap();
		trace.getParent().setLevel(original);
		// The returned instance is discarded; the call is made only for what creating the role
		// manager sets up.
		ServerSideRoleManager.getInstance();
	}

	/**
	 * Returns the root group's repository and creates one only when none exists, so repeated runs
	 * reuse the same repository.
	 */
	private PolicyRepository createDefaultRepository() {
		Group rootGroup = new GroupDao(JpaSessionManager.getEntityManager())
				.findRootGroup();
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager
				.getEntityManager());
		PolicyRepository defaultRepository = dao.findByGroup(rootGroup);
		if (defaultRepository == null) {
			defaultRepository = new PolicyRepositoryImpl(rootGroup);
			defaultRepository = dao.create(defaultRepository);
			// Flushing writes the new repository inside the open transaction before any policy is
			// linked to it.
			JpaSessionManager.flushEm();
		}
		return defaultRepository;
	}

	/**
	 * Returns the policy created by the broker, or null when a policy with the same name already
	 * exists or the broker throws a ServiceException.
	 */
	private Policy createPolicyInDb(
			Policy policy, String filename,
			PolicyRepository policyRepository) {
		String shortname = getShortName(filename);
		BundleMessage bmsg = null;
		if (trace.isDebugEnabled()) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.InsertingDocument",
					new Object[] { shortname });
			trace.debug(bmsg.toString());
		}
		try {
			// The repository is set before the existence check because the whole policy object is
			// passed to doesPolicyExist along with its name.
			policy.setPolicyRepository(policyRepository);
			if (this.policyBroker.doesPolicyExist(policy.getName(), policy)) {
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.DocumentNotAdded",
						new Object[] { policy.getName() });
				trace.info(bmsg.toString());
				return null;
			} else {
				policy=this.policyBroker.createPolicyNoPermission(policy);
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.AddedDocument",
						new Object[] { shortname });
				trace.info(bmsg.toString());
			}
		} catch (ServiceException e) {
			trace.warn(documentInsertErrorMsg(policy));
			trace.warn(e);
			if (trace.isDebugEnabled()) {
				bmsg = new BundleMessage(EXTERNAL_TEXT, "Common.Trace");
				trace.debug(bmsg, e);
			}
			return null;
		}
		return policy;
	}

	/**
	 * Deploys the policy's latest version to the group that owns its repository; during seed this
	 * is always the root group.
	 */
	private void deployPolicyToRepositoryRoot(
			Policy policy) {
		Group targetGroup = policy.getPolicyRepository().getGroup();
		BundleMessage bmsg = null;
		if (trace.isDebugEnabled()) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.DeployingDocument", new Object[] {
							policy.getLatestVersion(), targetGroup.getName() });
			trace.debug(bmsg.toString());
		}
		PolicyDeploymentDao dao = new PolicyDeploymentDao(JpaSessionManager
				.getEntityManager());
		dao.create(new PolicyDeploymentImpl(policy.getLatestVersion(),
				targetGroup));
		bmsg = new BundleMessage(EXTERNAL_TEXT,
				"DatabaseSeed.DeployedDocument", new Object[] {
						policy.getLatestVersion(), targetGroup.getName() });
		trace.info(bmsg.toString());
	}

	/**
	 * File read errors are logged and the item skipped, but a DBSException from the DAOs
	 * propagates out of seed.
	 */
	private void createRealSecurePolicyInDb(HashMap policyData)
			throws DBSException {
		BundleMessage bmsg = null;
		if (trace.isDebugEnabled()) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.InsertingPolicyFile",
					new Object[] { policyData.get("file") });
			trace.debug(bmsg.toString());
		}
		try {
			BinaryDataDAO binaryDAO = DatabaseSeedDbHelper
					.createBinaryDataDAO(policyData);
			LegacyPolicyDAO policyDAO = DatabaseSeedDbHelper
					.createPolicyDAO(policyData);

			if (doesRepositoryItemExist(policyDAO)) {
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.PolicyNotAdded", new Object[] { policyDAO
								.getName() });
				trace.info(bmsg.toString());
			} else {
				// The binary row is added first because the policy record stores the binary data
				// ID it produces.
				binaryDAO.add();
				policyDAO.setBinaryDataID(binaryDAO.getBinaryDataID());
				policyDAO.add();
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.AddedPolicy", new Object[] { policyDAO
								.getName() });
				trace.info(bmsg.toString());
			}

		} catch (FileNotFoundException fnfe) {
			trace.warn(missingFileErrorMsg(policyData.get("name")));
			if (trace.isDebugEnabled()) {
				bmsg = new BundleMessage(EXTERNAL_TEXT, "Common.Trace");
				trace.debug(bmsg, fnfe);
			}
		} catch (IOException ioe) {
			trace.warn(readErrorMsg(policyData.get("name")));
			if (trace.isDebugEnabled()) {
				bmsg = new BundleMessage(EXTERNAL_TEXT, "Common.Trace");
				trace.debug(bmsg, ioe);
			}
		}
	}

	/**
	 * Follows the same steps as createRealSecurePolicyInDb, but for response records.
	 */
	private void createRealSecureResponseInDb(HashMap responseData)
			throws DBSException {
		BundleMessage bmsg = null;
		if (trace.isDebugEnabled()) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.InsertingResponseFile",
					new Object[] { responseData.get("file") });
			trace.debug(bmsg.toString());
		}
		try {
			BinaryDataDAO binaryDAO = DatabaseSeedDbHelper
					.createBinaryDataDAO(responseData);
			ResponseDAO responseDAO = DatabaseSeedDbHelper
					.createResponseDAO(responseData);

			if (doesRepositoryItemExist(responseDAO)) {
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.ResponseNotAdded",
						new Object[] { responseDAO.getName() });
				trace.info(bmsg.toString());
			} else {
				binaryDAO.add();
				responseDAO.setBinaryDataID(binaryDAO.getBinaryDataID());
				responseDAO.add();
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.AddedResponse",
						new Object[] { responseDAO.getName() });
				trace.info(bmsg.toString());

			}
		} catch (FileNotFoundException fnfe) {
			trace.warn(missingFileErrorMsg(responseData.get("name")));
			if (trace.isDebugEnabled()) {
				bmsg = new BundleMessage(EXTERNAL_TEXT, "Common.Trace");
				trace.debug(bmsg, fnfe);
			}
		} catch (IOException ioe) {
			trace.warn(readErrorMsg(responseData.get("name")));
			if (trace.isDebugEnabled()) {
				bmsg = new BundleMessage(EXTERNAL_TEXT, "Common.Trace");
				trace.debug(bmsg, ioe);
			}
		}
	}

	/**
	 * Builds an empty DAO of the same kind and asks it to load the stored item matching itemDAO; a
	 * set item ID means a match was found. Only LegacyPolicyDAO and ResponseDAO are handled.
	 */
	private boolean doesRepositoryItemExist(RepositoryItemDAO itemDAO)
			throws DBSException {
		RepositoryItemDAO repositoryItem = null;
		if (itemDAO instanceof LegacyPolicyDAO) {
			repositoryItem = new LegacyPolicyDAO();
		} else if (itemDAO instanceof ResponseDAO) {
			repositoryItem = new ResponseDAO();
		}

		repositoryItem.getMatchingItem(itemDAO);
		return repositoryItem.isItemIDSet();
	}

	/**
	 * Matches on binary type and file name only, so a file whose contents changed but whose name
	 * did not is treated as already present.
	 */
	private boolean doesBinaryDataExist(BinaryData binaryData)
			throws ServiceException {
		return policyBroker.getBinaryData(binaryData.getBinaryDataType(),
				binaryData.getFileName()) != null;
	}

	/**
	 * The config maps each binary data type to a list of paths, each resolved against the seed
	 * root folder.
	 */
	public void createBinaryDataInDb(File fileSeedDataRoot) throws DBSException {
		Map<Integer, List<String>> map = seedConfig.getBinaryDataPaths();
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			Integer binaryDataType = (Integer) i.next();
			List listEntries = map.get(binaryDataType);
			for (Iterator iterator = listEntries.iterator(); iterator.hasNext();) {
				String path = (String) iterator.next();
				createBinaryDataInDbFromPath(binaryDataType, new File(
						fileSeedDataRoot, path));
			}
		}
	}

	public void createBinaryDataInDbFromPath(Integer binaryDataType, File path)
			throws DBSException {
		// Logs the type's display name before processing the path.
		trace.info(seedConfig.getBinaryType(binaryDataType.intValue()));
		// A directory is expanded recursively into all the files beneath it, while a single file
		// is stored directly.
		if (path.isDirectory()) {
			List<File> files = new ArrayList<File>();
			getFilesInDir(path, files);
			for (Iterator<File> it = files.iterator(); it.hasNext();) {
				File file = it.next();
				createBinaryDataFromFile(binaryDataType, file);
			}
		} else {
			createBinaryDataFromFile(binaryDataType, path);
		}
	}

	/**
	 * Walks depth-first and appends every non-directory entry to fileList, which the caller
	 * supplies and owns.
	 */
	private void getFilesInDir(File path, List<File> fileList) {
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				getFilesInDir(file, fileList);
			} else {
				fileList.add(file);
			}
		}
	}

	/**
	 * Reads the whole file into memory. Broker and I/O errors become a "not inserted" log line
	 * rather than an exception, so one bad file does not stop the loop.
	 */
	private void createBinaryDataFromFile(Integer binaryDataType, File file) {
		BundleMessage bmsg = null;
		try {
			BinaryData binaryData = new BinaryData(binaryDataType.intValue(),
					file.getName(), FileUtil.readFile(file));
			if (!doesBinaryDataExist(binaryData)) {
				this.policyBroker.saveBinaryData(binaryData);
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.RecordInserted", new Object[] { binaryData
								.getFileName() });
			} else {
				String reason = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.ReasonRecordExists").toString();
				bmsg = new BundleMessage(EXTERNAL_TEXT,
						"DatabaseSeed.RecordNotInserted", new Object[] {
								binaryData.getFileName(), reason });
			}
		} catch (ServiceException e) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.RecordNotInserted", new Object[] { null,
							e.toString() });
		} catch (IOException e) {
			bmsg = new BundleMessage(EXTERNAL_TEXT,
					"DatabaseSeed.RecordNotInserted", new Object[] { null,
							e.toString() });
		}
		// Writes exactly one info line per file, whichever branch set bmsg.
		trace.info(bmsg.toString());
	}

	protected static String missingFileErrorMsg(Object itemName) {
		BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
				"DatabaseSeed.MissingFile", new Object[] { itemName });
		return bmsg.toString();
	}

	protected static String readErrorMsg(Object itemName) {
		BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
				"DatabaseSeed.ReadError", new Object[] { itemName });
		return bmsg.toString();
	}

	protected static String parseErrorMsg(Object itemName) {
		BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
				"DatabaseSeed.ParseError", new Object[] { itemName });
		return bmsg.toString();
	}

	/**
	 * Identifies the failed policy by its namespace and schema version rather than by name.
	 */
	private String documentInsertErrorMsg(Policy policy) {
		BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
				"DatabaseSeed.DocumentInsertError", new Object[] {
						policy.getNamespace().getNamespace(),
						policy.getSchemaVersion() });
		return bmsg.toString();
	}

	/**
	 * Returns the text after the last '/', for example "policies/a/b.xml" gives "b.xml". With no
	 * '/', lastIndexOf returns -1 and the whole string is returned; backslashes are not treated as
	 * separators.
	 */
	public static String getShortName(String fileName) {
		return fileName.substring(fileName.lastIndexOf('/') + 1, fileName
				.length());
	}

}
