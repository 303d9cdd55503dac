/*
 * A node in the grouping tree that holds a group value, the column it came from, its child nodes
 * and its own row ids. ancestorCount is the number of rows beneath the node in the flattened view:
 * each leaf counts 1 and each child counts 1 plus its own count. Every change is pushed up to the
 * root. The flattened order is the node, then its children in order, then its leaves. rowAt walks
 * that order to turn a visual row into a node or a row id.
 */
package net.talvomex.rssp.components.grouptable;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.SortableTableColumn;

public class GroupingNode {

  protected Object value;
  protected int tableColumnIndex;
  protected GroupingNode parent;
  protected int ancestorCount;
  protected ArrayList<Integer> leafIdentifiers;
  protected ArrayList<GroupingNode> childrenNodes; 

  public GroupingNode(Object value, int tableColumnIndex) {
    this.value = value;
    this.tableColumnIndex = tableColumnIndex;
    this.ancestorCount = 0;
    this.leafIdentifiers = new ArrayList<Integer>();
    this.childrenNodes = new ArrayList<GroupingNode>();
  }

  public static GroupingNode createRoot() {
    return new GroupingNode("ROOT", -1);
  }

  public boolean isRoot() {
    // Both checks are needed: a group whose value happens to be "ROOT" is not the root unless its
    // column index is also -1.
    return (("ROOT".equals(this.value)) && (tableColumnIndex == -1));
  }

  /**
   * Pushes the change up through each parent to the root, so a non-root node must have its parent
   * set first.
   */
  public void adjustAncestorCount(int value) {
    this.ancestorCount = this.ancestorCount + value;
    if (!isRoot()) {
      this.parent.adjustAncestorCount(value);
    }
  }

  public Object getValue() {
    return value;
  }

  public int getAncestorCount() {
    return ancestorCount;
  }

  /**
   * Example: the root sits at -1, child A has 2 leaves and child B has 1. Row 0 is A, row 2 is A's
   * second leaf (2 - 0 - 1 = 1), row 3 falls past A's span (0 to 2) and is B, and row 4 is B's
   * first leaf.
   */
  protected Object rowAt(int wantedIndex, int currentIndex) {
    if (wantedIndex == currentIndex) {
      return this;
    } else if (hasNodes()) {
      int examinedIndex = currentIndex;
      for(GroupingNode node : childrenNodes) {
        if (node.containsWantedRow(wantedIndex, examinedIndex+1)) {
          return node.rowAt(wantedIndex, examinedIndex + 1);
        }
        examinedIndex = examinedIndex + node.ancestorCount + 1;
      }
    }
    // No child covers the index, so it counts past this node's header into its leaf ids.
    int mustBeLeaf = wantedIndex - currentIndex - 1;
    return getAllLeafValues().get(mustBeLeaf);
  }

  private boolean containsWantedRow(int wantedIndex, int currentIndex) {
    return (wantedIndex >= currentIndex && wantedIndex <= currentIndex + ancestorCount);
  }

  public Object rowAt(int index) {
    return this.rowAt(index, -1);
  }

  public void addLeaf(int id) {
    leafIdentifiers.add(id);
    this.adjustAncestorCount(1);
  }

  /**
   * Adjusts the counts by the change in size and keeps the passed list itself as this node's
   * leaves.
   */
  public void setLeafValues(ArrayList<Integer> leafValues) {
    int adjustment = leafValues.size() - leafIdentifiers.size();
    this.adjustAncestorCount(adjustment);
    leafIdentifiers = leafValues;
  }

  /**
   * The count drops by the size of the passed list, so it stays right only when every id passed is
   * present in this node.
   */
  public void removeLeafs(ArrayList<Integer> removeValues) {
    leafIdentifiers.removeAll(removeValues);
    this.adjustAncestorCount(-removeValues.size());
  }

  public void addNode(GroupingNode node) {
    // The parent is set before adjusting, so the child's later leaf changes reach the root.
    node.setParent(this);
    childrenNodes.add(node);
    this.adjustAncestorCount(node.ancestorCount + 1);
  }

  public boolean hasNodes(){
    return !childrenNodes.isEmpty();
  }

  /**
   * True when the node holds its own ids. The recursive getters below then stop here and do not
   * visit any children.
   */
  public boolean isLeafNode(){
    return !leafIdentifiers.isEmpty();
  }


  public void clearLeafValues() {
    this.adjustAncestorCount(-leafIdentifiers.size());
    leafIdentifiers.clear();
  }

  protected void setParent(GroupingNode myParent) {
    this.parent = myParent;
  }

  //Get all leaf values from myself and all children
  public ArrayList<Integer> getAllLeafValues() {
    ArrayList<Integer> list = new ArrayList<Integer>();
    return getAllLeafValues(list);
  }

  //Get only my leaf values
  public ArrayList<Integer> getLeafValues() {
    return leafIdentifiers;
  }

  private ArrayList<Integer> getAllLeafValues(ArrayList<Integer> list) {
    if (isLeafNode()) {
      list.addAll(leafIdentifiers);
    } else {
      for(int i = 0; i < childrenNodes.size(); i++) {
        GroupingNode node = childrenNodes.get(i);
        node.getAllLeafValues(list);
      }
    }
    return list;
  }

  //Get all leaf count from myself and all children
  public int getLeafCount() {
    return getLeafCount(0);
  }

  /**
   * Threads the running total through the recursion, adding only the leaf id counts; group nodes
   * add nothing.
   */
  private int getLeafCount(int currentCount) {
    if (isLeafNode()) {
      currentCount += leafIdentifiers.size();
    } else {
      for(int i = 0; i < childrenNodes.size(); i++) {
        GroupingNode node = childrenNodes.get(i);
        currentCount = node.getLeafCount(currentCount);
      }
    }
    return currentCount;
  }

  //Get only my nodes
  public ArrayList<GroupingNode> getNodes() {
    return childrenNodes;
  }

  //Get all nodes holding leaf values, from myself and all children
  public ArrayList<GroupingNode> getAllNodes() {
    ArrayList<GroupingNode> list = new ArrayList<GroupingNode>();
    return getAllLeafNodes(list);
  }

  private ArrayList<GroupingNode> getAllLeafNodes(ArrayList<GroupingNode> list) {
    if (isLeafNode()) {
      list.add(this);
    } else {
      for(int i = 0; i < childrenNodes.size(); i++) {
        GroupingNode node = childrenNodes.get(i);
        node.getAllLeafNodes(list);
      }
    }
    return list;
  }

  /**
   * Orders only this node's own ids, using a LeafComparator built from the column and the wrapped
   * model; child nodes are left as they are.
   */
  public void sortLeafs(SortableTableColumn sortableColumn, AbstractTableModel tableModel) {
    LeafComparator comparator = new LeafComparator(sortableColumn,tableModel);
    Collections.sort(leafIdentifiers,comparator);
  }
}
