package net.talvomex.rssp.console.analysis.incident;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.exceptions.CommonSiteRuleException;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Table model class for the site's incident filtering.  Responsible for maintaining the current 
 * state of the incident filtering.
 */
public class ExceptionsFilterTableModel extends AbstractTableModel {
	private TabContext context;

	protected ArrayList exceptionsList;
	
	private SimpleDateFormat dateFormat;
	
	public static final int TYPE_COLUMN        = 0;
	public static final int NAME_COLUMN        = 1;
	public static final int DESC_COLUMN        = 2;
	public static final int STARTDATE_COLUMN   = 3;
	public static final int ENDDATE_COLUMN     = 4;
	public static final int CREATED_BY_COLUMN  = 5;
	
	/**
	 * Index i of both arrays is column i, and getColumnCount uses the length of columnNames, so a
	 * new column needs an entry here, a column constant and a case in getValueAt.
	 */
	private static String[] columnNameKeys = new String[6];
	private static String[] columnNames    = new String[6];
	
    private static final String CREATED_BY_SITEPROTECTOR;
    private static final String CREATED_BY_FUSION;
	
	static {
		columnNameKeys[0] = "ExceptionTableModel.type";
		columnNameKeys[1] = "ExceptionTableModel.name";
		columnNameKeys[2] = I18nCommon.DESCRIPTION.getKey();
		columnNameKeys[3] = "ExceptionTableModel.startDate";
		columnNameKeys[4] = "ExceptionTableModel.endDate";
		columnNameKeys[5] = "ExceptionTableModel.createdBy";
		
		I18n i18n = I18n.getInstance();
		// Names are resolved once, when the class loads, so changing the locale later does not
		// change the headers.
		columnNames[0] = i18n.getI18n(columnNameKeys[0]);
		columnNames[1] = i18n.getI18n(columnNameKeys[1]);
		columnNames[2] = i18n.getI18n(columnNameKeys[2]);
		columnNames[3] = i18n.getI18n(columnNameKeys[3]);
		columnNames[4] = i18n.getI18n(columnNameKeys[4]);
		columnNames[5] = i18n.getI18n(columnNameKeys[5]);
		
		CREATED_BY_SITEPROTECTOR = i18n.getI18n("ExceptionTableModel.createdBy.siteProtector");
		CREATED_BY_FUSION        = i18n.getI18n("ExceptionTableModel.createdBy.fusion");
	}

	/**
	 * Creates the table model.
	 * @param context is the current tab context
	 */
	public ExceptionsFilterTableModel(TabContext context) {
		this.context = context;

		exceptionsList = new ArrayList();
		
		// Dates in the table are shown in the console's configured format and current time zone,
		// both read once, when the model is built.
		dateFormat = new SimpleDateFormat(context.getConfig("/iss/console/base/time/@format"));
		dateFormat.setTimeZone(context.getCurrentTimeZone());
	}
	
	/**
	 * Gets the AnalysisBroker used for persisting the site filters.
	 * @return an AnalysisBroker instance
	 */
	private AnalysisBroker getAnalysisBroker() {
		// Returns null after showing the error, so callers must check the result before using it.
		try {
			return (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, true);
		} catch (RemoteSiteException ex) {
			context.showError(ex);
			return null;
		}
	}

	/**
	 * Adds a SiteFilter to a Table model
	 * @param sFilter is a SiteFilter created by a user.
	 */
	public void addNewExceptionFilter(SiteFilter sFilter) throws CommonSiteRuleException {
		int size = exceptionsList.size();
		
		// Add the Exception/Incident filter and append the stored result to the model
		SiteFilter newFilter = null;
		
		try {
		    // The model stores the filter returned by the broker, not the one passed in. If the
		    // call fails, no row is added.
		    AnalysisBroker broker = getAnalysisBroker();
		    if (broker == null) {
		        return;
		    }
		    newFilter = broker.addExceptionFilter(sFilter);
		}
		catch (ServiceException e) {
			context.showError(e);
			return;
		}
		
		exceptionsList.add(newFilter);
		// One row was appended at the old size, for example size 3 gives the new row index 3.
		fireTableRowsInserted(size, size);
	}
	
	/**
	 * Deletes an exception filter from a Table model.
	 * @param filter is the SiteFilter to delete
	 */
	public void deleteExceptionFilter(SiteFilter filter) throws CommonSiteRuleException {
	    // The index is taken before the remote delete. The row is removed only when the delete
	    // succeeded and the filter is in the list.
	    int index = exceptionsList.indexOf(filter);
		try {
		    AnalysisBroker broker = getAnalysisBroker();
		    if (broker == null) {
		        return;
		    }
		    broker.deleteExceptionFilter(filter);
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		if (index >= 0) {
			exceptionsList.remove(index);
		    fireTableRowsDeleted(index, index);
		}
	}

	/**
	 * Updates an exception filter in a Table model
	 * @param oldFilter is the original SiteFilter
	 * @param newfilter is the new SiteFilter
	 */
	public void updateExceptionFilter(SiteFilter oldFilter, SiteFilter newfilter) throws CommonSiteRuleException {
		try {
			AnalysisBroker broker = getAnalysisBroker();
			if (broker == null) {
				return;
			}
			broker.updateExceptionFilter(newfilter);
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		// Found by equals on the old filter; the row is replaced only if the remote update succeeded.
		int index = exceptionsList.indexOf(oldFilter);
		exceptionsList.set(index, newfilter);
		super.fireTableRowsUpdated(index, index);
	}

	/**
	 * Adds a collection of exceptions to the table model.  Should be used when the table 
	 * model is populated for the first time.
	 * @param exceptions is a collection of exception filters
	 */
	public void addExceptionFilters(Collection exceptions) {
		int initialRowCount = exceptionsList.size();
		Iterator iter = exceptions.iterator();
		while (iter.hasNext()) {
			exceptionsList.add(iter.next());
		}
		// An empty collection gives a last row one less than the first, for example 5 to 4.
		fireTableRowsInserted(initialRowCount, initialRowCount + exceptions.size() - 1);
	}
	
	/**
	 * Replaces the current filters in the table model with a new set of filters
	 * @param exceptions is the set of new filters
	 */
	public void reLoad(Collection exceptions) {
		// The given collection becomes the backing list with no copy, and it must be an ArrayList
		// or the cast fails.
		exceptionsList = (ArrayList)exceptions;
		fireTableDataChanged();
	}

	/**
	 * Gets the count of columns in the table.
	 * @return The number of columns in the table
	 */
	public int getColumnCount() {
		return columnNames.length;
	}	

	/**
	 * Gets the value at a given cell.
	 * @param row is the row of the cell
	 * @param col is the column of the cell
	 * @return The value at the cell
	 */
	public Object getValueAt(int row,int col){
		SiteFilter sFilter = (SiteFilter)exceptionsList.get(row);
	  
		switch (col) {
		// A filter of none of these three kinds falls through and shows its name in the type
		// column.
		case TYPE_COLUMN:
			if (sFilter.isIncident()) {
				return I18n.getInstance().getI18n("ExceptionDetails.Incident");
			} else if (sFilter.isException()) {
				return I18n.getInstance().getI18n("ExceptionDetails.Exception");
			} else if (sFilter.isAttackPattern()) {
				return I18n.getInstance().getI18n("ExceptionDetails.AttackPattern");
			}
			// unknown type: falls through to the filter name
		case NAME_COLUMN:
			return sFilter.getSiteFilterName();
		case DESC_COLUMN:
			return sFilter.getSiteFilterDesc();
		case STARTDATE_COLUMN:
			Date theDate = sFilter.getSiteFilterStartDate();
			return theDate != null ? dateFormat.format(theDate) : null;
		case ENDDATE_COLUMN:
			Date endDate = sFilter.getSiteFilterEndDate();
			return endDate == null ? null : dateFormat.format(endDate);
		case CREATED_BY_COLUMN:
			String createdBy = sFilter.getCreatedBy();
			// Only the creator value "RSSP" is translated; any other creator is shown as stored. A
			// null creator throws here.
			if (createdBy.equals("RSSP")) {
				return CREATED_BY_SITEPROTECTOR;
			}
		    return createdBy;
		}
		// Reached only for a column index outside 0 to 5.
		return null;
	}
	
	/**
 	 * Gets the site filter at a given row.
	 * @param row The row of the site filter
	 * @return The site filter at the given row
	 */
	public SiteFilter getSiteFilter(int row) {
		return (SiteFilter)exceptionsList.get(row);
	}	
	
	/**
	 * Gets the count of all exceptions in the table.
	 * @return The number of exceptions in the table
	 */
	public int getRowCount() {
		return exceptionsList.size();
	}

	/**
	 * Gets the name of a column in the table.
	 * @param col is the index of the column
	 * @return The name of the column
	 */
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

	/**
	 * Gets the data class of a column in the table.
	 * @param column is the column to find the class for
	 * @return The data class for the column
	 */
    @Override
	public Class<?> getColumnClass(int column){
        Class dataType = super.getColumnClass(column);
    	return dataType;
    }

    /**
     * Clear all rows from the table model
     */
    public void clear() {
    	exceptionsList.clear();
    	fireTableDataChanged();
    }
     
    public int getTypeIndex() {
    	return TYPE_COLUMN;
    }
    public int getNameIndex() {
    	return NAME_COLUMN;
    }
    public int getDescriptionIndex() {
    	return DESC_COLUMN;
    }
    public int getStartDateIndex() {
    	return STARTDATE_COLUMN;
    }
    public int getEndDateIndex() {
    	return ENDDATE_COLUMN;
    }
    public int getCreatedByIndex() {
        return CREATED_BY_COLUMN;
    }

    public String getColumnNameKey(int index) {
    	return columnNameKeys[index];
    }
    
}
