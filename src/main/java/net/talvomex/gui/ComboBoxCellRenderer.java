/*
 * Draws a table cell as a combo box by reusing one JComboBox for every cell. Each call replaces
 * the box's items with the single cell value and copies the table's colours, font and enabled
 * state, so the box shows that value without acting as an editor.
 */
package net.talvomex.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ComboBoxCellRenderer implements TableCellRenderer
{
  JComboBox delegate;

  public ComboBoxCellRenderer(JComboBox localIDTypesEditor)
  {
    this.delegate = localIDTypesEditor;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    if (isSelected) {
      this.delegate.setForeground(table.getSelectionForeground());
      this.delegate.setBackground(table.getSelectionBackground());
    }
    else
    {
      this.delegate.setForeground(table.getForeground());
      this.delegate.setBackground(table.getBackground());
    }
    this.delegate.setFont(table.getFont());
    this.delegate.removeAllItems();
    this.delegate.addItem(value);
    this.delegate.setEnabled(table.isEnabled());
    return this.delegate;
  }
}
