/*
 * Check-box list renderer for a GridTableColumnSelectionListModel. Each row shows a column's
 * header text, ticked when the model reports the column as displayed, enabled only if it can be
 * removed, and coloured with the list's selection colours when selected.
 */
package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JList;

import net.talvomex.gui.CheckBoxListCellRenderer;

class DefaultCheckBoxListCellRenderer extends CheckBoxListCellRenderer {
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list,value,index,isSelected, cellHasFocus);
    // The list's model must be a GridTableColumnSelectionListModel, or the cast throws
    // ClassCastException.
    GridTableColumnSelectionListModel model = (GridTableColumnSelectionListModel)list.getModel();
    SortableTableColumn col = (SortableTableColumn)value;
    box.setEnabled(model.canBeRemoved(col));

    setSelected(model.isColumnDisplayed(col));
    setText(col.getHeaderValue().toString());
    // Selection colours are used only while the list is enabled; in a disabled list, selected rows
    // keep the normal colours.
    if (isSelected && list.isEnabled()) { setCellColors( list.getSelectionForeground(), list.getSelectionBackground()); }
    else {
      setCellColors(list.getForeground(), list.getBackground());
    }
    return this;
  }

  protected String renderValue(Object value) {
    return((SortableTableColumn)value).getHeaderValue().toString();
  }
}
