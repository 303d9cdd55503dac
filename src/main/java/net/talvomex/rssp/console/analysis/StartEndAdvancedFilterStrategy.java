/*
 * Decides whether a filter needs the advanced editor. A filter is basic only in these cases: it is
 * null; it has no filter data; or it has exactly one FilterData whose values are empty or missing,
 * hold one value not under NOT IN, or hold two values under BETWEEN. Every other shape counts as
 * advanced.
 */
package net.talvomex.rssp.console.analysis;

import java.util.List;

import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;

public class StartEndAdvancedFilterStrategy implements AdvancedFilterStrategy {
    
    public boolean isAdvanced(Filter pFilter) {
        if (pFilter == null) {
            return false;
        }

        //start with no conditions selected, which indicates basic
        if (pFilter.getFilterData() != null) {
            // Two or more FilterData entries are always advanced, whatever their contents.
            switch (pFilter.getFilterData().size()) {
            case 0: 
                return false;
            case 1:
                FilterData fd = pFilter.getFilterData().get(0);

                //determine if there are any conditions on the filter
                List adiList = fd.getDataList();

                if (adiList != null) {
                    switch (adiList.size()) {
                    case 0:
                        return false;
                    case 1:
                        // One excluded value cannot be expressed as a basic condition, so NOT IN
                        // makes the filter advanced; any other operation with one value stays
                        // basic.
                        if (fd.getOperation().equals("NOT IN")) {
                            return true;
                        }
                        return false;
                    case 2:
                        // Two values under BETWEEN form a plain start/end range, for example start
                        // and end dates, so they are basic; two values under any other operation
                        // are advanced.
                        if (fd.getOperation().equals("BETWEEN")) {
                            return false;
                        } else {
                            return true;
                        }
                    // Three or more values always mean advanced.
                    default:
                        return true;
                    }
                }

                // One FilterData with a null value list is treated as basic.
                return false;
            default:
                return true;
            }
        }
        return false;
    }

}
