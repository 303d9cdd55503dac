/*
 * Shows a ticket's response log as a read-only, filterable six-column table. The constructor
 * builds the columns, the per-column filters and a date renderer, then calls loadData. loadData
 * fetches the log entries for the ticket's native id from the current site's ticketing service and
 * turns each into a row. Raw status and option values are converted to localized text by static
 * helpers, and the filter choices use the same converted text so they match the cells. Rows live
 * in the inner LogTableModel as vectors of cell values.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseLog;

/**
 * Panel shows a ticket view
 */
public class SingleTicketViewLogPanel extends SingleTicketViewTabPanel {
	/**
	 * Static caches, built on first use and shared by every panel. optionList keeps the localized
	 * text from that first call.
	 */
	static List<String> optionList;
	/**
	 * Raw status values as the log reports them. statusKeyList holds the I18n key for each one at
	 * the same index.
	 */
	static List<String> statusList;
	static List<String> statusKeyList;
	
	JPanel fieldsDataPanel;
    Vector textFields = new Vector();
	FilterTable table;
	/**
	 * Formats column 0 with the site's date format.
	 */
	private DateFormat dateTimeFormat;

	LogTableModel tableModel;
/*************************************************************************************/
/** Constructor */
	public SingleTicketViewLogPanel(TabContext tabContext, TicketDetail tModel,
                TicketingSingleTicketContentController contentController)
	{
		super(tabContext, tModel, contentController);
		setLayout(new BorderLayout());
		fieldsDataPanel = new JPanel();
		JPanel centerPanel = new JPanel();
		this.add(centerPanel, BorderLayout.CENTER);
		// The order of these columns fixes the indexes used by the filters below and by the row
		// layout in loadData. Column 5, the count, gets no filter.
		Vector columns = new Vector();
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.TimeStamp"));
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.Option"));
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.Action"));
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.Status"));
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.Error"));
		columns.add(I18n.getInstance().getI18n("Ticketing.logTab.table.column.Count"));
		tableModel = new LogTableModel(columns);
		table = new FilterTable(tableModel, null);
		FilterFactory factory = tabContext.getFilterFactory();
		String dateFormat = tabContext.getCurrentDateFormat();
        table.addFilterUI(0, factory.createDate("date", "Ticketing.logTab.table.column.TimeStamp",
                                                dateFormat));
        SingleChoiceFilterUI optionFilter = factory.createSingleChoice("option", "Ticketing.logTab.table.column.Option");
        // The choices are localized option names, the same text getConvertedOptionName puts in
        // column 1, so filtering matches the cells.
        optionFilter.setChoicesInAdditionToDefault(getOptionList());
        table.addFilterUI(1, optionFilter);
        table.addFilterUI(2, factory.createRegularExpression("action", "Ticketing.logTab.table.column.Action"));
        MultiChoiceFilterUI statusFilter = factory.createMultiChoice("status", "Ticketing.logTab.table.column.Status"); 
        for(String status: getStatusList()) {
            // The status choices are converted with getConvertedStatus, matching the localized text
            // that loadData puts in column 3.
            statusFilter.addChoice(getConvertedStatus(status));
        }
        table.addFilterUI(3, statusFilter);
        table.addFilterUI(4, factory.createRegularExpression("Error", "Ticketing.logTab.table.column.Error"));

		dateTimeFormat = new SimpleDateFormat(tabContext.getCurrentDateFormat());
		// Overrides the whole rendering method without calling the superclass, so it copies the
		// table's selection colours, enabled state and font itself.
		DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer() {
		    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		                                                   boolean hasFocus, int row, int column) {
		        // Assumes column 0 holds a Date or null. Null shows a single space.
		        setText((null == value) ? " " : dateTimeFormat.format((Date) value));
 		        if (isSelected) {
		            setBackground(table.getSelectionBackground());
		            setForeground(table.getSelectionForeground());
		        } else {
		            setBackground(table.getBackground());
		            setForeground(table.getForeground());
		        }
		        setEnabled(table.isEnabled());
		        setFont(table.getFont());
		        return this;
		    }
		};

		// getTable gives the JTable wrapped by the FilterTable, whose column model carries the
		// renderers.
		TableColumnModel columnModel = table.getTable().getColumnModel();
		columnModel.getColumn(0).setCellRenderer(dateRenderer);
		add(table, BorderLayout.CENTER);
		// Fills the table straight away from the ticket held by the superclass.
		loadData(ticketDetail);
	}

/*************************************************************************************/
/**
 * @see SingleTicketViewTabPanel#updateModel()
 */
	public void updateModel() { // not used as log is read/only
	}

/*************************************************************************************/
public void cleanUpBeforeClosing() {
}

/*************************************************************************************/
public void setProperties() {
}
/*************************************************************************************/

public FilterTable getTable() {
    return table;
}
/*************************************************************************************/
    public void loadData(TicketDetail ticket) {
        
    	// A null ticket empties the table instead of keeping older rows.
    	if (null == ticket) {
    		tableModel.setData(new Vector());
    		return;
    	}
    		
    	List<TicketResponseLog> responseLogs = null;
    	try {
			// With no current site, or after a service error, responseLogs stays null and the
			// table is emptied below.
			if (tabContext.getCurrentSite() != null) {
                 responseLogs = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).
                         getTicketingServiceFacade().getResponseLogs(ticket.getNativeTicketId());
            }
    	} catch (ServiceException e) {
    		tabContext.showError(e);
    	}

    	Vector tableData = new Vector();
    	if (null != responseLogs) {
    		for (TicketResponseLog response: responseLogs) {
				// Cell order must follow the column order set in the constructor.
				Vector row = new Vector();
				row.add(response.getAuditTimestamp());
				row.add(getConvertedOptionName(response.getOptionName()));
				row.add(getActionStringFromDetail(response.getDetails()));
				row.add(getConvertedStatus(response.getStatus()));
				// The result text appears under the Error column.
				row.add(response.getResult()); // shown in the 'Error' column
				row.add(response.getFailureCount());
				tableData.add(row);
	    	}
    	}
		tableModel.setData(tableData);
    }
    
    /*********************************************************************************/
    protected static String getActionStringFromDetail(String detail) {
    	// Puts the localized email action text in front of the raw detail, separated by one space.
    	return I18n.getInstance().getI18n("Ticketing.logTab.table.content.Action.email") +" "+ detail;
    }
    
    /*************************************************************************************/
    protected static List<String> getStatusList() {
    	// Both status lists are filled together the first time, so any caller that goes through
    	// here also has statusKeyList ready.
    	if (statusList != null) {
    		return statusList;
    	}
    	statusList = new ArrayList<String>();
    	statusList.add("Not Processed");
    	statusList.add("Processing Failed");
    	statusList.add("Processing Succeeded");
    	statusList.add("Don't Process");

    	statusKeyList = new ArrayList<String>();
    	statusKeyList.add("Ticketing.logTab.table.content.Status.NotProcessed");
    	statusKeyList.add("Ticketing.logTab.table.content.Status.ProcessingFailed");
    	statusKeyList.add("Ticketing.logTab.table.content.Status.ProcessingSucceeded");
    	statusKeyList.add("Ticketing.logTab.table.content.Status.DonotProcess");
    	return statusList;
    }

    /**
     * Converts a raw status by its index in getStatusList. For example, "Processing Failed" is at
     * index 1, so the text comes from the ProcessingFailed key. Null, blank or unknown values give
     * an empty string.
     */
    protected static String getConvertedStatus(String status) {
    	
    	if (status == null || status.trim().length() == 0) {
    		return "";
    	}
    	
    	int i = 0;
    	for (String statusI18n: getStatusList()) {
    		if (statusI18n.equals(status)) {
    			return I18n.getInstance().getI18n(statusKeyList.get(i));
    		}
    		i++;
    	}
    	
		return "";
    }

    /*************************************************************************************/
    protected static List<String> getOptionList() {
    	// One entry per database key, each localized under the
    	// "Ticketing.logTab.table.content.Option." prefix in the same order as the keys.
    	if (optionList != null) {
    		return optionList;
    	}
    	optionList = new ArrayList<String>();
    	for (int i = 0; i < TicketingAdminNotificationTab.checkBoxDbKeys.length; i++) {
    		optionList.add(I18n.getInstance().getI18n("Ticketing.logTab.table.content.Option." +
    								TicketingAdminNotificationTab.checkBoxDbKeys[i]));
    	}
    	return optionList;
    }

    /**
     * Needs an exact, case-sensitive match with a database key. Null, blank or unmatched names
     * give an empty string, which no option filter choice matches.
     */
    protected static String getConvertedOptionName(String optionName) {
    	
    	if (optionName == null || optionName.trim().length() == 0) {
    		return "";
    	}
    	
    	for (int i = 0; i < TicketingAdminNotificationTab.checkBoxDbKeys.length; i++) {
    		if (TicketingAdminNotificationTab.checkBoxDbKeys[i].equals(optionName)) {
    			return I18n.getInstance().getI18n("Ticketing.logTab.table.content.Option." +
    					TicketingAdminNotificationTab.checkBoxDbKeys[i]);
    		}
    	}
		return "";
    }
    /*******************************************************************************/
    
    class LogTableModel extends AbstractTableModel {

        // ------------------------------------------------------------------------
        // Private data fields.

        private Vector data;
        /**
         * Gives the column count. Every row vector in data must hold at least that many cells or
         * getValueAt fails.
         */
        private Vector columnNames;

        // ------------------------------------------------------------------------
        // Constructor

        public LogTableModel(Vector columnNames) {
            this.columnNames = columnNames;
            data = new Vector();
        }

        // ------------------------------------------------------------------------
        // Public methods.

        public void setData(Vector data) {
            // Keeps the caller's vector itself rather than a copy, and tells the table to reread
            // every row.
            this.data = data;
            fireTableDataChanged();
        }

        public void addRow(Vector row) {
            // Appends to the current data vector, which after setData is the caller's own vector.
            data.add(row);
            fireTableDataChanged();
        }

        // Returns the number of columns and rows

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return columnNames.size();
        }

        // ------------------------------------------------------------------------
        // Exposed methods for JTable to use the TableModel.

        // Get the value in one cell.

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each row is a Vector of cells, indexed first by row and then by column.
            return ((Vector) data.get(rowIndex)).get(columnIndex);
        }

        // Indicate which cells are editable.

        public boolean isCellEditable(int row, int col) {
            // Every cell is read-only, matching the log being display-only.
            return false;
        }

        // Get the column name.

        public String getColumnName(int col) {
            return (String) columnNames.get(col);
        }

        // ------------------------------------------------------------------------
        // Other public methods

        // Clear all data.

        public void clearAll() {
            // Swaps in a new empty vector, leaving any vector given to setData untouched.
            data = new Vector();
            fireTableDataChanged();
        }
    }

} //end class
