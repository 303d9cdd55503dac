/*
 * Builds a filter on the "Vulnerability Status" column that selects rows whose status is among the
 * given ids, or not among them when in is false. Each id is wrapped as an AnalysisDimensionInfo,
 * and the list goes into a single FilterData under the IN or NOT IN operator.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class VulnFilter extends Filter{
    
    public VulnFilter(Map<String, ObservanceColumn> allColumns, Object[] vulnStatusIds, boolean in ) {
    	super( allColumns.get("Vulnerability Status") );
    	setFilterData( createFilterData( vulnStatusIds, in ) );
    }

    private ArrayList createFilterData(Object[] vulnSortIds,
			boolean in) {
    	
    	ArrayList filterDataList = createFilterDataList( vulnSortIds );
    	ArrayList list = new ArrayList();
    	if ( in ) {
    		list.add(  new FilterData("IN", filterDataList ) );
    	} else {
    		list.add(  new FilterData("NOT IN", filterDataList ) );
    	}
		return list;
	}
    
    private ArrayList createFilterDataList( Object[] vulnSortIds ) {
    	ArrayList list = new ArrayList();
    	
    	for ( int i = 0; i < vulnSortIds.length; i++ ) {
    		list.add( new AnalysisDimensionInfo( vulnSortIds[i] ) );
    	}
    	
    	return list;
    }

}
