/*
 * Decides, with separate rules per filter name, whether a filter holds more conditions or values
 * than a simple setting; names outside FILTER_PANEL_FILTERS count as advanced whenever they hold
 * any FilterData.
 */
package net.talvomex.rssp.console.analysis;

import java.util.Arrays;
import java.util.List;

import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;

public class FilterStateMonitorAdvancedStrategy implements AdvancedFilterStrategy {

    public FilterStateMonitorAdvancedStrategy() {

    }
    public boolean isAdvanced(Filter f) {
        String name = f.getName();

        if (!FILTER_PANEL_FILTERS.contains(name)) {
            if (getNumFilterDataObjects(f) > 0) {
                return true;
            }
        } else {
            // IP filters: no FilterData is simple, two or more is advanced, and a single one is
            // advanced only when it has several values and an operation other than BETWEEN.
            // Example: one BETWEEN entry with two values stays simple.
            if (name.equals("Source IP")
                    || name.equals("Target IP")) {
                if (getNumFilterDataObjects(f) == 0) {
                    return false;
                } else if (getNumFilterDataObjects(f) >= 2) {
                    return true;
                } else {
                    FilterData filterData = f.getFilterData().get(0);
                    if (!filterData.getOperation().equals("BETWEEN") && filterData.getDataList().size() > 1) {
                        return true;
                    }
                }
            } else if (name.equals("Category Type")
                    || name.equals("Time")) {
                // Time and Category Type are never advanced.
                return false;
            } else if (f.getFilterData() == null || f.getFilterData().isEmpty()) {
                return false;
            } else {
                // Other listed names are advanced with more than one FilterData, or with more than
                // one value in the first.
                return getNumFilterDataObjects(f) > 1
                        || getNumAnalysisDimensionInfoObjects(f.getFilterData().get(0)) > 1;
            }
        }

        return false;
    }

    private int getNumFilterDataObjects(Filter f) {
        if (f.getFilterData() == null) {
            return 0;
        } else {
            return f.getFilterData().size();
        }
    }

    private int getNumAnalysisDimensionInfoObjects(FilterData fd) {
        if (fd.getDataList() == null) {
            return 0;
        } else {
            return fd.getDataList().size();
        }
    }
    private static final List FILTER_PANEL_FILTERS = Arrays.asList(new String[]{"Time", "Source IP", "Target IP", "Tag Name", "Object Type", "Object Name", "Category Type"});
}
