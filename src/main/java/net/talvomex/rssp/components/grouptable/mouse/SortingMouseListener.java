/*
 * Sorts the table on a single left click in a header column through GroupingTable.sortBy, ignoring
 * clicks while disabled, already consumed, repeated, outside any column, or within five pixels of
 * a column edge.
 */
package net.talvomex.rssp.components.grouptable.mouse;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

import net.talvomex.rssp.components.grouptable.GroupingTable;
import net.talvomex.rssp.components.grouptable.SortedGroupingModel;

public class SortingMouseListener extends MouseAdapter {
   private static final int COLUMN_BORDER_SIZE = 5;

   protected GroupingTable table;
   protected SortedGroupingModel theModel;

   public SortingMouseListener(GroupingTable theTable) {
      table = theTable;
      theModel = table.getSortedModel();
   }

   public void mouseClicked(MouseEvent e) {
      if (table.isEnabled()) {
         if (e.getButton() == MouseEvent.BUTTON1) {
            int tableColumn = table.columnAtPoint(e.getPoint());

            // Only the first click of a double click sorts; the second would flip the direction
            // back.
            if (e.isConsumed() || e.getClickCount() > 1) {
               return;
            }
            if (tableColumn < 0) {
               return;
            }
            // clicks near a column border are meant for resizing, not sorting
            if (isPointOnTheEdge(e.getPoint(), tableColumn)) {
               return;
            }

            table.sortBy(tableColumn, e.isShiftDown());
         }
      }
   }


   private boolean isPointOnTheEdge(Point point, int tableColumn) {
      int x = 0;

      // Sums the widths of the columns left of this one to find its left edge; example: widths 100
      // and 80 put column 1 from 100 to 180, so x 103 or 177 counts as an edge while 105 does not,
      // as the test is strict.
      for (int i = 0; i < tableColumn; i++) {
         x += table.getColumnModel().getColumn(i).getWidth();
      }

      TableColumn tcol = table.getColumnModel().getColumn(tableColumn);

      return (((point.x - x) < (COLUMN_BORDER_SIZE))
            || ((x + tcol.getWidth() - point.x) < (COLUMN_BORDER_SIZE)));
   }
}
