package net.talvomex.rssp.console.commandjob.contexts;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.console.commandjob.CommandJobContext;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A specific scope context for the Asset management view. Includes only related jobs for
 * assets that are currently showing status.
 */
public class AssetCommandJobContext implements CommandJobContext
{
	/**
	 * Host list held by reference and passed to every query; later changes by the caller affect
	 * the next load.
	 */
	List hostList;

	public AssetCommandJobContext( List hostList )
	{
		this.hostList = hostList;
	}

	/**
	 * Return a list of AssetCommand objects that apply to the current site and view
	 * @param broker
	 * @param startDate
	 * @return List
	 * @throws ServiceException
	 */
	public List loadCommandJobs( CommandBroker broker, Date startDate ) throws ServiceException
	{
		// The two middle filters are passed as null, so jobs are narrowed only by start date and
		// hostList.
		List assetJobs = broker.getAssetCommandJobs( startDate, null, null, hostList );
		return assetJobs;
	}

}
