/*
 * Presents a flat TableModel as a tree in which each grouped column adds one level of group nodes
 * above the row leaves. Columns passed to groupBy are appended to groupByColumns and taken off the
 * display. regroup rebuilds the tree by sending every row index through insertLeafNode, which
 * finds or creates one GridNode per grouped column and then places the row leaf under the deepest
 * group. Group values are the row's cell passed through the GroupValueMappingStrategy, and both
 * group and leaf levels are kept ordered by binary search on insert. Sorting reorders either the
 * leaf lists under the deepest groups or the sibling groups of one grouped column, and
 * internalResetGrouping puts the grouped columns back on display and empties the list.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class GridTableModel extends SortableTreeTableModel {

  /**
   * Grouped columns in nesting order: the first entry is the top level under the root, and the
   * last entry forms the groups that hold the row leaves.
   */
  private List groupByColumns;
  /**
   * Maps cell values to group values both when a GridNode is created and in getTransformedValueAt,
   * so rows whose values map to an equal result share one group.
   */
  private GroupValueMappingStrategy groupValueStrategy;

  // c'tors

  public GridTableModel(TableModel model) {
    this(model, new DefaultGroupMappingStrategy(), true);
  }

  public GridTableModel(TableModel model, GroupValueMappingStrategy strategy, boolean shouldRegisterWithTableModel) {
    super(model, shouldRegisterWithTableModel);
    groupValueStrategy = strategy;
    groupByColumns = new ArrayList();
  }

  /**
   * The root has no table column, so getUserObject returns this label and isGroupedOn is false;
   * getComparator must not be called on it.
   */
  protected GenericTreeTableModel.GroupingNode createRootNode(String userObject) {
    return new GridNode(userObject);
  }


  public boolean isColumnGrouped(SortableTableColumn column) {
    return groupByColumns.contains(column);
  }

  public boolean areAnyColumnsGrouped() {
    return !groupByColumns.isEmpty();
  }

  public List getGroupedColumns() {
    return (copyList(groupByColumns));
  }

  /**
   * Returns a list of all the columns that the table is currently sorted by
   *
   * @return List of all the sorted columns that are not grouped
   */
  public List getSortedColumns() {
    List sortedColumns = new ArrayList();
    // Columns appear here in sort priority order; grouped ones are filtered out and the order of
    // the rest is kept.
    LinkedList columns = getSortedColumnComparator().sortedColumns;
    for (Object column : columns) {
      SortableTableColumn sortableTableColumn = (SortableTableColumn) column;
      if (!isColumnGrouped(sortableTableColumn)) {
        sortedColumns.add(sortableTableColumn);
      }
    }
    return sortedColumns;
  }

  public void sortBy(SortableTableColumn col) {
    // A displayed column re-sorts leaf rows. Grouped columns are taken off display by groupBy, so
    // the second branch re-sorts group nodes instead. A column that is neither displayed nor
    // grouped is ignored.
    if (isColumnDisplayed(col)) {
      setColumnSortOrder(col);
      sortTableDataBy(col);
    }
    else if (isColumnGrouped(col)) {
      // if sort by col is a member of one of our groups
      List parents = sortGroupDataBy(col);
      // fire notification that structure has changed
      if (parents != null) {
        for (Object parent : parents) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
          // sortGroupDataBy adds a parent once for each matching child, so the same parent can be
          // notified more than once.
          notifySubtreeChanged(node);
        }
      } //endif
    }
  }


  /**
   * Descends through the group levels, choosing by the type of the first child. When the children
   * are leaves, it sorts them by the sorted-column comparator and reports the reorder. Childless
   * nodes are skipped, and every child of a node whose first child is a GridNode is cast to
   * GridNode.
   */
  protected void sortNode(DefaultMutableTreeNode node) {
    if (node.getChildCount() > 0) {
      TreeNode child = node.getFirstChild();
      if (child instanceof GridNode) {
        // continue to recurse down to leaf nodes
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
          GridNode n = (GridNode) e.nextElement();
          sortNode(n);
        }//end while
      }
      else {
        if (node instanceof GridNode) {
          GridNode GridNode = (GridNode) node;
          GridNode.sortChildren(getSortedColumnComparator());
          notifyNodeOrderChanged(GridNode);
        }
      }
    }
  }

  /**
   * The root's tableColumn is null, so isGroupedOn is false for it and getParent never returns
   * null here; leaves are not GridNodes and are skipped. Each parent of a group built on col is
   * re-sorted with that column's comparator.
   */
  private List sortGroupDataBy(SortableTableColumn col) {
    Enumeration e = ((DefaultMutableTreeNode) root).breadthFirstEnumeration();
    List parentList = new ArrayList();

    while (e.hasMoreElements()) {
      Object node = e.nextElement();
      if (node instanceof GridNode) {
        GridNode current = (GridNode) node;
        if (current.isGroupedOn(col)) {
          GridNode parent = (GridNode) current.getParent();
          parent.sortChildren(current.getComparator());
          parentList.add(parent);
        }
      }
    }
    return parentList;
  }

  public void regroup() {
    // empty contents of root node
    ((DefaultMutableTreeNode) root).removeAllChildren();
    // loop through table model, building new groupings
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      // Rows are inserted one at a time in row order. With no grouped columns, every leaf goes
      // straight under the root, ordered by the sorted-column comparator.
      GenericTreeTableModel.LeafNode node = new GenericTreeTableModel.LeafNode(i);
      insertLeafNode(node);
    }
  }

  // Override this method to allow mapping between data values and group values
  protected Object getTransformedValueAt(GenericTreeTableModel.LeafNode child, TableColumn col) {
    // The strategy is applied on top of the value from the superclass, so sorting and grouping see
    // the same mapped value.
    return groupValueStrategy.transformValue(super.getTransformedValueAt(child, col));
  }

  public void addColumnGroupingListener(GridGroupingListener listener) {
    // Listeners are stored under the GenericGroupingListener key. fireGroupingAdded casts every
    // listener under that key to GridGroupingListener, so any other listener type under the key
    // makes firing throw ClassCastException.
    listenerList.add(GenericGroupingListener.class, listener);
  }

  public void removeColumnGroupingListener(GridGroupingListener listener) {
    listenerList.remove(GenericGroupingListener.class, listener);
  }

  protected void fireGroupingAdded(SortableTableColumn column) {
    EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((GridGroupingListener) listeners[i]).groupingAdded(column);
    }
  }

  /**
   * With groupByColumns [A, B], root.findAndInsert by A yields group a, a.findAndInsert by B
   * yields group b, and the leaf is added to b. The record returned is the topmost newly created
   * group, since the whole new subtree hangs from it, or the leaf's own position when every group
   * already existed.
   */
  private TransactionRecord insertLeafNode(GenericTreeTableModel.LeafNode node) {
    GridNode current = (GridNode) root;
    TransactionRecord rec = null;
    for (int i = 0; i < groupByColumns.size(); i++) {
      SortableTableColumn currentColumn = (SortableTableColumn) groupByColumns.get(i);
      TransactionRecord record = current.findAndInsert(node, currentColumn);
      current = (GridNode) record.node;
      if (rec == null && record.isNewNode()) {
        rec = record;
      }
    }
    int indexOfAdd = current.add(node, getSortedColumnComparator());
    if (rec == null) {
      return new TransactionRecord(node, indexOfAdd, true);
    }
    return rec;
  }

  protected void internalResetGrouping() {
    sortGroupByColumns();
    for (Object aGroupByColumns : groupByColumns) {
      TableColumn col = (TableColumn) aGroupByColumns;
      // The position is clamped to the current count because columns are re-added one by one.
      // After the ascending sort, grouped model indices 1 and 3 with two displayed columns go to
      // positions 1 and then min(3, 3) = 3.
      int displayIndex = Math.min(col.getModelIndex(), columnModel.getColumnCount());
      columnModel.addToDisplay(displayIndex, col);
    }
    groupByColumns.clear();
  }

  private void sortGroupByColumns() {
    ModelIndexComparator comp = new ModelIndexComparator();
    Collections.sort(groupByColumns, comp);
  }

  /**
   * Orders columns by ascending model index. Identical references compare equal, null sorts before
   * everything else, and any pair that is not two TableColumns yields -1.
   */
  private class ModelIndexComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }
      else if (o1 == null) {
        return -1;
      }
      else if (o2 == null) {
        return 1;
      }
      else {
        if (o1 instanceof TableColumn && o2 instanceof TableColumn) {
          int o1Index = ((TableColumn) o1).getModelIndex();
          int o2Index = ((TableColumn) o2).getModelIndex();
          if (o1Index == o2Index) {
            return 0;
          }
          else if (o1Index > o2Index) {
            return 1;
          }
          else {
            if (o1Index < o2Index) {
              return -1;
            }
          }
        }
      }
      return -1;
    }
  }

  public void groupBy(int displayedColumnIndex) {
    // The display index is mapped to its column and then takes the single-column path, so the
    // groupable check still applies.
    SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
    groupBy(col);
  }

  /**
   * Columns are appended in list order, so they nest below any existing groups. Listeners are told
   * only after regroupAndFire, once per column in list order. An empty list changes nothing and
   * fires nothing.
   */
  public void groupBy(List listOfTableColumns) {
    if (listOfTableColumns.isEmpty()) {
      return;
    }
    for (Object aListOfTableColumns : listOfTableColumns) {
      SortableTableColumn col = (SortableTableColumn) aListOfTableColumns;
      groupByColumns.add(col);
      doRemoveColumnFromDisplay(col);
    }
    regroupAndFire();
    for (Object aListOfTableColumns : listOfTableColumns) {
      fireGroupingAdded((SortableTableColumn) aListOfTableColumns);
    }
  }

  /**
   * Groups by the given column if it is groupable.
   */
  public void groupBy(SortableTableColumn col) {
    // Columns that are not groupable are ignored without any event.
    if (col.isGroupable()) {
      groupBy(Collections.singletonList(col));
    }
  }

  /**
   * path holds group values from the top and may start with the root's user object or leave it
   * out. For example, {rootObj, x, y} gives realPath length 3 with matching from path[1], while
   * {x, y} also gives length 3 with matching from path[0]. path must be non-empty.
   */
  public TreePath findTreePath(Object[] path) {
    if (((GridNode) getRoot()).getUserObject().equals(path[0])) {
      GridNode[] realPath = new GridNode[path.length];
      realPath[0] = (GridNode) getRoot();
      return findTreePathByValue(1, path, 0, realPath);
    }
    else {
      GridNode[] realPath = new GridNode[path.length + 1];
      realPath[0] = (GridNode) getRoot();
      return findTreePathByValue(0, path, 0, realPath);
    }
  }

  /**
   * Fills realPath level by level, matching path[i] among the children of the last matched node.
   * It returns null at the first level with no match, so a TreePath is built only when every value
   * matches.
   */
  private TreePath findTreePathByValue(int start, Object[] path, int parentIndex, GridNode[] realPath) {
    for (int i = start; i < path.length; i++) {
      GridNode parent = realPath[parentIndex];
      GridNode child = findChildByValue(parent, path[i]);
      if (child == null) {
        return null;
      }
      else {
        realPath[parentIndex + 1] = child;
        parentIndex++;
      }
    }
    return new TreePath(realPath);
  }

  private GridNode findChildByValue(GridNode parent, Object value) {
    // Every child is cast to GridNode, so path must not go past the deepest group level into row
    // leaves. Matching uses each child's column comparator on its groupValue against the given
    // value, not equals.
    for (int i = 0; i < getChildCount(parent); i++) {
      GridNode child = (GridNode) getChild(parent, i);
      if (child.getComparator().compare(child.groupValue, value) == 0) {
        return child;
      }
    }
    return null;
  }

  /**
   * Same test as areAnyColumnsGrouped.
   */
  public boolean doGroupsExist() {
    return !groupByColumns.isEmpty();
  }


  /**
   * Either the root, which has no column, or a group node holding one grouping column and the
   * group value shared by every row beneath it.
   */
  public class GridNode extends GroupingNode {
    SortableTableColumn tableColumn;
    Object groupValue;

    public GridNode(GenericTreeTableModel.LeafNode aNodeValue, SortableTableColumn column) {
      super("GroupNode-" + aNodeValue.toString());
      this.tableColumn = column;
      // The group value is read from the leaf's row at the grouping column and mapped through the
      // strategy. Later rows join this group when the column comparator finds them equal.
      this.groupValue = groupValueStrategy.transformValue(GridTableModel.this.getValueAt(aNodeValue, tableColumn));
    }

    public GridNode(Object userObject) {
      super(userObject);
    }

    public Object getUserObject() {
      if (tableColumn == null) {
        return super.getUserObject();
      }
      else {
        return groupValue;
      }
    }

    /**
     * Equality uses only the column and the group value, not the parent or children. Groups with
     * the same value under different parents are therefore equal, and so are any two column-less
     * nodes. hashCode uses the same two fields.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof GridNode)) return false;

      final GridNode gridNode = (GridNode) o;

      if (groupValue != null ? !groupValue.equals(gridNode.groupValue) : gridNode.groupValue != null) return false;
      if (tableColumn != null ? !tableColumn.equals(gridNode.tableColumn) : gridNode.tableColumn != null) return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = tableColumn != null ? tableColumn.hashCode() : 0;
      result = 29 * result + (groupValue != null ? groupValue.hashCode() : 0);
      return result;
    }

    /**
     * Inserts after any run of equal children, so children with equal keys keep their insertion
     * order, and returns the position used. For children keyed a, c, c, e, inserting c: find
     * returns 1, the loop advances past both c's to 3, and the child is inserted at 3.
     */
    public int add(MutableTreeNode newChild, Comparator comparator) {
      // search our children to find right spot
      int index = find(newChild, comparator);
      // if index == -1 then we need to insert newChild at 0
      if (index == -1) {
        insert(newChild, 0);
        return 0;
      }
      // if an equal child was found, insert the new child after the last equal child;
      // otherwise insert it at the found index
      if (index != getChildCount() && comparator.compare(getChildAt(index), newChild) == 0) {
        while (index < getChildCount() && comparator.compare(getChildAt(index), newChild) == 0) {
          index++;
        }
      }
      insert(newChild, index);
      return index;
    }

    public void add(MutableTreeNode newChild) {
      add(newChild, getSortedColumnComparator());
    }

    // binary search: returns the index of the first child not less than value
    private int find(MutableTreeNode value, Comparator comparator) {
      int low = -1;
      int high = getChildCount();
      while (high - low > 1) {
        int partition = (high + low) / 2;
        Object currentChild = getChildAt(partition);
        int result = comparator.compare(currentChild, value);
        if (result < 0) {
          low = partition;
        }
        else {
          high = partition;
        }
      }
      return high;
    }

    /**
     * Compares the group children against the leaf with the column's comparator, then reuses an
     * equal group or inserts a new one at its sorted position. The record's flag tells which
     * happened.
     */
    protected TransactionRecord findAndInsert(GenericTreeTableModel.LeafNode leaf, SortableTableColumn columnToGroupBy) {
      int index = find(leaf, columnToGroupBy.getComparator());
      // if index == -1 then we need to insert single new element at 0
      if (index == -1) {
        GroupingNode node = new GridNode(leaf, columnToGroupBy);
        insert(node, 0);
        return new TransactionRecord(node, 0, true);
      }
      // if no group node with an equal value exists at the found index,
      // insert a new group node there; otherwise reuse the existing one
      if (index == getChildCount() || columnToGroupBy.getComparator().compare(getChildAt(index), leaf) != 0) {
        GroupingNode node = new GridNode(leaf, columnToGroupBy);
        insert(node, index);
        return new TransactionRecord(node, index, true);
      }
      return new TransactionRecord((GroupingNode) getChildAt(index), index, false);
    }

    public SortableTableColumn getTableColumn() {
      return tableColumn;
    }

    /**
     * The root has a null tableColumn, so call this only on group nodes; sortGroupDataBy and
     * findChildByValue call it only on children.
     */
    public Comparator getComparator() {
      return tableColumn.getComparator();
    }

    public boolean isGroupedOn(SortableTableColumn col) {
      if (tableColumn == null) {
        return false;
      }
      return tableColumn.equals(col);
    }
  }

  /**
   * Describes one insertion into the tree: the node, its index within its parent, and whether it
   * was newly created. insertLeafNode returns a leaf record with the flag set to true.
   */
  protected class TransactionRecord {

    DefaultMutableTreeNode node;
    int index;
    boolean wasNodeInserted;

    public TransactionRecord(DefaultMutableTreeNode node, int index, boolean wasNodeInserted) {
      this.node = node;
      this.index = index;
      this.wasNodeInserted = wasNodeInserted;
    }

    public boolean isNewNode() {
      return wasNodeInserted;
    }
  }
}
