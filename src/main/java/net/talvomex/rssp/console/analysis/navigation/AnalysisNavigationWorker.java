package net.talvomex.rssp.console.analysis.navigation;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisViewLoadWorker;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;

/**
 * Dictates the destination of this AnalysisNavigationWorker
 * via the private viewFilename attribute, which is set
 * upon creation based on the results of the getTargetView()
 * method of its associated XMLNavigationObject.
 * 
 * This class is *not* a javax.swing Action.
 */
public class AnalysisNavigationWorker {
	
	private String actionQuestion;
	private String actionQuestionShortDesc;
	private String actionQuestionForWeb;
	private String actionQuestionShortDescForWeb;
	private List inclusionColumns;
	private List exclusionColumns;
	private String viewFilename;
	private XMLNavigationObject xmlNav;
	private ResourceBundle resourceBundle;
	
	public AnalysisNavigationWorker(XMLNavigationObject xmlNav, boolean multipleSelections, File analysisViewDirectory, ResourceBundle resourceBundle)
	{	
		this.xmlNav = xmlNav;
		// Target view is resolved relative to the analysis view directory; setViewLocationForWeb
		// can later replace the whole path.
		this.viewFilename = analysisViewDirectory.getAbsolutePath() + File.separator + xmlNav.getTargetView();
		this.inclusionColumns = xmlNav.getInclusionList();
		this.exclusionColumns = xmlNav.getExclusionList();
		this.setActionQuestion(multipleSelections);
		this.setActionQuestionForWeb(multipleSelections, resourceBundle);
		this.resourceBundle = resourceBundle;
	}
	
	public AnalysisNavigationWorker(XMLNavigationObject xmlNav, boolean multipleSelections, File analysisViewDirectory)
	{
		// Falls back to the gui bundle for the web question text.
		this(xmlNav, multipleSelections, analysisViewDirectory, ResourceBundle.getBundle("net.talvomex.rssp.i18n.gui"));
	}
	
	public void setActionQuestion(boolean multipleSelections)
	{
		// If the key has no translation, the raw key text becomes the question and the XML short
		// description is used.
		String lookupKey = (multipleSelections ? xmlNav.getQuestionPlural() : xmlNav.getQuestionSingular());
		String key = null;
		try {
			key = I18n.getInstance().getI18n(lookupKey);
		}
		catch (MissingResourceException mrE) {}
		if (key != null) {
			actionQuestion = key;
			// The short description key is always built from the singular question, even when the
			// plural one was chosen.
			actionQuestionShortDesc = I18n.getInstance().getI18n(xmlNav.getQuestionSingular() + ".ShortDescription");
		}
		else {
			actionQuestion = lookupKey;
			actionQuestionShortDesc = xmlNav.getQuestionShortDescription();
		}
	}
	
	public String getActionQuestion()
	{
		return actionQuestion;
	}
	
	public String getActionQuestionDescription()
	{
		return actionQuestionShortDesc;
	}
	
	public String getView()
	{
		return xmlNav.getTargetView();
	}
	
	
	public String getViewFilename()
	{
		return viewFilename;
	}
	
	public void setViewLocationForWeb(String pathToView)
	{
		viewFilename = pathToView;
	}
	
	private boolean isVisibleBasedOnView(boolean isVulnView, boolean isEventView, boolean isAppMonView, boolean isFileIntegrityOnly, boolean isAppScanView, boolean isVirtualView)
	{
		// Deal with navigations that can occur for Event, Vulnerability, and/or
		// Application Monitoring views
		if (xmlNav.isVulnOnly() && xmlNav.isEventOnly() && xmlNav.isApplicationOnly())
			return (isVulnView || isEventView || isAppMonView);
		else if (xmlNav.isVulnOnly() && xmlNav.isEventOnly())
			return (isVulnView || isEventView);
		else if (xmlNav.isVulnOnly() && xmlNav.isApplicationOnly())
			return (isVulnView || isAppMonView);
		else if (xmlNav.isEventOnly() && xmlNav.isApplicationOnly())
			return (isEventView || isAppMonView);
		else if (xmlNav.isVulnOnly())
			return isVulnView;
		else if (xmlNav.isEventOnly())
			return isEventView;
		else if (xmlNav.isApplicationOnly())
			return isAppMonView;
		else if (xmlNav.isFileIntegrityOnly())
			return isFileIntegrityOnly;
		else if (xmlNav.isAppScanOnly())
			return isAppScanView;
		else if (xmlNav.isVirtualOnly())
			return isVirtualView;
		else return true;
	}

	/**
	 * This method first checks to see if this AnalysisNavigationWorker is supposed
	 * to be in the current or active view, and if so, then it proceeds with checking
	 * the filter blocks, column lists, flag blocks and filter triggers.
	 * 
	 * @param view
	 * @param visibleColumns
	 * @param flagsState
	 * @param multipleSelections
	 * @param isVulnView
	 * @param isEventView
	 * @param isAppMonView
	 * @param isAppScanView
	 * @param isFileIntegrityView
	 * @param isVirtualView
	 * @return true if this navigation is visible
	 */
	public boolean isVisible(PersistenceView view, List<String> visibleColumns, boolean[] flagsState, boolean multipleSelections, boolean isVulnView, boolean isEventView, boolean isAppMonView, boolean isAppScanView, boolean isFileIntegrityView, boolean isVirtualView)
	{
		// Deal with navigations that may be on the current view
		if (!isVisibleBasedOnView(isVulnView, isEventView, isAppMonView, isFileIntegrityView, isAppScanView, isVirtualView))
			return false; // Return false if navigation is view not active
		// Checks run cheapest-to-reject first; any block wins over an inclusion.
		if (isFilterBlockOn(xmlNav.getFilterBlock(), view))
			return false; // Return false if any of filter keys check positive for filter being on
    	if (inList(exclusionColumns, visibleColumns))
    		return false; // Return false if any of the column titles match names in exclusion list
		if (isFlagBlockOn(xmlNav.getFlagBlock(), flagsState))
			return false; // If flag exclusion is met, then return false for visibility state
		// The non-short-circuit & means both tests always run; visibility needs a matching
		// inclusion column and no trigger filter set.
		if (inList(inclusionColumns, visibleColumns) &  isFilterTriggerOn(xmlNav.getFilterTrigger(), view)) // If an inclusion is met, set the proper action question
		{
			// The question is refreshed because plural or singular wording depends on the current
			// selection.
			this.setActionQuestion(multipleSelections);  // Set the navigation string and return true
			return true;
		}
		return false;
	}

	/**
	 * True when any visible column appears in the list; an empty list or no columns gives false.
	 */
	private boolean inList(List list, List<String> columns)
	{
		for (int i = 0; i < columns.size(); i++)
			if (list.contains(columns.get(i)))
				return true;
		return false;
	}

	private boolean isFlagBlockOn(List flagBlocks, boolean[] flagState)
	{
		boolean blocked = false;
		String flagText = "";
		// Walks the flag names until one is on; the loop update evaluates the flag just read
		// before hasNext is tested again. An empty list is never blocked.
		for (Iterator i = flagBlocks.iterator(); i.hasNext() & !blocked; blocked = isFlagOn(flagText, flagState)) flagText = (String)i.next();
		return blocked;
	 }

	/**
	 * Maps flag names, case-insensitively, to fixed positions in flagState; avp uses index 8, so
	 * the array needs at least nine entries whenever avp appears. Unknown names count as off.
	 */
	private boolean isFlagOn(String name, boolean[] flagState)
	{
		if (name.toLowerCase().equals("source"))
			return flagState[0];
		else if (name.toLowerCase().equals("target"))
			return flagState[1];
		else if (name.toLowerCase().equals("sensor"))
			return flagState[2];
		else if (name.toLowerCase().equals("incident"))
			return flagState[3];
		else if (name.toLowerCase().equals("exception"))
			return flagState[4];
		else if (name.toLowerCase().equals("detail"))
			return flagState[5];
		else if (name.toLowerCase().equals("avp"))
			return flagState[8];
		else if (name.toLowerCase().equals("uncategorized"))
			return flagState[6];
		else if (name.toLowerCase().equals("attack"))
			return flagState[7];
		return false;
	}

	public PersistenceView performAction(FilterCollection selectionFilters, PersistenceView currentView, ManagedObject selectedNode) throws PersistenceViewTranslationException
	{
		return AnalysisViewLoadWorker.navigationLoad(viewFilename, currentView, xmlNav, selectedNode, selectionFilters);
	}
	
	private boolean isFilterBlockOn(List filterKeys, PersistenceView view)
	{
		// Blocked when any listed filter is set on the view; an empty list never blocks.
		return ( !processFilterCondition(filterKeys, view)); // blocked if any of the filters is set
	}
	
	private boolean isFilterTriggerOn(List filterKeys, PersistenceView view)
	{
		// Triggered only when none of the listed filters is set; an empty list always triggers.
		return ( processFilterCondition(filterKeys, view));
	}
	
	/**
	 * Returns true when every listed filter is absent or empty in the view.
	 */
	private boolean processFilterCondition(List filterKeys, PersistenceView view)
	{
		Iterator i = filterKeys.iterator();
		String filterToVerify = "";
		while (i.hasNext())
		{
			filterToVerify = i.next().toString();
			if (view.getFilter(filterToVerify) != null && !view.getFilter(filterToVerify).isEmpty())
				return false; // if any filter is set, then the condition fails. Return false
		}
		return true; // none of the filters is set
	}

	public String getActionQuestionForWeb()
	{
		return actionQuestionForWeb;
	}

	public String getActionQuestionShortDescForWeb()
	{
		return actionQuestionShortDescForWeb;
	}

	public void setActionQuestionForWeb(boolean multipleSelections, ResourceBundle resourceBundle)
	{
		String lookupKey = (multipleSelections ? xmlNav.getQuestionPlural() : xmlNav.getQuestionSingular());
		String key = null;
		try {
			key = resourceBundle.getString(lookupKey);
		}
		catch (MissingResourceException mrE) {}
		if (key != null) {
			actionQuestionForWeb = key;
			// Unlike the desktop variant, a missing short description here throws
			// MissingResourceException.
			actionQuestionShortDescForWeb = resourceBundle.getString(xmlNav.getQuestionSingular() + ".ShortDescription");
		}
		else {
			actionQuestionForWeb = lookupKey;
			actionQuestionShortDescForWeb = xmlNav.getQuestionShortDescription();
		}
	}
}
