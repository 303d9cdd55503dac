package net.talvomex.rssp.entity;

import java.util.Arrays;
import java.util.List;

/**
 * This class' isAdvanced method determines if a Filter's FilterDatas can be represented in the 
 * simple filter UI widgets (i.e., checkboxes, comboboxes, radio buttons, etc.- 'flat' UI widgets) 
 * for multiple and negative filter specifications.  If the Filter's FilterData contains values that 
 * cannot be represented in the flat widgets, this class determines that the Filter is an "advanced" 
 * Filter.
 */
public class SiteFilterStrategy implements AdvancedFilterStrategy {
	public static final List<String> INCLUSION_FIELDS = 
		Arrays.asList("Tag Name", "Object Name", "Observance Type", "Target IP", "Source IP", "Time");
	
	/**
	 * Returns false for a null filter and for any filter name not handled below. Only IP, name,
	 * observance-type, time and category filters are examined; all others count as simple.
	 */
	public boolean isAdvanced(Filter filter) {
		if (filter != null) {
			List filterDataList = filter.getFilterData();
			
			// An IP filter is simple when it is empty, a single IN with one value, or a single
			// BETWEEN with exactly two values (start and end). Anything else needs the advanced
			// editor.
			if (filter.getName().equals("Target IP") || filter.getName().equals("Source IP")) {
				if (filterDataList.size() == 0) {
					return false;
				}
				else if (filterDataList.size() > 1) {
					return true;
				}
				else {
					FilterData fd = (FilterData) filterDataList.get(0);
					if (!fd.getOperation().equals("IN")) {
						if (fd.getOperation().equals("BETWEEN")) {
							if (fd.getDataList().size() != 2) {
								return true;
							}
							else {
								return false;
							}
						}
						
						return true;
					}
					else {
						if (fd.getDataList().size() != 1) {
							return true;
						}
					}
				}
			}
			else if (filter.getName().equals("Object Name") || filter.getName().equals("Tag Name")) {
				// An empty list falls through to the final false. One FilterData is simple only
				// with at most one value and an IN or LIKE operation.
				if (filterDataList.size() > 1) {
					return true;
				}
				else if (filterDataList.size() == 1) {
					FilterData fd = (FilterData) filterDataList.get(0);
					String operation = fd.getOperation();
					if (fd.getDataList().size() > 1) {
						return true;
					}
					else {
						if (!operation.equals("IN") && !operation.equals("LIKE")) {
							return true;
						}
					}
				}
			}
			else if (filter.getName().equals("Time") || filter.getName().equals("Category Type")) {
				// Time and category filters are always treated as representable in the flat
				// widgets.
				return false;
			}
			else if (filter.getName().equals("Observance Type")) {
				if (filterDataList.size() == 0) {
					return false;
				}
				else if (filterDataList.size() > 1) {
					return true;
				}
				else if (filterDataList.size() == 1) {
					FilterData fd = (FilterData) filterDataList.get(0);
					String operation = fd.getOperation();
					if (fd.getDataList().size() > 1) {
						return true;
					}
					else {
						// Observance type allows only a single IN value; NOT IN and other
						// operations count as advanced.
						if (!operation.equals("IN")) {
							return true;
						}
					}
				}
			}
			
		}
		return false;		
	}
}
