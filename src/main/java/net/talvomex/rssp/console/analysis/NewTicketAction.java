package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.NavigationTask;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.ticketing.TicketingCreateTicketAction;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.rssp.utils.GMTTimestamp;

/**
 * The NewTicketAction is a TicketingCreateTicketAction implementation that is
 * responsible for starting the Create Ticket process from an analysis view.
 * 
 */

public class NewTicketAction extends TicketingCreateTicketAction {
	
	
    /**
     * Stores an AnalysisContentController.
     */
    protected AnalysisContentController controller;
    
    /**
     * The Navigation Versions.
     */
	public static final float VERSION1_0 = 1.0F;

	/**
	 * The fully qualified column names of the fields that should be kept after
	 * the navigation has been completed. These column names are decoded by the
	 * ColumnHeaderParser.
	 * 
	 * The column names are ColumnHeaderParsers inclusion indices.
	 */
    
    final static public String[] inclusionArray = 
        	{"Target IP", "Target DNS Name", "Target OS", "Source IP", "Source DNS Name", 
    		"Source OS", "Object Type", "Object Name", "Tag Name", "Tag Brief Description", 
    		"Observance Type", "Sensor IP", "Sensor DNS Name", "Category Type", "Category Name",
    		"Vulnerability Status", "Last Vulnerability Status","Severity","Sensor OS",
    		"Category Desc","Severity", "Sensor Name"
    		};
    
	/**
	 * NavigationTasks to run after the '<FlagBlockList>' and '<FilterBlockList>'
	 * have been processed.
	 */
	final static public String[][] taskArray = 
			{{"SetFlag", "Incident Flag", "carryover"}, 
			{"SetFlag", "Exception Flag", "carryover"},
			{"SetFlag", "Uncategorized Flag", "carryover"},
			{"SetFlag", "Attack Flag", "carryover"},
			{"SetFlag", "Source Flag", "carryover"},
			{"SetFlag", "Sensor Flag", "carryover"},			
			{"SetFlag", "Target Flag", "carryover"}
			};

	/**
	 * This is filled by one of the two paths in actionPerformed and then passed on to buildTicket.
	 */
	private TicketFilterSensorData filterSensorData = null;

	/**
	 * This is the constructor. Initialize controller
	 */
    public NewTicketAction(String name, AnalysisContentController controller) {
        super(name, controller.getContext());
        this.controller = controller;

	}
    
    
    /**
     *  This method is used to determine whether to enable the action on a click of a table row.
     *  The condition to enable is when a row/more than one row is selected 
     */
	@Override
	public boolean shouldEnable(){
		// The true argument is passed straight to the controller's selected row count.
		return controller.getSelectedRowCount(true) > 0; 
	}    

					
	/**
	 * This method is invoked when Create Ticket is invoked from Analysis View
	 */
    @Override
    public void actionPerformed(ActionEvent event) {
    	if (context.isPermissionGranted(
                PermissionUtil.WRITE_TICKET, 
                controller.getCurrentManagedObject())) {
    		
    		Vector<TicketAppendedData> tableData = null;
    		// this can be either a sensor, target or source.
    		
    		if (getFlag(PersistenceView.DETAIL_FLAG) && getFlag(PersistenceView.DETAIL_AVP_FLAG)) {
                // we are in detail view and event details is selected
    			filterSensorData = getFilterSensorDataFromDetailView();
    			// we are in detail view and event details is being asked for...
    			tableData = getSensorDataFromNonDetailView(true);
            } 
    		else {
    			// for non detail view case, the filterSensorData will be created and returned by the getSensorData method
    			// pass in false as event details are not of interest
    			tableData = getSensorDataFromNonDetailView(false);
            }
    		
    		
    		// the following are for both the above cases
    		if (null==tableData || 0==tableData.size()) {
                String msgTitle = I18n.getInstance().getI18n(
                        "TicketingSingleTicketView.createTicket.error");
                String errorTxt = I18n.getInstance().getI18n(
                        "TicketingSingleTicketView.getParentData.dbError");
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                        errorTxt, msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
    		
    		// filterSensorData is set by whichever path ran above, so it is not null at this point
    		// when rows were returned.
    		if (getFlag(PersistenceView.TARGET_FLAG) && !getFlag(PersistenceView.SENSOR_FLAG)) {
    			filterSensorData.setIsVulData(true);
    		}
    		
    		// check that the event details count does not exceed the limit
    		
    		if (controller.getMaxRowCount().intValue() <= tableData.size()) {
                  String msgTitle = I18n.getInstance().getI18n(
                          "TicketingSingleTicketView.createTicket.error");
                  String errorTxt = I18n.getInstance().getI18n(
                          "TicketingSingleTicketView.createTicket.limitExceededError");
                  JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                          errorTxt, msgTitle, JOptionPane.ERROR_MESSAGE);
                  return;
            }
    		
           	// At this point, we have the tableData and, filterSensorData.
    		// Build ticket and create ticket dialog will show up next
           	super.buildTicket(tableData, filterSensorData, 3);
        	
        } else {
            // Without WRITE_TICKET permission on the current object, no data is read.
            context.showAccessDenied(PermissionUtil.WRITE_TICKET);
        }
    }

    
    /**
     * This method is not used for non-detail views when the 'Event Details' button is pressed. 
     * This method is used when the create ticket button is pressed in the detail view itself. Therefore, the filter information is
     * not from the parent view, but from the detail view itself.
     * @return the filter sensor data built from the detail view
     */
    private TicketFilterSensorData getFilterSensorDataFromDetailView() {
    	// The field is reassigned here as well as returned, so the caller's assignment yields the
    	// same object.
    	filterSensorData = new TicketFilterSensorData();
    	PersistenceView view = controller.getPersistenceView();

           // get flag data
           filterSensorData.setNodeSourceFlag(view.getFlag(PersistenceView.SOURCE_FLAG));
           filterSensorData.setNodeTargetFlag(view.getFlag(PersistenceView.TARGET_FLAG));
           filterSensorData.setNodeSensorFlag(view.getFlag(PersistenceView.SENSOR_FLAG));

           Vector<Long> rowIds = new Vector<Long>();
           List<AnalysisTableRow> rows = controller.getSelectedRows();
           for (AnalysisTableRow row : rows) {
              // Rows are identified by their hidden row ID field for a ticket built from the
              // detail view.
              rowIds.add(Long.valueOf(row.getHiddenRowIdField()));
           }
           filterSensorData.setRowIDs(rowIds);         
           addToFilterSensorData(filterSensorData, view.getManagedObject());
        
    	return filterSensorData;
    }
   

    
	/**
	 * Sets the node list and node type of the filter sensor data from the
	 * given managed object.
	 * @param filterSensorData
	 * @param managedObject
	 */
    
    private void addToFilterSensorData(TicketFilterSensorData filterSensorData, ManagedObject managedObject) {
    	ManagedObjectDescriptor descriptor = new ManagedObjectDescriptor(managedObject);
        String nodeList = null;
        // An ID of -1 means there is none, and the node list is left null rather than "-1".
        if (-1 != descriptor.getNodeID()) {
        	nodeList = String.valueOf(descriptor.getNodeID());
        }
        filterSensorData.setNodeList(nodeList);
        filterSensorData.setNodeType(descriptor.getType());
    }
    
    
    /** This method is used when the create ticket button is pressed in either the 'Event Details' or other views.
     * Therefore, the filter information is
     * generated on a non-detail view. It fetches the list of rows from the database that will be part of the ticket
     * for non-detail views.
     * 
     * This method is also responsible for creating the filterSensorData object since the filter information is to be embedded
     * within the parent view, rather than the detail view
     * 
     * isShowEventDetailsEnabledForDetailAVP is an indication to this method that it is being called from the Detail-AVP view
     * because the 'event details' button was pressed on one of the non-detail views. 
     * 
     * @param isShowEventDetailsEnabledForDetailAVP
     * @return the rows that will be part of the ticket
     */
    private Vector<TicketAppendedData> getSensorDataFromNonDetailView(boolean isShowEventDetailsEnabledForDetailAVP) {
    	Vector<TicketAppendedData> tableData = new Vector<TicketAppendedData>();
        // The view and its filters are cloned so that navigation and merging do not change the
        // controller's live view.
        PersistenceView view = (PersistenceView)controller.getPersistenceView().clone();
        ManagedObject selectedNode = controller.getCurrentManagedObject();
        
        try {
            FilterCollection analysisViewFilters = (FilterCollection)controller.getPersistenceView().getFilters().clone();
            FilterCollection selFilterCollection = controller.getFilterCollectionFromSelection(true);
                
            // For Detail AVP views, the 'event details' should only be the count of the detail AVP.
            // For this purpose, the selected time column is converted to a corresponding hour in the filter 
            // which is then recorded in the filterSensorData for the ticket filter information being stored.
            //
            if (isShowEventDetailsEnabledForDetailAVP){
	        	ObservanceColumn column = view.getAllColumnsMap().get("Time");
	        	// This assumes the selection holds a Time filter whose values are an array; if
	        	// not, a null or cast error reaches the generic catch.
	        	Filter f = selFilterCollection.getActive().getFilter(column);  
	        	
	        	Object[] obj = f.getValues();  
	        	Object timeObject = obj[0];
	        	if (null != timeObject) {
	        		long time = ((Timestamp)timeObject).getTime();
	    	    	Calendar cal = Calendar.getInstance();
	    	    	// The timestamp is truncated to the hour in GMT, for example 14:37:52 becomes
	    	    	// 14:00:00. Milliseconds are cleared as well.
	    	    	cal.setTimeZone(TimeZone.getTimeZone("GMT"));
	    	    	cal.setTimeInMillis(time);
	    	    	cal.set(Calendar.MINUTE, 0);
	    	    	cal.set(Calendar.SECOND, 0);
	    	    	cal.set(Calendar.MILLISECOND, 0);
	    	    	GMTTimestamp gmtTimeStamp = new GMTTimestamp(cal.getTimeInMillis());
	    	    	AnalysisDimensionInfo adi =  new AnalysisDimensionInfo(gmtTimeStamp);
	    	    	Filter timeFilter = new Filter(column);
	    	    	timeFilter.addFilterData(new FilterData("IN", Collections.singletonList(adi)));
	    	    	// The exact time selection is replaced with an IN filter on the hour bucket.
	    	    	selFilterCollection.clearFilter("Time");
	    	    	selFilterCollection.setFilter(timeFilter);
	        	}        	
            }
            
            // The selection filters are merged onto the copy of the view's filters, and these
            // merged filters drive both the query and the stored filter SQL.
            analysisViewFilters.merge(selFilterCollection);

        
            AnalysisNavigationWorker navWorker = new AnalysisNavigationWorker(getEventDetailNavObject(view), 
                                                                            false, controller.getAnalysisViewDirectory());
           PersistenceView newView = navWorker.performAction(analysisViewFilters, view, selectedNode);
           // The navigated view keeps the source view's managed object and is marked as a detail
           // view through flags 5 and 8.
           newView.setManagedObject(view.getManagedObject());
           newView.setFlag(PersistenceView.DETAIL_FLAG, true);
           newView.setFlag(PersistenceView.DETAIL_AVP_FLAG, true);
           newView.setFilters(analysisViewFilters);
           
           // create filter sensor data object.
           // create the table data object.
           
           filterSensorData = new TicketFilterSensorData();
           filterSensorData.setNodeSourceFlag(newView.getFlag(PersistenceView.SOURCE_FLAG));
           filterSensorData.setNodeTargetFlag(newView.getFlag(PersistenceView.TARGET_FLAG));
           filterSensorData.setNodeSensorFlag(newView.getFlag(PersistenceView.SENSOR_FLAG));
           
           FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(view.getAllColumnsMap());
           // The SQL text is built against the column map of the source view, not the navigated
           // view.
           String filterList = sqlVisitor.generateSQL(newView, analysisViewFilters);
           filterSensorData.setFilterList(filterList);
           addToFilterSensorData(filterSensorData, view.getManagedObject());
           filterSensorData.setRecursive(controller.isRecursionOn());
           
           
	        // initialize broker; read analysis data

	        AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(
	                AnalysisBroker.class, true);
	        // The read is capped at the controller's maximum row count, which is what the limit
	        // check in actionPerformed compares against.
	        AnalysisViewResult result = broker.readAnalysisData(newView,
	        		controller.getMaxRowCount(), Boolean.valueOf(controller.isRecursionOn()));
	        
	        List<ObservanceColumn> columns = result.getColumns();
	        List viewRows = result.getViewRows();
	         
	        // ************** read data into editable data collections ******************
	        for (int viewRowIndex = 0; viewRowIndex < viewRows.size();viewRowIndex++) {
	            AnalysisTableRow dataRow = (AnalysisTableRow)viewRows.get(viewRowIndex);
	            TicketSensorData ticketSensorData = new TicketSensorData();
	            TicketAVP avpMap = new TicketAVP();
                for (int viewColumnIndex = 0; viewColumnIndex < columns.size();viewColumnIndex++) {
                    // Each cell is keyed by its column's database name; this relies on row fields
                    // following the order of the result's column list.
                    avpMap.addAttributeValuePair(
                    		columns.get(viewColumnIndex).getDatabaseName(), 
                            dataRow.getField(viewColumnIndex));
                }
                ticketSensorData.setData(avpMap);
                tableData.add(ticketSensorData);
            } 
	      // ************ end of read data into editable data collections ******************  
        }
         catch (PersistenceViewTranslationException e) {

            String title = I18n.getInstance().getI18n(
                    "LoadAnalysisViewDialog.IOException.Title");
            String message = I18n.getInstance().getI18n(
                    "LoadAnalysisViewDialog.IOException.Message");

            // A failure is shown to the user and whatever rows were gathered are returned, which
            // may be none and so also triggers the empty-data dialog.
            controller.getContext().showError(title, message, e);
        } catch (Exception e) {
            context.showError(e);
        }
        
         return tableData;
    }
    
    /**
     * Get the Event Detail navigation object.
     * @return XMLNavigationObject
     */
    private XMLNavigationObject getEventDetailNavObject(PersistenceView view) {
        float version = VERSION1_0;
        String questionSingular = new String("Nav.ShowEventDetails");
        String questionPlural = new String("Nav.ShowEventDetails.Multiple");
        String questionDesc = new String("Nav.ShowEventDetails.ShortDescription");
        // Navigation always targets the event details analysis file, whatever the source view.
        String targetView = new String("Event Analysis - Details.analysis");
        boolean muliselect=true;
        boolean singleselect=true;
        boolean eventOnly=view.isEventView();
        boolean vulnOnly=view.isVulnView();
        boolean appMonOnly=view.isAppMonitoringView();
        boolean appScanOnly=view.isAppScanView();
        boolean fileIntegrityOnly = view.isFileIntegrityView();
        boolean virtualOnly = view.isVirtualView(); 

        ArrayList inclusionList = new ArrayList();

        for (int i=0;i<inclusionArray.length;i++){
            inclusionList.add(inclusionArray[i]);
        }
        
        ArrayList exclusionList = new ArrayList();
        ArrayList copyList = new ArrayList();
        ArrayList filterTriggerList = new ArrayList();
        ArrayList filterBlockList = new ArrayList();
        ArrayList flagBlockList = new ArrayList();
        // The "Detail" flag blocks this navigation, so it does not start from a view that is
        // already a detail view.
        flagBlockList.add("Detail");
        ArrayList flagTriggerList = new ArrayList();        
        ArrayList taskList = new ArrayList();
        
        // Each row of taskArray is read as three strings: the task type, the flag name and the
        // mode.
        for (int i=0;i<taskArray.length;i++){
            taskList.add(new NavigationTask(taskArray[i][0], taskArray[i][1], taskArray[i][2]));
        }

        return new XMLNavigationObject(version, questionSingular, questionPlural, questionDesc,
                inclusionList, exclusionList,copyList, taskList, 
                filterBlockList, filterTriggerList, flagBlockList, flagTriggerList, targetView, muliselect, 
                singleselect, eventOnly, vulnOnly,appMonOnly,appScanOnly,fileIntegrityOnly,virtualOnly);

        
    }
    

    /**
     * Get the value of <code>flag</code> of the <code>PersistenceView</code>.
     * @param flag
     *            a flag value.
     * @return boolean
     */
    private boolean getFlag(int flag) {
        boolean flagValue = false;
        PersistenceView persistenceView = controller.getPersistenceView();
        // With no persistence view loaded, every flag reads as false.
        if (persistenceView != null){
            flagValue = persistenceView.getFlag(flag);
        }
        return flagValue;
    }    
    
}
