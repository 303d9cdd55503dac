package net.talvomex.rssp.console.analysis;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.DateTableCellRenderer;
import net.talvomex.rssp.entity.AnalysisRawDataRow;

/**
 * Class used as Model for event details table.
 */
public class EventDetailsTableModel extends AbstractTableModel {
    /**
     * The row being shown; setValueAt writes the cleared flag straight into it.
     */
    private AnalysisRawDataRow rawDataRow;
    private DateTableCellRenderer renderer;
    /**
     * Null until the first read of the ClearedFlag key after a reload; it then records the
     * original state only once.
     */
    private Boolean clearedFlagState = null;
    /**
     * Fixed capacity of 20, matching the 20 entries of rowDefaults, so every key can get a row but
     * no more.
     */
    private MyRowData[] tableData = new MyRowData[20];
    private int numRows = 0;
    
    private static String[] columnNames = new String[2];
    
	
	static {
		// Header names are resolved once, when the class loads, so a later language change does
		// not reach them.
		columnNames[0] =
				I18n.getInstance().getI18n("EventDetailsTableModel.Attribute");
			columnNames[1] =
				I18n.getInstance().getI18n("EventDetailsTableModel.Value");	
	}

    // List of all fields to show.
    // IMPORTANT:   all fields must be in ENGLISH for i18n to work!
    private static String[] rowDefaults = {
      "DateTime",  "TagName",  "AlertName",  "Priority",  "TagBriefDescription",
      "ObservanceTypeDescription",  "alertCountCoallescedLabel",  "ClearedFlag", "DestinationDNSName",
       "DestinationIPAddress", "DestinationObjectName",  "DestinationObjectType",  "DestinationPortName",
       "SourceDNSName", "SourceIPAddress", "SourcePortName", "SensorDNSName", "SensorIPAddress", "SensorName",
       "UserName" 
   };

	/**
	 * Constructor using fields of given raw data row.
	 * 
	 * @param rawDataRow raw data row populating this table model
     * @param context context for the console
	 */
	public EventDetailsTableModel(AnalysisRawDataRow rawDataRow,
								  TabContext context) {
        // The date format and time zone are taken from the console config when the model is built
        // and are not refreshed later.
        String dateFormatPattern = 
        	context.getConfig("/iss/console/base/time/@format");
        TimeZone timeZone = context.getCurrentTimeZone();
        this.renderer = 
        	new DateTableCellRenderer(
            	dateFormatPattern,
                timeZone);
        
        // The renderer must exist before this call, because formatting the DateTime row needs it.
        this.reloadData(rawDataRow);
	}

    /**
     * Returns 2 columns.
     * 
     * @return 2 columns.
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Returns the number of data rows.
     * 
     * @return the number of data rows.
     */
    public int getRowCount() {
    	return this.numRows;
    }
    
	/**
	 * Get column name for header.
	 * 
	 * @param col column to get header value for
	 * @return column name for header
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}
    
    /**
     * Returns the attribute name or value of the defined
     * attributes based on the given column.
     * 
     * @param row either of the defined data attributes
     * @param col either the attribute name (0)
     *             or attribute value (1).
     * @return The attribute name or value of the defined
     *         attributes based on the given column .
     */
    public Object getValueAt(int row, int col) {
        if (col == 0){
            return tableData[row].displayname;
        } else {
            return tableData[row].value;
        }
    }
    
    /**
     * Maps each rowDefaults key to its raw data getter; an unknown or null key gives null, and
     * that row is then left out.
     */
    public Object getValueByKey(String key) {
        if(key == null) {
            return null;
        }
        if(key.equals("DateTime"))
            return this.renderer.formatDate(rawDataRow.getDateTime());
        if(key.equals("TagName"))
            return rawDataRow.getTagName();
        if(key.equals("AlertName"))
            return rawDataRow.getAlertName();
        if(key.equals("Priority"))
            return rawDataRow.getPriority();
        if(key.equals("TagBriefDescription"))
            return rawDataRow.getTagBriefDescription();
        if(key.equals("ObservanceTypeDescription"))
            return rawDataRow.getObservanceTypeDescription();
        if(key.equals("alertCountCoallescedLabel"))
            return rawDataRow.getAlertCount();
        if(key.equals("ClearedFlag")) {
            // Reading the cleared flag also records it as the actual state, the first time only,
            // so the table load sets the baseline.
            setClearedFlagState(rawDataRow.getClearedFlag());
            return new Boolean(rawDataRow.getClearedFlag());
        }
        if(key.equals("DestinationDNSName"))
            return rawDataRow.getDestinationDNSName();
        if(key.equals("DestinationIPAddress"))
            return rawDataRow.getDestinationIPAddress();
        if(key.equals("DestinationObjectName"))
            return rawDataRow.getDestinationObjectName();
        if(key.equals("DestinationObjectType"))
            return rawDataRow.getDestinationObjectType();
        if(key.equals("DestinationPortName"))
            return rawDataRow.getDestinationPortName();
        if(key.equals("SourceDNSName"))
            return rawDataRow.getSourceDNSName();
        if(key.equals("SourceIPAddress"))
            return rawDataRow.getSourceIPAddress();
        if(key.equals("SourcePortName"))
            return rawDataRow.getSourcePortName();
        if(key.equals("SensorDNSName"))
            return rawDataRow.getSensorDNSName();
        if(key.equals("SensorIPAddress"))
            return rawDataRow.getSensorIPAddress();
        if(key.equals("SensorName"))
            return rawDataRow.getSensorName();
        if(key.equals("UserName"))
            return rawDataRow.getUserName();
        
        return null;
    }
    
    /**
     * Sets the cleared flag state of the underlying model to the given
     * value.
     * 
     * @param flag set the underlying model to the cleared state (<code>true</code>)
     * as its actual state.
     */
    public void setClearedFlagState(boolean flag) {
    	// Only the first call after reloadData takes effect; later toggles do not overwrite the
    	// recorded original state.
    	if (this.clearedFlagState == null) {
    		this.clearedFlagState = new Boolean(flag);
    		this.rawDataRow.setActualClearedFlagState(flag);
    	}
    }

    /**
     * Adds a mouselistener to the table in order to toggle the cleared flag
     * check box when it is clicked, without selecting the row.
     * 
     * @param table the table in which the events occurs.
     */
    public void addMouseListenerToTable(final JTable table) {
    	table.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent e) {
    			// Column selection is switched off for the duration of the click and restored
    			// afterwards, so a click on the checkbox does not change the selection.
    			boolean oldColumnSelectionAllowed =
    				table.getColumnSelectionAllowed();
    			table.setColumnSelectionAllowed(false);

    			int column = table.columnAtPoint(e.getPoint());
    			if (column == 1) {
    				int row = table.rowAtPoint(e.getPoint());
    				// Value cells in rows other than ClearedFlag are not toggled; rowAtPoint
    				// returns -1 outside the rows, which would make this index fail.
    				if (tableData[row].key.equals("ClearedFlag")) {
    					table.setRowSelectionAllowed(false);

    					Object value =
    						table.getModel().getValueAt(row, column);
    					if (value instanceof Boolean) {
    						if (((Boolean)value).booleanValue()) {
    							table.getModel().setValueAt(new Boolean(false), row, column);
    						}
    						else {
    							table.getModel().setValueAt(new Boolean(true), row, column);	
    						}	
    					}
    				} 
    				// Row selection is switched back on after every click in column 1, whatever
    				// its value was before.
    				table.setRowSelectionAllowed(true);
    			}

    			table.setColumnSelectionAllowed(oldColumnSelectionAllowed);
    		}
    	});
    }	
    
    /**
     * Sets the value at the given index to the given value.
     * 
     * @param aValue this value is set at the given index
     * @param rowIndexDisplay row of the table
     * @param columnIndex column of the table
     */
	public void setValueAt(Object aValue, int rowIndexDisplay, int columnIndex) {
		// Only Boolean values are stored, i.e. the cleared flag; fireTableCellUpdated is not
		// called, so the view repaints on its own schedule.
		if (aValue instanceof Boolean) {
    		this.rawDataRow.setClearedFlag(((Boolean)aValue).booleanValue());
    		tableData[rowIndexDisplay].value = aValue;
    	}	
	}
    
    public void reloadData(AnalysisRawDataRow rawDataRow) {
        this.rawDataRow = rawDataRow;
        // Resetting to null lets the next ClearedFlag read record the new row's original state.
        this.clearedFlagState = null;
        numRows = 0;

        String key = null;
        Object val = null;
        for (int iRowDefaults = 0; 
             iRowDefaults < rowDefaults.length; 
             iRowDefaults++) {
            key = rowDefaults[iRowDefaults];
            val = getValueByKey(key);
            // Keys with null or empty values get no row, so row indexes shift and do not match
            // rowDefaults positions.
            if (val != null && val.toString().length() > 0){
                tableData[numRows] = new MyRowData();
                tableData[numRows].key = key;
                // the display name is looked up via i18n using the key
                tableData[numRows].displayname = 
                    I18n.getInstance().getI18n(
                    "RawSensorDataDialog." + key);
                tableData[numRows].value = val;
                numRows++;
            }
        }
        fireTableDataChanged();
    }

	private class MyRowData {
	   String  key ;
	   String displayname;
	   Object value;
	}

}
