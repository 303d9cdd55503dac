package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.CollectionUtil;

/**
 * Superclass for single-column filters.
 *
 * Deep copies:
 * <pre>
 *   Filter:      filterDataList
 *   FilterData:  dataList
 * </pre>
 * <p>
 * Shared on copy:
 * <pre>
 *   Filter:      column (per se)
 *   FilterData:  String operation
 * </pre>
 */
public class Filter implements Serializable, Cloneable {
    /**
     * Fixed serialization id; changing it makes previously serialized filters unreadable.
     */
    static final long serialVersionUID = -4283644933295418913L;
    /**
     * Always non-null unless setFilterData is handed null; isEmpty, clear and toString dereference
     * it directly.
     */
    protected List<FilterData> filterDataList = new ArrayList<FilterData>();
    private ObservanceColumn column;

    public Filter(ObservanceColumn column) {
        this.column = column;
    }

    /**
     * The filter starts with exactly one FilterData built from the operation and the single value.
     */
    public Filter(ObservanceColumn column, String operation, Object value) {
        this(column);
        filterDataList = new ArrayList<FilterData>();
        filterDataList.add(new FilterData(operation, value));
    }

    /**
     * Constructor for all-in-one column data.
     *
     * @param column the column this filter applies to
     * @param ids    List of ids in the form "id1,id2,...".  Tokens that are not
     *               integers are skipped.
     */
    public Filter(ObservanceColumn column, String ids) {
        // Tokens are split on commas only, so " 5" keeps its space and fails parseInt; "1,x,3"
        // yields ids 1 and 3.
        this(column);
        filterDataList = new ArrayList<FilterData>();

        List<AnalysisDimensionInfo> adiList = new ArrayList<AnalysisDimensionInfo>();
        for (StringTokenizer tokenizer = new StringTokenizer(ids, ","); tokenizer.hasMoreTokens();) {
            String token = tokenizer.nextToken();
            try {
                AnalysisDimensionInfo adi = new AnalysisDimensionInfo(Integer.parseInt(token));
                adiList.add(adi);
            } catch (NumberFormatException neE) {
                // do nothing.
            }
        }
        // Always adds one IN entry, even when no token parsed, so the filter is then non-empty
        // with an empty id list.
        FilterData filterData = new FilterData("IN", adiList);
        filterDataList.add(filterData);
    }

    public ObservanceColumn getColumn() {
        return column;
    }

    public Object clone() {
        try {
            // The shallow copy shares the column with the original; only the FilterData list is
            // replaced below.
            Filter f = (Filter) super.clone();

            // deep-copy the filterDataList list because each clone instance can
            // change individual FilterData instances in the list.
            ArrayList newList = new ArrayList();
            for (Iterator i = filterDataList.iterator(); i.hasNext();) {
                newList.add(((FilterData) i.next()).clone());
            }
            f.setFilterData(newList);
            return f;
        } catch (CloneNotSupportedException cnsE) {
            // A null return here would surface as a NullPointerException in
            // FilterCollection.clone.
            return null;// this should never happen b/c this class
                        // implements the Cloneable interface.
        }
    }

    /**
     * Indicates whether this filter is an advanced filter.
     *
     * @param filterStrategy A simple strategy object which indicates what
     *                       dbNames are and are not in the core property view.
     */
    public boolean isAdvanced(AdvancedFilterStrategy filterStrategy) {
        return filterStrategy.isAdvanced(this);
    }

    /**
     * Convenience method which avoids client having to work through the
     * intermediary column instance to get the column name.
     */
    public String getName() {
        // Also serves as the key under which FilterCollection stores this filter.
        return column.getDatabaseName();
    }

    /**
     * Sets the list of filter data options that this fileter will use to
     * construct its sql.
     */
    public void setFilterData(List<FilterData> newFilterData) {
        // The list is stored, not copied, so later changes by the caller are seen by this filter.
        this.filterDataList = newFilterData;
    }

    /**
     * add one filter data
     */
    public void addFilterData(FilterData newFilterData) {
        filterDataList.add(newFilterData);
    }

    /**
     * Does nothing.
     */
    public void updateFilterData(String lookupName, FilterData newFilterData) {

    }

    /**
     * Returns the list of filter data options that this fileter will use to
     * construct its sql.
     */
    public List<FilterData> getFilterData() {
        // Returns the live list; FilterCollection's merge adds to it in place.
        return filterDataList;
    }

    /**
     * Returns the database (column alias) name of this property.
     *
     * @param fd FilterData class instance which indicates the operation and
     *           values this filter will use for SQL construction.
     */
    public String getDBName(FilterData fd) {
        // HUGE ASSUMPTION : All data items use same observance definition.
        if (!fd.getDataList().isEmpty()) {
            // Only the first data item is inspected, so every item is taken to share its id state.
            boolean hasID = fd.hasID(fd.getDataList().get(0));
            // Items with an id, and numeric, decimal or date-time columns, filter on the filter
            // column name; other columns use the qualified name.
            if (hasID ||
                    column.getFilterCategory() == FilterCategory.Numeric ||
                    column.getFilterCategory() == FilterCategory.Decimal ||
                    column.getFilterCategory() == FilterCategory.DateTime) {
                return column.getFilterColumnName();
            }
        }

        // Also reached when the data list is empty.
        return column.getQualifiedColumnName();
    }

    public String getDBName() {
        return column.getQualifiedColumnName();
    }

    /**
     * Returns the SQL constraint corresponding to this filter.
     */
    public String getSQL(FilterSQLVisitor sqlVisitor) {
        return sqlVisitor.generateSQL(this);
    }

    /**
     * Empties out the filter data collection.
     */
    public void clear() {
        filterDataList.clear();
    }


    public String toString() {
        StringBuffer strbf = new StringBuffer();
        strbf.append("Filter: Name: ");
        strbf.append(getName());
        strbf.append(", DBName: ");
        strbf.append(getDBName());

        strbf.append(", FilterData(" + filterDataList.size() + "): ");
        for (int i = 0; i < filterDataList.size(); i++) {
            if (i > 0) {
                strbf.append(", ");
            }
            strbf.append(filterDataList.get(i).toString());
        }

        return strbf.toString();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match, so a FlagFilter never equals a plain Filter on the same column.
        if (o == null || getClass() != o.getClass())
            return false;

        Filter filter = (Filter) o;

        if (!column.equals(filter.column))
            return false;
        if (!CollectionUtil.equals(filterDataList, filter.filterDataList))
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = filterDataList.hashCode();
        // Combines the same fields equals compares, so equal filters hash alike.
        result = 31 * result + column.hashCode();
        return result;
    }

    public boolean isEmpty() {
        // True only when there are no FilterData entries; a single entry with an empty data list
        // still counts as active.
        return filterDataList.isEmpty();
    }

    /**
     * Utility method to extract the data values for this filter.  Only the
     * data from the first filter data is used.  The data associated with
     * the filter data is assumed to be of type AnalysisDimensionInfo.
     *
     * @return The data associated with this filter; null if there is no data.
     */
    public Object[] getValues() {
        Object[] values = null;

        List fdList = getFilterData();
        // With no FilterData this returns null, not an empty array.
        if (fdList.size() > 0) {
            FilterData fd = (FilterData) fdList.get(0);
            values = new Object[fd.getDataList().size()];
            for (int i = 0; i < values.length; i++) {
                // Every item must be an AnalysisDimensionInfo, or the cast fails.
                values[i] = fd.getDataList().get(i).getValue();
            }
        }

        return values;
    }
}
