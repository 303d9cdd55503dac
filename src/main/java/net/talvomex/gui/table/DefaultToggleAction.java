package net.talvomex.gui.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.table.TableColumn;

/**
 * The action that is called when the toggle column button in the list
 * of table columns is clicked.
 * 
 */
class DefaultToggleAction extends AbstractAction
{
  JList list;
  ColumnSelectionPanel panel;

  public DefaultToggleAction(JList list, ColumnSelectionPanel panel)
  {
    this.list = list;
    this.panel = panel;
  }

  public boolean isEnabled()
  {
    return super.isEnabled();
  }

  public void actionPerformed(ActionEvent e)
  {
    // The selected value is cast to TableColumn, so the list must hold only TableColumn entries;
    // with no selection, null is passed on to the panel.
    TableColumn col = (TableColumn)list.getSelectedValue();
    panel.toggleColumnDisplayed(col);
  }
}
