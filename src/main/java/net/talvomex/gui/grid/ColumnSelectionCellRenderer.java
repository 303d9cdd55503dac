/*
 * Renders each column in a column-selection list as a check box labelled with its header text.
 * Whether the box is ticked comes from the list's ColumnSelectionModel, as does whether it can be
 * used.
 */
package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JList;

import net.talvomex.gui.CheckBoxListCellRenderer;

public class ColumnSelectionCellRenderer extends CheckBoxListCellRenderer {
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list,value,index,isSelected, cellHasFocus);
    // The cast requires the list's model to be a ColumnSelectionModel; any other model throws
    // ClassCastException.
    ColumnSelectionModel model = (ColumnSelectionModel)list.getModel();
    SortableTableColumn col = (SortableTableColumn)value;
    // The box is disabled for a column that is not removable or is currently grouped.
    box.setEnabled(model.canBeRemoved(col));

    setSelected(model.isColumnDisplayed(col));
    return this;
  }

  protected String renderValue(Object value) {
    return((SortableTableColumn)value).getHeaderValue().toString();
  }
}
