package net.talvomex.gui.grid;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have a value in each of a number of columns, shown by a
 * {@link JTreeTable}. The column whose class is <code>TreeTableModel</code> is the one drawn as
 * the tree.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object aValue, Object node, int column);
}
