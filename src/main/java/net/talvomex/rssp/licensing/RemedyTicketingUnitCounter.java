/*
 * Turns the on/off flag on only when ticketing is active, not native, and the cache's plugin class
 * name equals the Remedy ticketing plugin class.
 */
package net.talvomex.rssp.licensing;

import java.util.Map;

import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServiceFacade;

import org.apache.log4j.Logger;

public class RemedyTicketingUnitCounter extends OnOffUnitCounter
{
	private static Logger log = Logger.getLogger(RemedyTicketingUnitCounter.class);
	
	private transient ServiceFacade facade;
	
	public RemedyTicketingUnitCounter(ServiceFacade facade)
	{
		m_name = "REMEDY_TICKETING_ON_OFF_SWITCH";
		this.facade = facade;
	}

	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		try
		{
			TicketingUnitCounterCache cache = (TicketingUnitCounterCache) TicketingUnitCounterCache.getInstance(unitCounterCacheMap, facade);
			// The class name is compared exactly, case included.
			m_flag = cache.getActiveStatus() && !cache.isNativeTicketing() && cache.getPluginClassName().equals("net.talvomex.rssp.ticketing.plugin.impl.RemedyTicketingPlugin");
			m_error = false;
		}
		catch (ServiceException e)
		{
			log.error("Error counting entitlement: " + entitlement.getSummary(), e);
			m_error = true;
		}
	}
}
