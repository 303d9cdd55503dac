package net.talvomex.rssp.console.analysis.navigation;

import javax.swing.Action;

/**
 * Analysis navigation actions wrap Swing Actions so that they
 * can be stored in lists and thus have their customized
 * questions, descriptions, and recommended actions reside in different XML files.
 */
public interface AnalysisNavigationAction extends Action
{
	/**
	 * Returns whether this AnalysisNavigationAction is visible given the
	 * current columns, flags, selection and view type.
	 * 
	 * @param visibleColumns
	 * @param flagsState
	 * @param multipleSelections
	 * @param isVulnView
	 * @param isEventView
	 * @return true if this action is visible
	 */
	public boolean isVisible(String[] visibleColumns, boolean[] flagsState, boolean multipleSelections, boolean isVulnView, boolean isEventView);

	
	/**
	 * The view returned from this method defines where the AnalysisNavigationAction
	 * will navigate.
	 * 
	 * @return The target view of this navigation action.
	 */
	public String getView();
}
