/*
 * Runs a phone-home command for a single sensor. It calls the agent with the document type
 * memento, gathers any further URIs the call returns, and then contacts them in one bulk send. The
 * action detail records the sensor's role, its component ID and the force update type.
 */
package net.talvomex.rssp.server;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.CommandJobContext;

public class PhoneHomeSensorListTask extends AbstractPhoneHomeTask implements CommandExecution {
    ForceAgentUpdateCommand command;
    SensorInfo sensorInfo;

    public PhoneHomeSensorListTask(ForceAgentUpdateCommand aCommand, SensorInfo sensorInfo) {
        command = aCommand;
        this.sensorInfo = sensorInfo;
    }

    public void execute(CommandJobContext context) throws Exception {
        List listOfUrisToContact = new ArrayList();
        DocumentTypeMemento lmiDocTypeMemento = getDocumentTypeMemento();
        List additionalContactsList = sendPhoneHome(context, sensorInfo, lmiDocTypeMemento);
        // A null result is skipped, so the bulk send still runs, with an empty list.
        if (additionalContactsList != null)
            listOfUrisToContact.addAll(additionalContactsList);
        sendPhoneHome(listOfUrisToContact, context);
    }

    public void updateActionDetail(ActionDetailsDAO actionDetail) {
        actionDetail.setRoleID(sensorInfo.getRoleId());
        actionDetail.setActionType(CommandConstants.FORCE_UPDATE);
        actionDetail.setComponentID(sensorInfo.getComponentId());
    }

    public String getCommandExecutionMessages() {
        return "";
    }
}
