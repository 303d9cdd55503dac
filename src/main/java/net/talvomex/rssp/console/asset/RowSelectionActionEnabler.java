/*
 * Tells an action to enable only while the wrapped filter table has one or more selected rows,
 * checked fresh on each call.
 */
package net.talvomex.rssp.console.asset;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.table.filter.AbstractFilterTable;

public class RowSelectionActionEnabler implements ActionEnabler {
	AbstractFilterTable filterTable;

	public RowSelectionActionEnabler(AbstractFilterTable filterTable) {
		this.filterTable = filterTable;
	}

	public boolean shouldEnable() {
		if (filterTable.getSelectedRows().length > 0) {
			return true;
		} else {
			return false;
		}
	}
}
