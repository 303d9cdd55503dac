package net.talvomex.rssp.console.analysis;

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
 * Table model listing site filters (incidents, exceptions and attack patterns).
 * 
 */
public class ExceptionsFilterTableModel extends AbstractTableModel
{
	// The parent controller
	private net.talvomex.rssp.console.TabContext  context;
	
	// A List of SiteFilter.
	protected ArrayList              exceptionsList;	
	
	// DateFormat used to format dates	
	private SimpleDateFormat                dateFormat;


	// Column Indices for the model and the view
	public final static int TYPE_COLUMN        = 0;
	/**
	 * These indexes fix both the column order and the positions in the name arrays.
	 */
	public final static int NAME_COLUMN        = 1;
	public final static int DESC_COLUMN        = 2;
	public final static int STARTDATE_COLUMN   = 3;
	public final static int ENDDATE_COLUMN     = 4;
	public final static int CREATED_BY_COLUMN  = 5; 
	
	//Keys to StringResources for the column names
	private static String[] columnNameKeys = new String[6];
	
	//Displayed column names
	private static String[] columnNames = new String[6];
	
	//The displayed value in the table for a site filter created by RSSP
	private static final String CREATED_BY_SITEPROTECTOR;
	
	//The displayed value in the table for a site filter created by Fusion
	private static final String CREATED_BY_FUSION;
	
	//Initialize the column name arrays.
	static {
		// Key strings are kept so callers can map a column back to its resource key.
		columnNameKeys[TYPE_COLUMN]        =
			"ExceptionTableModel.type";
		columnNameKeys[NAME_COLUMN]        =
			"ExceptionTableModel.name";
		columnNameKeys[DESC_COLUMN]        =
			I18nCommon.DESCRIPTION.getKey();
		columnNameKeys[STARTDATE_COLUMN]   =
			"ExceptionTableModel.startDate";
		columnNameKeys[ENDDATE_COLUMN]     =
			"ExceptionTableModel.endDate"; 
		columnNameKeys[CREATED_BY_COLUMN]  =
			"ExceptionTableModel.createdBy";
		
		I18n i18n = I18n.getInstance();
		
		columnNames[TYPE_COLUMN]        = i18n.getI18n(columnNameKeys[TYPE_COLUMN]);
		columnNames[NAME_COLUMN]        = i18n.getI18n(columnNameKeys[NAME_COLUMN]);
		columnNames[DESC_COLUMN]        = i18n.getI18n(columnNameKeys[DESC_COLUMN]);
		columnNames[STARTDATE_COLUMN]   = i18n.getI18n(columnNameKeys[STARTDATE_COLUMN]);
		columnNames[ENDDATE_COLUMN]     = i18n.getI18n(columnNameKeys[ENDDATE_COLUMN]);
		columnNames[CREATED_BY_COLUMN]  = i18n.getI18n(columnNameKeys[CREATED_BY_COLUMN]);
		
		CREATED_BY_SITEPROTECTOR =
			i18n.getI18n("ExceptionTableModel.createdBy.siteProtector");
		CREATED_BY_FUSION =
			i18n.getI18n("ExceptionTableModel.createdBy.fusion");
	}
	
	/**
     * Constructor creating this instance using the given controller.
     * @param context Parent controller
     */
	public ExceptionsFilterTableModel(TabContext context) {
		// The date format comes from console config and the current time zone, and is fixed when
		// the model is built.
		super();
		this.context = context;
	    exceptionsList = new ArrayList();
		
	    //create the dateFormatter
		dateFormat =    
		      new SimpleDateFormat(
		          context.getConfig("/iss/console/base/time/@format"));	          
		dateFormat.setTimeZone(context.getCurrentTimeZone());
		
	} // end ctor

	/**
	 * Retrieves the <code>AnalysisBroker</code> specified by
	 * the parent tab context.
	 * 
	 * @return a reference to the local <code>AnalysisBroker</code> 
	 * object or <code>null</code> if one could not be retrieved.
	 */
	private AnalysisBroker getAnalysisBroker() {
		try {
			// On failure the error is shown and null is returned; callers check for it.
			return (AnalysisBroker)context.getRemoteObject(AnalysisBroker.class, true);
		} catch (RemoteSiteException e) {
			context.showError(e);
			return null;
		}
	}
	
	/**
	 * Adds the specified <code>SiteFilter</code> to the <code>exceptionsList</code>
	 * and notifies all registered table listeners of the new row.
	 * <p>
	 * The new row is appended to the end of the list of exceptions.
	 * 
         * @param sFilter
         *            newly defined site filter
	 * @throws CommonSiteRuleException if the name of the 
	 * specified <code>SiteFilter</code> already exists. 
	 */
	public void addNewExceptionFilter(SiteFilter sFilter)
		throws CommonSiteRuleException 
	{		
		// The new row's index is the list size before the add.
		int size = exceptionsList.size();
		SiteFilter newFilter = null;
		AnalysisBroker broker = getAnalysisBroker();
		if (broker == null) {
			return;
		}
		
		try {
			// When the service fails, the error is shown and no row is added.
			newFilter = broker.addExceptionFilter(sFilter);
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		
		exceptionsList.add(newFilter);
        super.fireTableRowsInserted(size, size);		
	}
	
	/**
	 * Deletes the specified <code>SiteFilter</code> from the <code>exceptionsList</code>
	 * and notifies all registered table listeners of the removed row.
	 * 
	 * @param filter a site filter to be deleted
	 * @throws CommonSiteRuleException if the site filter could not be deleted
	 */
	public void deleteExceptionFilter(SiteFilter filter) 
		throws CommonSiteRuleException {
		
		// Gets the index before the remote delete; the local row is removed only if the service
		// call succeeded.
		int index = exceptionsList.indexOf(filter);
		AnalysisBroker broker = getAnalysisBroker();
		if (broker == null) {
			return;
		}
		
		try {
			broker.deleteExceptionFilter(filter);
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		
		//Delete the site filter from the in-memory list and fire table rows deleted
		if (index >= 0) {
			exceptionsList.remove(index);
			super.fireTableRowsDeleted(index, index);
		}
    }
	
	/**
	 * Updates the specified new<code>SiteFilter</code> in the <code>exceptionsList</code> 
	 * replacing the specified old <code>SiteFilter</code>. 
	 * All fire tables which have registered listeners are updated.
	 * 
	 * @param oldFilter a site filter to be updated in persistent store and replaced in the exceptions list
	 * @param newFilter a new site filter to update in persistent store and replace 
	 * 					corresponding old site filter in the exceptions list  
	 * @throws CommonSiteRuleException if the site filter could not be updated
	 */
	public void updateExceptionFilter(SiteFilter oldFilter, SiteFilter newFilter) 
		throws CommonSiteRuleException {
		
		AnalysisBroker broker = getAnalysisBroker();
		if (broker == null) {
			return;
		}
		
		try {
			broker.updateExceptionFilter(newFilter);
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		
		// The local row is replaced only if the remote update succeeded.
		int index = exceptionsList.indexOf(oldFilter);
		exceptionsList.set(index, newFilter);
		super.fireTableRowsUpdated(index, index);
	}
	
	/**
	 * Add a multiple new SiteFilters.
	 * 
	 * @param exceptions list of site exceptions to be added to the current list 
	 */
    public void addExceptionFilters(Collection exceptions) {
        int initialRowCount = exceptionsList.size();
        Iterator iter = exceptions.iterator();
        
        while(iter.hasNext()) {
            exceptionsList.add(iter.next());
        }
        // For an empty collection this fires inserted(n, n-1).
        super.fireTableRowsInserted(initialRowCount,
                                    initialRowCount+exceptions.size()-1);        
    }
    
    /**
     * Reloads all the site filters into this model.
     * 
     * @param exceptions list of exceptions to reload.
     */
    public void reLoad(Collection exceptions) {
    	
    	// Takes the given collection as the backing list, so it must be an ArrayList and later
    	// changes to it show in this model.
    	exceptionsList = (ArrayList)exceptions;
        super.fireTableDataChanged(); 
    }
	
	//************************************************************************
	//          TableModel interface implementation
	//************************************************************************

	public int getColumnCount() {
		return columnNames.length;
	}
	
	public Object getValueAt(int row, int col) {
		SiteFilter sFilter = (SiteFilter)exceptionsList.get(row);		
	    
	    switch(col) { 
	    
			// A filter with no known type falls through and shows its name in the type column.
			case TYPE_COLUMN:						
				if(sFilter.isIncident()) {
				    return I18n.getInstance().
				        getI18n("ExceptionDetails.Incident");
				} else if(sFilter.isException()) {
				    return I18n.getInstance().
				        getI18n("ExceptionDetails.Exception");
				} else if(sFilter.isAttackPattern()) {
				    return I18n.getInstance().
                        getI18n("ExceptionDetails.AttackPattern");
				}
				// no known type: falls through to the name
			case NAME_COLUMN:
				return sFilter.getSiteFilterName();
	        case DESC_COLUMN:
	            return sFilter.getSiteFilterDesc();
	        // A null start date breaks out of the switch and yields null.
	        case STARTDATE_COLUMN:
	            {
	                //format the start date time
	                Date theDate = sFilter.getSiteFilterStartDate();
	                if(theDate != null) {
	                    return dateFormat.format(theDate);
	                }
	                            
	            } break;
	        case ENDDATE_COLUMN:
                {
                    //format the end date
                    Date endDate = null;
                    endDate = sFilter.getSiteFilterEndDate();
                    if (endDate == null) {
                        return null;
                    } else {
                        return dateFormat.format(endDate);
                    }
                } 
            case CREATED_BY_COLUMN:
                {
                	String createdBy = sFilter.getCreatedBy();
                	// A null createdBy would throw here; "RSSP" is shown as the localized
                	// SiteProtector label, and other values are shown unchanged.
                	if (createdBy.equals("RSSP")) {
                		return CREATED_BY_SITEPROTECTOR;
                	}
                	else {
                		return createdBy;
                	}
                }
		}//end case for switch
		return null;
	}
	
    /**
     * Gets the underlying <code>SiteFilter</code> object for the specified row.
     * 
     * @param row row to get a site filter for
     * @return The underlying <code>SiteFilter</code> object for the specified row.
     */
    public SiteFilter getSiteFilter(int row) {
        SiteFilter sFilter = (SiteFilter)exceptionsList.get(row);
        return sFilter;      
    }
    
	public int getRowCount() {
		return exceptionsList.size();
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public Class<?> getColumnClass(int column) {
		// Inherits Object for every column, so dates are shown as their already formatted strings.
		Class dataType = super.getColumnClass(column);	    
		return dataType;
	}
	
	/**
	 * Removes all site filters from this model and notifies the views (<code>JTable</code>s)
	 * that this model has changed.
	 */
	public void clear() {
		exceptionsList.clear();
		fireTableDataChanged();
	}
	
	/**
	 * @return Returns the index of the type column.
	 */
	public int getTypeIndex() {
		return TYPE_COLUMN;
	}

	/**
	 * Returns the index of the name column.
	 * 
	 * @return the index of the name column.
	 */
	public int getNameIndex() {
		return NAME_COLUMN;
	}
	
	/**
	 * Returns the index of the description column.
	 * 
	 * @return the index of the description column.
	 */
	public int getDescriptionIndex() {
		return DESC_COLUMN;
	}

	/**
	 * Returns the index of the start date column.
	 * 
	 * @return the index of the start date column.
	 */
	public int getStartDateIndex() {
		return STARTDATE_COLUMN;
	}
	
	/**
	 * Returns the index of the end date column.
	 * 
	 * @return the index of the end date column.
	 */
	public int getEndDateIndex() {
		return ENDDATE_COLUMN;
	}
	
	/**
	 * Returns the index of the created by column.
	 * 
	 * @return the index of the created by column.
	 */
	public int getCreatedByIndex() {
		return CREATED_BY_COLUMN;
	}
	
	/**
	 * Returns the key to i18n String for the given column index.
	 * 
	 * @param index column index
	 * @return Returns the key to i18n String for the given column index.
	 */
	public String getColumnNameKey(int index) {
		return columnNameKeys[index];
	}
} //end ExceptionsFilterTableModel
