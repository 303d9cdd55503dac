/*
 * Swing action that toggles the display of the column selected in a list, through a
 * ColumnSelectionPanel. It is enabled only while a removable, ungrouped column is selected, which
 * is checked against the GridTableModel on every query.
 */
package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.ColumnSelectionPanel;

class DefaultToggleAction extends AbstractAction {
  JList list;
  ColumnSelectionPanel panel;
  GridTableModel model;
  public DefaultToggleAction(JList list, ColumnSelectionPanel panel, GridTableModel model) {
    this.list = list;
    this.panel = panel;
    this.model = model;
  }

  public boolean isEnabled() {
    SortableTableColumn col = (SortableTableColumn)list.getSelectedValue();
    // Derived fresh on each call from the list selection instead of being stored, so no
    // enabled-state change events are fired.
    return col != null && col.isRemovable() && !model.isColumnGrouped(col);
  }


  public void actionPerformed(ActionEvent e) {
    // Checked again because the action can be invoked directly, even while a button shows it as
    // enabled.
    if (isEnabled()) {
      TableColumn col = (TableColumn)list.getSelectedValue();
      panel.toggleColumnDisplayed(col);
    }
  }
}
