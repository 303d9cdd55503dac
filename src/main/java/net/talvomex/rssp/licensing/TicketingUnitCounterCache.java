package net.talvomex.rssp.licensing;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

/**
 * This class is the ticket unit counter. It is responsible for executing the stored proc for counting
 * the tickets and also to provide the ticketing plugin data that is needed by the ticket unit
 * counters.
 */
public class TicketingUnitCounterCache implements UnitCounterCache
{
	/** The name of this cache. Used as its key in the unit counter cache map */
	private static final String m_name = "TICKETS";

	private boolean m_activeStatus = false;
	private boolean m_isNativeTicketing = false;
	private String m_pluginClassName = "";

	/** Ticket status index in the result set row */
	public static final int TICKET_STATUS_IDX = 0;
	private static final int DATE_RANGE = 60;

	/**
	 * Returns the cache stored under "TICKETS", building and storing it only on the first request
	 * for that map. The queries therefore run once per map.
	 */
	public static UnitCounterCache getInstance(Map unitCounterCacheMap, ServiceFacade facade)
			throws ServiceException, DataAccessException
	{
		UnitCounterCache cacheObject = (UnitCounterCache) unitCounterCacheMap.get(m_name);

		if (cacheObject != null)
		{
			return cacheObject;
		}

		// If the constructor throws, nothing is stored, so a later call runs the queries again.
		cacheObject = new TicketingUnitCounterCache(facade);
		unitCounterCacheMap.put(m_name, cacheObject);
		return cacheObject;
	}

	public TicketingUnitCounterCache(ServiceFacade facade) throws ServiceException, DataAccessException
	{
		ArrayList args = new ArrayList();
		// DATE_RANGE is the only argument passed to the ticketing usage procedure.
		args.add(new CallableStatementArgument(Types.INTEGER, DATE_RANGE));

		CallableStatementOption callableStatement = new CallableStatementOption("iss_Ticketing_Usage_Get");
		callableStatement.setArgs(args);
		DBResultSet ticketsResultSet = DBAccessManager.executeQuery(callableStatement);

		// Only the first row is read, and its first column must be a String. The status is active
		// only on an exact match with "Active".
		List row = ticketsResultSet.getRow(0);
		String activeStatusString = (String) row.get(TICKET_STATUS_IDX);
		m_activeStatus = activeStatusString.equals("Active");

		// The provider supplies the native flag and the plugin class name that ticket unit
		// counters read through the getters.
		TicketingBroker ticketingBroker = facade.getTicketingBroker();
		TicketingProvider provider = ticketingBroker.getCurrentTicketingProvider();
		m_isNativeTicketing = provider.isNativeTicketing();
		m_pluginClassName = provider.getClassName();
	}

	/**
	 * The getter for the "active" status of the tickets.
	 */
	public boolean getActiveStatus()
	{
		return m_activeStatus;
	}

	public boolean isNativeTicketing()
	{
		return m_isNativeTicketing;
	}

	public String getPluginClassName()
	{
		return m_pluginClassName;
	}
}
