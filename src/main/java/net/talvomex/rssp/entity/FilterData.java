package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.utils.CollectionUtil;

/**
 * <p/>
 * FilterData maintains data needed to construct SQL for a single column.  Since a
 * single filter can be used to construct a complex SQL filter, the filter data
 * maintains an internal dataList which will be used to create sql.
 */
public class FilterData implements Serializable, Cloneable {

    /**
     * Fixed serialization id; changing it breaks reading stored instances.
     */
    static final long serialVersionUID = 8166579188343052326L;

    private String operation;
    private List<AnalysisDimensionInfo> dataList = new ArrayList<AnalysisDimensionInfo>();

    /**
     * Constructor that accepts a list of AnalysisDimensionInfo instances, and a
     * single string representing the operation for all data items in the list.
     */
    public FilterData(String operationName, List<AnalysisDimensionInfo> filterDataList) {
        this.operation = operationName;
        // Stores the caller's list without copying; a null list makes toString print null and
        // makes clear throw.
        this.dataList = filterDataList;
    }

    /**
     * Constructor that accepts a single string representing the operation,
     * and takes all other objects as the values.
     */
    public FilterData(String operationName, Object... values) {
        // A null varargs array fails at values.length; pass no values to get an empty list.
        this.operation = operationName;
        //
        // Values that are not AnalysisDimensionInfo instances are wrapped
        // in one.

        dataList = new ArrayList<AnalysisDimensionInfo>(values.length);
        for (Object value : values) {
            if (value instanceof AnalysisDimensionInfo) {
                dataList.add((AnalysisDimensionInfo) value);
            } else {
                // Plain values are wrapped one by one; for example ("EQ", 5) holds one
                // AnalysisDimensionInfo wrapping 5.
                dataList.add(new AnalysisDimensionInfo(value));
            }
        }
    }


    public String toString() {
        StringBuffer strbf = new StringBuffer("FilterData: operation = ");
        strbf.append(operation);
        strbf.append(", dataList = ");
        strbf.append(dataList);
        return strbf.toString();
    }

    public Object clone() {
        try {
            // The shallow copy shares the operation string; only the data list is rebuilt.
            FilterData fd = (FilterData) super.clone();
            //NOTE: this will deep copy the data list.
            List<AnalysisDimensionInfo> newList = new ArrayList<AnalysisDimensionInfo>(dataList.size());
            for (AnalysisDimensionInfo info : dataList) {
                // Each item is cloned, so the copy's list and its items are independent of this
                // one's.
                newList.add(info.clone());
            }
            fd.setDataList(newList);
            return fd;
        } catch (CloneNotSupportedException cnsE) {
            return null;//this should never happen b/c this class
                        // implements the Cloneable interface.
        }
    }

    /**
     * Assigns the operation code that will be used to construct sql such as
     * IN, EQ, etc
     */
    public void setOperation(String newOperation) {
        operation = newOperation;
    }

    /**
     * Returns the operation that will be used to construct sql such as
     * IN, EQ, etc
     */
    public String getOperation() {
        return operation;
    }

    /**
     * Assigns the list of values that this filter will use to construct its
     * SQL.  The number of values will vary depending on the operation.
     */
    public void setDataList(List<AnalysisDimensionInfo> newFilterList) {
        dataList = newFilterList;
    }

    /**
     * Returns the list of values that this filter will use to construct its
     * SQL.  The number of values will vary depending on the operation.
     */
    public List<AnalysisDimensionInfo> getDataList() {
        return dataList;
    }

    /**
     * Clears the data list.
     */
    public void clear() {
        dataList.clear();
    }

    /**
     * Returns true if the id is available in the data object, i.e. not -1;
     */
    public boolean hasID(AnalysisDimensionInfo data) {
        // -1 is the marker for no id; any other value, including 0, counts as an id.
        if (data.getId() == -1) {
            return false;
        }
        return true;
    }

    /**
     * Equality is determined by the type, the same operation and
     * the same data information.
     *
     * @return True if this object is the same as the object arg; false otherwise
     */
    public boolean equals(Object obj) {

        if (!(obj instanceof FilterData)) {
            return false;
        }

        FilterData fd = (FilterData) obj;
        // A null operation on the other object throws here. hashCode is not overridden, so equal
        // instances may hash differently.
        return fd.getOperation().equals(operation) &&
                CollectionUtil.equals(fd.getDataList(), dataList);

    }

}
