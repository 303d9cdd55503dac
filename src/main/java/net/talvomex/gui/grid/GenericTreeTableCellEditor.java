/*
 * Wraps a table cell editor so it can edit leaf rows of a GenericTreeTable. A LeafNode value is
 * replaced by its user object for the column, found by converting the display column index through
 * the tree table's model; any other value is passed unchanged. Every other editor call, including
 * listener registration, goes straight to the wrapped editor.
 */
package net.talvomex.gui.grid;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class GenericTreeTableCellEditor implements TableCellEditor {
  TableCellEditor leafEditor;

  public GenericTreeTableCellEditor(TableCellEditor editor) {
    this.leafEditor = editor;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Used only with GenericTreeTable; any other table throws ClassCastException.
    GenericTreeTable grid = (GenericTreeTable)table;
    Object underlyingValue = getUnderlyingValue(value, grid, column);
    return leafEditor.getTableCellEditorComponent(table, underlyingValue, isSelected, row, column);
  }

  private Object getUnderlyingValue(Object value, GenericTreeTable treeTable, int column) {
    if (value instanceof GenericTreeTableModel.LeafNode) {
      GenericTreeTableModel.LeafNode leaf = (GenericTreeTableModel.LeafNode)value;
      // The view column index is converted to the model's table column before the leaf's value is
      // read, so reordered columns still edit the right value.
      Object underlyingValue = leaf.getUserObject(treeTable.getTheModel().convertDisplayIndexToTableColumn(column));
      return underlyingValue;
    }
    return value;
  }

  public Object getCellEditorValue() {
    return leafEditor.getCellEditorValue();
  }

  public boolean isCellEditable(EventObject anEvent) {
    return leafEditor.isCellEditable(anEvent);
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return leafEditor.shouldSelectCell(anEvent);
  }

  public boolean stopCellEditing() {
    return leafEditor.stopCellEditing();
  }

  public void cancelCellEditing() {
    leafEditor.cancelCellEditing();
  }

  public void addCellEditorListener(CellEditorListener l) {
   // Listeners are registered on the wrapped editor itself, so its events name that editor as
   // their source.
   leafEditor.addCellEditorListener(l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
   leafEditor.removeCellEditorListener(l);
  }
}
