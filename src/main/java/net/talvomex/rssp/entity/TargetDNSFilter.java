/*
 * Builds a filter on the Target DNS Name column that matches, or when in is false excludes, the
 * DNS names of the given hosts.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class TargetDNSFilter extends Filter {
	public TargetDNSFilter(Map<String, ObservanceColumn> allColumns, List targetedHosts, boolean in) {
		super(allColumns.get("Target DNS Name"));
		setFilterData(createFilterData(targetedHosts, in));
	}
	
	/**
	 * If no host has a DNS name, the filter gets no FilterData entries at all instead of an empty
	 * IN list.
	 */
	private ArrayList createFilterData(List targetHosts, boolean in) {
		ArrayList filterDataList = createFilterDataList(targetHosts);
		ArrayList list = new ArrayList();
		
		if (filterDataList.isEmpty()) {
			return list;
		}
		
		if (in) {
			list.add(new FilterData("IN", filterDataList));
		}
		else {
			list.add(new FilterData("NOT IN", filterDataList));
		}	
		
		return list;
	}
	
	/**
	 * Each element must be a Host; hosts without a DNS name are skipped.
	 */
	private ArrayList createFilterDataList(List targetHosts) {
		ArrayList list = new ArrayList();
		
		Iterator iter = targetHosts.iterator();
		while (iter.hasNext()) {
			Host aHost = (Host)iter.next();
			if (aHost.getDnsName() != null) {
				list.add(new AnalysisDimensionInfo(aHost.getDnsName()));
			}
		}
		
		return list;
	}
	
}
