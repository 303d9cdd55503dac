/*
 * Resets the stored baseline value of each selected analysis row through the controller's baseline
 * monitor. The action registers its own shouldEnable as an enabler, next to a site-node-descendant
 * enabler. Its own test requires that the current view is a baseline, that at least one row is
 * selected and that a baseline column is among the columns.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Action that resets the baseline values of the selected rows.
 */
public class ResetBaselineValuesAction extends BlockableTabAppAction implements ActionEnabler {

	private AnalysisContentController controller;

	/**
	 * Constructs a new ResetBaselineValuesAction.
	 */
	public ResetBaselineValuesAction(String name, AnalysisContentController controller) {
		super(I18n.getInstance().getI18n(name), controller.getContext());
		this.controller = controller;
		this.putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		
		// The action is its own enabler, so shouldEnable below is consulted along with the
		// site-node-descendant check.
		addActionEnabler(this);
		addActionEnabler(new SiteNodeDescendentActionEnabler(controller.getContext()));		
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		List<Integer> selectedRows = controller.getSelectedRowIndexes();
		for (Integer selectedRow : selectedRows) {
			// Each selected index is reset in turn, so an empty selection does nothing.
			controller.getBaselineMonitor().reset(selectedRow);
		}
	}

	/**
	 * @see net.talvomex.gui.ActionEnabler#shouldEnable()
	 */
	public boolean shouldEnable() {
		if (!controller.isBaseline()) {
			return false;
		}
		
		if (controller.getSelectedRows().isEmpty()) {
			return false;
		}

		// check if selected columns have any custom baseline selection
		List<ObservanceColumn> columns = controller.getColumns(true);
		// Returns true at the first column whose database name is in
		// BaselineMonitor.BASELINE_COLUMNS; no match, or no columns at all, leaves the action
		// disabled.
		for (ObservanceColumn column : columns) {
			if (BaselineMonitor.BASELINE_COLUMNS.contains(column.getDatabaseName())) {
				return true;
			}
		}
		return false;
	}
}
