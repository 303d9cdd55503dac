/*
 * Holds the grouping tree's root and a buffer of row ids keyed by cell value. The caller fills the
 * buffer for one column, and groupBy turns it into nodes and then empties it. The first grouping
 * hangs one node per value under the root. Later groupings split each node that holds ids into
 * child nodes, one per value found among its rows.
 */
package net.talvomex.rssp.components.grouptable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class GroupingNodeCollection {
  
  protected GroupingNode root;
  protected IndexBuffer buffer;  // Temporary structure for storing the rowids grouped by "key"
  
  public GroupingNodeCollection() {
    root = GroupingNode.createRoot();
    buffer = new IndexBuffer();
  }
  
  public boolean hasGroups() {
    return root.hasNodes();
  }
  
  public void addToBuffer(Object identifer, int index) {
    buffer.add(identifer, index);
  }
  
  public Object rowIndexAt(int wantedRow) {
    return root.rowAt(wantedRow);
  }
  
  public boolean isGroupingRow(Object o) {
    return (o instanceof GroupingNode);
  }

  public void groupBy(int columnIndex) {
    // Groups appear in the order the buffer's key set iterates, not sorted by value.
    Set setView = buffer.hashtable.keySet();
    Iterator setIterator = setView.iterator();  
    
    if (!root.hasNodes()){      
      while (setIterator.hasNext()) {
        Object lookupKey = setIterator.next(); 
        GroupingNode newNode = new GroupingNode(lookupKey, columnIndex);
        root.addNode(newNode);
        newNode.setLeafValues(buffer.get(lookupKey));
      }
    } else {
      // The node list is captured before the loop, so nodes created inside it are not split again
      // in the same pass.
      ArrayList<GroupingNode> leafNodes = root.getAllNodes(); //Capture the original leaf nodes
      for(int i = 0; i < leafNodes.size(); i++) {
        GroupingNode node = leafNodes.get(i);
        setIterator = setView.iterator();  
        while (setIterator.hasNext()) {
          Object lookupKey = setIterator.next(); 
          ArrayList<Integer> bufferValueList = buffer.get(lookupKey);
          ArrayList<Integer> intersection = (ArrayList<Integer>)CollectionUtils.intersection(bufferValueList, node.getAllLeafValues());
          
          if (intersection.size() > 0) {
            // Removing the matched ids from the buffer list stops them from joining another node
            // later in the pass.
            bufferValueList.removeAll(intersection);
            node.removeLeafs(intersection);
            GroupingNode newNode = new GroupingNode(lookupKey, columnIndex);
            node.addNode(newNode);
            newNode.setLeafValues(intersection);
          }
        }
      }
    }
    // The buffer is cleared here, so the next grouping must fill it again.
    clearBuffer(); //Must clear the buffer before subsequent groups can be added.
  }
  
  protected int getRowCount() {
    return root.getLeafCount();
  }
  
  protected void clearBuffer() {
    buffer.clear();
  }
}
