/*
 * Builds a filter on the Target IP column that matches, or when in is false excludes, the
 * addresses of the given hosts.
 */
package net.talvomex.rssp.entity;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.IpConversion;

public class TargetHostFilter extends Filter {
	public TargetHostFilter(Map<String, ObservanceColumn> allColumns, List targetedHosts, boolean in) {
		super(allColumns.get("Target IP"));
		setFilterData(createFilterData(targetedHosts, in));
	}
	
	/**
	 * Always adds exactly one FilterData, even when no address converted and its value list is
	 * empty.
	 */
	private ArrayList createFilterData(List targetHosts, boolean in) {
		ArrayList filterDataList = createFilterDataList(targetHosts);
		ArrayList list = new ArrayList();
		
		if (in) {
			list.add(new FilterData("IN", filterDataList));
		}
		else {
			list.add(new FilterData("NOT IN", filterDataList));
		}	
		
		return list;
	}
	
	/**
	 * Each Host's numeric address is wrapped in a BigDecimal and turned into an InetAddress by
	 * IpConversion before becoming a filter value; elements that are not Hosts throw
	 * ClassCastException.
	 */
	private ArrayList createFilterDataList(List targetHosts) {
		ArrayList list = new ArrayList();
		
		Iterator iter = targetHosts.iterator();
		while (iter.hasNext()) {
			Host aHost = (Host)iter.next();
			try {
				list.add(new AnalysisDimensionInfo(IpConversion.toInetAddress(new BigDecimal(aHost.getHostIpNbr()))));
			}
			// hosts whose address cannot be converted are skipped
            catch (UnknownHostException uhe) {}
		}
		
		return list;
	}
	
}
