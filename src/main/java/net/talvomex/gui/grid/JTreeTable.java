package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * A table whose rows are the visible nodes of a tree: the column of class
 * <code>TreeTableModel</code> is drawn by a <code>JTree</code> (with its expand handles), the other
 * columns show the values the {@link TreeTableModel} gives for each node. The tree's root is not
 * shown; its children are the top rows. Row selection of the table and of the tree are kept the
 * same.
 */
public class JTreeTable extends EnhancedTable {

	/** The tree drawing the tree column; also that column's renderer. */
	protected TreeTableCellRenderer tree;

	private boolean rowHighlights;

	private boolean unfocusedBackgroundRendering;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();

		tree = new TreeTableCellRenderer(treeTableModel);
		tree.setRootVisible(false);

		setModel(createTableModelAdapter());

		// The table uses the list selection model that the tree's selection model keeps in step
		// with the selected rows.
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		// Registered past any wrapping a subclass does in setDefaultRenderer/setDefaultEditor: the
		// tree itself paints and handles the tree column.
		super.setDefaultRenderer(TreeTableModel.class, tree);
		super.setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setRowHeight(getRowHeight());
	}

	/**
	 * Creates the table model showing the tree's rows; called once, while the table is built.
	 */
	protected TreeTableModelAdapter createTableModelAdapter() {
		return new TreeTableModelAdapter(this);
	}

	/**
	 * Sets up the tracking of selected rows again; for subclasses whose model can answer for the
	 * tracking only once their own constructor has run.
	 */
	protected void installSelectionTracker() {
		setSelectionModel(getSelectionModel());
	}

	public JTree getTree() {
		return tree;
	}

	public TreeTableCellRenderer getTreeToTableCellRenderer() {
		return tree;
	}

	public void expandPath(TreePath path) {
		tree.expandPath(path);
	}

	public void collapsePath(TreePath path) {
		tree.collapsePath(path);
	}

	/**
	 * With row highlights on, unselected rows get the alternating background of
	 * {@link RowHighlightColorHandler}.
	 */
	public void setRowHighlights(boolean rowHighlights) {
		this.rowHighlights = rowHighlights;
		repaint();
	}

	/**
	 * With unfocused rendering on, the selected rows of the table are drawn in the control colour
	 * while the table does not hold the focus.
	 */
	public void setUnfocusedBackgroundRendering(boolean unfocusedBackgroundRendering) {
		this.unfocusedBackgroundRendering = unfocusedBackgroundRendering;
		repaint();
	}

	/**
	 * Gives the component the colours of a cell of the table: the selection colours for a selected
	 * cell, or (with unfocused rendering, while the table does not hold the permanent focus) the
	 * control colour; the table's colours otherwise.
	 */
	public static void setBackgroundForegroundColors(JTable table, JComponent comp, boolean isSelected,
			boolean unfocusedRendering) {
		if (isSelected) {
			if (!unfocusedRendering
					|| table == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) {
				comp.setBackground(table.getSelectionBackground());
				comp.setForeground(table.getSelectionForeground());
			} else {
				comp.setBackground(SystemColor.control);
				comp.setForeground(table.getForeground());
			}
		} else {
			comp.setBackground(table.getBackground());
			comp.setForeground(table.getForeground());
		}
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component comp = super.prepareRenderer(renderer, row, column);
		if ((rowHighlights || unfocusedBackgroundRendering) && comp instanceof JComponent) {
			boolean selected = isCellSelected(row, column);
			setBackgroundForegroundColors(this, (JComponent) comp, selected, unfocusedBackgroundRendering);
			if (rowHighlights && !selected) {
				Color background = RowHighlightColorHandler.getBgColor(row);
				if (background != null) {
					comp.setBackground(background);
				}
			}
		}
		return comp;
	}

	/**
	 * The tree's rows must have the table's height.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(rowHeight);
		}
	}

	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * The tree that draws the tree column: each cell shows the tree's row of the same index, drawn
	 * over the cell's bounds with the tree shifted up by the rows above it.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		/** Row to draw next. */
		protected int visibleRow;

		public TreeTableCellRenderer(TreeModel model) {
			super(model);
		}

		/**
		 * Returns the renderer of the tree's nodes (in a grid, the group rows).
		 */
		public TreeCellRenderer getGroupCellRenderer() {
			return getCellRenderer();
		}

		public void setGroupCellRenderer(TreeCellRenderer renderer) {
			setCellRenderer(renderer);
		}

		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight) {
					JTreeTable.this.setRowHeight(rowHeight);
				}
			}
		}

		/**
		 * The tree is as high as the table, so every row can be drawn.
		 */
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			setBackgroundForegroundColors(table, this, isSelected, unfocusedBackgroundRendering);
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Editor of the tree column. It never edits: a press in the expand handle of a row (left of the
	 * node), or a double click on the row, expands or collapses the node.
	 */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			return tree;
		}

		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				if (me.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(me)) {
					int row = rowAtPoint(me.getPoint());
					int column = columnAtPoint(me.getPoint());
					TreePath path = tree.getPathForRow(row);
					if (path != null && column >= 0 && !tree.getModel().isLeaf(path.getLastPathComponent())) {
						Rectangle cell = getCellRect(row, column, true);
						Rectangle node = tree.getPathBounds(path);
						int x = me.getX() - cell.x;
						if ((node != null && x < node.x) || me.getClickCount() == 2) {
							if (tree.isExpanded(path)) {
								tree.collapsePath(path);
							} else {
								tree.expandPath(path);
							}
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Tree selection model whose row selection is the table's selection model: selecting rows in
	 * the table selects their paths in the tree, and when the tree's rows change (expand,
	 * collapse, regroup) the selected rows follow the selected paths.
	 */
	class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

		/** Set while one side is being brought in step with the other. */
		protected boolean updatingListSelectionModel;

		ListToTreeSelectionModelWrapper() {
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelectedPathsFromSelectedRows();
				}
			});
		}

		ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		public void resetRowSelection() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		protected void updateSelectedPathsFromSelectedRows() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					clearSelection();
					if (min != -1 && max != -1) {
						for (int row = min; row <= max; row++) {
							if (listSelectionModel.isSelectedIndex(row)) {
								TreePath path = tree.getPathForRow(row);
								if (path != null) {
									addSelectionPath(path);
								}
							}
						}
					}
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}
	}
}
