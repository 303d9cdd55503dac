package net.talvomex.gui.grid;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * This class implements a mechanism to toggle a comparator for
 * sorting GenericTreeTable rows.  Grouping nodes are compared by their user objects,
 * leaf nodes by their values in the sort column.
 */
public class DelegateToggableComparator implements Comparator {
  Comparator delegate;
  boolean isAscending;
  TableColumn col;

  /**
   * aCol chooses which leaf value is compared. Grouping nodes compare by their own user object.
   */
  public DelegateToggableComparator(Comparator comparator, TableColumn aCol, boolean anIsAscending) {
    delegate = comparator;
    isAscending = anIsAscending;
    col = aCol;
  }

  public int compare(Object o1, Object o2) {
    int result = -1;

    /**
     * This case compares two group nodes by their user objects.
     */
    if (o1 instanceof GenericTreeTableModel.GroupingNode && o2 instanceof GenericTreeTableModel.GroupingNode) {
      GenericTreeTableModel.GroupingNode g1 = (GenericTreeTableModel.GroupingNode)o1;
      GenericTreeTableModel.GroupingNode g2 = (GenericTreeTableModel.GroupingNode)o2;
      result =  delegate.compare(g1.getUserObject(), g2.getUserObject());
    }

    /**
     * Compare two leaf nodes by their values in the sort column.
     */
    else if(o1 instanceof GenericTreeTableModel.LeafNode && o2 instanceof GenericTreeTableModel.LeafNode) {
      GenericTreeTableModel.LeafNode leaf1 = (GenericTreeTableModel.LeafNode)o1;
      GenericTreeTableModel.LeafNode leaf2 = (GenericTreeTableModel.LeafNode)o2;
      result = delegate.compare(leaf1.getUserObject(col), leaf2.getUserObject(col));
    }

    /**
     * These compare a leaf to a group.
     */
    else if(o1 instanceof GenericTreeTableModel.GroupingNode && o2 instanceof GenericTreeTableModel.LeafNode) {
      // A mixed pair compares the group's user object with the leaf's sort-column value, so groups
      // and leaves interleave by value.
      result = compareLeafAndGroup((GenericTreeTableModel.GroupingNode)o1, (GenericTreeTableModel.LeafNode)o2);
    }
    else if(o1 instanceof GenericTreeTableModel.LeafNode && o2 instanceof GenericTreeTableModel.GroupingNode) {
      /**
       * Need to flip the order of o1 and o2 to handle the comparison properly
       */
      result = compareLeafAndGroup((GenericTreeTableModel.GroupingNode)o2, (GenericTreeTableModel.LeafNode)o1) * -1;
    } else {
      // Any other pairing goes straight to the delegate with the raw objects.
      result = delegate.compare(o1, o2);
    }

    // Descending order is made by negating the result of every branch above.
    if (isAscending) { return result; }
    else {
      return result * -1;
    }
  }

  private int compareLeafAndGroup(GenericTreeTableModel.GroupingNode group,
                                  GenericTreeTableModel.LeafNode leaf) {
    return delegate.compare(group.getUserObject(), leaf.getUserObject(col));
  }

  /**
   * Returns the new direction, where true means ascending.
   */
  public boolean flipComparison() {
    isAscending = !isAscending;
    return isAscending;
  }

  public boolean isAscending() {
    return isAscending;
  }

  public void setAscending() {
    isAscending = true;
  }

  public void setDescending() {
    isAscending = false;
  }
}
