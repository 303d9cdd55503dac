/*
 * Sets the on/off flag to true when the shared ticketing cache reports ticketing as both active
 * and native.
 */
package net.talvomex.rssp.licensing;

import java.util.Map;

import net.talvomex.rssp.server.ServiceFacade;

import org.apache.log4j.Logger;

public class NativeTicketingUnitCounter extends OnOffUnitCounter
{
	private static Logger log = Logger.getLogger(NativeTicketingUnitCounter.class);
	
	/**
	 * Transient, so Java serialization skips it and a deserialized counter has a null facade.
	 */
	private transient ServiceFacade facade;
	
	public NativeTicketingUnitCounter(ServiceFacade facade)
	{
		m_name = "NATIVE_TICKETING_ON_OFF_SWITCH";
		this.facade = facade;
	}

	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		try
		{
			TicketingUnitCounterCache cache = (TicketingUnitCounterCache) TicketingUnitCounterCache.getInstance(unitCounterCacheMap, facade);
			m_flag = cache.getActiveStatus() && cache.isNativeTicketing();
			m_error = false;
		}
		catch (Exception e)
		{
			log.error("Error counting entitlement: " + entitlement.getSummary(), e);
			m_error = true;
		}
	}
}
