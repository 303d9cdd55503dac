package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.exceptions.EventDataNotAvailableException;
import net.talvomex.rssp.console.analysis.exceptions.RetrieveAnalysisBrokerException;
import net.talvomex.rssp.entity.AnalysisRawDataRow;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

/**
 * Action to show details for the currently selected analysis event.
 */
public class EventDetailAction extends BlockableTabAppAction implements
											   ActionEnabler {
	/**
	 * Shared log4j category for this action class.
	 */
	protected static Logger trace = Logger.getLogger(EventDetailAction.class);
	protected RawDataDetailDialog rawDataDialog;

	private AnalysisContentController analysisController;
	private static I18n i18n = I18n.getInstance();

	/**
	 * Simple constructor creating this instance using the given content controller
	 * for this analysis tab.
	 * 
	 * @param analysisController controller for the analysis tab content.
	 */
	public EventDetailAction(AnalysisContentController analysisController) {
		// The action name and the dialog title come from the same i18n key.
		super(i18n.getI18n("RawDataDetailAction.Name"),
			  analysisController.getContext());

		this.analysisController = analysisController;
		
        this.putValue(Action.SMALL_ICON, ImageManager.getInstance().
			getSmallIcon(ImageManager.ICON_OPEN));
        this.putValue(Action.LONG_DESCRIPTION,
					  I18n.getInstance().
					  getI18n("iss.menu.object.open.description"));
		
		// Registering itself as enabler makes shouldEnable() the gate for this action, so it stays
		// disabled until a persistence view exists and a row is selected.
		addActionEnabler(this); //is only enabled if there are rows selected.
	}
	
	/**
	 * Returns <code>true</code> if rows are selected in the table model.
	 * 
	 * @return <code>true</code> if rows are selected in the table model.
	 */
	public boolean shouldEnable() {
		// Without a persistence view there is nothing to read raw data from, so the action stays
		// disabled.
		if (this.analysisController.getPersistenceView() != null) {
			return this.analysisController.getSelectedRowCount(true) >= 1;
		}
		else {
			return false;
		}
	}

	/**
	 * Executes this action.
	 * 
	 * @param evt the given event which generated this action
	 */
	public void actionPerformed(ActionEvent evt) {
		showDetailDialog();
	}
	
	/**
	 * Shows the dialog and if clear event was pressed, sets the 
	 * row in the table to the cleared state.
	 */
	private void showDetailDialog() {
		// Stays null when any of the caught broker failures occurs, which then also triggers the
		// "data not available" message below.
		ArrayList rawDataDetailsArray = null;
		
		try {
				// flag 5 marks a special view from the data cube
				if (!(this.analysisController.getPersistenceView().
										 	 getFlag(PersistenceView.DETAIL_FLAG))) {
				// Normal views narrow the raw data by the column filters of the selected rows
				// only, and the last argument to readSensorData stays null.
				Filter[][] selectionFilters =
										 this.analysisController.getFiltersFromSelection(true);			
				AnalysisBroker analysisBroker = (AnalysisBroker)
					this.analysisController.getContext().
						   getRemoteObject(AnalysisBroker.class,
										   true);
				
				Integer maxEventCount = this.analysisController.getMaxRowCount();
				rawDataDetailsArray = analysisBroker.
					readSensorData(this.analysisController.getPersistenceView(),
								   selectionFilters,
								   maxEventCount,
								   getClearedEventFlag(),
								   this.analysisController.isRecursionOn(),
								   null);
				}
	        	else {
	        		//the view is a special view from the data cube - we want to find the
	        		//raw data based on row Ids not the column filter. The column filter is
	        		//required to restrict this call to single object from the data cube
	        		//navigation tree
	        		java.util.List<AnalysisTableRow> rows = this.analysisController.getSelectedRows();
	        		// Builds a comma separated list of hidden row ids with no trailing comma, e.g.
	        		// ids 4, 9 and 12 give "4,9,12"; an empty selection gives an empty string.
	        		StringBuffer buf = new StringBuffer();
	        		for (int i = 0; i < rows.size(); i++) {
	        			if (i != 0) {
	        				buf.append(",");
	        			}
	        			buf.append(rows.get(i).getHiddenRowIdField());
	        		}
	        		
	        		AnalysisBroker analysisBroker = (AnalysisBroker)
						this.analysisController.getContext().
							   getRemoteObject(AnalysisBroker.class,
											   true);

	        		rawDataDetailsArray = analysisBroker.
					   readSensorData(this.analysisController.getPersistenceView(),
							   		  this.analysisController.getFiltersFromSelection(true),
									  this.analysisController.getMaxRowCount(),
									  this.getClearedEventFlag(),
									  this.analysisController.isRecursionOn(),
									  buf.toString());	
	        	}
		}
		catch (AnalysisDataStoreException e) {
			// The error dialogs here do not return, so control falls through to the null check
			// below, which shows a second message.
			this.context.showError(
					i18n.getI18n("ServiceException.Msg"),
					i18n.getI18n("ServiceException.Title"),
					e);
		}
		catch (RetrieveAnalysisBrokerException e) {
			this.context.showError(
					e.toString(),
					i18n.getI18n(
							"RawDataDetailAction.RetrieveAnalysisBrokerException.Title"),
					e);
		} catch (ServiceException serviceException) {
			this.context.showError(
					i18n.getI18n("ServiceException.Msg"),
					i18n.getI18n("ServiceException.Title"),
					serviceException);
		}		
		
		// A null result covers both a failed broker call and a broker that returned nothing.
		if (rawDataDetailsArray == null){
			this.context.showError(
					i18n.getI18n("EventDataNotAvailableException.Msg"),
					I18n.getInstance().getI18n(
							"EventDataNotAvailableException.Title"),
					new EventDataNotAvailableException());
		} else if (rawDataDetailsArray.size() == 0) {
			String msgTitle = i18n.getI18n("RawDataDetailAction.Name");
			String errorTxt =
				i18n.getI18n("RawDataDetailAction.dataDetailArrayEmpty");
			JOptionPaneMultiLine.showMessageDialog(this.context.getMainWindow(),
												   errorTxt,
												   msgTitle,
												   JOptionPane.
												   INFORMATION_MESSAGE);
		}
		else {
			// The table row limit comes from config, clamped to 1..65000 with 500 as the default;
			// it is only used to decide whether to warn, not to cut the list.
			int maximumSize =
			this.analysisController.getContext().getConfigPropertyInt(
					"/iss/console/base/tables/@maxRowCount",
					1,
					65000,
					500);
			
			// Reaching the limit suggests the result was truncated, so the user is warned before
			// the dialog opens; the dialog is shown whatever the answer.
			if (rawDataDetailsArray.size() >= maximumSize) {
				showMaxCountReachedWarning();
			}
			
			this.rawDataDialog =
				new RawDataDetailDialog(rawDataDetailsArray,
										this.analysisController.getContext());
			// A result of 1 is the dialog's clear-event confirmation; only then are cleared flags
			// written back and the table refreshed.
			if (this.rawDataDialog.showDialog() == StandardDialog.OK_OPTION) {
					
				this.rawDataDialog.updateClearedFlag();
				if (this.rawDataDialog.updateTableFlag()) {
					clearEventDetails();
					this.analysisController.refresh();
				}
			}
			// Dimensions are saved and the reference dropped on every close path, so
			// clearEventDetails must run before this point.
			this.rawDataDialog.saveDimensions();
			this.rawDataDialog = null;
		}
	}
	
    /**
     * Determines if the cleared events should be shown, the not cleared events should
     * be shown or both.
     * 
     * @return either <code>null</code> if all records should be shown,
     *         <code>"y"</code> if only cleared events should be shown and
     *         <code>"n"</code> if only not cleared events should be shown
     */
    private String getClearedEventFlag() {
    	// Derives the cleared filter from which count columns are visible: only "Cleared Count"
    	// gives "y", only "Count" gives "n", both or neither give null.
    	String clearedFlag = null;
    	
    	java.util.List<String> columns =
    		this.analysisController.getPersistenceView().getVisibleColumnDatabaseNames(true);
    	
    	boolean countColumnExists = columns.contains("Count");
    	boolean clearedCountColumnExists = columns.contains("Cleared Count");	
    	
    	if (!countColumnExists && clearedCountColumnExists) {
    		clearedFlag = "y";
    	}
    	else if (countColumnExists && !clearedCountColumnExists) {
    		clearedFlag = "n";
    	}
    	
    	return clearedFlag;
    }
	
	/**
	 * Shows the warning in case the maximum number of events was reached.
	 */
	private void showMaxCountReachedWarning() {
		// The OK/Cancel result is ignored; this acts as a plain warning.
		JOptionPaneMultiLine.showConfirmDialog(
				this.context.getMainWindow(),
				i18n.getI18n("DetailsMaxCountReachedException.Msg"),
				i18n.getI18n(
						"DetailsMaxCountReachedException.Title"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Sends one clearEvent call per toggled row; each failure is reported on its own and the loop
	 * continues with the next row.
	 */
	private void clearEventDetails() {	
		if (this.context.isPermissionGranted(PermissionUtil.CLEAR_EVENT)) {
			java.util.List clearedFlags =
				this.rawDataDialog.getClearedFlags();
			for (int i = 0; i < clearedFlags.size(); i++) {
				AnalysisRawDataRow data =
					(AnalysisRawDataRow)this.rawDataDialog.getRawDataRows().get(((Integer)this.rawDataDialog.getClearedFlags().get(i)).intValue());
				try {
					// The broker is fetched again on every iteration of the loop.
					AnalysisBroker analysisBroker = (AnalysisBroker)
					this.analysisController.getContext().
						   getRemoteObject(AnalysisBroker.class,
										   true);
					
					analysisBroker.clearEvent(new Long(data.getDetailRowID()), new Boolean(data.getClearedFlag()));
				} catch (ServiceException e) {
					this.context.showError(
							i18n.getI18n("ServiceException.Msg"),
							i18n.getI18n("ServiceException.Title"),
							e);
				}			
			}
		}
		else {
			this.context.showAccessDenied(
				PermissionUtil.CLEAR_EVENT);
		}
	}
}
