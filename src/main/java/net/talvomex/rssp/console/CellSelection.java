/*
 * Lets a view toggle cell-level selection and expose its JTable.
 */
package net.talvomex.rssp.console;

import javax.swing.JTable;

public interface CellSelection {
	public boolean isCellSelectionEnabled();
	public void setCellSelectionEnabled(boolean toggle);
	public JTable getTable();
}
