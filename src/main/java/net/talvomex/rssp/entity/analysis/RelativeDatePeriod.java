/*
 * Maps the words hour, day, week, month and year to constants. getValue scans all constants for an
 * exact match, and toString fetches localized text from the I18n singleton.
 */
package net.talvomex.rssp.entity.analysis;

import net.talvomex.rssp.console.I18n;

public enum RelativeDatePeriod
{
    HOUR("hour"),
    DAY("day"),
    WEEK("week"),
    MONTH("month"),
    YEAR("year");

    protected String period;

    RelativeDatePeriod(String period)
    {
        this.period = period;
    }

    public String getPeriod()
    {
        return period;
    }

    public static RelativeDatePeriod getValue(String period)
    {
        for (RelativeDatePeriod rdp : values())
        {
            if (rdp.getPeriod().equals(period))
            {
                return rdp;
            }
        }

        // Unmatched or null input falls back to DAY rather than null.
        return DAY;
    }

    public String toString()
    {
        // Every constant's own word matches itself, so this resolves back to the current constant.
        RelativeDatePeriod rdp = getValue(period);
        String prefix = "net.talvomex.rssp.entity.analysis.RelativeDatePeriod.";

        // This gives a key such as "net.talvomex.rssp.entity.analysis.RelativeDatePeriod.week".
        return I18n.getInstance().getI18n(prefix + rdp.period);
    }
}
