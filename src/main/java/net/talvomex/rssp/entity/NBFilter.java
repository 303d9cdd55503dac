/*
 * Builds a filter on the column named filterName that matches or excludes a list of hosts by
 * NetBIOS name, using an IN or NOT IN condition chosen by the in flag. Entries that are not Host
 * objects contribute their toString form instead.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class NBFilter extends Filter {

    public NBFilter(Map<String, ObservanceColumn> allColumns, String filterName, List targetedHosts, boolean in) {
        super(allColumns.get(filterName));
        setFilterData(createFilterData(targetedHosts, in));
    }
    
    private ArrayList createFilterData(List targetHosts, boolean in) {
        ArrayList filterDataList = createFilterDataList(targetHosts);
        ArrayList list = new ArrayList();
        //if we didn't find any hosts with NetBIOS names
        if (filterDataList.isEmpty()) {
            return list;
        }
        if(in)
            list.add(new FilterData("IN", filterDataList));
        else
            list.add(new FilterData("NOT IN", filterDataList));
        return list;
    }

    private ArrayList createFilterDataList(List targetHosts) {
        ArrayList list = new ArrayList();
        Iterator iter = targetHosts.iterator();
                 
        while (iter.hasNext()) {
        	Object hostObject = iter.next();
            // A Host without a NetBIOS name adds nothing, so a list made only of such hosts gives
            // an empty filter data list.
            if(hostObject instanceof Host) {
                Host aHost = (Host) hostObject;
                 if(aHost.getNetBiosName() != null)
                    list.add(new AnalysisDimensionInfo(aHost.getNetBiosName()));
            }else{ //otherwise use its string form
            	list.add(new AnalysisDimensionInfo(hostObject.toString()));
            }
        }
        return list;
    }
}
