package net.talvomex.rssp.console.repository;

import java.util.List;

import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * Command to push a Response to all Sensors it is assigned to.
 */
public class PushResponseCommand extends PushRepositoryItemCommand
{
	/**
	 * Construct the command.
	 * 
	 * @param controller The repository controller.
	 */
	public PushResponseCommand( RepositoryController controller )
	{
		super( controller );
	} //end constructor( RepositoryController )	

	@Override
	protected GenericCommand getCommand( List sensorList, RepositoryItem item, CommandSchedule cmdSchedule ) 
			                          throws UnsupportedRoleException, UnsupportedCommandException
	{
		// The cast assumes every item handed to this command is a Response; any other type throws
		// ClassCastException.
		return new ApplyResponseCommand( sensorList, (Response) item, cmdSchedule );		
	}
}
