/*
 * Shows offline-agent groups as a tree table with the root row hidden and every node expanded on
 * construction. Each tree cell is drawn as a folder label whose icon follows its expanded state
 * and whose colours follow selection and focus. resizeToBestFit sizes the columns to the view. It
 * first measures each column's best fit over the visible rows and spreads any spare width across
 * the columns. If the best fits do not fit, it starts from minimum widths, grants best fits to the
 * columns the shared spare width can satisfy, and splits the rest among the others.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.grid.JTreeTable;
import net.talvomex.gui.grid.TreeTableModel;
import net.talvomex.rssp.entity.ImageManager;

public class OfflineAgentsTreeTable extends JTreeTable
{
   /**
    * Model given to the constructor, kept here as well as being handed to the superclass.
    */
   TreeTableModel treeTableModel;
   
   public OfflineAgentsTreeTable(TreeTableModel treeTableModel)
   {
      super(treeTableModel);
      this.treeTableModel = treeTableModel;
      setRowHighlights(true);
      tree.setRootVisible(false);
      TreeCellRenderer treeCellRenderer = new TreeCellRenderer();
      tree.setCellRenderer(treeCellRenderer);
      // Runs after the renderer is installed and starts at the model root, so the whole tree opens
      // expanded even though the root row itself is hidden.
      expandAll(new TreePath(treeTableModel.getRoot()), true);
   }
   
   /**
    * Recurses depth first over the subtree below parent and handles each path after its children.
    * When collapsing, the path that has no parent, the root, is left expanded.
    */
   public void expandAll(TreePath parent, boolean expand) {
      // Traverse children
      TreeNode node = (TreeNode)parent.getLastPathComponent();
      if (node.getChildCount() >= 0) {
         for (Enumeration e=node.children(); e.hasMoreElements(); ) {
            TreeNode n = (TreeNode)e.nextElement();
            TreePath path = parent.pathByAddingChild(n);
            expandAll(path, expand);
         }
      }

      // Expansion or collapse must be done bottom-up
      if (expand) {
         tree.expandPath(parent);
      } else {
       if (parent.getParentPath() != null)
        tree.collapsePath(parent);
      }
   }
   
   /**
    * Expands only the direct children of parent, one level deep, and leaves deeper nodes as they
    * are.
    */
   public void expandFirstNode(TreePath parent) {
      // Traverse children
      TreeNode node = (TreeNode)parent.getLastPathComponent();
      if (node.getChildCount() >= 0) {
         for (Enumeration e=node.children(); e.hasMoreElements(); ) {
            TreeNode n = (TreeNode)e.nextElement();
            TreePath path = parent.pathByAddingChild(n);
            tree.expandPath(path);
         }
      }
   }
   
   public class TreeCellRenderer extends DefaultTreeCellRenderer
   {     
      /**
       * The superclass call still runs, but the component returned is a fresh JLabel holding the
       * node's text, so the default renderer's icon and colours are not used. Selected cells take
       * the table's selection colours only while this table is the permanent focus owner, and fall
       * back to the system control colour otherwise.
       */
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
          boolean expanded, boolean leaf, int row, boolean hasFocus)   
      {
         super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
         JLabel label = new JLabel(value.toString());
         if(expanded){
            label.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE_OPEN));
         } else {
            label.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE));
         }
         if (selected){        
             if (OfflineAgentsTreeTable.this == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) {             
                 label.setBackground(OfflineAgentsTreeTable.this.getSelectionBackground());
                 label.setForeground(OfflineAgentsTreeTable.this.getSelectionForeground());
             } else {
                 label.setBackground(SystemColor.control);
                 label.setForeground(tree.getForeground());
             }
         }
         // Set every time a cell is rendered, so the tree keeps a hand cursor.
         tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         return label;
      }
   }

   public void resizeToBestFit()
   {
       // Example: a 200 pixel view with 20 pixel rows and 50 model rows measures over min(10, 50)
       // = 10 rows. Before layout the visible height is 0, so a zero count is replaced by all
       // model rows.
       double visibleRowCount = Math.min( Math.round(getVisibleRect().getHeight() / getRowHeight()),
               getModel().getRowCount() );
       if (visibleRowCount == 0.0 && getModel().getRowCount() > 0)
       {
           visibleRowCount = getModel().getRowCount();
       }

       int numCols = getColumnCount();
       int[] bestFits = new int[numCols];
       int[] minSizes = new int[numCols];
       double visibleWidth = getViewWidth();
       double totalWidth = 0.0;
       double minWidth = 0.0;

       totalWidth = calculateTotalWidth(visibleRowCount, bestFits);
       // If the best fits fit the view, the spare width is shared out. Otherwise minimum widths
       // that include header widths are tried, and header widths are dropped if even those
       // overflow.
       if (totalWidth <= visibleWidth)
       {
           setWithTotalWidth(totalWidth, visibleWidth, bestFits);
       }
       else
       {
           minWidth = calculateMinWidth(true, minSizes);
           if (minWidth > visibleWidth) {
               minWidth = calculateMinWidth(false, minSizes);
           }
           setWithMinWidth(minWidth, visibleWidth, bestFits, minSizes);
       }
   }

   /**
    * Fills bestFits for each column over visibleRowCount rows and returns their sum, so the array
    * needs one slot per column.
    */
   private double calculateTotalWidth(double visibleRowCount, int[] bestFits) {
       double total = 0.0;
       for (int i = 0; i < getColumnCount(); i++) {
           bestFits[i] = getBestFitSizeForColumn(getColumnModel().getColumn(i),
                   visibleRowCount);
           total += bestFits[i];
       }
       return total;
   }

   /**
    * Same pattern for minimum sizes; the second call, without headers, overwrites minSizes.
    */
   private double calculateMinWidth(boolean withHeaders, int[] minSizes) {
       double total = 0.0;
       for (int i = 0; i < getColumnCount(); i++) {
           minSizes[i] = getMinSizeForColumn(getColumnModel().getColumn(i),
                   withHeaders);
           total += minSizes[i];
       }
       return total;
   }

   private void setWithTotalWidth(double totalWidth, double visibleWidth, int[] bestFits) {

    int numCols = getColumnCount();
    if (numCols == 0)
        return;

    // we have extra space available, so divide this equally between columns
    int extra = (int) visibleWidth - (int) totalWidth;
    int extraPer = extra / numCols;
    int extraMod = extra % numCols;

    for (int i = 0; i < numCols; i++) {
        TableColumn column = getColumnModel().getColumn(i);
        int bestFit = bestFits[i];
        bestFit += extraPer;
        if (extraMod > 0) {
            bestFit++;
            extraMod--;
        }

        column.setPreferredWidth(bestFit);
    }
   }

   /**
    * Each pass shares the remaining extra equally among the unresolved columns. A column whose
    * minimum plus that share reaches its best fit is fixed at its best fit and returns its
    * surplus, which enlarges later shares. The loop stops when a pass fixes nothing or no columns
    * remain. Here totalWidth is the minimum-width sum, and extra can be negative, which gives a
    * zero or negative share.
    */
   private void setWithMinWidth(double totalWidth, double visibleWidth,
           int[] bestFits, int[] minSizes)
   {
       int numCols = getColumnCount();
       int curNumCols = numCols;

       // we have extra space available, so divide this equally between columns
       int extra = (int) visibleWidth - (int) totalWidth;

       int[] sizes = new int[numCols];

       boolean keepGoing = true;
       int extraPer = 0;
       int extraMod = 0;

       while (keepGoing && curNumCols > 0)
       {
           // Example: extra 150, minimums 50,50,50 and best fits 80,200,200. Pass one, with share
           // 50, fixes column 0 at 80 and leaves extra 120. Pass two, with share 60, fixes
           // nothing, so columns 1 and 2 get 110 each, totalling 300.
           keepGoing = false;

           extraPer = extra / curNumCols;
           extraMod = extra % curNumCols;

           for (int i = 0; i < numCols; i++)
           {
               // A zero entry means unset, so a column whose best fit is 0 is never treated as
               // fixed.
               if (sizes[i] > 0)   // already set
               {
                   continue;
               }

               int bestFit = bestFits[i];
               int minSize = minSizes[i];
               // extraPer is not recomputed within a pass, so surplus returned here helps only
               // from the next pass on.
               int newSize = minSize + extraPer;

               if (newSize >= bestFit)  // plenty of room -- set at best
               {
                   sizes[i] = bestFit;
                   extra -= (bestFit - minSize);
                   keepGoing = true;
                   curNumCols--;
               }
           }
       }

       // set the size of the remaining columns
       for (int i = 0; i < sizes.length; i++)
       {
           TableColumn column = getColumnModel().getColumn(i);
           if (sizes[i] > 0)
           {
               column.setPreferredWidth(sizes[i]);
           }
           else
           {
               // Unfixed columns get their minimum plus the last pass's share, and the remainder
               // is handed out one pixel at a time from the left.
               int newWidth = minSizes[i] + extraPer;
               if (extraMod > 0)
               {
                   newWidth++;
                   extraMod--;
               }
               column.setPreferredWidth(newWidth);
           }
       }
   }

   /**
    * Returns the larger of the header's preferred width, used only when withHeaders is set, and
    * the column's own minimum width.
    */
   public int getMinSizeForColumn(TableColumn column, boolean withHeaders)
   {
       int headerWidth = withHeaders ? getHeaderPreferredWidth(column) : 0;
       int cellWidth = column.getMinWidth();
       return Math.max(headerWidth, cellWidth);
   }
}
