/*
 * Maps the words last, previous and this to constants. getValue finds one by scanning all
 * constants, and toString looks up localized text under a key built from a fixed prefix plus the
 * constant's word.
 */
package net.talvomex.rssp.entity.analysis;

import net.talvomex.rssp.console.I18n;

public enum RelativeDateOccurrence
{
    LAST("last"),
    PREVIOUS("previous"),
    THIS("this");

    protected String occurrence;

    RelativeDateOccurrence(String occurrence)
    {
        this.occurrence = occurrence;
    }

    public String getOccurrence()
    {
        return occurrence;
    }

    public static RelativeDateOccurrence getValue(String occurrence)
    {
        for (RelativeDateOccurrence rdo : values())
        {
            if (rdo.getOccurrence().equals(occurrence))
            {
                return rdo;
            }
        }

        // Any unmatched word, including null, yields THIS.
        return THIS;
    }

    public String toString()
    {
        RelativeDateOccurrence rdo = getValue(occurrence);
        String prefix = "net.talvomex.rssp.entity.analysis.RelativeDateOccurrence.";

        return I18n.getInstance().getI18n(prefix + rdo.occurrence);
    }
}
