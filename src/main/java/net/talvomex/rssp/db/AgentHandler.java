/*
 * Gathers health data for monitored components and turns it into results and overall states. Raw
 * health rows, info events and stored health XML documents are each read through a stored
 * procedure; a component named "SP Core" gets its rows from GeronimoUtils instead. For a document,
 * the first HealthDocument element is picked out with a namespaced XPath and handed to
 * HealthCheckParser. getComponentHealthResult merges checker output, document results and blank
 * placeholders for configured checks that produced nothing. The computeState methods and
 * computeComponentHealthStatusStates reduce document results to one HealthStatusState, and
 * forceUpdateHealthDB runs two update procedures in a fixed order.
 */
package net.talvomex.rssp.db;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.health.InfoEvent;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.geronimo.GeronimoUtils;
import net.talvomex.rssp.server.health.AbstractHealthChecker;
import net.talvomex.rssp.server.health.HealthCheckParser;
import net.talvomex.rssp.server.health.SensorHealthCheckInfo;
import net.talvomex.rssp.server.health.readers.HealthDataReader;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/*
 * Reads component health data and health documents from the database
 * and computes health results and states from them.
 */
public class AgentHandler {

	// Health
	private static final String SP_GET_HEALTH = "iss_Health_Get";
	/**
	 * Stored procedure names run through CallableStatementOption. SP_GET_HEALTH_DOC serves both
	 * the single-id lookup and the bulk lookup that takes a comma-separated id list.
	 */
	private static final String SP_GET_HEALTH_DOC = "iss_Health_Document_Get";
	private static final String SP_GET_HEALTH_INFOEVENTS = "iss_Health_InfoEvents_Get";
	private static final String SP_HEALTH_UPDATE_DB = "iss_Health_Update_DB";
	private static final String SP_DB_STATUS_UPDATE = "iss_database_status_update";
	private static Logger logger = Logger.getLogger(AgentHandler.class);

	/**
	 * Bound to the prefix "health" in the namespace context passed to XPathAdaptor, so the
	 * prefixed steps in HEALTHDOC resolve against it.
	 */
	protected static final String NAMESPACE = "http://www.talvomex.net/cml/CommonDocuments/AgentHealthDetails";
	/**
	 * Matches HealthDocument children of policy elements anywhere in the document. Callers use
	 * only the first match.
	 */
	protected static final String HEALTHDOC = "//health:policy/health:HealthDocument";

	/*
	 * This method processes health results from a health database call into a
	 * map of lists of result sets
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<HealthDBResult>> getSystemHealthDBResultSets(
			SensorInfo sensorInfo) throws EntityNotFoundException,
			DataAccessException {

		Map<String, List<HealthDBResult>> results = null;
		// Comparison is by exact, case-sensitive name; every other sensor goes to the database by
		// its id.
		if (sensorInfo.getSensorName().equals("SP Core")) {
			results = GeronimoUtils.getStats();			
		} else {
			ArrayList args = new ArrayList();
			args.add(new CallableStatementArgument(Types.INTEGER, sensorInfo
					.getId()));

			DBResultSet dbrs = null;
			CallableStatementOption csoGetXPU = new CallableStatementOption(
					SP_GET_HEALTH);

			csoGetXPU.setArgs(args);
			dbrs = DBAccessManager.executeQuery(csoGetXPU);

			// Rows are grouped by check key, so a key returned on several rows gives a list with
			// several entries.
			results = processHealthDBResultSet(dbrs);
		}
		logger.debug("getSystemHealthDBResultSets: " + sensorInfo
				+ ", returned: " + results);
		return results;
	}

	/*
	 * This method adds a health result to the list stored under the given key
	 */
	private void putHealthDBResult(Map<String, List<HealthDBResult>> map,
			String key, HealthDBResult result) {
		// Creates the list on first use of a key. Later results for the same key are appended in
		// the order they arrive.
		List<HealthDBResult> results = map.get(key);
		if (results == null) {
			results = new ArrayList<HealthDBResult>();
			map.put(key, results);
		}
		results.add(result);
	}

	/*
	 * This method processes a health sql result set into a map of health calls
	 */
	private Map<String, List<HealthDBResult>> processHealthDBResultSet(
			DBResultSet dbrs) {

		Map<String, List<HealthDBResult>> resultSets = new HashMap<String, List<HealthDBResult>>();
		// Each row is read at the current position and next() is called only after it is stored,
		// so the loop ends when hasNext reports no row.
		while (dbrs.hasNext()) {
			// Data stored in the columns of this SP are as follows:
			// column 1: key (string), name of check
			// column 2: int1
			// column 3: int2
			// column 4: timestamp
			// column 5: string value

			String thisKey = dbrs.getString(1);
			// The constructor takes the string before the date, so the columns are read in the
			// order 2, 3, 5, 4.
			HealthDBResult healthResult = new HealthDBResult(
					dbrs.getIntSafe(2), dbrs.getIntSafe(3), dbrs.getString(5),
					dbrs.getDateGMT(4));
			putHealthDBResult(resultSets, thisKey, healthResult);
			dbrs.next();
		}

		return resultSets;
	}

	/*
	 * This method instantiates the data reader class named by the check entity
	 */

	public HealthDataReader getDataReader(HealthCheckEntity checkEntity)
			throws java.lang.ClassNotFoundException,
			java.lang.IllegalAccessException, java.lang.InstantiationException {

		String dataReaderClassName = checkEntity.getDataReader();
		// Null and empty names both raise InstantiationException, so callers handle one exception
		// type for a missing reader.
		if (dataReaderClassName == null || dataReaderClassName.isEmpty()) {
			throw new InstantiationException(
					"Missing dataReader attribute in the role file for the following check key "
							+ checkEntity.getKey());
		}
		// Loaded by fully qualified name and built with its no-argument constructor. A class that
		// is not a HealthDataReader fails with ClassCastException on the cast.
		Class clazz = Class.forName(dataReaderClassName);
		HealthDataReader dataReader = (HealthDataReader) clazz.newInstance();

		return dataReader;
	}

	/**
	 * Builds the full health view for one component: info events, checker results and, for
	 * non-system checks, document results plus placeholders for checks that returned nothing.
	 */
	public HealthComponentResult getComponentHealthResult(int componentId)
			throws ServiceException {

		SensorInfo sensorInfo = LocalServiceFacade.getServiceFacade()
				.getCommandBroker().getSensorInfo(componentId);

		SensorHealthCheckInfo checkInfo = sensorInfo.getHealthCheckInfo();
		List<InfoEvent> infoEvents = getInfoEvents(componentId);

		AbstractHealthChecker checker = AbstractHealthChecker
				.getInstance(sensorInfo.getSensorType());
		List<HealthCheckResult> checkResults = checker.performChecksOnAgent(
				sensorInfo, HealthCheckEntity.HealthCheckEntityType.VIEW, false);

		// combine check results and health document results
		List<HealthResult> results = new ArrayList<HealthResult>();
		results.addAll(checkResults);

		// System health checks rely on the checker results alone. Document parsing and
		// placeholders apply only to the other checks.
		if (!checkInfo.isSystemHealthCheck()) {
			List<HealthResult> docResults = getAgentHealthResultsFromDoc(sensorInfo);
			results.addAll(docResults);

			for (HealthCheckEntity checkEntity : checkInfo.getCheckEntities()) {
				// Placeholders added earlier in this loop count as present, so two check entities
				// with the same key produce one placeholder.
				if (!containsCheck(results, checkEntity)) {
					try {
						HealthDataReader healthDataReader = getDataReader(checkEntity);

						// Placeholder is Unclassified with Low severity, and its data is the
						// reader's blank value.
						results.add(new HealthCheckResult(checkEntity, null,
								HealthCheckState.Unclassified, SiteNotificationSeverity.Low,
								healthDataReader.constructBlank(null)));
					} catch (Throwable e) {
						logger.error("Error adding missing health check ("
								+ checkEntity.getKey()
								+ ") to HealthResults list", e);
					}
				}
			}
		}

		HealthComponentResult result = new HealthComponentResult(
				sensorInfo, results, infoEvents);

		logger.debug("getComponentHealthResult: " + componentId
				+ " returned: " + result);
		return result;
	}

	/**
	 * Linear scan that matches on key equality only.
	 */
	private boolean containsCheck(List<HealthResult> checkResults,
			HealthCheckEntity checkEntity) {
		for (HealthResult result : checkResults)
			if (result.getKey().equals(checkEntity.getKey()))
				return true;
		return false;
	}

	/**
	 * Reads info events for one component. Columns 1 to 8 map to the InfoEvent constructor
	 * arguments in that order.
	 */
	private List<InfoEvent> getInfoEvents(int componentId)
			throws ServiceException {

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, componentId));

		DBResultSet dbrs = null;
		List<InfoEvent> infoEvents = new ArrayList<InfoEvent>();

		CallableStatementOption csoGetXPU = new CallableStatementOption(
				SP_GET_HEALTH_INFOEVENTS);

		csoGetXPU.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetXPU);

		while (dbrs.hasNext()) {
			// The cast unboxes a Long, so the column must hold a Long object; a null value throws
			// NullPointerException.
			long sensorDataId = (Long) dbrs.getObject(1);
			Date timestamp = dbrs.getDateGMT(2);
			int sensorId = dbrs.getInt(3);
			String sensorName = dbrs.getString(4);
			String sSeverity = dbrs.getString(5);
			SiteNotificationSeverity severity = SiteNotificationSeverity
					.valueOf(sSeverity);
			String tagName = dbrs.getString(6);
			long observanceId = (Long) dbrs.getObject(7);
			String messageText = dbrs.getString(8);

			infoEvents.add(new InfoEvent(sensorDataId, timestamp, sensorId,
					sensorName, severity, tagName, observanceId, messageText));

			dbrs.next();
		}

		return infoEvents;
	}

	/*
	 * This method gets a health document by calling a DB stored procedure
	 * 
	 * @param componentId - the sensor to get a document for.
	 */

	private Document getHealthDocument(int componentId)
			throws ServiceException {
		Document doc = null;

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, componentId));

		DBResultSet dbrs = null;
		CallableStatementOption csoGetXPU = new CallableStatementOption(
				SP_GET_HEALTH_DOC);

		csoGetXPU.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetXPU);

		if (dbrs.hasNext()) {
			// column 3: XML blob containing health document
			byte[] docBytes = dbrs.getBlob(3);
			try {
				doc = XmlUtil.parseWithDefaultEncoding(new ByteArrayInputStream(
						docBytes));

			} catch (JDOMException e) {
				logger.error(
						"Could not read health document for: " + componentId,
						e);
			} catch (IOException e) {
				logger.error(
						"Could not read health document for: " + componentId,
						e);
			}
		}
		return doc;
	}

	/*
	 * This method computes a Map of HealthStatusState enum values by passing in
	 * a Map of SensorInfo objects keyed by component id
	 */
	public Map<Integer, HealthStatusState> computeComponentHealthStatusStates(
			Map<Integer, SensorInfo> sensorsMap) throws ServiceException {

		// Builds the id list with a trailing comma. For keys 3 and 7 the buffer is "3,7," and the
		// trim below leaves "3,7".
		StringBuffer componentIdsList = new StringBuffer();
		Set<Integer> keys = sensorsMap.keySet();
		for (Integer key : keys)
			componentIdsList.append(key + ",");

		String idList = "";
		// An empty map leaves idList empty, and the method then returns an empty map without
		// calling the database.
		if (componentIdsList.toString().length() > 1)
			idList = componentIdsList.substring(0,
					componentIdsList.length() - 1);

		Document doc = null;
		Map<Integer, HealthStatusState> healthStatusStateMap = new HashMap<Integer, HealthStatusState>();

		if (StringUtil.isNullOrEmpty(idList))
			return healthStatusStateMap;

		ArrayList args = new ArrayList();
		// The whole list goes to the procedure as one VARCHAR argument. Each returned row names
		// its component in column 4.
		args.add(new CallableStatementArgument(Types.VARCHAR, idList));

		DBResultSet dbrs = null;
		CallableStatementOption csoGetXPU = new CallableStatementOption(
				SP_GET_HEALTH_DOC);

		csoGetXPU.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetXPU);

		while (dbrs.hasNext()) {
			// column 3: XML blob containing health document
			// column 4: component id
			byte[] docBytes = dbrs.getBlob(3);
			int componentId = dbrs.getInt(4);

			// Reset per row so that a failed parse passes null to computeState, instead of the
			// previous row's document.
			doc = null;
			try {
				doc = XmlUtil.parseWithDefaultEncoding(new ByteArrayInputStream(
						docBytes));
			} catch (JDOMException e) {
				logger.error(
						"Could not read health document for: " + componentId,
						e);
			} catch (IOException e) {
				logger.error(
						"Could not read health document for: " + componentId,
						e);
			}
			// Only components that come back from the procedure get an entry. A null document
			// yields whatever determineState returns for an empty list.
			healthStatusStateMap.put(componentId,
					computeState(sensorsMap.get(componentId), doc));
			dbrs.next();
		}

		return healthStatusStateMap;
	}

	/**
	 * Loads the sensor's stored document and parses its first HealthDocument element.
	 */
	private List<HealthResult> getAgentHealthResultsFromDoc(
			SensorInfo sensorInfo) throws ServiceException {

		HealthCheckParser healthParser = new HealthCheckParser();
		// Collections.emptyList() cannot be modified, so callers must not add to a list returned
		// by the early exits.
		List<HealthResult> results = Collections.emptyList();

		Document doc = getHealthDocument(sensorInfo.getId());
		if (doc == null) {
			logger.info("no document for sensor: " + sensorInfo.getSensorName());
			return results;
		}

		// Raw map used only to bind the "health" prefix for the XPath query.
		HashMap map = new HashMap();
		map.put("health", NAMESPACE);
		List<Element> healthElements = XPathAdaptor.selectNodes(doc
				.getRootElement(), HEALTHDOC, new SimpleNamespaceContext(map));

		if (healthElements == null || healthElements.size() <= 0) {
			logger.error("Could not find HealthDocument element for sensor: "
					+ sensorInfo.getSensorName());
			return results;
		}

		// Only the first HealthDocument Element is used
		Element healthStatusElement = healthElements.get(0);
		results = healthParser.parseWholeDoc(healthStatusElement, sensorInfo);

		return results;
	}

	/*
	 * Compute the State of the Health doc for the given component id
	 */
	public HealthStatusState computeState(int componentId) {

		try {
			SensorInfo sensorInfo = LocalServiceFacade.getServiceFacade()
					.getCommandBroker().getSensorInfo(componentId);

			List<HealthResult> healthResults = getAgentHealthResultsFromDoc(sensorInfo);
			return HealthCheckParser.determineState(healthResults);
		} catch (ServiceException se) {
			logger.error("Could not compulte Health state for componentId "
					+ componentId, se);
			return HealthStatusState.Unclassified;
		}

	}

	/*
	 * Compute the State of the passed in Health doc for the given sensor
	 */

	public HealthStatusState computeState(SensorInfo sensorInfo, Document doc) {
		try {
			List<HealthResult> healthResults = getAgentHealthResultsFromDoc(
					sensorInfo, doc);
			return HealthCheckParser.determineState(healthResults);
		} catch (ServiceException se) {
			logger.error("Could not compulte Health state for sensor "
					+ sensorInfo.getSensorName(), se);
			return HealthStatusState.Unclassified;
		}
	}

	/**
	 * Parses a document supplied by the caller. The logic matches the database-loading overload
	 * except for where the document comes from.
	 */
	private List<HealthResult> getAgentHealthResultsFromDoc(
			SensorInfo sensorInfo, Document doc) throws ServiceException {

		HealthCheckParser healthParser = new HealthCheckParser();
		List<HealthResult> results = Collections.emptyList();

		if (doc == null) {
			logger.info("no document for sensor: " + sensorInfo.getSensorName());
			return results;
		}

		HashMap map = new HashMap();
		map.put("health", NAMESPACE);

		List<Element> healthElements = XPathAdaptor.selectNodes(doc
				.getRootElement(), HEALTHDOC, new SimpleNamespaceContext(map));

		if (healthElements == null || healthElements.size() <= 0) {
			logger.error("Could not find HealthDocument element for sensor: "
					+ sensorInfo.getSensorName());
			return results;
		}

		// Only the first HealthDocument Element is used
		Element healthStatusElement = healthElements.get(0);
		results = healthParser.parseWholeDoc(healthStatusElement, sensorInfo);

		return results;
	}

	/**
	 * The database status update procedure runs before the health update procedure, and each call
	 * is a separate execute.
	 */
	public void forceUpdateHealthDB() throws ServiceException {
		CallableStatementOption cso = new CallableStatementOption(
				SP_DB_STATUS_UPDATE);
		DBAccessManager.execute(cso);

		cso = new CallableStatementOption(SP_HEALTH_UPDATE_DB);
		DBAccessManager.execute(cso);
	}
}
