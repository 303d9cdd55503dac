package net.talvomex.rssp.licensing;

import net.talvomex.rssp.console.I18n;

/**
 * A UnitCounter for use when a unit counter is needed but the counter
 * does not need to actually count
 */
public class MissingUnitCounter extends UnitCounter
{
	/**
	 * Placeholder counter that never counts. It always shows a fixed localized text, never reports
	 * an error, and is never over quota.
	 */
	public MissingUnitCounter()
	{
		m_name = "MISSING";
	}

	public String getCount()
	{
		return I18n.getInstance().getI18n("MissingUnitCounter." + "DefaultResult");
	}
	
	public boolean isErrorPresent()
	{
		return false;
	}
	
	public boolean isQuantityLicensedExceeded(long quantityBought)
	{
		return false;
	}
}
