/*
 * Runs a phone-home command for the agents of one group. execute stores the job context and has it
 * visit the group's software. A visited SensorInfo gets a phone-home when the group lies on its
 * policy group path, it matches one of the given agent versions and modes, and it is not in the
 * omit list. The URIs those calls return are collected and contacted together afterwards, while
 * hosts are ignored. When any version was given, an audit entry records an agent type and the
 * group name.
 */
package net.talvomex.rssp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.CommandJobContext;
import net.talvomex.rssp.server.commands.GroupVisitor;

/**
 * Phone home to agents of all pertinent versions in a group.
 */
public class PhoneHomeGroupTask extends AbstractPhoneHomeTask implements CommandExecution, GroupVisitor {
    private List listOfUrisToContact;
    /**
     * Set in execute before the visit starts; processPhoneHome and doesAgentSubscribeToGroup rely
     * on it for the group tree, the phone-home calls and warning logs.
     */
    private CommandJobContext context;
    private Group visitedGroup = null;
    private Collection<AgentVersionAndMode> agentVersionsAndMode;
    private List agentsToOmit;

    public PhoneHomeGroupTask(Group group, Collection<AgentVersionAndMode> theAgentVersionsAndModes, List theAgentsToOmit) {
        visitedGroup = group;
        agentVersionsAndMode = theAgentVersionsAndModes;
        agentsToOmit = theAgentsToOmit;
        // Accumulates the URIs returned by each per-agent phone-home for the single bulk send in
        // execute.
        listOfUrisToContact = new ArrayList();
    }

    public void execute(CommandJobContext context) throws Exception {
        this.context = context;
        context.visitSoftwareForGroup(visitedGroup, this);
        sendPhoneHome(listOfUrisToContact, context);
        addAuditEntry();
    }

    private void addAuditEntry() {
        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        if (agentVersionsAndMode.size() > 0) {
            for (Iterator it = agentVersionsAndMode.iterator(); it.hasNext();) {
                AgentVersionAndMode av = (AgentVersionAndMode) it.next();
                // Each pass overwrites the same key, so the audit entry keeps only the agent type
                // of the last version iterated.
                auditMap.put(bundle.getString("auditEntitySensorType"), av.getAgentType());
            }

            auditMap.put(bundle.getString("auditEntityGroup"), visitedGroup.getName());
            AuditManager.addAuditEntry(AuditConstant.AGENT_REFRESH, auditMap);
        }
    }

    public void updateActionDetail(ActionDetailsDAO actionDetail) {
        // Uses the role of the first version and mode in the collection, so that collection must
        // not be empty when this is called.
        actionDetail.setRoleID(getFirstAgentVersionAndMode().getAgentType().getRoleId());
        actionDetail.setActionType(CommandConstants.FORCE_UPDATE);
        actionDetail.setComponentGroupID(visitedGroup.getId());
    }

    public String getCommandExecutionMessages() {
        return "";
    }

    public void process(SensorInfo info) {
        processPhoneHome(info);
    }

    public void process(Host host) {
    }

    private void processPhoneHome(SensorInfo newSensor) {
        try {
            if (doesAgentSubscribeToGroup(newSensor) && shouldUpdate(newSensor)) {
                List additionalContactsList = sendPhoneHome(context, newSensor, getDocumentTypeMemento());
                listOfUrisToContact.addAll(additionalContactsList);
            }
        } catch (OperationFailedException e) {
            // A failed phone-home for one agent is logged as a warning, and the visit continues
            // with the next agent.
            context.getCommandJobLogger().warn(e.getMessage(), e);
        }
    }

    public boolean shouldUpdate(SensorInfo sensorInfo) {
        // The omit list is checked before any version match, using the list's equality test on
        // SensorInfo.
        if (agentsToOmit.contains(sensorInfo)) {
            return false;
        }

        for (Iterator iterator = agentVersionsAndMode.iterator(); iterator.hasNext();) {
            AgentVersionAndMode agentVersionAndMode = (AgentVersionAndMode) iterator.next();
            if (agentVersionAndMode.matches(sensorInfo)) {
                return true;
            }
        }
        return false;
    }

    private AgentVersionAndMode getFirstAgentVersionAndMode() {
        return agentVersionsAndMode.iterator().next();
    }

    private boolean doesAgentSubscribeToGroup(SensorInfo newSensor) {
        Integer agentPolicyGroupId = newSensor.getPolicyGroupId();
        // An agent without a policy group never counts as subscribed.
        if (agentPolicyGroupId == null) {
            return false;
        }
        try {
            Tree tree = context.getServiceFacade().getGroupBroker().getGroupTree(false);
            // The agent qualifies if the visited group appears among the nodes of the tree path
            // returned for its policy group.
            Object[] path = tree.getPathFor(agentPolicyGroupId);

            Collection groups = new ArrayList(Arrays.asList(path));
            return groups.contains(visitedGroup);
        } catch (ServiceException e) {
            return false;
        }
    }
}
