/*
 * Loads every sensor-type XML file from one directory under the CML repository root and indexes
 * the results in memory for lookup. The constructor computes a checksum over that directory and,
 * if it differs from the stored value, runs loadRoles. loadRoles validates each file against the
 * directory's schema when it exists, wraps each valid file in a Sensor, and fills three maps plus
 * a RoleCache. Lookups and XPath queries then run over those maps. resetInstance discards the
 * singleton and rebuilds it from disk.
 */
package net.talvomex.rssp.server;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.document.validate.SchemaValidator;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Handles loading sensor and command CML xml from repository.
 *
 */
public class ServerSideRoleManager {

	
	private static Logger log = Logger.getLogger(ServerSideRoleManager.class);
	/**
	 * Single shared instance, created lazily by getInstance and replaced whenever resetInstance
	 * runs.
	 */
	private static ServerSideRoleManager theInstance;

	/**
	 * Keyed by Sensor.getSensorType(); getSensorsByName returns this map.
	 */
	private Map sensorsById;
	/**
	 * Keyed by Sensor.getRoleId(); getSensorsById and getSensorDefault read this map.
	 */
	private Map sensorsByType;
	/**
	 * Maps each workUri attribute value to the st:Action element that declares it, either directly
	 * or through a child alias, across all loaded sensors.
	 */
	private Map workUriToAction;
	/**
	 * Starts at 0 for each new instance, so the first check loads roles unless the computed
	 * checksum is also 0.
	 */
	private long roleManagerChecksum = 0;
	private RoleCache roleCache;
    private static final String SAX_EXTERNAL_SCHEMA_LOCATION = 
        "http://www.vendor.example/cml/SiteProtector/sensorType28 ./schemas/cml/SiteProtector/sensorType28/sensorType2_8.xsd";

	/**
	 * Loading happens during construction, so getInstance returns an instance whose maps are
	 * already filled.
	 */
	private ServerSideRoleManager() {
		checkForNewRoles();
	}
	
	/**
	 * Call this method to reset the RoleManager anytime the CML model changes
	 * 
	 * @return a new RoleManager instance
	 */
	public synchronized static ServerSideRoleManager resetInstance() {
		// Clearing the field first makes getInstance build a new instance that reads the files
		// again. The broker reset runs after that, so it sees the new roles.
		theInstance = null;
		ServerSideRoleManager manager = getInstance();
		resetEntitites();
		return manager;
	}
	
	/**
	 * Returns quietly if the facade or either broker is missing. A ServiceException is logged and
	 * not rethrown, so resetInstance still returns the new manager.
	 */
	private static void resetEntitites() {
		if (LocalServiceFacade.getServiceFacade() == null) return;
		if (LocalServiceFacade.getServiceFacade().getAgentBroker() == null) return;
		if (LocalServiceFacade.getServiceFacade().getSiteNotificationBroker() == null) return;
		try {
			LocalServiceFacade.getServiceFacade().getAgentBroker().resetHealthStatusEntriesEntities();
			LocalServiceFacade.getServiceFacade().getSiteNotificationBroker().resetHealthStatusEntriesEntities();
		} catch (ServiceException e) {
			log.warn("could not reset entities: ", e);
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance. resetInstance is also
	 * synchronized on the class, so it can call this method while holding the same lock.
	 */
	public synchronized static ServerSideRoleManager getInstance() {
		if (theInstance == null) {
			theInstance = new ServerSideRoleManager();
		}
		return theInstance;
	}
	
	private void checkForNewRoles() {
		
		// The checksum directory is the same one getRoleFiles and getSchema read.
		long filesChecksum = calculateChecksumFor("cml/SiteProtector/sensorType28");
		
		if (roleManagerChecksum == filesChecksum) return;
		
		log.info("loadRoles()::" + filesChecksum);
		roleManagerChecksum = filesChecksum;
		loadRoles();
	}
	
	private long calculateChecksumFor(String dirpath) {
		File cmlRepository = new File(getCmlRepositoryRoot(), dirpath);
		// A null filter lists every entry, including the schema and any non-XML file. A missing
		// directory makes listFiles return null, which leaves the checksum at 0.
		File[] files = cmlRepository.listFiles((FileFilter)null);
		
		// XOR of each file's length and modification time
		long filesChecksum = 0;
		if (files != null) {
			log.debug("checkForNewRoles()::" + roleManagerChecksum + "::" + files.length);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Example: two files of length 10 and 20, both modified at time 1000, give
				// 0^10^1000^20^1000 = 30.
				filesChecksum = filesChecksum ^ file.length() ^ file.lastModified();
			}
		}
		return filesChecksum;
	}
	
	/**
	 * Finds a sensor with a particular roleId.  If the roleId does not match
	 *  any roles, the DEFAULT role is returned.
	 *
	 * @param roleId the role to search for
	 *
	 * @return the sensor with that role, or default
	 */
	public Sensor getSensor(int roleId) {
		// An unknown role id falls back to getSensorDefault instead of returning null.
		Sensor sensor = (Sensor) sensorsByType.get(roleId);
		return (sensor == null) ? getSensorDefault() : sensor;
	}
	
	public Sensor getSensor(String sensorType) {
		Sensor sensor = (Sensor) sensorsById.get(sensorType);
		return (sensor == null) ? getSensorDefault() : sensor;
	}

	public Sensor getSensorForNamespace(String namespace) {
		// Each Sensor receives the pattern and the namespace as params. Only the first match in
		// HashMap iteration order is returned, and null is returned when nothing matches.
		List sensors = selectSensorTypes("/st:SensorType/st:Database[@Namespace=''{0}'']", new Object[] {namespace});
		return sensors.size() > 0 ? (Sensor) sensors.get(0) : null; 
	}
	
	/**
	 * Returns the sensor flagged as DEFAULT.
	 * 
	 * @return a sensor
	 */
	public Sensor getSensorDefault() {
		// The default sensor is the one stored under role id 4. It is null if no loaded file has
		// that id.
		return (Sensor) sensorsByType.get(4);
	}

	/**
	 * Returns a mapping of sensor name to Sensor objects.
	 * 
	 * @return a map of string to sensor
	 */
	public Map getSensorsByName() {
		return sensorsById;
	}

	/**
	 * Returns a mapping of roleId to Sensor objects.
	 * 
	 * @return a map of integer to sensor
	 */
	public Map getSensorsById() {
		return sensorsByType;
	}
	
	public Map getWorkUriToAction() {
		return workUriToAction;
	}

	
	/**
	 * Builds fresh maps on each run instead of clearing the old ones. If two files share a sensor
	 * type or role id, the file that sorts later replaces the earlier one.
	 */
	private void loadRoles() {

		log.debug("Loading roles...");
		long millis = System.currentTimeMillis();

		sensorsById = new HashMap();
		sensorsByType = new HashMap();
		workUriToAction = new HashMap();

		File[] roleFiles = getRoleFiles();
		File schemaFile = getSchema();
		
		for (int i = 0; i < roleFiles.length; i++) {

			File roleFile = roleFiles[i];

            // When the schema file is absent, every XML file is accepted without validation. An
            // invalid file is logged and skipped, so it appears in no map.
            boolean valid =
                ((schemaFile == null)
                    ? true
                    : SchemaValidator.validate(
                        roleFile,
                        schemaFile,
                        SAX_EXTERNAL_SCHEMA_LOCATION));

			if (valid) {
				Sensor sensor = new Sensor(roleFile);

				sensorsById.put(sensor.getSensorType(), sensor);
				sensorsByType.put(sensor.getRoleId(), sensor);
				
				// putAll lets a later sensor's workUri replace one already mapped by an earlier
				// sensor.
				workUriToAction.putAll(getWorkUriToActionMappings(sensor));
				
			} else {
				System.out.println("SchemaValidation failed for " + roleFile.getAbsolutePath());
				log.error("Schema validation failed, " + roleFile.getAbsolutePath() + ", " + schemaFile.getAbsolutePath());
			}
		}

		//now we have all the sensors!
		roleCache = new RoleCache(sensorsById, new CmlRepository(getCmlRepositoryRoot()));
		
		millis = System.currentTimeMillis() - millis;
		log.debug("Loaded roles in " + millis + " milliseconds.");
	}

	private File[] getRoleFiles() {

		File cmlRepository = new File(getCmlRepositoryRoot(), "cml/SiteProtector/sensorType28");
		// Only names ending in ".xml" are role files, which keeps the .xsd schema in the same
		// directory out of the list.
		File[] roleFiles = cmlRepository.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".xml");
			}
		});

		// Sorting gives a fixed load order, so duplicate keys always resolve to the same file.
		Arrays.sort(roleFiles);
		return roleFiles;
	}
	
	private File getSchema() {
		
		File schemaFile = new File(getCmlRepositoryRoot(), "cml/SiteProtector/sensorType28/sensorType2_8.xsd");
		// A null result turns off schema validation in loadRoles.
		if (!schemaFile.exists()) return null;
		return schemaFile;
	}
	
	/**
	 * Reads the root path from config.properties. It returns null if the key is missing or the
	 * config cannot be loaded. A path to a directory that does not exist is logged but still
	 * returned.
	 */
	public static String getCmlRepositoryRoot() {

		String cmlRepositoryRoot = null;
		
		try {
			cmlRepositoryRoot =
				ConfigFinderFactory.getConfigFinder().find(
					PropertyBundleConstants.getConfigPropertiesFileName()).getConfigProperty("iss.sync.root.schemas");
			log.debug("Location of CML repository root defined as: '" + cmlRepositoryRoot + "'");
		} catch (ConfigBundleException e) {
			log.error("Location of CML repository root could not be loaded: " + e.getMessage() + ", " + e.getDetails());
		}
		
		// With a null root, java.io.File(String, String) treats the child path as relative to the
		// working directory.
		if (cmlRepositoryRoot == null) {
			log.error("The key iss.sync.root.schema for the CML repository is not set in config.properties");
		} else {
			File cmlDir = new File(cmlRepositoryRoot);
			if (!cmlDir.exists()) {
				log.error("Location of CML repository root is not a valid directory: " + cmlRepositoryRoot);			
			}
		}
		return cmlRepositoryRoot;
	}
	
	private Map getWorkUriToActionMappings(Sensor sensor) {
		
		Map map = new HashMap();
		// Direct workUri attributes on Action elements are mapped first.
		List list = sensor.selectNodes("//st:Action[@workUri]", null);
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Element action = (Element) iterator.next();
			String workUri = action.getAttributeValue("workUri");
			map.put(workUri, action);
		}

		// Alias workUris are mapped to the alias's parent Action. They are added after the direct
		// ones, so an alias wins when both use the same workUri.
		list = sensor.selectNodes("//st:Action/st:Alias[@workUri]", null);
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Element alias = (Element) iterator.next();
			String workUri = alias.getAttributeValue("workUri");
			Element action = alias.getParentElement();
			map.put(workUri, action);
		}
		return map;
	}
	
	public Sensor sensorWithLink(String name, String uri) {

		// Returns null unless exactly one sensor matches. Both no match and several matches give
		// null.
		if (name == null || uri == null) return null;
		List list = sensorsWithLink(name, uri);

		if (list.size() != 1) return null;
		return (Sensor) list.get(0);
	}

	public List sensorsWithLink(String name, String uri) {
		
		if (name == null || uri == null) return Collections.EMPTY_LIST;
		List list = new ArrayList();
		for (Iterator iterator = sensorsById.values().iterator(); iterator.hasNext(); ) {
			Sensor sensor = (Sensor) iterator.next();
			// check name and uri
			String linkUri = sensor.getLink(name);
			// Because uri is non-null here, a sensor with no link of that name never matches.
			if (uri.equals(linkUri)) list.add(sensor);
		}
		return list;
	}

	/**
	 * Concatenates the XPath matches from every sensor into one list. Order follows HashMap
	 * iteration order.
	 */
	public List selectNodes(String xpath, Object[] params) {
		
		List list = new ArrayList();
		
		for (Iterator iterator = sensorsById.values().iterator(); iterator.hasNext();) {
			Sensor sensor = (Sensor) iterator.next();
			list.addAll(sensor.selectNodes(xpath, params));
		}
		return list;
	}
	
	public int getRoleIdByEngineTypeName(String engineTypeName) {
		// Falls back to 4, the default role id, for a null name or when no sensor's engine type
		// matches. The first match found in map order wins.
		int roleId = 4;
		
		if (engineTypeName != null) {
	        for (Iterator iter = getSensorsById().values().iterator(); iter.hasNext();) {
	        	Sensor sensorType = (Sensor) iter.next();
	        	if (engineTypeName.equals(sensorType.getEngineType())) {
	        		roleId = sensorType.getRoleId();
	        		break;
	        	}
	        }
		}
        return roleId;
	}
	
	public String getEngineNameByRoleId(int roleId) {
		// Uses getSensor(int), so an unknown id gives the default sensor's engine type.
		return getSensor(roleId).getEngineType();
	}
	
	public List sensorsForCommand(int commandId) {

		// Command ids are compared as decimal strings. For example, 12 becomes "12" and is matched
		// against each sensor's getCommands().
		String commandIdString = String.valueOf(commandId);
		List list = new ArrayList();
		for (Iterator iter = getSensorsById().values().iterator(); iter.hasNext();) {
			Sensor sensor = (Sensor) iter.next();
			if (sensor.getCommands().contains(commandIdString)) list.add(sensor);
		}
		return list;
	}
	
	public List selectSensorTypes(String xpath, Object[] params) {
		
		List sensors = new ArrayList();
		for (Iterator iterator = sensorsById.values().iterator(); iterator.hasNext();) {
			Sensor sensor = (Sensor) iterator.next();
			List list = sensor.selectNodes(xpath, params);
			// Collects each sensor that has at least one node matching the XPath.
			if (list.size() > 0) sensors.add(sensor);
		}
		return sensors;
	}
	
	public RoleCache getRoleCache() {
		return roleCache;
	}
	
	public static void main(String[] args) {
		// Building the instance runs the full load, so this entry point only exercises file
		// loading and validation.
		ServerSideRoleManager.getInstance();
	}
}
