package net.talvomex.rssp.console.document;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.PolicyRepository;

/**
 * The PolicyRightHandContentController abstract class extends the base
 * RightHandContentController class to provide behaviors common to all policy 
 * right hand content controllers.
 */
public abstract class PolicyRightHandContentController extends RightHandContentController {

	/**
	 * Creates an instance of the PolicyRightHandContentController class.
	 * 
	 * @param key The key of this content controller
	 * @param context The context in which this controller is being used.
	 */
	protected PolicyRightHandContentController(String key, TabContext context) {
		super(key, context);
	}

	/**
	 * Default implementation is a null title component
	 * @see net.talvomex.rssp.console.RightHandContentController#getTitleRightHandComponent()
	 */
	public JComponent getTitleRightHandComponent() {
		return null;
	}

	/**
	 * Only grid line, font size and time configuration keys trigger a refresh; all other keys are
	 * ignored. key must not be null.
	 */
	public void configChanged(String key) {
		List<? extends JTable> tables = getTables();
		if (key.equals("/iss/console/base/tables/gridlines/@show") ||
				key.equals("/iss/console/base/tables/@fontSize") ||
				key.equals("/iss/console/base/tables/gridlines/@color")) {
			for (JTable table : tables) {
				updateTable(table, context);
			}
		} else if (key.equals("/iss/console/base/time/@format") ||
				key.equals("/iss/console/base/time/@zone")) {
			for (JTable table : tables) {
				// Time format or zone changes only need the date renderers rebuilt, not the whole
				// table.
				ContentController.updateDateTableCellRenderers(table);
			}
		}
	}
	
	/**
	 * Abstract method used by the configChanged method to retrieve the table
	 * that needs to be updated.
	 * 
	 * @return The table to have its format or date data changed
	 */
	protected abstract List<? extends JTable> getTables();

	public abstract SitePolicySession getSitePolicySession();

	public PolicyRepository getPolicyRepository() {
		// Default has no repository; subclasses that show one override this.
		return null;
	}
}
