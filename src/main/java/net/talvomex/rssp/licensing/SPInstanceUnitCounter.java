/*
 * Every count call reports exactly one instance with no error, and it never reads the cache map or
 * the entitlement.
 */
package net.talvomex.rssp.licensing;

import java.util.Map;

public class SPInstanceUnitCounter extends InstanceUnitCounter
{
	public SPInstanceUnitCounter()
	{
		m_name = "SP_INSTANCES";
	}

	@Override
	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		m_result = "1";
		m_count = 1;
		m_error = false;
	}
}
