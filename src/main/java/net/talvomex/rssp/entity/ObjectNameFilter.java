/*
 * Builds a filter on the "Object Name" column holding a single LIKE condition whose only value is
 * portObject.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ObjectNameFilter extends Filter {

    public ObjectNameFilter(Map<String, ObservanceColumn> allColumns, String portObject) {
        super(allColumns.get("Object Name"));
        setFilterData(createFilterData(portObject));
    }
    
    private ArrayList createFilterData(String portObject) {
        ArrayList filterDataList = createFilterDataList(portObject);
        ArrayList list = new ArrayList();
  
        // The list always holds exactly one condition, even when portObject is empty.
        list.add(new FilterData("LIKE", filterDataList));
        
        return list;
    }

    private ArrayList createFilterDataList(String portObject) {
        ArrayList list = new ArrayList();
            list.add(new AnalysisDimensionInfo(portObject));

        return list;
    }
}
