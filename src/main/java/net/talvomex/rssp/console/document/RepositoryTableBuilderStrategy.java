package net.talvomex.rssp.console.document;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.rssp.console.TabContext;

/**
 * Strategy interface for configuring and initializing the main document
 * table and the version details table.
 */
public abstract class RepositoryTableBuilderStrategy {
	/**
	 * returns the filter table for the main document panel table.
	 * 
	 * @param model the table model for the table.
	 */
	public abstract AbstractFilterTable createFilterTable(AbstractTableModel model);

	/**
	 * Creates the version history subpanel and sets the table
	 * context.
	 * 
	 * @param context the context for display actions.
	 * @return the newly initialized version history panel.
	 */
	public PolicyVersionHistoryPanel createPolicyVersionPanel(TabContext context) {
		// createActions runs before the panel is returned, so subclasses may rely on the history
		// table already being built.
		PolicyVersionHistoryPanel panel = new PolicyVersionHistoryPanel(context);
		createActions(panel);
		return panel;
	}

	/**
	 * Registers the action instances and popup menu listener on the
	 * subcomponent.
	 * 
	 * @param panel the history panel to extract the history table from.
	 */
	public abstract void createActions(PolicyVersionHistoryPanel panel);
}
