package net.talvomex.rssp.licensing;

import java.util.Map;

/**
 * A {@link UnitCounter} for counting on/off switches.
 * <p>
 * This counter is always "On", regardless of the entitlement.
 * <p>
 * The count method will always succeed for this UnitCounter type.
 */
public class OnUnitCounter extends OnOffUnitCounter
{
	public OnUnitCounter()
	{
		m_name = "ON_SWITCH";
	}	

	// this ignores conditions:
	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		// Always on. No cache is touched, so this never fails.
		m_flag = true;
		m_error = false;
	}
}
