/*
 * Base counter for yes/no licences: subclasses set m_flag and m_error in count, and this class
 * turns them into on, off or failure text.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.console.I18n;

public class OnOffUnitCounter extends UnitCounter
{
	protected boolean m_flag = false;
	protected boolean m_error = false;

	public OnOffUnitCounter()
	{
		m_name = "ON_OFF_SWITCH";
	}

	public String getCount()
	{	
		if (isErrorPresent())
		{
			return I18n.getInstance().getI18n("UnitCounter." + "CountFailure");
		}
		else
		{
			if (m_flag)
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
		// Any positive value reads as on; zero and negative values read as off.
		if (value > 0)
		{
			return I18n.getInstance().getI18n("OnOffUnitCounter." + "On");
		}
		else
		{
			return I18n.getInstance().getI18n("OnOffUnitCounter." + "Off");
		}
	}
	
	public boolean isErrorPresent()
	{
		return m_error;
	}
	
	public boolean isQuantityLicensedExceeded(long quantityBought)
	{
		// A flag that is on exceeds only a purchased quantity of zero; any non-zero quantity is
		// never exceeded.
		if (quantityBought == 0 && m_flag)
			return true;
		else
			return false;
	}
}
