package net.talvomex.rssp.console;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ResponseRuleEventInfo;
import net.talvomex.rssp.entity.Tree;

/**
 * Provides key information about the current state of a repository
 * (from the point of view of the user's selections).
 * 
 *
 */
public interface PluginSelectionContext {

	/**
	 * Returns the group that the user would like the command to act upon.
	 */
	Group getCurrentSelectedGroup();

	/**
	 * Reports whether commands should also cover the subtree beneath the selection.
	 */
	boolean isSubtreeEnabled();
	
	Tree getCurrentTree();

	/**
	 * Returns the sensors currently selected in the repository view.
	 */
	SensorTableSelection getSelectedSensors();

	ResponseRuleEventInfo getSelectedEventFilters();

}
