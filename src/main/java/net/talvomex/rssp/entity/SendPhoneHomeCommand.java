/*
 * Builds the force-update agent command from the SEND_PHONE_HOME code, the desktop component list
 * and the sensor, leaving the other parent arguments null. It reports a fixed action key, is
 * neither editable nor rerunnable, and hands its work to a build command operator.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.operators.AgentBuildCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * A specialized agent command that forces an agent update.
 */
public class SendPhoneHomeCommand extends GenericAgentControllerCommand
{
	public SendPhoneHomeCommand(List desktopComponentList, Sensor sensor) throws UnsupportedCommandException
	{
		super(CommandConstants.SEND_PHONE_HOME, null, null, desktopComponentList, sensor, null);
	}

	public String          getActionName()      {return "iss.menu.action.forceUpdate";}
	/**
	 * Creates a new operator on every call, named after this class and given the action key.
	 */
	public BaseCommandOperator getCommandOperator() { return new AgentBuildCommandOperator("SendPhoneHomeCommand",getActionName()); }
	public boolean         isEditable() {return false;}
	public boolean         isRerunnable() {return false;}
}
