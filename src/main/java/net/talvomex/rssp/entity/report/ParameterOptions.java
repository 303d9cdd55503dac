package net.talvomex.rssp.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values a report parameter can be chosen from, and how the report design asks them to be
 * sorted (by label or by value, "sortBy" of the design; null for unsorted).
 */
public class ParameterOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SortBy {
		label, value
	}

	private final List<ParameterOption> optionList = new ArrayList<ParameterOption>();
	private SortBy sort;
	private boolean sortAscending = true;

	public List<ParameterOption> getOptionList() {
		return optionList;
	}

	public void addOption(ParameterOption option) {
		optionList.add(option);
	}

	public void clearOptions() {
		optionList.clear();
	}

	public SortBy getSort() {
		return sort;
	}

	/**
	 * @param sortBy "label" or "value"; anything else leaves the options unsorted
	 */
	public void setSort(String sortBy) {
		sort = null;
		for (SortBy s : SortBy.values()) {
			if (s.name().equalsIgnoreCase(sortBy)) {
				sort = s;
			}
		}
	}

	public void setSortDirection(boolean ascending) {
		this.sortAscending = ascending;
	}
}
