package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.ForceUpdateCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.PhoneHomeGroupTask;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.RunImmediatelyCommandProcessor;

/**
 * Forces an agent update by Group.
 */
public class ForceGroupUpdateCommand extends GenericCommand {

	private Map agentTypesToRefresh = new HashMap();
	private List agentsToOmit = new ArrayList();

	// Returns the first Group key of the map; non-Group keys met on the way are removed.
	private static Group getFirstGroupFromMap(Map agentTypesToRefresh) {
		// Can mutate the passed map: non-Group keys before the first Group are dropped.
		if (!agentTypesToRefresh.isEmpty()) {
			Iterator it = agentTypesToRefresh.keySet().iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof Group) {
					return (Group) o;
				} else {
					// Removal only affects keys seen before a Group is found, and HashMap order
					// decides which those are.
					it.remove();
				}
			}
		}
		return null;
	}

	/**
	 * Constructor for a command job assigned by group.
	 * 
	 * @param group
	 *            the group to update
	 * @param sensorType
	 *            the agent type to update, may be null
	 * @param schedule
	 *            the command schedule
	 */
	public ForceGroupUpdateCommand(Group group, Sensor sensorType, CommandSchedule schedule) throws UnsupportedCommandException {
		super(CommandConstants.FORCE_UPDATE, "CommandJobObjectRenderer.maintenance", group, sensorType, schedule);
		// With a null sensorType the group maps to an empty set, and getExecution then adds no
		// tasks for it.
		Set agentTypes = new HashSet(1);
		if (sensorType != null) {
			agentTypes.add(new AgentVersionAndMode(sensorType, null, null));
		}
		agentTypesToRefresh.put(group, agentTypes);
	}

	/**
	 * Constructor for a command job assigned by group.
	 * 
	 * @param theAgentTypesToRefresh
	 *            a Map of Group to a Set of AgentVersionAndMode entries
	 *            describing the agents to update.
	 * @param theAgentsToOmit
	 *            agents that match the criteria, but should not be updated.
	 * @param schedule
	 *            the command schedule
	 */
	public ForceGroupUpdateCommand(Map theAgentTypesToRefresh, List theAgentsToOmit, CommandSchedule schedule) throws UnsupportedCommandException {
		// Runs before the fields are filled, so it prunes keys from the caller's map that is
		// copied in next.
		super(CommandConstants.FORCE_UPDATE, "CommandJobObjectRenderer.maintenance", getFirstGroupFromMap(theAgentTypesToRefresh), null, schedule);
		agentTypesToRefresh.putAll(theAgentTypesToRefresh);
		// The omit list is copied, but its elements are shared with the caller.
		agentsToOmit.addAll(theAgentsToOmit);
	}

	/**
	 * Gets agentType from AgentVersionAndMode Map. If there is no agentType,
	 * return null
	 */
	public Sensor getSensorRole() {
		Iterator agentVersionModeIt = agentTypesToRefresh.values().iterator();
		if (agentVersionModeIt.hasNext()) {
			// Only the first group's set in HashMap order is consulted; with several groups the
			// choice is not stable.
			Set agentVersionAndModeSet = (Set) agentVersionModeIt.next();
			if (agentVersionAndModeSet.size() > 0) {
				AgentVersionAndMode firstAgentTypeAndMode = (AgentVersionAndMode) agentVersionAndModeSet.iterator().next();
				return firstAgentTypeAndMode.getAgentType();
			}
		}
		return null;
	}

	/**
	 * Replaces the agent types of every group with the selected sensor type.
	 */
	public void setSensorRole(Sensor selectedSensorType) {
		Iterator it = agentTypesToRefresh.values().iterator();
		while (it.hasNext()) {
			Set agentTypes = (Set) it.next();
			// Each set is cleared in place, so sets shared with a caller's map change too.
			agentTypes.clear();
			if (selectedSensorType != null) {
				agentTypes.add(new AgentVersionAndMode(selectedSensorType, null, null));
			}
		}
	}

	public Group getGroup() {
		// Can return null, which makes getSensorGroup throw.
		return getFirstGroupFromMap(agentTypesToRefresh);
	}

	public Integer getSensorGroup() {
		return getGroup().getId();
	}

	public boolean isUsingGroup() {
		return true;
	}

	public String getActionName() {
		return "iss.menu.action.forceUpdate";
	}

	/**
	 * Returns the list of CommandExecutions; one command job can have many
	 * command executions.
	 * 
	 * @return a list, not null but possibly empty.
	 */
	public List<? extends CommandExecution> getExecution() {
		ArrayList<CommandExecution> list = new ArrayList<CommandExecution>();
		Iterator it = agentTypesToRefresh.keySet().iterator();
		while (it.hasNext()) {
			Object userObject = it.next();
			if (userObject instanceof Group) {
				addTasksForGroup((Group) userObject, list);
			}
		}
		return list;
	}

	// Adds one task per agent type of the group, omitting agentsToOmit.
	private void addTasksForGroup(Group group, ArrayList<CommandExecution> list) {
		Map<Sensor, Set<AgentVersionAndMode>> agentTypesMap = new HashMap<Sensor, Set<AgentVersionAndMode>>();
		// Every value must be a non-null Set; a group mapped to null throws here.
		Set agentVersions = (Set) agentTypesToRefresh.get(group);
		Iterator agentVersionIt = agentVersions.iterator();
		while (agentVersionIt.hasNext()) {
			AgentVersionAndMode agentVersionAndMode = (AgentVersionAndMode) agentVersionIt.next();
			addAgentTypeToMap(agentVersionAndMode, agentTypesMap);
		}
		Iterator<Set<AgentVersionAndMode>> it = agentTypesMap.values().iterator();
		while (it.hasNext()) {
			// One task per distinct agent type; two versions of one type become a single task
			// carrying both entries.
			list.add(new PhoneHomeGroupTask(group, it.next(), agentsToOmit));
		}
	}

	private void addAgentTypeToMap(AgentVersionAndMode agentVersionAndMode, Map<Sensor, Set<AgentVersionAndMode>> agentTypesMap) {
		// Entries are grouped by getAgentType, using Sensor's equals and hashCode.
		Set<AgentVersionAndMode> versionModeSet = agentTypesMap.get(agentVersionAndMode.getAgentType());
		if (versionModeSet == null) {
			versionModeSet = new HashSet<AgentVersionAndMode>();
			agentTypesMap.put(agentVersionAndMode.getAgentType(), versionModeSet);
		}
		versionModeSet.add(agentVersionAndMode);
	}

	public BaseCommandOperator getCommandOperator() {
		return new ForceUpdateCommandOperator("ForceGroupUpdateCommand", getActionName());
	}

	/**
	 * Returns a newly constructed RunImmediatelyCommandProcessor, so the
	 * command always runs immediately.
	 * 
	 * @param facade
	 *            provides the job broker
	 */
	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new RunImmediatelyCommandProcessor(facade.getJobBroker(), this);
	}

	/**
	 * @return a non-null Map containing Group(SensorInfo), agentVersionAndMode
	 *         pairs
	 */
	public Map getAgentTypesToRefresh() {
		// Returns the live map; edits made through it change what getExecution produces.
		return agentTypesToRefresh;
	}

	public boolean isRerunnable() {
		return false;
	}
}
