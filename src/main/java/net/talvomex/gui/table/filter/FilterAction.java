package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.i18n.I18n;

/**
 * An <code>EnablingAction</code> that works with an {@link AbstractFilterTable}, so
 * proper functionality can be tested and
 * customized instances thereof can be used for filtering by specific elements of the table.
 *
 */
public class FilterAction extends EnablingAction {

	AbstractFilterTable filterTable;

	public FilterAction(AbstractFilterTable filterTable) {
		super(I18n.getInstance().getString("FilterByAction"));
		this.filterTable = filterTable;
	}

	public FilterAction(String name, AbstractFilterTable filterTable) {
		super(name);
		this.filterTable = filterTable;
	}

	/**
	 * Opens the filter editor of the table at the current filter view.
	 */
	public void actionPerformed(ActionEvent e) {
		// The "currentFilterView" value may be null, in which case the editor opens at the last
		// viewed filter UI.
		this.filterTable.openFilterEditor((String)this.getValue("currentFilterView"));
	}
}
