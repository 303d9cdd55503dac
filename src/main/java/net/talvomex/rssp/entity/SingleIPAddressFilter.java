/*
 * Turns the text of one IP address or CIDR range into filter data on a single column of a Filter.
 * The constructor looks up the column by name, and createFilterData validates the text and expands
 * it to start and end addresses. It then picks IN when the two are equal or BETWEEN otherwise, and
 * wraps the matching AnalysisDimensionInfo values in one FilterData. Empty, invalid or failing
 * input leaves the filter data unset.
 */
package net.talvomex.rssp.entity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpConversion;

/**
 * Implementation of the Filter class for IP address columns, filtering on a single
 * IP address or CIDR range.
 */
public class SingleIPAddressFilter extends Filter {
	
	/**
	 * Creates a SingleIPAddressFilter instance.
	 */
    public SingleIPAddressFilter(Map<String, ObservanceColumn> allColumns, String filterName, String ipText) {
        super(allColumns.get(filterName));
        List list = createFilterData(ipText);
        // A null result means the text was empty, not valid CIDR, or failed to convert, and in
        // that case setFilterData is skipped.
        if (list != null){
                setFilterData(list);
		}
    }

	private ArrayList createFilterData(String text) {
        if (StringUtil.isNullOrEmpty(text) || !IPUtils.isValidCIDR(text)) {
			return null;
		} else {
            try {
                // Element 0 is used as the range start and element 1 as the range end.
                InetAddress[] arr = IpConversion.getIPAddressRange(text);
                if (arr == null) {
                    return null;
                }
                String operator = getOperator(arr[0], arr[1]);
                ArrayList filterDataList = createFilterDataList(operator, arr[0], arr[1]);
                ArrayList list = new ArrayList();
                list.add(new FilterData(operator, filterDataList));
				return list;
			} catch (Exception ex) {
				return null;
			}
		}
	}

    private ArrayList createFilterDataList(String operator, InetAddress startIp, InetAddress endIp) {
        ArrayList list = new ArrayList();

        if (startIp != null && endIp != null) {
            // When start equals end, IN carries just that one address; otherwise BETWEEN carries
            // start followed by end, in that order.
            if (operator.equals("IN")) {
                list.add(new AnalysisDimensionInfo(startIp));
            } else {
                list.add(new AnalysisDimensionInfo(startIp));
                list.add(new AnalysisDimensionInfo(endIp));
            }
        }

        return list;
    }

    private String getOperator(InetAddress startIp, InetAddress endIp) {

        // If both addresses are null the operator is IN, and createFilterDataList then returns an
        // empty list.
        if (startIp == null && endIp == null) {
            return "IN";
        }

        if (startIp.equals(endIp)) {
            return "IN";
        } else {
            return "BETWEEN";
        }
    }

}
