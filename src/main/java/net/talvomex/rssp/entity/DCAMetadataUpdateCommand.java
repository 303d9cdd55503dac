/*
 * Defines a scheduled command that runs under the ROLE_SP_CORE sensor and is handled by a
 * database-backed processor built around the command itself; it cannot be edited or rerun.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.console.commandjob.DCAMetadataUpdateCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.DCAMetadataUpdateCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;

public class DCAMetadataUpdateCommand extends GenericCommand
{

    public DCAMetadataUpdateCommand( CommandSchedule schedule )
    {
        super( 38, "CommandJobObjectRenderer.configuration", schedule );

        // The sensor is looked up from the role manager singleton when the command is constructed,
        // so each instance keeps the role present at that moment.
        setSensorRole( ServerSideRoleManager.getInstance().getSensor( ComponentConstants.Roles.ROLE_SP_CORE ) );
    }

    @Override
	public CommandProcessor getCommandProcessor(ServiceFacade facade)
	{
		// A fresh processor holding this command is created on every call.
		return new DCAMetadataUpdateCommandProcessorDbImpl(this);
	}

    @Override
    public String getActionName()
	{
		return "CommandConstants.Name.DCAMetadata";
	}

	public BaseCommandOperator getCommandOperator()
    {
        // The operator receives getActionName(), so it always reports the same action name as the
        // command.
        return new DCAMetadataUpdateCommandOperator("DCAMetadataUpdate", getActionName() );
    }

    @Override
    public boolean isEditable()
    { 
        return false;
    }

    @Override
    public boolean isRerunnable()
    {
        return false;
    }
    
}
