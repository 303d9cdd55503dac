package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table UI that paints only the cells in the clip area and draws the grid lines per cell, skipping
 * the column being dragged in the header.
 */
public class GridTableUI extends BasicTableUI {

  public void paint(Graphics g, JComponent c) {
    if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
      return; // no grid line for empty model
    }

    Rectangle userClip = g.getClipBounds();
    Point upperLeft = userClip.getLocation();
    // The clip's lower-right corner is inclusive, so 1 is subtracted to stay inside the clip. A
    // point past the table's end maps to the last row or column instead.
    Point lowerRight = new Point(userClip.x + userClip.width - 1, userClip.y + userClip.height - 1);

    int firstRow = getRowAtPoint(upperLeft, 0);
    int lastRow = getRowAtPoint(lowerRight, table.getRowCount() - 1);
    int firstColumn = getColumnAtPoint(upperLeft, 0);
    int lastColumn = getColumnAtPoint(lowerRight, table.getColumnCount() - 1);

    paintTable(g, firstRow, firstColumn, lastRow, lastColumn);
  }

  private void paintTable(Graphics g, int firstRow, int firstColumn, int lastRow, int lastColumn) {
    Color originalColor = g.getColor();
    JTableHeader header = table.getTableHeader();
    TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn();
    Rectangle cellBounds;
    TableColumnModel cm = table.getColumnModel();

    for (int row = firstRow; row <= lastRow; row++) {
      int gridXStart = 0;
      int gridXEnd = 0;
      int ybottom = 0;

      // The next column is found from the x just past the previous cell's right edge. When that x
      // falls beyond the last column, the index becomes -1 and the loop ends.
      for (int col = firstColumn; col <= lastColumn && col >= 0; col = cm.getColumnIndexAtX(gridXEnd + 1)) {
        cellBounds = table.getCellRect(row, col, false);
        TableColumn tableCol = cm.getColumn(col);
        if (tableCol != draggedColumn) {
          paintCell(g, cellBounds, row, col);
        }
        if (col == firstColumn) {
          gridXStart = cellBounds.x;
        }
        // The column margin is added so the vertical line falls in the gap between cells, one
        // pixel before the next column starts.
        gridXEnd = cellBounds.x + cellBounds.width + cm.getColumnMargin();
        ybottom = cellBounds.y + cellBounds.height;

        if (table.getShowVerticalLines()) {
          g.setColor(table.getGridColor());
          g.drawLine(gridXEnd - 1, cellBounds.y, gridXEnd - 1, ybottom);
        }
      }
      if (table.getShowHorizontalLines()) {
        g.setColor(table.getGridColor());
        g.drawLine(gridXStart, ybottom, gridXEnd, ybottom);
      }
    }
    g.setColor(originalColor);
  }

  private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
    if (table.isEditing() && table.getEditingRow() == row &&
            table.getEditingColumn() == column) {
      // The editor component is already a child of the table, so it only needs its bounds and
      // layout set. It is painted as a child, not through the renderer pane.
      Component component = table.getEditorComponent();
      component.setBounds(cellRect);
      component.validate();
    }
    else {
      TableCellRenderer renderer = table.getCellRenderer(row, column);
      Component component = table.prepareRenderer(renderer, row, column);
      rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
              cellRect.width, cellRect.height, true);
      // The renderer is detached from rendererPane after painting so the shared renderer component
      // is not left parented there.
      component.getParent().remove(component);
    }
  }

  private int getColumnAtPoint(Point point, int defaultColumn) {
    int col = table.columnAtPoint(point);
    if (col < 0) {
      col = defaultColumn;
    }
    return col;
  }

  private int getRowAtPoint(Point upperLeft, int defaultRow) {
    int row = table.rowAtPoint(upperLeft);
    if (row < 0) {
      row = defaultRow;
    }
    return row;
  }
}//end class
