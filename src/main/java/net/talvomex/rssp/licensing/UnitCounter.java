/*
 * Base prototype for unit counters: it starts with name "DEFAULT" and result "-", counts nothing,
 * reports no error and never exceeds a bought quantity, while makeInstance hands out copies.
 */
package net.talvomex.rssp.licensing;

import java.io.Serializable;
import java.util.Map;

import net.talvomex.rssp.console.I18n;

public class UnitCounter implements Cloneable, Serializable
{
    protected String  m_name        = "DEFAULT";

    protected String  m_result      = "-";

    protected boolean m_complianceCountListAvailable = false;

    private static final int UNLIMITED_NUMBER = 2147483647;

    public UnitCounter()
    {
    }

    public String getName()
    {
        return m_name;
    }

    public UnitCounter makeInstance() throws CloneNotSupportedException
    {
        // Object.clone copies fields shallowly, so each copy starts with the prototype's name,
        // result and flag.
        return (UnitCounter)clone();
    }

    public void count(Map unitCounterCacheMap, Entitlement entitlement)
    {
        // not implemented here; subclasses override this
    }

    public String getCount()
    {
        return m_result;
    }

    public String convertValue(long value) {
        // the unlimited value is shown as localized text
        if (value == UNLIMITED_NUMBER) {
            return I18n.getInstance().getI18n("UnitCounter.UnlimitedLicenses");
        }
        else {
            return Long.toString(value);
        }
    }

    public boolean isErrorPresent()
    {
        return false;
    }

    public boolean isQuantityLicensedExceeded(long quantityBought) {
        return false;
    }

    public boolean isComplianceCountListAvailable() {
        return m_complianceCountListAvailable;
    }

}
