/*
 * Serves agent lookups and per-component health status to remote callers by combining database
 * agent records with an in-memory status cache. A component's health state is the more severe of
 * two values: a threshold state that is cached, or computed by the agent handler on first request,
 * and a state derived from externally reported checks. The state and check setters compare the
 * combined state before and after updating the cache, and publish a JMS notification only when it
 * differs. Threshold edits are written to an XML persistence file and audited against the
 * threshold that was in effect before. The facade, cache and handler are held per instance and
 * shared by all methods.
 */
package net.talvomex.rssp.remote.impl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.health.HealthProperties;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.AgentDao;
import net.talvomex.rssp.db.AgentHandler;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.MissingCheckEntityException;
import net.talvomex.rssp.entity.health.ComponentHealthStatusUpdate;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.health.HealthCheckParser;
import net.talvomex.rssp.server.health.HealthStatusCache;
import net.talvomex.rssp.server.health.HealthStatusEntry;
import net.talvomex.rssp.server.health.SensorHealthCheckInfo;
import net.talvomex.rssp.server.health.io.XMLHealthCheckThresholdPersistenceWriter;
import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.NoResultException;

public class AgentBrokerImpl extends AbstractBroker implements AgentBroker {

	/**
	 * Supplies the command broker used for sensor lookups and the JMS sender used for change
	 * notifications.
	 */
	private ServiceFacade facade;
	/**
	 * Keyed by component id, each entry holds a threshold state and the external check results; it
	 * is created per instance, so separate broker instances do not share status.
	 */
	private HealthStatusCache cache;
	/**
	 * Computes threshold states, singly or in batch, and component health results.
	 */
	private AgentHandler handler;
	
	Logger logger = Logger.getLogger(AgentBrokerImpl.class);

	public AgentBrokerImpl(ServiceFacade facade) {
		this.facade = facade;
		this.cache = new HealthStatusCache();
		this.handler = new AgentHandler();
	}

	public List<Agent> getAllAgentsOfRoleIds(List<Integer> roleIds) {
		// A new DAO is built on the current entity manager for each call; none is kept between
		// calls.
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.getAgentsOfRoleIds(roleIds);
	}

	public Agent getAgent(Integer componentId) throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		try {
			return agentDao.getAgent(componentId);
		} catch (NoResultException e) {
			logger.info("Unknown agent requested: componentId: " + componentId);
			throw new EntityNotFoundException(new LocalizedMessage(
				"AgentBrokerImpl.UnknownAgent"), e);
		}
	}

	public void setHealthStatusState(Integer componentId, HealthStatusState state)
		throws ServiceException {
		logger.debug("setHealthStatusState: componentId, state: "
			+ componentId + " " + state);
		// The state is read before and after the cache update through the full state query, so an
		// unknown agent throws before the cache is touched, and the comparison sees the combined
		// state, not just the stored value.
		HealthStatusState previousState = getHealthStatusState(componentId);
		cache.put(componentId.intValue(), state);
		HealthStatusState currentState = getHealthStatusState(componentId);
		// A new threshold state that is still less severe than the external checks leaves the
		// combined state unchanged, so no message is sent.
		if (currentState != previousState) {
			logger.info("setState: State has changed for component, "
				+ "sending message: " + componentId + " " + currentState);
			sendHealthStatusChangeMessage(componentId, currentState);
		}
	}

	public void setHealthStatusChecks(Integer componentId,
		Collection<HealthCheckResult> checks) throws ServiceException {
		logger.debug("setHealthStatusChecks: componentId, checks: "
			+ componentId + " " + checks);
		// Follows the same before-and-after comparison as setHealthStatusState, but replaces the
		// external checks instead of the threshold state.
		HealthStatusState previousState = getHealthStatusState(componentId);
		cache.put(componentId.intValue(), checks);
		HealthStatusState currentState = getHealthStatusState(componentId);
		if (currentState != previousState) {
			logger.info("setChecks: State has changed for component, "
				+ "sending message: " + componentId + " " + currentState);
			sendHealthStatusChangeMessage(componentId, currentState);
		}
	}

	public Collection<HealthCheckResult> getHealthStatusChecks(Integer componentId)
		throws ServiceException {
		HealthStatusEntry entry = cache.getEntry(componentId);
		// Returns the stored checks as reported, without merging them with the threshold state.
		return entry.getExternalChecks();
	}
	
	private void handleSensorError(int componentId, Exception e) 
		throws ServiceException {
		// An agent row that is missing or flagged deleted is treated as a stale cache entry and
		// removed quietly; any other component's failure is logged and rethrown wrapped.
		AgentDao dao = new AgentDao(JpaSessionManager.getEntityManager());
		SensorInfo sensor = null;
		try {
			Agent agent = dao.getAgent(componentId);
			sensor = (SensorInfo)agent;
		} catch (NoResultException nre) {
			// do nothing
		}
		if (sensor == null || sensor.isDeleted()) {
			logger.warn("Agent has been marked deleted: " + componentId);
			cache.remove(componentId);
		} else {
			logger.error(e);
			throw new ServiceException(e);
		}
	}

	public void resetHealthStatusEntriesEntities() throws ServiceException {
		logger.debug("need to reset HealthEntities in status cache");
		// Re-links every cached external check to the check entity currently defined for its
		// sensor, skipping entries with no checks.
		for (Map.Entry<Integer, HealthStatusEntry> entry : cache.getAllEntries()) {
			int componentId = entry.getKey();
			HealthStatusEntry statusEntry = entry.getValue();
			if (statusEntry.getExternalChecks() != null
				&& statusEntry.getExternalChecks().size() > 0) {
				try {
					SensorInfo sensorInfo = LocalServiceFacade.getServiceFacade()
						.getCommandBroker().getSensorInfo(componentId);
					SensorHealthCheckInfo info = sensorInfo.getHealthCheckInfo();
					for (HealthCheckResult checkResult : statusEntry.getExternalChecks()) {
						try {
							// A check whose key no longer has an entity is logged and left as it
							// is, and the remaining checks are still processed.
							checkResult.setCheckEntity(info.getCheckEntity(checkResult.getKey()));
						} catch (MissingCheckEntityException e) {
							logger.error(e.toString() + " under sensor: " + sensorInfo.getSensorName());
						}
					}
				} catch (Exception e) {
					// Any other failure while loading the sensor goes through handleSensorError,
					// which either drops the entry or aborts the whole reset.
					handleSensorError(componentId, e);
				}
			}
		}
	}

	public HealthStatusState getHealthStatusState(Integer componentId)
		throws ServiceException {
		// The invalid id short-circuits before any database lookup.
		if (componentId.equals(ComponentConstants.INVALID_COMPONENT_ID)) {
			logger.error("invalid agent id specified, returning unclassified for state");
			return HealthStatusState.Unclassified;
		}
		Agent agent = getAgent(componentId);
		// If agent has been marked "not managed", return Unclassified as the state
		if ((agent != null) && (!OptionFlag.isManaged(((SensorInfo) agent).getOptionFlag()))) {
			logger.debug("agent marked NOT MANAGED, returning unclassified for state");
			return HealthStatusState.Unclassified;
		}
		// The threshold state is computed lazily: the first query asks the handler and caches the
		// result, so later queries reuse it until a setter overwrites it.
		HealthStatusEntry entry = cache.getEntry(componentId);
		HealthStatusState state = entry.getState();
		if (state == null) {
			state = handler.computeState(componentId.intValue());
			cache.put(componentId.intValue(), state);
		}
		Collection<HealthCheckResult> checks = entry.getExternalChecks();
		// Combines the cached or just-computed state with whatever the external checks imply.
		return getHighestState(checks, state);
	}

	/**
	 * Take the checks and current threshold state and return the higher of the two.
	 * 
	 * @param checks Collection of health checks
	 * @param currentState State as determined by Sensors and Agents
	 * @return State that is most severe
	 */
	private HealthStatusState getHighestState(Collection<HealthCheckResult> checks, HealthStatusState currentState){
		HealthStatusState stateFromHealthChecks = HealthCheckParser.determineState(checks);
		return HealthStatusState.max(stateFromHealthChecks, currentState);
	}

	public List<Pair> getHealthStatusState(Set<Integer> componentIds)
		throws ServiceException {
		// A null set yields an empty list.
		if (componentIds == null) {
			return new LinkedList<Pair>();
		}
		List<Pair> states = new LinkedList<Pair>();
		for (Integer componentId : componentIds) {
			try {
				states.add(new Pair(componentId, getHealthStatusState(componentId)));
			} catch (EntityNotFoundException e) {
				logger.debug(e.getMessage());
			}
		}
		return states;
	}

	public Map<Integer, SensorInfo> getHealthStatusStates(
		Map<Integer, SensorInfo> sensorInfosMap) throws ServiceException {
		// Threshold states for all sensors are computed in one handler call; each sensor then gets
		// its combined state, and the same map is updated in place and returned.
		Map<Integer, HealthStatusState> healthDocumentsMap = handler.computeComponentHealthStatusStates(sensorInfosMap);
		Set<Integer> keys = sensorInfosMap.keySet();
		for (Integer key : keys) {
			sensorInfosMap.get(key).setHealthStatus(getHealthStatusState(sensorInfosMap.get(key), healthDocumentsMap.get(key)));
		}
		return sensorInfosMap;
	}	

	public HealthStatusState getHealthStatusState(SensorInfo sensorInfo,
		HealthStatusState healthState) throws ServiceException {
		// If agent has been marked "not managed", return Unclassified as the state
		if ((sensorInfo != null)
			&& (!OptionFlag.isManaged(sensorInfo.getOptionFlag()))) {
			logger.debug("agent marked NOT MANAGED, returning unclassified for state");
			return HealthStatusState.Unclassified;
		}
		HealthStatusEntry entry = cache.getEntry(sensorInfo.getComponentId());
		HealthStatusState state = entry.getState();
		// With no cached state, the threshold state passed in is used, and Unclassified stands in
		// when that is null.
		if (state == null) {
			state = (healthState == null) ? HealthStatusState.Unclassified : healthState;
			cache.put(sensorInfo.getComponentId().intValue(), healthState);
		}
		Collection<HealthCheckResult> checks = entry.getExternalChecks();
		return getHighestState(checks, state);
	}	

	public AgentHandler getAgentHandler() {
		return handler;
	}

	public HealthComponentResult getHealthComponentResult(Integer componentId)
			throws ServiceException {
		return handler.getComponentHealthResult(componentId);
	}

	protected void auditHealthConfigThresholdChanges(String name, HealthProperties healthProperties, 
		HealthCheckThreshold oldThreshold, HealthCheckThreshold currentThreshold) {
		// Toggling the ignore flag writes an ignored or enabled audit entry, and any settings
		// difference writes a threshold-change entry, so one edit can produce both.
		if (oldThreshold.isIgnore() != currentThreshold.isIgnore()) {
			AuditConstant auditConstant = currentThreshold.isIgnore() ? AuditConstant.HEALTH_CHECK_IGNORED : AuditConstant.HEALTH_CHECK_ENABLED;
			writeHealthConfigThresholdAudit(name, healthProperties, auditConstant);
		}		
		if (!oldThreshold.equalsSettings(currentThreshold)) {
			writeHealthConfigThresholdAudit(name, healthProperties, AuditConstant.HEALTH_CONFIG_THRESHOLD);	
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void writeHealthConfigThresholdAudit(String name, HealthProperties healthProperties, AuditConstant auditConstant) {		
		// Each audit entry records the agent or sensor name and the title of the affected check.
		HashMap map = new HashMap();
		map.put("Agent", name);
		map.put("Check", healthProperties.getTitle());
		AuditManager.addAuditEntry(auditConstant, map);
	}

	protected void writeThresholdToPersistence(String key, HealthCheckThreshold threshold, 
		Integer id, String name, String filename) throws ServiceException {
		try {
			// A writer is created for each call, and translation failures are rethrown as
			// ServiceException.
			XMLHealthCheckThresholdPersistenceWriter writer = new XMLHealthCheckThresholdPersistenceWriter(filename);
			writer.writeThresholdToPersistance(key, threshold, id, name);
		} catch (PersistenceViewTranslationException e) {
			throw new ServiceException(e);
		}		
	}
	
	public void setAgentThresholdSettings(Integer agentId, String key, HealthCheckThreshold threshold) throws ServiceException {
		try {
			logger.debug("Setting agent level threshold settings: componentId, threshold: "
				+ agentId + ", " + threshold);

			SensorInfo sensorInfo = facade.getCommandBroker().getSensorInfo(agentId);
			// The old threshold is read before the write so the audit can compare old and new
			// values; a missing check entity fails the call before anything is written.
			HealthCheckThreshold oldThreshold = sensorInfo.getHealthCheckInfo().getCheckEntity(key).getThreshold(); 
			// Agent-level thresholds go to their own file, separate from the role-level file used
			// by setRoleThresholdSettings.
			writeThresholdToPersistence(key, threshold, agentId, sensorInfo.getSensorName(), "Agent Thresholds Persistence.xml");
			auditHealthConfigThresholdChanges(sensorInfo.getSensorName(), sensorInfo.getSensorType().getHealthProperties(key, null, null), oldThreshold, threshold);
		} catch (MissingCheckEntityException e) {
			throw new OperationFailedException(e);
		}
	}

	public void setRoleThresholdSettings(Integer sensorId, String key, HealthCheckThreshold threshold) throws ServiceException {
		try {
			logger.debug("Setting role level threshold settings: sensorId, threshold: "
				+ sensorId + ", " + threshold);
			// Role-level thresholds are resolved through the role manager's sensor, not through
			// the command broker.
			Sensor sensor = ServerSideRoleManager.getInstance().getSensor(sensorId.intValue());
			HealthCheckThreshold oldThreshold = sensor.getHealthCheckInfo().getCheckEntity(key).getThreshold();
			writeThresholdToPersistence(key, threshold, sensor.getId(), sensor.getName(), "thresholdsPersistence.xml");
			// The audit uses the sensor's own health properties for the check title, where the
			// agent-level path uses the agent's sensor type.
			auditHealthConfigThresholdChanges(sensor.getName(), sensor.getHealthProperties(key, null, null), oldThreshold, threshold);
			
		} catch (MissingCheckEntityException e) {
			throw new OperationFailedException(e);
		}
	}

	public List<AgentVersionAndMode> getTypesOfAgentsRegistered()
			throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.getAgentTypesRegistered();
	}

	protected void sendHealthStatusChangeMessage(Integer componentId, HealthStatusState state) {
		try {
			// Sensor info is fetched so that the notification payload identifies the component
			// along with its new state and a timestamp.
			SensorInfo info = facade.getCommandBroker().getSensorInfo(componentId);
			ComponentHealthStatusUpdate message = new ComponentHealthStatusUpdate(
				new ComponentHealthStatusUpdate.Payload(info, state, new Date()));
			facade.getJMSSender().sendObjectMessage(
				"topic/GenericNotification", message);
		} catch (Exception e) {
           e.printStackTrace();
			logger.error("Could not send ComponentHealthStatusUpdate message via JMS", e);
		}
	}
}
