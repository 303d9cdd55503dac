package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.table.export.ExportAction;

/**
 * An <code>ExportAction</code> which displays a warning if the table is
 * currently grouping columns.  If the user continues with the export, the
 * table structure will be reset and the action will then continue in the
 * normal fashion.
 *
 */
public class GridTableExportAction extends ExportAction {

   private RightHandEntityContentController controller;

   public GridTableExportAction(String name,
                                RightHandEntityContentController
                                controller) {
      // The controller cannot be null, since its table is read before the field is set.
      super(name, controller.getTable());
      this.controller = controller;
   }

   public void actionPerformed(ActionEvent e) {
      // determine if the table is currently grouping.  If it is, we are
      // required to warn the user.
      if (((GridTable)table).getGridTableModel().areAnyColumnsGrouped()) {
         // If yes, display a warning dialog
         int result = JOptionPaneMultiLine.showConfirmDialog(
                         controller.getContext().getMainWindow(),
                         I18n.getInstance().getI18n("iss.analysis.AnalysisContentController.groupedColumns.message.export"),
                         I18n.getInstance().getI18n("iss.analysis.AnalysisContentController.groupedColumns.title"),
                         JOptionPane.OK_CANCEL_OPTION,
                         JOptionPane.WARNING_MESSAGE);

         // Closing the dialog counts as cancel, and then the grouping is left as it was.
         if (result == JOptionPane.OK_OPTION) {
            // If confirmed, reset the grouping
            ((GridTable)table).getGridTableModel().resetGrouping();
         }
         else {
            // otherwise, abort the action
            return;
         }
      }

      // proceed with the normal action
      super.actionPerformed(e);
   }
}
