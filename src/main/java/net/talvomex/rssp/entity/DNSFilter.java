package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * This filter is used by reports to limit queries
 * to certain hosts.
 *
 */
public class DNSFilter extends Filter {
	
	/**
	 *  Instantiate a DNS filter to be used by a Report to filter analysis data
	 *  based on the set of given host DNS names.
	 * 
	 * @param allColumnsMap Map of all observance columns used to determine which column the DNS names will be filtered on
	 * @param filterName 	Name of the observance column to filter on
	 * @param targetHosts	A List containing the Host objects (or their String representation) containing the DNS names to filter on.
	 * @param in			True to filter in on the target hosts, false to perform a "NOT IN" filter on the hosts.
	 */
	public DNSFilter(Map<String, ObservanceColumn> allColumnsMap, String filterName, List targetHosts, boolean in) {
		// When filterName is not a key of the map, the column passed to Filter is null.
		super(allColumnsMap.get(filterName));
		
		this.setFilterData(createFilterData(targetHosts, in));
	}
	
	/** 
	 * Create a list of FilterData objects based on the Host objects
	 * contained in the list of target hosts.
	 */
	private ArrayList createFilterData(List targetHosts, boolean in) {
		ArrayList filterDataList = createFilterDataList(targetHosts);
		ArrayList list = new ArrayList();
		// An empty host list yields no FilterData at all rather than an empty IN () clause.
		if(filterDataList.isEmpty()){
			return list;
		}
		
		if (in) {
			list.add(new FilterData("IN", filterDataList));
		} else {
			list.add(new FilterData("NOT IN", filterDataList));
		}
		return list;
	}
	
	/**
	 * Create a list of AnalysisDimensionInfo objects based on the 
	 * list of Host objects.
	 */
	private ArrayList createFilterDataList(List targetHosts) {
		ArrayList list = new ArrayList();
		Iterator iter = targetHosts.iterator();
		while (iter.hasNext()) {
			Object hostObject = iter.next();
			// A Host with a null DNS name is skipped, while any other object is filtered on its
			// toString() value.
			if(hostObject instanceof Host){
				Host aHost = (Host) hostObject;
				if(aHost.getDnsName() != null){
					list.add(new AnalysisDimensionInfo(aHost.getDnsName()));
				}
			}else{
				list.add(new AnalysisDimensionInfo(hostObject.toString()));
			}
		}
		return list;
	}
}
