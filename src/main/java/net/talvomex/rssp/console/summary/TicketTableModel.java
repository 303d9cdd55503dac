/*
 * Table model for the ticket summary: column 0 shows each row's series value, and every other
 * column shows that row's number for the category named by the column header. Column names come
 * straight from the inherited columns list, and removeAllColumns empties that list.
 */
package net.talvomex.rssp.console.summary;

import net.talvomex.rssp.console.I18n;

public class TicketTableModel extends SeriesDataTableModel {
    
    public String getColumnName( int column ) {
        return ( String ) columns.get( column );
    }
    
    void removeAllColumns() {
        columns.clear();
    }
    
    /**
     * A negative row in column 0 yields the localized no-tickets text instead of a series value;
     * other columns look up the category value by the column's name.
     */
    public Object getValueAt( int rowIndex, int columnIndex ) {
        // row key values are always in the first column
        if( columnIndex == 0 ) {
            if(rowIndex>=0){
                return data.get( rowIndex ).getSeriesValue();
            } else {
                return I18n.getInstance().getI18n("iss.summary.portlet.noTickets");
            }
        }
        
        // initialize value to null
        Number val = null;
        
        val = ( Number ) data.get( rowIndex ).getCategoryValue(( String ) columns.get( columnIndex ) );
        return val;
    }

}
