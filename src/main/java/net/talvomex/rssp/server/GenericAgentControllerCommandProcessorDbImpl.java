/*
 * Turns an agent-controller command into action-detail rows and stores them in one transaction.
 * processCommandSpecificTask asks createActionDetails for a list of ActionDetailsDAO objects built
 * from the command, adds each through the inherited connection, then commits once.
 * createActionDetails handles two command ids, and each yields a single row. Any other id yields
 * an empty list, so only the commit runs.
 */
package net.talvomex.rssp.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.GenericAgentControllerCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.server.UserSecurityManager;

public class GenericAgentControllerCommandProcessorDbImpl extends AbstractCommandProcessor
{
    private SCSObjectFactory objFactory = new SCSObjectFactory();
    protected GenericAgentControllerCommand command;
 
    public void setObjectFactory(SCSObjectFactory newFactory) {
        this.objFactory = newFactory;
    }    
    
    public GenericAgentControllerCommandProcessorDbImpl(GenericAgentControllerCommand command){
        this.command = command;
    }
    
    /**
     * Every row is added before the single commit, so the rows are written together. An exception
     * from add propagates out before the commit is reached.
     */
    protected void processCommandSpecificTask() throws Exception {
        List actionList = createActionDetails(this.command);
        //add entries to action table
        for(int i=0; i < actionList.size(); i++)
        {        
            ActionDetailsDAO action = (ActionDetailsDAO)actionList.get(i);
            action.add(this.conn);
        }
        this.conn.commit();
	}

    protected AbstractCommand getCommand()
    {        
        return this.command;
    }

    /**
     * The one ActionDetailsDAO is created before the switch, and each handled case fills and adds
     * that same object. Both cases take the current user name for last-modified and scheduled-by,
     * and the current user's group string as the principal list.
     */
    protected List createActionDetails(GenericAgentControllerCommand command) 
        throws CommandIssueException, AuthenticationException{
        String login = UserInfoManager.getInstance().getCurrentUserName();                        
        ArrayList actions = new ArrayList();
        int actionType = command.getCommandId();
        ActionDetailsDAO action = new ActionDetailsDAO();
        switch(actionType){
            case CommandConstants.SEND_PHONE_HOME:
                // the first entry is the controller, the remaining entries are the agents
                SensorInfo desktopController = (SensorInfo) command.getSensorList().remove(0);
                // The remove above changes the command's own sensor list, so from here on it holds
                // only the agents. At least one agent must follow the controller, because get(0)
                // on an empty list throws.
                List blackIceAgentList = command.getSensorList();
                SensorInfo blackIceAgent = (SensorInfo)blackIceAgentList.get(0);
                StringBuffer ipList = new StringBuffer();
                Iterator ir = blackIceAgentList.iterator();
                while (ir.hasNext()) {
                    SensorInfo sensorInfo = (SensorInfo)ir.next();
                    // A comma goes only between entries: agents on hosts A and B give "A,B".
                    if(ipList.length() > 0)
                        ipList.append(",");
                    ipList.append(sensorInfo.getHost().getIpAddress());
                }    
                action.setComponentID(desktopController.getComponentId());
                action.setArguments(ipList.toString());
                action.setLastModifiedBy(login);
                action.setScheduledBy(login);                    
                action.setPrincipalIdList(UserSecurityManager.getUser().getGroupsString());
                action.setActionType(actionType);
                action.setControllerId(desktopController.getComponentId());
                // The role id comes from the first agent, while both the component id and the
                // controller id are the controller's.
                action.setRoleID(((Sensor)blackIceAgent.getRole()).getRoleId());
                actions.add(action);
                break;
            case CommandConstants.CASCADE_AGENT_BUILD:
                // Only the first entry of the sensor, item-id and product-id lists is used, so
                // each list needs at least one element. The product id is stored as the item id.
                SensorInfo aDC = (SensorInfo) command.getSensorList().get(0);
                Integer hostGroupId = (Integer)command.getItemIds().get(0);
                Integer productId = (Integer)command.getProductIds().get(0);
                action.setArguments(command.getArgument());                
                action.setHostGroupID(hostGroupId);                    
                action.setItemID(productId);
                action.setComponentID(aDC.getComponentId());
                action.setLastModifiedBy(login);
                action.setScheduledBy(login);
                action.setPrincipalIdList(UserSecurityManager.getUser().getGroupsString());
                action.setActionType(actionType);
                action.setControllerId(aDC.getComponentId());
                action.setRoleID(((Sensor)aDC.getRole()).getRoleId());
                actions.add(action);                                    

                break;	          
        }
        return actions;                      
    }    
}
