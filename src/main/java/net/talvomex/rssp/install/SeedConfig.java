package net.talvomex.rssp.install;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.CmlRepository;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class SeedConfig {

	private static final String POLICY_ELEMENT = "document";

	private static final String RS_POLICY_ELEMENT = "rsPolicy";

	private static final String RS_RESPONSE_ELEMENT = "rsResponse";

	private static final String BINARY_DATA_ELEMENT = "binaryData";
	
	private static final String NAME_ATTR = "name";

	private static final String FILE_ATTR = "file";

	private static final String PATH_ATTR = "path";

	private static final String DEPLOY_ATTR = "deploy";

	public static final String BINARY_DATA_TYPE_KEY = "binaryDataType";

	public static final String ROLE_KEY = "role";

	public static final String CANNED_KEY = "canned";

	public static final String NAME_KEY = NAME_ATTR;

	public static final String DESCRIPTION_KEY = "description";

	public static final String FILE_KEY = FILE_ATTR;

	public static final String VERSION_KEY = "version";

	public static final String EDITOR_KEY = "editorKey";

	public static final String USE_FILENAME_KEY = "useFileName";

	public static final String USE_INTERNAL_KEY = "useInternal";

	private Logger trace;

	private String contentDir;

	private BinaryTypeTranslator binaryDataTypeTranslator = new BinaryTypeTranslator();

	private Map roleTranslation = new HashMap();

	private Map<String, Policy> policies = new HashMap<String, Policy>();

	private Set<String> policiesToDeploy = new HashSet<String>();

	private List realSecurePolicies = new ArrayList();

	private List realSecureResponses = new ArrayList();

	private Map<Integer, List<String>> binaryDataPaths = new HashMap<Integer, List<String>>();

	private Properties i18n;

	private String DEFAULT_POLICY_NAME;
	
	private CmlRepository cmlRepository;
	
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Creates a SeedConfig object from the specified SeedXMLFile.
	 * 
	 * @param seedDocLocation the location of the seed file.  Cannot be null.
	 * @param cmlRepository the CmlRepository
	 * @param contextTrace the logger to use.  passing null will
	 *                     result in a default logger being used.
	 */
	public SeedConfig(File seedDocLocation, CmlRepository cmlRepository, Logger contextTrace) throws IOException, JDOMException {
		this(new ByteArrayInputStream(FileUtil.readFile(seedDocLocation.getCanonicalFile())),
			 seedDocLocation.getParentFile().getAbsolutePath()+'/',
			 FileUtil.removeExtension(seedDocLocation),
			 cmlRepository,
			 contextTrace);
	}

	/**
	 * Creates a SeedConfig object from the specified SeedXMLFile.  The file
	 * <tt>contentDir</tt> + <tt>fileName</tt> + <tt>'.properties'</tt>
	 * will be used as the internationalization file, and the content directory
	 * will be used as the directory for looking for all other files.
	 *
	 * @param stream the seed file.  Cannot be null.
	 * @param contentDir the directory that contains the files.  This must
	 *                   end with a slash.
	 * @param fileName the name of the file for internationalization lookup.
	 * @param cmlRepository the CmlRepository
	 * @param contextTrace the logger to use.  passing null will result in
	 *                     a default logger being used.
	 */
	public SeedConfig(InputStream stream, String contentDir, String fileName, CmlRepository cmlRepository, Logger contextTrace) throws IOException, JDOMException {
		// Role ids are filled in before the seed file is parsed, because parseRepositoryItem looks
		// up every role attribute in this map and throws on a miss.
		buildRoleIdTranslation();
		this.cmlRepository = cmlRepository;
		Document xmlDoc = XmlUtil.parse(stream);
		this.contentDir = contentDir;
		this.trace = contextTrace;
		if (trace == null) {
			trace = Logger.getLogger(getClass().getName());
		}
		// The i18n table must be loaded before parseSeedFile, since policy names come from it and
		// DEFAULT_POLICY_NAME is set here.
		initI18n(contentDir, fileName);
		parseSeedFile(xmlDoc);
	}
	
	private void
	initI18n(String parentDir, String i18nname) throws IOException 
	{
		i18n = new Properties();
		
		Locale locale = Locale.getDefault();
		
		// Candidates go from least to most specific, and each one that exists is loaded into the
		// same Properties. For locale en_US and name "seed", seed.properties, then
		// seed_en.properties, then seed_en_US.properties are read, and a later file overwrites keys
		// set by an earlier one, so the most specific file wins.
		String[] possibleI18n = new String[] {
			MessageFormat.format("{0}.properties", i18nname, locale.getLanguage(), locale.getCountry()),
			MessageFormat.format("{0}_{1}.properties",i18nname, locale.getLanguage(), locale.getCountry()),
			MessageFormat.format("{0}_{1}_{2}.properties", i18nname, locale.getLanguage(), locale.getCountry())
		};
		for (String i18nfilename : possibleI18n) {
			File i18nFile = new File(parentDir, i18nfilename);
			if (i18nFile.exists()) {
				InputStream is = new BufferedInputStream(new FileInputStream(i18nFile));
				try {
					i18n.load(is);
				}
				finally {
					is.close();
				}
			}
		}
		
		if (i18n.isEmpty()) {
			trace.info("I18n resources for " + i18nname + " was not found.");
		}
		
		// DEFAULT_POLICY_NAME is null when no i18n file holds "standard.DEFAULT".
		DEFAULT_POLICY_NAME = i18n.getProperty("standard.DEFAULT");
	}

	/**
	 * Returns a map of <tt>Policy</tt> objects, keyed by the seed key.
	 */
	public Map<String, Policy> getPolicies() {
		return policies;
	}

	/** Returns True if the policy file should be pushed to agents. */
	public boolean shouldDeploy(String fileName) {
		return policiesToDeploy.contains(fileName);
	}
	
	/** Returns an iterator over maps containing the real secure policy information
	 *  for this module.  The maps contain the following keys:
	 *  <ul>
	 *    <li> <tt>binaryDataType</tt> - a <tt>java.lang.Integer</tt>.
	 *    <li> <tt>role</tt> - a <tt>java.lang.Integer</tt>.
	 *    <li> <tt>canned</tt> - a <tt>java.lang.Integer</tt>.
	 *    <li> <tt>name</tt> - a <tt>java.lang.String</tt>.
	 *    <li> <tt>description</tt> - a <tt>java.lang.String</tt>.
	 *    <li> <tt>file</tt> - a <tt>java.io.File</tt> containing the policy.
	 *  </ul>
	 */
	public Iterator getRealSecurePolicies() {
		return realSecurePolicies.iterator();
	}
	
	/** Returns an iterator over maps containing the real secure response action
	 *  information for this module.  The maps contain the following keys:
	 *  <ul>
	 *    <li> <tt>name</tt> - a <tt>java.lang.String</tt>.
	 *    <li> <tt>description</tt> - a <tt>java.lang.String</tt>.
	 *    <li> <tt>file</tt> - a <tt>java.io.File</tt> containing the response
	 *                         action contents.
	 *  </ul>
	 */
	public Iterator getRealSecureResponses() {
		return realSecureResponses.iterator();
	}

	/**
	 * Returns a list of relative paths that contain data of the
	 * specified type.  The list will contain <tt>java.lang.String</tt>
	 * objects.
	 *
	 * @param binaryDataType the binary data type constant.
	 */
	public List<String> getBinaryDataPaths(int binaryDataType) {
		// Returns null, not an empty list, for a type that has no binaryData element.
		return binaryDataPaths.get(binaryDataType);
	}
	
	public Map<Integer, List<String>> getBinaryDataPaths() {
		return binaryDataPaths;
	}

	/** Returns the string version of the type for the specified data type. */
	public String getBinaryType(int binaryDataType) {
		return binaryDataTypeTranslator.translate(Integer.valueOf(binaryDataType));
	}
	
	/**
	 * Binary data and policies are parsed before the RealSecure items. A MissingSchemaException
	 * collected in parsePolicies stops construction before any rsPolicy or rsResponse is read.
	 */
	private void parseSeedFile(Document document) throws IOException {
		Element rootElement = document.getRootElement();
		parseBinaryData(rootElement);
		parsePolicies(rootElement);
		parseRealSecurePolicies(rootElement);
		parseRealSecureResponses(rootElement);
	}
	
	private void parseBinaryData(Element rootElement) {
		List binaryDataElements = rootElement.getChildren(BINARY_DATA_ELEMENT);
		for (Iterator it=binaryDataElements.iterator(); it.hasNext(); ) {
			Element binaryDataElement = (Element) it.next();
			String binaryDataTypeKey = binaryDataElement.getAttributeValue(BINARY_DATA_TYPE_KEY);
			String path = binaryDataElement.getAttributeValue(PATH_ATTR);
			// binaryData elements without a path attribute are skipped; one without a type is
			// still passed on and translated as given.
			if (path != null) {
				addBinaryDataPath(binaryDataTypeKey, path);
			}
		}
	}
	
	private void addBinaryDataPath(String binaryDataTypeKey, String path) {
		// Several elements of the same type append to one list in document order, and duplicate
		// paths are kept.
		Integer binaryDataType = binaryDataTypeTranslator.translate(binaryDataTypeKey);
		List pathList = binaryDataPaths.get(binaryDataType);
		if (pathList == null) {
			pathList = new ArrayList();
			binaryDataPaths.put(binaryDataType, pathList);
		}
		pathList.add(path);
	}
	
	private void parsePolicies(Element rootElement) {
		List policies = rootElement.getChildren(POLICY_ELEMENT);
		LinkedList missingSchemas = new LinkedList();
		for (Iterator it = policies.iterator(); it.hasNext(); ) {
			try {
				Element element = (Element) it.next();
				String fileName = element.getAttributeValue(FILE_ATTR);
				String policyNameKey = element.getAttributeValue(NAME_ATTR);
				Map<String, String> nameKeys = parseNameKeys(element);
				// A missing or unrecognised deploy attribute counts as false.
				boolean deploy = Boolean.parseBoolean(element.getAttributeValue(DEPLOY_ATTR, Boolean.FALSE.toString()));
				
				// first=true lets a top-level document through even when no agent version uses its
				// type; only files found inside a directory need isUsedByAgents.
				parsePolicy(fileName, nameKeys, deploy, policyNameKey, true);
			}
			catch (MissingSchemaException e) {
				trace.error(e.getMessage());
				missingSchemas.add(e.getMessage());
			}
		}
		// Each document is attempted before failing, so the exception lists every missing schema
		// at once.
		if (!missingSchemas.isEmpty()) {
			String message = "The following schemas were missing: \n";
			for (Iterator i = missingSchemas.iterator(); i.hasNext(); ) {
				message += i.next().toString() + "\n";
			}
			throw new IllegalStateException(message);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, String> parseNameKeys(Element element) {
		// Nested document elements map files inside a directory entry to their own name keys.
		List children = element.getChildren(POLICY_ELEMENT);
		Map<String, String> nameKeyMap = new HashMap<String, String>(children.size());
		for (Object child : children) {
			Element childElem = (Element) child;
			String fileName = childElem.getAttributeValue(FILE_ATTR);
			String policyNameKey = childElem.getAttributeValue(NAME_ATTR);
			if (fileName != null && policyNameKey != null) {
				// Keys are rewritten with the platform separator so they match the relative names
				// parsePolicy builds with FILE_SEPARATOR; "a/b.xml" becomes "a\b.xml" on Windows.
				// The separator is escaped because replaceAll treats the replacement backslash
				// specially.
				nameKeyMap.put(fileName.replaceAll("/", "\\"+FILE_SEPARATOR), policyNameKey);
			}
		}
		return nameKeyMap;
	}
	
	private void parseRealSecurePolicies(Element rootElement) throws IOException {
		List policies = rootElement.getChildren(RS_POLICY_ELEMENT);
		for (Iterator it = policies.iterator(); it.hasNext(); ) {
			Element policyElement = (Element) it.next();
			parseRepositoryItem(policyElement, realSecurePolicies);
		}
	}
	
	private void parseRealSecureResponses(Element rootElement) throws IOException {
		List responses = rootElement.getChildren(RS_RESPONSE_ELEMENT);
		for (Iterator it = responses.iterator(); it.hasNext(); ) {
			Element responseElement = (Element) it.next();
			parseRepositoryItem(responseElement, realSecureResponses);
		}
	}
	
	/**
	 * Every attribute is copied into the map. Only binaryDataType, role, canned and file are
	 * converted; all others stay strings.
	 */
	private void parseRepositoryItem(Element element, List repositoryItemList) throws IOException {
		Map itemData = new HashMap();
		List attributes = element.getAttributes();
		for (Iterator it = attributes.iterator(); it.hasNext(); ) {
			Attribute attribute = (Attribute) it.next();
			String name = attribute.getName();
			Object value = attribute.getValue();
			if (name.equals(BINARY_DATA_TYPE_KEY)) {
				value = binaryDataTypeTranslator.translate(value.toString());
			}
			else if (name.equals(ROLE_KEY)) {
				value = roleTranslation.get(value);
				if (value == null) {
					throw new IllegalArgumentException(
							MessageFormat.format("{0} declared {1} role, but {1} can't be found.",
								element.getAttributeValue(NAME_KEY),
								attribute.getValue()));
				}
			}
			else if (name.equals(CANNED_KEY)) {
				// A canned value that is not an integer throws NumberFormatException and aborts
				// construction.
				value = new Integer(value.toString());
			}
			else if (name.equals(FILE_KEY)) {
				value = new File(contentDir, value.toString()).getCanonicalFile();
			}
			itemData.put(name, value);
		}
		repositoryItemList.add(itemData);
	}
	
	/**
	 * Returns null when the file is missing or unreadable. Content that fails CML parsing is still
	 * kept as a DefaultDocumentFile with the raw bytes.
	 */
	private DocumentFile parseDocumentFile(String fileName) throws MissingSchemaException {
		String docResourceName = contentDir+fileName;
		try {
			byte[] contents = getContents(docResourceName);
			CmlPolicy cmlPolicy = new CmlPolicy(new ByteArrayInputStream(contents));
			return new CmlDocumentFile(fileName, cmlPolicy);
		}
		catch (FileNotFoundException e) {
			trace.warn(DatabaseSeed.missingFileErrorMsg(fileName));
			if (trace.isDebugEnabled()) {
				trace.debug(
					new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
									  "Common.Trace"),
					e);
			}
		}
		catch (IOException e) {
			trace.warn(DatabaseSeed.readErrorMsg(fileName));
			if (trace.isDebugEnabled()) {
				trace.debug(
					new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
									  "Common.Trace"),
					e);
			}
		}
		catch (PolicyParseException e) {
			trace.info(DatabaseSeed.parseErrorMsg(fileName));
			if (trace.isDebugEnabled()) {
				trace.debug(
					new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
									  "Common.Trace"),
					e);
			}
			// The file is read a second time because the bytes from the first read are not in
			// scope here.
			try {
				return new DefaultDocumentFile(fileName, "", null, getContents(docResourceName));
			}
			catch (IOException ioe) {
				trace.warn(DatabaseSeed.readErrorMsg(fileName));
				if (trace.isDebugEnabled()) {
					trace.debug(
						new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
										  "Common.Trace"),
						ioe);
				}
				return null;
			}
		}
		return null;
	}
	
	private void parsePolicy(String fileName, Map<String, String> nameKeyMap, boolean deploy, String policyNameKey, boolean first) throws MissingSchemaException {
		String docResourceName = contentDir+fileName;
		File file = new File(docResourceName);
		// A directory entry is walked one level per recursion, and each child is looked up by its
		// relative name in nameKeyMap. Subdirectories recurse again with the same deploy flag.
		if (!file.isDirectory()) {
			DocumentFile documentFile = parseDocumentFile(fileName);
			if (documentFile != null) {
				DocumentType docType = getDocumentType(documentFile);

				// was doctype okay?
				if (!docType.isAgentOnlySetting() && (first || isUsedByAgents(docType))) {

					try {
						// was the schema file okay?
						documentFile.validateSchema(cmlRepository);
						
						Policy policy = new PolicyImpl(null,
													   getPolicyName(documentFile, policyNameKey),
													   docType,
													   documentFile.getContents());
						policy.getLatestVersion().setUserComment("Factory default policy installed by SiteProtector.");
						// Policies are keyed by the separator-normalised name, but
						// policiesToDeploy below keeps fileName as passed, so shouldDeploy must be
						// called with that form.
						policies.put(fileName.replaceAll("/", "\\"+FILE_SEPARATOR), policy);
						
						if (deploy) {
							policiesToDeploy.add(fileName);
						}
					}
					catch (IOException e) {
						trace.warn(DatabaseSeed.readErrorMsg(fileName));
						if (trace.isDebugEnabled()) {
							trace.debug(
								new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
												  "Common.Trace"),
								e);
						}

					}
				}
			}
		}
		else {
			// listFiles returns null if the directory cannot be read.
			File[] childFiles = file.listFiles();
			for (int i=0; i < childFiles.length; ++i) {
				File childFile = childFiles[i];
				String relativeFileName = fileName + FILE_SEPARATOR +
										  childFile.getName();
				parsePolicy(relativeFileName, nameKeyMap, deploy, nameKeyMap.get(relativeFileName), false);
			}
		}
	}
	
	private boolean isUsedByAgents(DocumentType docType) {
		return !ServerSideRoleManager.getInstance().getRoleCache()
				.getAgentVersionsForDocument(docType.getTypeMemento()).isEmpty();
	}
	
	private String getPolicyName(DocumentFile documentFile, String policyNameKey) {
		// The name key may also be one of two markers: use the file's short name or the document's
		// internal name. Any other key is looked up in i18n, falling back to the default name.
		if (USE_FILENAME_KEY.equals(policyNameKey)) {
			return DatabaseSeed.getShortName(documentFile.getFileName());
		}
		else if (USE_INTERNAL_KEY.equals(policyNameKey))
		{
			return documentFile.getName();
		}
		else if (policyNameKey != null) {
			return i18n.getProperty(policyNameKey, DEFAULT_POLICY_NAME);
		}
		else {
			return DEFAULT_POLICY_NAME;
		}
	}
	
	private DocumentType getDocumentType(DocumentFile documentFile) {
		return ServerSideRoleManager.getInstance().getRoleCache()
			.getDocumentType(documentFile.getDocumentTypeMemento());
	}
	
	protected byte[] getContents(String docResourceName) throws IOException {
		File file = new File(docResourceName);
		return FileUtil.readFile(file);
	}
	
	private void buildRoleIdTranslation() {
		Collection roles = ServerSideRoleManager.getInstance().getSensorsByName().values();
		for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
			Sensor sensor = (Sensor) iterator.next();
			// Sensors sharing a sensor type overwrite each other; the last one iterated wins.
			roleTranslation.put(sensor.getSensorType(), new Integer(sensor.getRoleId()));
		}
	}
	

	
	public static void main(String[] args) throws IOException, JDOMException {
		File seedFile = new File("C:\\RSSP\\Dev\\Cerberus\\console\\install\\SeedData\\MySeedConfig.xml");
		SeedConfig seedConfig = new SeedConfig(seedFile, null, null);
		
		Map<String, Policy> policies = seedConfig.getPolicies();
		for (String fileName : policies.keySet()) {
			Policy policy = policies.get(fileName);
			System.out.println("Policy: " + policy.getName());
			System.out.println("    namespace: " + policy.getNamespace());
			System.out.println("    schemaVersion: " + policy.getSchemaVersion());
			System.out.println("    file: " + fileName);
			System.out.println("");
		}
	}
}
