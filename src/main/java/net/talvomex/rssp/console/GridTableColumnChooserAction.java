package net.talvomex.rssp.console;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.ColumnSelectionPanel;
import net.talvomex.gui.table.filter.AbstractFilterTable;

/**
 *
 * Action for viewing a grid table column chooser panel and enabling users to
 * add/remove columns.
 *
 */
public class GridTableColumnChooserAction extends EnablingAction {
   
   AbstractFilterTable table;
   ContentController controller;
   
   public GridTableColumnChooserAction(String name, AbstractFilterTable
      table, ContentController controller) {
      super(name);
      putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/selectColumns.png")));
      putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns.description"));
      this.table = table;
      this.controller = controller;
   }
   
   public void actionPerformed(ActionEvent e) {
      ColumnSelectionPanel panel =
         new ColumnSelectionPanel(table.getColumnModel());
      StandardDialog dialog =
         StandardDialog.createOkCancel(table, panel, null);
      dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.selectColumns.dialog.name"));
      dialog.pack();
      // We want to pack and then make the dialog fatter than it needs to be.
      // This allows all the column names to be more easily read
      Dimension dim = dialog.getSize();
      // Only a narrow (w/h < 0.75) or wide (w/h > 1.34) dialog is stretched by 1.618: 200x400
      // becomes 323x400, while 300x600 becomes 485x600. Anything in between keeps its packed size.
      if (dim.getWidth() / dim.getHeight() < .75)
         dim.setSize(dim.width * 1.618, dim.height);
      else if (dim.getWidth() / dim.getHeight() > 1.34)
         dim.setSize(dim.width, dim.height * 1.618);
      dialog.setSize(dim);
      // 1 is returned when the dialog is confirmed with OK
      if (dialog.showDialog(false) == StandardDialog.OK_OPTION) {
         // Save a snapshot of the current state for history
         controller.getContext().saveCurrentViewToHistory();
         panel.commitColumnChanges();
      }
   }
   
}
