package net.talvomex.rssp.console.repository;

import foxtrot.Task;
import foxtrot.Worker;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * <p>
 * Progress dialog and static utility for resyncing the entire CML repository.
 * </p>
 */
public class CmlRepositoryResyncDialog extends JDialog {

    JProgressBar progressBar;
    MultiLineLabel area;

    /**
     * @throws HeadlessException
     */
    public CmlRepositoryResyncDialog(java.awt.Dialog owner, String progressText) throws HeadlessException {
        super(owner, true);
        init(progressText);
    }

    /**
     * @param owner
     * @throws HeadlessException
     */
    public CmlRepositoryResyncDialog(Frame owner, String progressText) throws HeadlessException {
        super(owner, true);
        init(progressText);
    }

    private void init(String progressText) {
        // A value of 0 here selects horizontal orientation; downloadCmlRepositoryUpdates drives
        // the bar.
        progressBar = new JProgressBar(0);
        progressBar.setStringPainted(true);

        area = new MultiLineLabel(progressText);

        double fill = TableLayout.FILL;
        double pref = TableLayout.PREFERRED;
        double pad = 10.0;
        // A 5 by 5 grid with 10-pixel padding: the icon is at 1,1, the text at 3,1, and the
        // progress bar spans columns 1 to 3 in row 3.
        double[][] sizes =  {{pad, pref, pad, fill, pad},   // Columns
                            {pad, pref, fill, pref, pad}};  // Rows
        TableLayout layout = new TableLayout(sizes);

        JPanel panel = new JPanel(layout);
        panel.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")), "1,1");
        panel.add(area, "3,1");
        panel.add(progressBar, "1,3,3,3");

        setContentPane(panel);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Synchronously sync the repository with the CML repository.
     * This operation will always block.  There will be a progress bar
     * displayed to show this transfer process but there will be no way
     * to cancel the operation. An owner is required to because this is
     * a modal dialog, which requires a valid parent to block events from
     * propogating upward until this operation is complete and the dialog
     * disappears.
     *
     * @param owner the <code>Window</code> from which the dialog is displayed
     * @param context an instance of <code>TabContext</code>
     * @throws Exception on any error
     */
    public static void resyncCmlRepository(Window owner, final TabContext context) throws Exception {
        final CmlRepositoryResyncDialog dialog = createDialog(owner);
        // The modal setVisible blocks, so it is queued and not called inline; dispose runs once
        // the worker hides the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.pack();

                Dimension dim = dialog.getSize();
                // Enforces a minimum size of 300 by 135 after packing.
                dialog.setSize(Math.max(300, dim.width), Math.max(135, dim.height));

                Component parent = dialog.getParent();
                if (parent != null) {
                    dialog.setLocationRelativeTo(parent);
                }

                // Closing is disabled so the dialog cannot be dismissed while the resync runs.
                dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

                dialog.setVisible(true);
                dialog.dispose();
            }
        });

        // Check whether to execute the resync process in the EDT or not.
        if (SwingUtilities.isEventDispatchThread()) {
            // On the EDT, Worker.post runs the task on another thread while still pumping events,
            // so the modal dialog stays responsive and the call still blocks.
            Worker.post(new Task() {

                @Override
                public Object run() throws Exception {
                    try {
                        context.getAppBusinessModel().downloadCmlRepositoryUpdates(dialog.getProgressBar(), context.getCurrentSite());
                    } finally {
                        // Hiding the dialog in finally ends the modal loop even when the download
                        // fails; it is queued after the show request, so it runs afterwards.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                dialog.setVisible(false);
                            }

                        });
                    }
                    return null;
                }

            });
        } else {
            try {
                context.getAppBusinessModel().downloadCmlRepositoryUpdates(dialog.getProgressBar(), context.getCurrentSite());
            } finally {
                // Off the EDT, hiding must be queued onto the event thread, and it is queued after
                // the show request, so it runs afterwards.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        dialog.setVisible(false);
                    }

                });
            }
        }
    }

    private static CmlRepositoryResyncDialog createDialog(Window window) {
        CmlRepositoryResyncDialog dialog = null;

        String label = I18n.getInstance().getI18n("CmlRepositoryResyncDialog.progressText");
        if (window instanceof Dialog) {
            dialog = new CmlRepositoryResyncDialog((Dialog)window, label);
        } else {
            // Any owner that is not a Dialog is cast to Frame, so another Window type throws
            // ClassCastException.
            dialog = new CmlRepositoryResyncDialog((Frame)window, label);
        }
        dialog.setTitle(I18n.getInstance().getI18n("CmlRepositoryResyncDialog.title"));

        return dialog;
    }

}
