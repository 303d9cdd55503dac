/*
 * Classifies a filter as advanced in three cases: it has more than one FilterData entry, its
 * single entry uses an operation other than IN or LIKE, or that entry lists more than one value. A
 * null filter, or one without entries, is not advanced.
 */
package net.talvomex.rssp.console.analysis;

import java.util.List;

import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;

/**
 * Identifies whether filter is advanced or not.
 */
public class DefaultFilterAspectAdvancedFilterStrategy implements AdvancedFilterStrategy {
    
    /** @see AdvancedFilterStrategy#isAdvanced(Filter) **/
    public boolean isAdvanced(Filter f) {
        
        if (f != null) {
            List<FilterData> fdList = f.getFilterData();
            if (fdList != null && fdList.size() > 0) {
                if (fdList.size() <= 1 && !isAdvancedOperator( fdList.get(0) )) {
                    // For example, a single IN entry with values a and b gives true, and with only
                    // a gives false.
                    return fdList.get(0).getDataList().size() > 1;
                }
                return true;
            }
        }
        return false; 
    }
    
    public boolean isAdvancedOperator(FilterData fd) {
        if (fd.getOperation().equals("IN") || fd.getOperation().equals("LIKE")) {
            return false;
        }
        return true;
    }
    
}
