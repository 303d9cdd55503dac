/*
 * Remote contract for agent records and their health data: looking up agents by id or by a list of
 * integer ids, reading and writing each agent's health status state and check results, setting
 * health-check thresholds at agent or role level, and resetting stored health entries. Most
 * methods declare ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.db.AgentHandler;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.utils.Pair;

public interface AgentBroker extends Remote {
	
	/**
	 * Declares no checked exception, unlike most methods here, so an implementation can only
	 * report failure through unchecked exceptions; getAgentHandler is the same.
	 */
	List<Agent> getAllAgentsOfRoleIds(List<Integer> sensorIds);

	public Agent getAgent(Integer anId) throws ServiceException;

	public void setHealthStatusState(Integer agentID, HealthStatusState hss) throws ServiceException;
	
	public void setHealthStatusChecks(Integer agentID, Collection<HealthCheckResult> hcrCollection) throws ServiceException;
	
	public Collection<HealthCheckResult> getHealthStatusChecks(Integer agentID) throws ServiceException;
	
	public HealthStatusState getHealthStatusState(Integer agentID) throws ServiceException;
	
	/**
	 * Overload of the single-agent lookup that takes a set of agent ids and returns the results as
	 * a list of Pair values instead of one state.
	 */
	public List<Pair> getHealthStatusState(Set<Integer> agentIDs) throws ServiceException;
	
	public Map<Integer, SensorInfo> getHealthStatusStates(Map<Integer, SensorInfo> sensorsmap) throws ServiceException;
	
	public AgentHandler getAgentHandler();

	public HealthComponentResult getHealthComponentResult(Integer agentID) throws ServiceException;

	/**
	 * The agent-level and role-level threshold setters share the same parameter list: a target id,
	 * an agent type string and the threshold object.
	 */
	public void setAgentThresholdSettings(Integer targetId, String agentType, HealthCheckThreshold hcd) throws ServiceException;	 

	public void setRoleThresholdSettings(Integer targetId, String agentType, HealthCheckThreshold hcd) throws ServiceException;
	
	public void resetHealthStatusEntriesEntities() throws ServiceException;

	/**
	 * Returns the version and mode of each type of agent registered at the site.
	 */
	public List<AgentVersionAndMode> getTypesOfAgentsRegistered() throws ServiceException;
	
	
	
}
