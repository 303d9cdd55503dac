/*
 * Reuses the inherited instance count but reports it as on or off, where any count above zero is
 * on.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.console.I18n;

public class OnOffInstanceUnitCounter extends InstanceUnitCounter
{
	public OnOffInstanceUnitCounter()
	{
		m_name = "ON_OFF_DB_INSTANCES";
	}

	public String getCount()
	{	
		if (isErrorPresent())
		{
			return I18n.getInstance().getI18n("UnitCounter." + "CountFailure");
		}
		else
		{
			if (m_count > 0)
			{
				return I18n.getInstance().getI18n("OnOffUnitCounter." + "On");
			}
			else
			{
				return I18n.getInstance().getI18n("OnOffUnitCounter." + "Off");
			}
		}
	}

	public String convertValue(long value)
	{
		if (value > 0)
		{
			return I18n.getInstance().getI18n("OnOffUnitCounter." + "On");
		}
		else
		{
			return I18n.getInstance().getI18n("OnOffUnitCounter." + "Off");
		}
	}
		
	public boolean isQuantityLicensedExceeded(long quantityBought)
	{
		// Only an entitlement bought with quantity 0 can be exceeded, and only when at least one
		// instance was counted; 1 bought with 5 counted is not exceeded.
		if (quantityBought == 0 && m_count > 0)
			return true;
		else
			return false;
	}
}
