package net.talvomex.rssp.licensing;

import java.util.Map;

public class ExpiredUsageUnitCounter extends OnOffUnitCounter {

	public ExpiredUsageUnitCounter() {
		super();
		m_name = "EXPIRED_USAGE_ON_OFF_SWITCH";
	}
	public void count (Map unitCounterCacheMap, Entitlement entitlement  ) {

		// If the error code is 0xC7550009, the usage grace period has expired.
		m_flag = entitlement.getErrorCode() != 0xC7550009L;
	}
}
