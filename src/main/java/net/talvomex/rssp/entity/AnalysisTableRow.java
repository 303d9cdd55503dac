package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;

import net.talvomex.rssp.utils.CollectionUtil;

/**
 * A class representing one row in the AnalysisTable.
 *
 */
public class AnalysisTableRow implements Serializable {
    /**
     * Raw list of cell values; both ids default to -1 until they are set.
     */
    private ArrayList values;
    private long id         = -1;
    private long rowId      = -1;

    public AnalysisTableRow(Object[] rowValues)  {
        values = (ArrayList) CollectionUtil.addAll(new ArrayList(), rowValues);
    }

    /**
     * Uses the given list directly, so later changes to either one affect both.
     */
    public AnalysisTableRow(ArrayList rowValues) {
        values = rowValues;
    }

    public AnalysisTableRow(AnalysisTableRow analysisTableRow) {
        // Copies the values list but not the cell objects inside it.
        values = new ArrayList(analysisTableRow.getFields());
        id = analysisTableRow.getHiddenIdField();
        rowId = analysisTableRow.getHiddenRowIdField();
    }
    
    /**
     * An index out of range returns null instead of throwing.
     */
    public Object getField(int index) {
        if (index >= 0 && index < values.size())
            return values.get(index);
        
        return null;
    }

    public ArrayList getFields() {
        return values;
    }

    public void addField(Object value) {
        values.add(value);
    }

    /**
     * Setting beyond the end pads the gap with nulls; e.g. size 2, index 4 adds nulls at 2 and 3,
     * then the value at 4.
     */
    public void setField(int index, Object value) {
        try {
            values.set(index, value);
        } catch (IndexOutOfBoundsException ioobe) {
            if (values.size() < index) {
                for (int j = values.size(); j < index; j++) {
                    values.add(null);
                }
            }
            values.add(index, value);
        }
    }

    /**
     * First hidden field, passed along with the row data.
     *
     * @param id
     */
    public void setHiddenIdField(long id) {
        this.id = id;
    }

    /**
     * Second hidden field, passed along with the row data.
     *
     * @param id
     */
    public void setHiddenRowIdField(long id) {
        this.rowId = id;
    }

    /**
     * First hidden field, passed along with the row data.
     *
     * @return long       
     */
    public long getHiddenIdField() {
        return id;
    }


    /**
     * Second hidden field, passed along with the row data.
     *
     * @return long
     */
    public long getHiddenRowIdField() {
        return rowId;
    }

    /*
     *  Builds a key from all fields of the row except the excluded column,
     *  giving a unique value for tagging observances.
     */
    public String getKeyString(int excludeColumn) {
        // Every included field must be non-null or toString throws; each value is followed by a
        // comma, e.g. "a,b,".
        String keyString = new String();
        for (int i=0; i < values.size(); i++) {
            if (i != excludeColumn) {
                keyString += getField(i).toString() + ",";
            }
        }

        return keyString;
    }


    /**
     * Lists every field of the row with its index.
     */
    public String toString() {
        ArrayList fields = this.getFields();
        StringBuffer strbf = new StringBuffer();
        for(int i=0; i < fields.size(); i++) {
            strbf.append("["+i+"] - "+fields.get(i) +"; ");
        }
        return strbf.toString();
    }


     @Override
     public int hashCode() {
         // Hash and equality cover the values and both hidden ids, so rows with the same cells but
         // different ids differ.
         int result = values != null ? values.hashCode() : 0;
         result = 31 * result + (int) (id ^ (id >>> 32));
         result = 31 * result + (int) (rowId ^ (rowId >>> 32));
         return result;
     }

     @Override
     public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         AnalysisTableRow that = (AnalysisTableRow) o;

         if (id != that.id) return false;
         if (rowId != that.rowId) return false;
         if (values != null ? !values.equals(that.values) : that.values != null)
             return false;

         return true;
     }
 }
