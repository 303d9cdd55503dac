package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * FilterCollection manages one filter for each column in the database.  This
 * allows the client to get and set individual filters without having to
 * worry about managing a list of filters.
 */
public class FilterCollection implements Serializable {

	/**
	 * Keyed by column database name; the TreeMap keeps asList, toString and merge in name order.
	 */
	private Map<String, Filter> filterMap;

	public FilterCollection() {
		filterMap = new TreeMap<String, Filter>();
	}

	/**
	 * @deprecated pass List in instead
	 */
	@Deprecated
	public FilterCollection(Filter[] filters) {
		// Arrays.asList wraps the array, but listToMap copies the entries into the map straight
		// away.
		this(Arrays.asList(filters));
	}

	public FilterCollection(List filters) {
		listToMap(filters);
	}

	private void listToMap(List filters) {
		filterMap = new TreeMap<String, Filter>();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			// Null entries are skipped; a later filter with the same name replaces an earlier one.
			if (filter != null) {
				filterMap.put(filter.getName(), filter);
			}
		}
	}

	/**
	 * Sets the collection's filter for a column.
	 */
	public void setFilter(Filter f) {
		// Replaces any filter already stored under the same column name.
		filterMap.put(f.getName(), f);
	}

	/**
	 * Returns the filter for a specific column, or an empty filter if no match
	 * can be found.
	 */
	public Filter getFilter(ObservanceColumn column) {
		Filter filter = filterMap.get(column.getDatabaseName());
		if (filter == null) {
			// A lookup miss inserts an empty filter, so this getter grows the map and never
			// returns null.
			filter = new Filter(column);
			filterMap.put(column.getDatabaseName(), filter);
		}
		return filter;
	}

	/**
	 * Returns only the filter collection's *active* filters.
	 */
	public FilterCollection getActive() {
		List activeFilters = new ArrayList();
		for (Iterator i = filterMap.keySet().iterator(); i.hasNext();) {
			// The active collection holds the same Filter instances as this one, not copies.
			Filter filter = filterMap.get(i.next());
			if (!filter.isEmpty())
				activeFilters.add(filter);
		}
		FilterCollection fc = new FilterCollection(activeFilters);
		return fc;
	}

	public String getSQL(FilterSQLVisitor visitor) {
		return visitor.generateSQL(this);
	}

	/**
	 * Clears the data for the specified filter iff it exists in the collection.
	 */
	public void clearFilter(String filterName) {
		Filter filter = filterMap.get(filterName);
		if (filter != null)
			filter.clear();
	}

	/**
	 * Clears the data of ALL filters.  The filters themselves stay in the
	 * collection.
	 */
	public void clearFilters() {
		for (Iterator i = filterMap.keySet().iterator(); i.hasNext();) {
			// clearFilter does not change the key set, so iterating the keys while clearing is
			// allowed.
			clearFilter((String) i.next());
		}
	}

	/**
	 * Returns the filters in the filter collection as a list.
	 */
	public List<Filter> asList() {
		Set keys = filterMap.keySet();
		List<Filter> list = new ArrayList<Filter>(keys.size());
		for (Object key : keys) {
			Filter filter = filterMap.get(key);
			list.add(filter);
		}
		return list;
	}

	/**
	 * Returns true if any of this filter collection's filters is advanced.
	 */
	public boolean isAdvanced(AdvancedFilterStrategy filterStrategy) {
		List fcList = asList();
		for (int i = 0; i < fcList.size(); i++) {
			Filter filter = (Filter) fcList.get(i);
			if (filter.isAdvanced(filterStrategy))
				return true;
		}
		return false;
	}

	public Map asMap() {
		// Returns the internal map; changes made through it change this collection.
		return filterMap;
	}

	public int size() {
		// Counts empty filters too, including those created by getFilter.
		return filterMap.keySet().size();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FilterCollection))
			return false;

		FilterCollection fc1 = this;
		FilterCollection fc2 = (FilterCollection) obj;

		if (fc1.size() != fc2.size())
			return false;

		List fc1List = fc1.asList();
		for (int i = 0; i < fc1List.size(); i++) {
			Filter f1 = (Filter) fc1List.get(i);
			// getFilter may insert an empty filter into the other collection during comparison.
			Filter f2 = fc2.getFilter(f1.getColumn());
			// Entries missing from obj come back as empty filters, which fail to match non-empty
			// ones here.
			if (!f1.equals(f2))
				return false;
		}

		return true;
	}

	public String toString() {
		StringBuffer strbf = new StringBuffer();

		List filters = asList();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter != null && filter.getFilterData().size() > 0) {
				if (strbf.length() > 0) {
					strbf.append(", ");
				}
				strbf.append(filters.get(i).toString());
			}
		}

		return strbf.toString();
	}

	/**
	 * <p>
	 * Clones a filter collection by creating a new instance and setting the
	 * TreeMap.
	 * </p>
	 * <p>
	 * NOTE: The filters that are placed into the tree map are cloned copies
	 * also.
	 * </p>
	 */
	public Object clone() {
		FilterCollection fc = new FilterCollection();
		// A fresh collection is already empty, so this clear is a no-op.
		fc.clearFilters();

		List filters = asList();
		for (int i = 0; i < filters.size(); i++) {
			// Each filter is cloned, so merges on the copy leave this collection's FilterData
			// untouched.
			fc.setFilter((Filter) ((Filter) filters.get(i)).clone());
		}

		return fc;
	}

	/**
	 * <p>
	 * This method attempts to merge together the filters of the two filter
	 * collections.
	 * </p>
	 * <p>
	 * The following rules are applied to this merge:
	 * </p>
	 * <p>
	 * 1. If the filter exists only in one collection, it is used.</br>
	 * 2. If the filter exists in both, then the filters's filterdata entries are
	 * evaluated.</br>
	 * 2.1 If both filters's filter data list contain only IN operators, then the
	 * data list of the first list is extended to include all of those of the
	 * second list.</br>
	 * 2.2 If both filters's filter data list contain only NOT IN operators, then
	 * the data list of the first list is extended to include all of those of the
	 * second list.</br>
	 * 2.3 If the list contain the same FilterData operators (but they are not IN
	 * or NOT IN), then do nothing.</br>
	 * 2.4 Otherwise, just add the FilterData entry to the local list and leave
	 * the rest.
	 * </p>
	 */
	public FilterCollection merge(FilterCollection fc) {
		List filters = fc.asList();
		// fc.size() is read on each pass; it matches filters.size() as long as merging does not
		// add to fc.
		for (int i = 0; i < fc.size(); i++) {
			Filter f = (Filter) filters.get(i);
			mergeFilter(f);
		}

		// Merges in place and returns this; use the static merge to keep both inputs unchanged.
		return this;
	}

	/**
	 * This method attempts to merge a filter from the list passed in, this
	 * filter collection.
	 */
	private void mergeFilter(Filter f) {
		// getFilter never returns null, so the branch below is never taken; a missing column gets
		// an empty local filter that is then merged.
		Filter local = getFilter(f.getColumn());
		if (local == null) {
			setFilter(f);
			return;
		}

		mergeFilterData(local, f.getFilterData());

	}

	/**
	 * This method attempts to merge a filter's data with this filter.
	 */
	private void mergeFilterData(Filter localFilter, List<FilterData> other) {
		// Only the first IN and the first NOT IN entry on each side are merged.
		mergeInOperator("IN", localFilter, other);
		mergeInOperator("NOT IN", localFilter, other);

		// move over any non IN or NOT IN filter data operators
		for (int i = 0; i < other.size(); i++) {
			FilterData fd = other.get(i);
			if (!fd.getOperation().equals("IN")
					&& !fd.getOperation().equals("NOT IN")) {
				// check for duplicates
				if (!localFilter.getFilterData().contains(fd)) {
					// The other side's FilterData instance is added as-is and is shared from then
					// on.
					localFilter.getFilterData().add(fd);
				}
			}
		}

	}

	/**
	 * This method attempts to merge the values of an operator.
	 */
	private void mergeInOperator(String operation, Filter fSrc,
			List<FilterData> fdDest) {
		FilterData localIn = getFilterDataByOperation(fSrc.getFilterData(),
				operation);
		FilterData otherIn = getFilterDataByOperation(fdDest, operation);
		if (otherIn != null) {
			for (int i = 0; i < otherIn.getDataList().size(); i++) {
				// The first pass copies all of the other's values into a new entry; later passes
				// find them present and add nothing.
				if (localIn == null) {
					localIn = new FilterData(otherIn.getOperation(),
							new ArrayList(otherIn.getDataList()));
					fSrc.getFilterData().add(localIn);
				} else {
					// Dedup uses AnalysisDimensionInfo.equals; the check is linear, so merging n
					// into m values costs about n*m.
					if (!localIn.getDataList().contains(
							otherIn.getDataList().get(i))) {
						localIn.getDataList().add(otherIn.getDataList().get(i));
					}
				}
			}
		}
	}

	/**
	 * Gets the FilterData that has the given operation
	 */
	private FilterData getFilterDataByOperation(List<FilterData> list,
			String operation) {
		for (int i = 0; i < list.size(); i++) {
			FilterData fd = list.get(i);
			// The match is exact and case-sensitive, so "in" is not seen as "IN".
			if (fd.getOperation().equals(operation))
				return fd;
		}

		return null;
	}

	public static FilterCollection merge(FilterCollection fc1, FilterCollection fc2) {
		// fc1 is cloned before merging, so fc1 is left unchanged. fc2's non-IN FilterData can
		// still end up shared with the result.
		FilterCollection fcBase = (FilterCollection) fc1.clone();
		fcBase = fcBase.merge(fc2);
		return fcBase;
	}
}
