package net.talvomex.gui.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A <code>DefaultTableCellRenderer</code> that can be copied, so that a table can be exported with
 * renderers of its own, without touching those the table draws with.
 */
public class CloneableTableCellRenderer extends DefaultTableCellRenderer implements Cloneable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
