package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AnalysisEventParams;

/**
 *
 * Data model for RawDataAttributeTable
 * It has 2 columns - Attribute and Value
 * For every row of the table there is an entry in the attribute pairs array list
 * 
 */
public class RawDataAttributeTableModel extends AbstractTableModel{
    
    //Array list corresponding to the rows of the tables
    //Stores the Attribute and value in an Attribute value pair
    private ArrayList attributePairs = new ArrayList();
    
    /**
     * The headers are resolved once when the class loads, so a later locale change will not update
     * them.
     */
    private static String[] columnNames;

    static {
    	columnNames = new String[2];
    	columnNames[0]=I18n.getInstance().getI18n("RawDataAttributeTableModel.Attribute");
    	columnNames[1]=I18n.getInstance().getI18n("RawDataAttributeTableModel.Value");
    }    
    
	
    /**
     * 
     * Gets the no of columns for the attribute table
     * which will be =2 for attribute and value
     * 
     */
    public int getColumnCount() {
    	return 2;
    }
    
    /**
     * 
     * Get the number of rows in the attribute table
     * This number is equal to the number of attribute
     * names we receive from the source
     * 
     */
    public int getRowCount() {
    	return attributePairs.size();
    }
    
    
    /**
     * 
     * 
     * Get the column names for this table
     * Here i18n is used to get the strings that will
     * displayed to the user
     * 
     */
    @Override
    public String getColumnName(int col)	{
        // Only indices 0 and 1 are valid; any other index throws.
        return  columnNames[col];
    }
    
    
    /**
     * 
     * The function is called when the gui wants to
     * get a value for a particular cell of the table
     * It gets the integer value identifying the cell
     * 
     */
    public Object getValueAt(int row, int col) {
        // A column other than 0 or 1 returns a placeholder Object rather than null.
        Object objValue = new Object();
        AnalysisEventParams eventParams = (AnalysisEventParams)attributePairs.get(row);
        if(col==0){
            objValue=eventParams.getAttributeName();
        } else if ( col ==1 ) {
        	if (eventParams.getAttributeIsBinary()) {
        		// Binary values are returned as null, so renderers must use isBinary rather than
        		// the cell value.
        		objValue = null;
        	} else
        		objValue=eventParams.getAttributeValue();
        }
        return objValue;
    }
    
    /**
     * Return whether this row is considered binary.
     *
     * @param row
     *            int
     * @return boolean
     */
    public boolean isBinary(int row) {
        AnalysisEventParams eventParams = (AnalysisEventParams) attributePairs
                .get(row);
        return eventParams.getAttributeIsBinary();
    }
    
    
    /**
     * 
     * Clears the data. 
     * Data changed event to the table. The table now reloads the 
     * data in the model passed to it.
     * 
     */
    public void clear() {
        attributePairs.clear();
        fireTableDataChanged(); 
    }
    
    
    
    /**
     * 
     * Reloads the data for the table. It first
     * clears the existing data. Then it sets the new
     * data in is array list. After which it fires a
     * action notifying the table to reload
     * 
     * @param data
     */
    public void reloadData(Collection data) {
        attributePairs = new ArrayList();
        clear();
        // The collection must be an ArrayList of AnalysisEventParams, and it is used directly
        // rather than copied, so later changes by the caller show up in the table.
        attributePairs = (ArrayList)data;
        // The first fire, from clear(), reports an empty table; this second fire reports the new
        // rows.
        fireTableDataChanged();
    }
    
}
