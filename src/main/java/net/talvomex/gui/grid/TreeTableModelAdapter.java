package net.talvomex.gui.grid;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows the rows of the tree of a {@link JTreeTable} (its visible, expanded nodes) as the rows of a
 * table model; the columns are those of the {@link TreeTableModel}. Column indexes are passed to the
 * tree table model as they are.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

	protected JTreeTable treeTable;
	protected JTree tree;
	protected TreeTableModel treeTableModel;

	public TreeTableModelAdapter(JTreeTable aTreeTable) {
		this.treeTable = aTreeTable;
		this.tree = aTreeTable.getTree();
		this.treeTableModel = (TreeTableModel) tree.getModel();

		// Expanding or collapsing a node adds or removes rows.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});

		// The tree updates its rows in its own listener, which may run after this one, so the
		// table is told once the event has been handled.
		treeTableModel.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}
		});
	}

	public int getColumnCount() {
		return treeTableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return treeTableModel.getColumnClass(column);
	}

	public int getRowCount() {
		return tree.getRowCount();
	}

	/**
	 * Returns the tree node shown in the row, or null when the row is out of range.
	 */
	public Object nodeForRow(int row) {
		TreePath treePath = tree.getPathForRow(row);
		return (treePath == null) ? null : treePath.getLastPathComponent();
	}

	/**
	 * Returns the row showing the node, or -1 when the node is not shown (null, or under a
	 * collapsed parent).
	 */
	public int rowForNode(Object node) {
		if (!(node instanceof TreeNode)) {
			return -1;
		}
		ArrayList path = new ArrayList();
		for (TreeNode n = (TreeNode) node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		return tree.getRowForPath(new TreePath(path.toArray()));
	}

	public Object getValueAt(int row, int column) {
		return treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		treeTableModel.setValueAt(value, nodeForRow(row), column);
	}

	protected void delayedFireTableDataChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}
}
