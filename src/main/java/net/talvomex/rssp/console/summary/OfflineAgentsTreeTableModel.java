/*
 * Serves a two-column tree-table model over DefaultMutableTreeNode trees whose user objects are
 * OfflineAgentsData: column 0 carries the hierarchy and column 1 the offline count. getTree builds
 * that tree from a managed-object group and a map from group id to a set. Each node's count is the
 * size of the union of its own set and all its descendants' sets, so a member present in several
 * subgroups is counted once. Groups whose count is zero are left out below the top node.
 */
package net.talvomex.rssp.console.summary;

import java.util.HashMap;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import net.talvomex.gui.grid.AbstractTreeTableModel;
import net.talvomex.gui.grid.TreeTableModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;

public class OfflineAgentsTreeTableModel extends AbstractTreeTableModel
{
   
   public OfflineAgentsTreeTableModel(Object root)
   {
      super(root);
   }
   
   /**
    * Only column 0 reports TreeTableModel.class; every other index, even one out of range, reports
    * Object.class.
    */
   public Class getColumnClass(int column)
   {
      switch(column)
      {
        case 0:
            return TreeTableModel.class;
        default:
            return Object.class;
      }
   }

   /**
    * returns the child of <I>parent</I> at index <I>index</I> in the parent's <I>child</I> array.
    */
   public Object getChild(Object parent, int index)
   {
      assert parent instanceof MutableTreeNode;

      // With assertions disabled, a parent that is not a MutableTreeNode fails at this cast
      // instead.
      MutableTreeNode treenode = (MutableTreeNode)parent;
      return treenode.getChildAt(index);
   }

   /**
    * returns the number of children of <I>parent</I>
    */
   public int getChildCount(Object parent)
   {
      assert parent instanceof MutableTreeNode;
   
      MutableTreeNode treenode = (MutableTreeNode)parent;
      return treenode.getChildCount();
   }
   
   public int getColumnCount()
   {
      // Must stay in step with the two names in getColumnName and the column-1 value in
      // getValueAt.
      return 2;
   }

   public String getColumnName(int column)
   {
      // Headers are looked up on every call; any index other than 0 or 1 returns null.
      switch(column)
      {
      case 0:
          return I18n.getInstance().getI18n("iss.summary.portlet.offlineAgents.groupName");
      case 1:
          return I18n.getInstance().getI18n("iss.summary.portlet.offlineAgents.offlineAgentCount");
      default:
            return null;
      }
   }
   
   /**
    * Returns an unlabelled root with a single child: the node for the given group, which is added
    * even when its count is 0. Only two levels are built below it, children and grandchildren.
    * Deeper groups still add to their ancestors' counts but get no rows.
    */
   public DefaultMutableTreeNode getTree(HashMap groupCountMap, ManagedObject node) {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      OfflineAgentsData  rootGroup = new OfflineAgentsData(node, getGroupCount(groupCountMap, node).size());
      DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(rootGroup);

      for (int i = 0; i < node.getChildCount(); i++) {
         ManagedObject childNode = (ManagedObject) node.getChildAt(i);
         OfflineAgentsData childGroup = new OfflineAgentsData (childNode, getGroupCount(groupCountMap, childNode).size());
         if (childGroup.getCount().intValue() > 0)
         {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(childGroup);

            for (int j = 0; j < childNode.getChildCount(); j++) {
               ManagedObject grandChildNode = (ManagedObject) childNode.getChildAt(j);
               OfflineAgentsData childGrp = new OfflineAgentsData (grandChildNode, getGroupCount(groupCountMap, grandChildNode).size());
               if (childGrp.getCount().intValue() > 0)
               {
                  DefaultMutableTreeNode grandchild = new DefaultMutableTreeNode(childGrp);
                  child.add(grandchild);
               }
            }
            topNode.add(child);
         }
      }
      root.add(topNode);
      return root;
   }

   
   /**
    * A leaf returns the set mapped to its id, or a new empty set. An inner node starts from its
    * own mapped set and adds every descendant's entries recursively. Every node reached must be a
    * GroupNode, or the cast fails.
    */
   private HashSet getGroupCount(HashMap groupCountMap, ManagedObject node) {
      HashSet union;
      if (node.getChildCount() == 0) {   //this is the bottom node which has count, get the count
         if (groupCountMap.containsKey(((GroupNode)node).getId())) {
            union = (HashSet) groupCountMap.get(((GroupNode)node).getId());
         } else {
            union = new HashSet();
         }
      } else {  
         if (groupCountMap.containsKey(((GroupNode)node).getId())) {
            union = (HashSet) groupCountMap.get(((GroupNode)node).getId());
         } else {
            union = new HashSet();
         }
         for (int i = 0; i < node.getChildCount(); i++) {
            ManagedObject child = (ManagedObject) node.getChildAt(i);
            union.addAll(getGroupCount(groupCountMap, child));
         }
      }
      return union;
   }

   /**
    * returns the value for the node <I>node</I>,
    * at column number <I>column</I>.
    */
   public Object getValueAt(Object node, int column)
   {
      assert node instanceof DefaultMutableTreeNode;
      DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)node;
      if (treenode != null )
      {
         // Column 1 gives the count. Column 0, any other index, and a node without
         // OfflineAgentsData, such as the unlabelled root, all give null.
         OfflineAgentsData oaData = (OfflineAgentsData)treenode.getUserObject();
         if (oaData != null)
         {
            switch(column)
            {
            case 1:
               return oaData.getCount();
            default:
               break;                     
            }
         }       
      }
      return null;
   }
}
