/*
 * Restores events cleared earlier by reusing ClearEventsAction's flow, replacing its enabling
 * test, background notice, clear call and confirmation dialog. The action is enabled only for a
 * non-detail view that shows the "Cleared Count" column and has selected rows. The background
 * notice can be turned off through a stored configuration flag.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.PersistenceView;

// A ClearEventsAction for restoring cleared events
public class RestoreEventsAction extends ClearEventsAction implements ActionEnabler {

    /**
     * Constructs a new restore action
     */
    public RestoreEventsAction(String name, AnalysisContentController analysisController) {
        super(name, analysisController);
    }

    /**
     * @see net.talvomex.gui.ActionEnabler#shouldEnable()
     */
    public boolean shouldEnable() {
        PersistenceView persistenceView = controller.getPersistenceView();
        if (persistenceView != null) {
            List<String> visibleColumns = persistenceView.getVisibleColumnDatabaseNames(true);
            // All three conditions must hold: the visible columns include "Cleared Count", the
            // detail flag is off, and at least one row is selected.
            return visibleColumns.contains("Cleared Count")
                && !persistenceView.getFlag(PersistenceView.DETAIL_FLAG) && controller.getSelectedRowCount(true) > 0;
        }
        return false;
    }

    // show background feedback
    protected void showBackgroundFeedback() {
        // A missing setting defaults to "false", and Boolean.valueOf treats any text other than a
        // case-insensitive "true" as false, so the notice is shown unless the flag was stored as
        // true.
        Boolean ignore = Boolean.valueOf(
            controller.getContext().getConfig(
                "/iss/console/analysis/clearevents/@ignore", "false"));
        if (!ignore.booleanValue()) {
            JCheckBox box = new JCheckBox(I18n.getInstance().getI18n("ClearEventsAction.DoNotShowAgain"), false);
            // Columns are a 10-pixel margin, the preferred width and another margin. Rows are a
            // margin, the label, a gap and the checkbox, which is why the components go in cells
            // 1,1 and 1,3.
            double[][] sizes = { { 10, TableLayout.PREFERRED, 10 },
                { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED } };
            TableLayout layout = new TableLayout(sizes);
            JPanel panel = new JPanel(layout);
            panel.add(new JLabel(I18n.getInstance().getI18n("RestoreEventsAction.confirmBackground")), "1,1");
            panel.add(box, "1,3");
            Action helpAction = controller.getContext().getHelpAction(getClass(), "RestoreEventsAction.showBackgroundFeedback");
            StandardDialog standardDialog = StandardDialog.createOkHelp(controller.getContext().getMainWindow(), panel, null, helpAction);
            standardDialog.setTitle(I18n.getInstance().getI18n("ClearEventsAction.backgroundTitle"));
    
            if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
                // The flag is written only when the dialog is closed with OK and the box is
                // ticked, and then always as "true".
                if (box.isSelected()) {
                    controller.getContext().setConfig(
                            "/iss/console/analysis/clearevents/@ignore",
                            String.valueOf(box.isSelected()));
                }
            }
        }
    }

    // execute a restore.  the arg is ignored
    protected void doClear(boolean ignored) {
        // Forwards false to ClearEventsAction.doClear whatever value the caller passed.
        super.doClear(false);
    }

    /**
     * Shows a confirmation dialog.
     * @return The JOptionPane result (JOptionPane.*)
     */
    public int confirmDialog() {
        Component parent = controller.getContext().getMainWindow();
        String message = I18n.getInstance().getI18n("RestoreEventsAction.confirmDelete.Message");
        String title = I18n.getInstance().getI18n("RestoreEventsAction.confirmDelete.Title");
        // The result is YES_OPTION, NO_OPTION or CLOSED_OPTION as defined by JOptionPane.
        return JOptionPaneMultiLine.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
        	JOptionPane.QUESTION_MESSAGE);
    }
}
