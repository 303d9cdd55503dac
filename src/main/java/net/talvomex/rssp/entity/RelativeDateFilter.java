/*
 * A date filter on an observance column, defined by a relative occurrence, an amount and a period.
 * It adds no behavior and passes its display name and all four values to the base filter.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;

public class RelativeDateFilter extends DateFilter {

    /**
     * @param aDisplayName
     * @param aColumn
     * @param aRelativeFunction
     * @param aRelativeAmount
     * @param aPeriod
     */
    public RelativeDateFilter(String aDisplayName,
                              ObservanceColumn aColumn,
                              RelativeDateOccurrence aRelativeFunction,
                              int aRelativeAmount,
                              RelativeDatePeriod aPeriod) {
        super(aDisplayName, aColumn, aRelativeFunction, aRelativeAmount, aPeriod);
    }
}
