package net.talvomex.rssp.console.commandjob.contexts;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.console.commandjob.CommandJobContext;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A specific scope context for the Controller and Device Status view. Includes only related jobs for sensors
 * that are currently showing status.
 */
public class AgentCommandJobContext implements CommandJobContext
{
	/**
	 * Sensor list handed to the broker as is on every load; the list is held, not copied, so later
	 * changes by the caller show up in the next query.
	 */
	List sensorList;

	public AgentCommandJobContext( List sensorList )
	{
		this.sensorList = sensorList;
	}

	/**
	 * Return a list of AgentCommand objects that apply to the current site and view
	 * @param broker
	 * @param startDate
	 * @return List
	 * @throws ServiceException
	 */
	public List loadCommandJobs( CommandBroker broker, Date startDate ) throws ServiceException
	{
		// The result is scoped to the sensors in sensorList, starting from startDate.
		List agentCommands = broker.getAgentCommandJobs( startDate, sensorList );
		return agentCommands;
	}

}
