package net.talvomex.rssp.console.commandjob.contexts;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.console.commandjob.CommandJobContext;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A specific scope context for the configuration view that only contains site commands.
 */
public class SiteCommandJobContext implements CommandJobContext
{
	/**
	 * Holds no state; site jobs are scoped by the current site on the broker side, with only
	 * startDate passed.
	 */
	public SiteCommandJobContext()
	{
	}

	/**
	 * Return a list of site command jobs that apply to the current site
	 * @param broker
	 * @param startDate
	 * @return List
	 * @throws ServiceException
	 */
	public List loadCommandJobs( CommandBroker broker, Date startDate ) throws ServiceException
	{
		// Only the start date filters site jobs.
		List siteCommands = broker.getSiteCommandJobs( startDate );
		return siteCommands;
	}
}
