/*
 * Defines the command that generates an agent build for one group, built on the generic agent
 * controller command. Its operator, its action name key and its permission lookup all use the same
 * action name string, and it is neither editable nor rerunnable.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.operators.AgentBuildCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.security.acl.AclPermission;

public class AgentBuildCommand extends GenericAgentControllerCommand {

    private int groupId;

    /**
     * Passes the fixed CASCADE_AGENT_BUILD type to the parent and keeps the given group id next to
     * the item list.
     */
    public    AgentBuildCommand(List itemIdList, int groupId) {
        super(CommandConstants.CASCADE_AGENT_BUILD, itemIdList);
        this.groupId = groupId;
    }

    public AgentBuildCommand(int commandType, List commandTargetList,
                             List targetHostIds, List uiTargets,
                             Sensor originatingMgr,
                             String logIntro) throws UnsupportedCommandException {

        super(commandType, commandTargetList, targetHostIds, uiTargets,
              originatingMgr, logIntro);
        // Takes the group id from the first target, which must be an Integer, or uses -1 when the
        // list is empty; a first element of another type throws ClassCastException.
        if(commandTargetList.size() > 0)
            groupId = (Integer)commandTargetList.get(0);
        else
            groupId = -1;
    }

    public String getActionName() {
        return "iss.menu.action.group.generateAgentBuild";
    }

    public BaseCommandOperator getCommandOperator() {
        return new AgentBuildCommandOperator("GenerateAgentBuild", getActionName());
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isRerunnable() {
        return false;
    }

    /**
     * Asks the given sensor for the permission tied to the display name and this command's action
     * name.
     */
    public AclPermission getPermission(Sensor theRole, String displayName) {
         return theRole.getPermission(displayName, this.getActionName());     }
}
