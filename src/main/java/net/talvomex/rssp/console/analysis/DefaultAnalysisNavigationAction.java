package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.util.StringUtil;

/**
 * Analysis action that swaps the current view for one derived from the selection, as described by
 * an AnalysisNavigationWorker.
 */
public class DefaultAnalysisNavigationAction extends AbstractAction
{
	//worker class
	private AnalysisNavigationWorker navWorker;
	
	//the controller
	private AnalysisContentController analysisController;
	
	public DefaultAnalysisNavigationAction(
		XMLNavigationObject xmlNav, boolean multipleSelections, AnalysisContentController analysisController)
	{
		navWorker = new AnalysisNavigationWorker(xmlNav, multipleSelections
		, analysisController.getAnalysisViewDirectory());
		
		this.analysisController = analysisController;
		
		// The action name and description come from the worker, and equals compares only the NAME
		// value.
		putValue(NAME, navWorker.getActionQuestion());
		putValue(LONG_DESCRIPTION, navWorker.getActionQuestionDescription());
	}
	
	
	/**
	 * This method can be used to set whatever the accurate question of the action 
	 * should be independent of whatever the original Action would have as the 
	 * action name.
	 * @param multipleSelections true if there are multiple selections
	 */
	public void setActionQuestion(boolean multipleSelections) {
	    navWorker.setActionQuestion(multipleSelections);
	    
	    //now set the value of the Action Name
	    putValue(NAME, navWorker.getActionQuestion());
	}
	
	//builds the navigation object from resource bundle keys
	public DefaultAnalysisNavigationAction(
		String resourceBundleKey, String[] inclusionColumnsKeys, 
		String[] exclusionColumnsKeys, String viewFilename,
		boolean multipleSelections, AnalysisContentController analysisController)
	{
		// Null column arrays become empty lists. The text keys are derived from resourceBundleKey
		// by adding ".Multiple" and ".ShortDescription".
		this( 
			new XMLNavigationObject(
				1.0f, resourceBundleKey,resourceBundleKey + ".Multiple", 
				resourceBundleKey + ".ShortDescription", 
				new ArrayList(Arrays.asList((inclusionColumnsKeys != null ? inclusionColumnsKeys : new String[0]))), 
				new ArrayList(Arrays.asList((exclusionColumnsKeys != null ? exclusionColumnsKeys : new String[0]))), 
				new ArrayList(), new ArrayList(),
				new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(),
				viewFilename, true, 
				true, false, false, false, false, false, false)
			, multipleSelections, analysisController);
	}

	
	/** 
	 * Delegates 'is visible' to that of the worker object.
	 * 
	 * @see AnalysisNavigationWorker#isVisible(PersistenceView, List, boolean[],
	 * boolean, boolean, boolean, boolean, boolean, boolean, boolean).
	 */
	public boolean isVisible(
		PersistenceView view, 
		List<String> visibleColumns, 
		boolean[] flagsState,	
		boolean multipleSelections,
		boolean isVulnView,
		boolean isEventView,
		boolean isAppMonView,
		boolean isAppScanView,
		boolean isFileIntegrityView,
		boolean isVirtualView)
	{
		return navWorker.isVisible(
			view, visibleColumns, flagsState, multipleSelections, isVulnView, 
			isEventView, isAppMonView, isAppScanView, isFileIntegrityView, isVirtualView);
	}

	
	public void actionPerformed(ActionEvent evt)
	{
		
		//get the current view from the analysis controller
		PersistenceView currentView = 
			(PersistenceView)analysisController.getPersistenceView().clone();
		
		// This assumes the active content controller is a TreeController; otherwise the cast
		// throws ClassCastException.
		ManagedObject selectedNode = ((TreeController)analysisController.getContext().getActiveContentController()).getCurrentManagedObject();
		
		try {
			//get the selection
			FilterCollection selectionFilters = analysisController.getFilterCollectionFromSelection(true);
		
		
			//perform the action.  Get a persistence view
			PersistenceView newView = navWorker.performAction(selectionFilters, currentView, selectedNode);
			
			//replace the view with the new view
			analysisController.loadView(newView);
			
		} catch (PersistenceViewTranslationException e) {

			//Load the original view so that there are no problems
			String title = I18n.getInstance().getI18n("LoadAnalysisViewDialog.IOException.Title");
			String message = I18n.getInstance().getI18n("LoadAnalysisViewDialog.IOException.Message");
			analysisController.getContext().showError(title, message, e);
			// Reloading the clone returns the display to the state it had before the failed
			// navigation.
			analysisController.loadView(currentView);
			
		}
		
	}

	public String getType() {
		// An action with no view file, such as the DNS lookup, reports the type "DNS". Otherwise
		// the type is the part of the view name before the first "-".
		if (StringUtil.isNullOrEmpty(navWorker.getView())) {
			return "DNS";
		} else {
			return (String)StringUtil.split(navWorker.getView(), "-").get(0);
		}
	}
	

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // hashCode is not overridden, so equal actions can still hash differently in hash-based
        // collections.
        if (!(obj instanceof DefaultAnalysisNavigationAction)) {
            return false;
        } else {
            DefaultAnalysisNavigationAction action = (DefaultAnalysisNavigationAction)obj;
            // This assumes the NAME value is not null, otherwise a NullPointerException is thrown.
            if (action.getValue(NAME).equals(this.getValue(NAME))) {
                return true;
            } else {
                return false;
            }
        }
    }

    
}
