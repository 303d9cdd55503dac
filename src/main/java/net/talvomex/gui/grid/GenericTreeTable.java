/*
 * Tree table whose tree column shows grouping nodes above leaf rows, built on a
 * GenericTreeTableModel and its column model. Group rows span the full table width, use the
 * tree-column editor, and are excluded from tooltips and column packing. Default renderers and
 * editors are wrapped so that leaf cells receive the column value instead of the node. Visual rows
 * map to model indices through the adapter's node lookup. An ExpansionMemento saves expanded and
 * selected paths, which can later be restored.
 */
package net.talvomex.gui.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class GenericTreeTable extends JTreeTable {
  protected GenericTreeTableModel theModel;

  public GenericTreeTable(final GenericTreeTableModel theModel) {
    super(theModel);
    this.theModel = theModel;

    // Columns come from the grouping model's column model set below, so auto-creation from the
    // table model is turned off.
    setAutoCreateColumnsFromModel(false);
    setUI(new GridTableUI());
    /**
     * Suppresses painting of the tree's connecting lines; the grouping
     * nodes show the expansion.
     */
    tree.setShowsRootHandles(true);
    // The tree's connecting lines are not painted.
    tree.setUI(new BasicTreeUI() {
      protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
        return;
      }
      protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
        return;
      }
    });
    setColumnModel(theModel.getColumnModel());

    // Done last, once the UI and column model are in place.
    installSelectionTracker();
  }

  protected TreeTableModelAdapter createTableModelAdapter() {
    return new GenericTreeTableModelAdapter(this);
  }

  public GenericTreeTableModel getTheModel() {
    return theModel;
  }

  protected Component getCellComponentForToolTip(int row, int col) {
    TreePath path = tree.getPathForRow(row);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    // The tree column never shows a cell tooltip.
    if (col == 0) { return null; }
    if (node != null && node.isLeaf()) { return super.getCellComponentForToolTip(row, col); }
    return null;
  }

  protected int getCellPreferredWidth(int row, int col) {
    /**
     * don't bother to try to pack the column based on the grouping node width, leaf size is preferable
     */
    if (getModel().getValueAt(row, col) instanceof GenericTreeTableModel.GroupingNode) {
      // A negative width tells the packing logic to ignore this cell.
      return -1;
    }
    return super.getCellPreferredWidth(row, col);
  }

  public void setGroupCellRenderer(TreeCellRenderer renderer) {
    getTreeToTableCellRenderer().setGroupCellRenderer(renderer);
  }

  /**
   * Group node cells use the tree column's editor instead of the leaf editor.
   */
  public TableCellEditor getCellEditor(int row, int column) {
    Object node = getValueAt(row, column);
    if (node instanceof GenericTreeTableModel.GroupingNode) {
      return getDefaultEditor(TreeTableModel.class);
    }
    return super.getCellEditor(row, column);
  }

  /**
   * Group rows span the full width of the table.
   */
  public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
    Rectangle tangle = super.getCellRect(row, column, includeSpacing);

    // Non-leaf rows are widened from x=0 to the total column width less one column margin.
    // Example: three 100-pixel columns with a margin of 1 give a width of 299.
    Object rowNode = ((TreeTableModelAdapter)getModel()).nodeForRow(row);
    if (rowNode != null && theModel != null && !theModel.isLeaf(rowNode)) {
      tangle.setLocation(0, tangle.y);
      tangle.setSize(getColumnModel().getTotalColumnWidth() - getColumnModel().getColumnMargin(), tangle.height);
    }

    return tangle;
  }


  public int [] getModelRow(int visualRowIndex) {
    TreeTableModelAdapter adapter = ((TreeTableModelAdapter)getModel());
    Object node = adapter.nodeForRow(visualRowIndex);
    // Returns the model indices under the node at this visual row, as reported by the model.
    return theModel.getModelIndexForChildren(node);
  }

  public int getModelRowIndex(int visualRowIndex) {
    TreeTableModelAdapter adapter = ((TreeTableModelAdapter)getModel());
    Object node = adapter.nodeForRow(visualRowIndex);
    return theModel.getModelIndexFor(node);
  }

  public int getVisualIndex(int modelIndex) {
    TreeTableModelAdapter adapter = ((TreeTableModelAdapter)getModel());
    Object node = theModel.getNodeForModelIndex(modelIndex);
    // Goes from model index to node to visual row, so the result depends on the current expansion
    // state.
    return adapter.rowForNode(node);
  }

  /**
   * Snapshot of tree state: the selected paths, plus the path of every row that was expanded when
   * it was taken.
   */
  public class ExpansionMemento {
    TreePath [] selectedPaths;
    ArrayList expandedPaths;

    public ExpansionMemento() {
      super();
      expandedPaths = new ArrayList();
    }

    public void setSelectedPaths(TreePath [] selectionPaths) {
      this.selectedPaths = selectionPaths;
    }

    public TreePath [] getSelectedPaths() {
      if (selectedPaths == null) { return null; }

      // A copy is returned so callers cannot change the stored array.
      return selectedPaths.clone();
    }

    public void addExpandedPath(TreePath expandedPath) {
      expandedPaths.add(expandedPath);
    }

    public ArrayList getExpandedPaths() {
      return new ArrayList(expandedPaths);
    }
  }

  public ExpansionMemento getTableMemento() {
    ExpansionMemento memento = new ExpansionMemento();
    memento.setSelectedPaths(tree.getSelectionPaths());
    // Only visible rows are scanned, so expanded nodes under a collapsed parent are not recorded.
    for (int row = 0; row < getRowCount(); row ++) {
      if (tree.isExpanded(row)) {
        memento.addExpandedPath(tree.getPathForRow(row));
      }
    }

    return memento;
  }

  public void setTableMemento(ExpansionMemento memento) {
    // Paths are expanded before rows are looked up, because rows for selected paths exist only
    // once their parents are expanded.
    for (Iterator i = memento.expandedPaths.iterator(); i.hasNext();) {
      TreePath path = (TreePath)i.next();
      tree.expandPath(path);
    }
    try {
      // Adjusting mode batches the additions so listeners can treat them as one selection change.
      getSelectionModel().setValueIsAdjusting(true);
      if (memento.selectedPaths != null) {
        for (int k = 0; k < memento.selectedPaths.length; k++) {
          int row = tree.getRowForPath(memento.selectedPaths[k]);
          // Paths that no longer resolve to a visible row return -1 and are skipped.
          if (row >= 0) { getSelectionModel().addSelectionInterval(row, row); }
        }


        /**
         * Scroll to the lead selected row
         */
        getSelectionModel().setValueIsAdjusting(false);
        Rectangle visible = getVisibleRect();
        int col = columnAtPoint(visible.getLocation());

        int index = getSelectionModel().getLeadSelectionIndex();
        // The lead index can be -1 or beyond the rows; only the upper bound is checked here.
        if (index < getRowCount()) {
          Rectangle cellRect = getCellRect(index, col, true);
          scrollRectToVisible(cellRect);
        }
      }

    } finally {
      getSelectionModel().setValueIsAdjusting(false);
    }
  }


  // Renderers and editors are wrapped so they can be used with tree table nodes.
  public void setDefaultRenderer(Class columnClass, TableCellRenderer renderer) {
    // Every renderer registered by class is wrapped, so callers pass plain value renderers.
    super.setDefaultRenderer(columnClass, new GenericTreeTableCellRenderer(renderer));
  }

  public void setDefaultEditor(Class columnClass, TableCellEditor editor) {
    // Likewise, editors are wrapped so they are given the leaf's column value instead of the node.
    super.setDefaultEditor(columnClass, new GenericTreeTableCellEditor(editor));
  }

}
