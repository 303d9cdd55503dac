/*
 * Provides a Swing file chooser for importing and exporting policies as XML. It opens in a
 * directory read from the tab context's configuration and writes the current directory back there
 * after every approved open or save. Subclasses implement performTask, which runs only once the
 * user has confirmed. Save dialogs ask before overwriting an existing file. While the XML filter
 * is active, the selected file is forced to end in ".xml".
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * Base class for a specialization of the standard JFileChooser dialog so as to
 * support different policy operations, such as import & export .
 * 
 */
public abstract class PolicyFileChooser extends JFileChooser {

    /**
     * Supplies the configuration store and the main window that parents the overwrite prompt.
     */
    protected TabContext context;

    protected String policyName;

    private FileNameExtensionFilter xmlFileFilter;

    public PolicyFileChooser(TabContext context, String policyName) {
        // Uses the policy name as the preselected file name.
        this(context, policyName, policyName);
    }

    public PolicyFileChooser(TabContext context, String policyName, String fileName) {
        // With a null path, JFileChooser starts in the user's default directory; after the first
        // approved dialog, the stored path is used instead.
        super(context.getConfig("/iss/console/document/transfer/@path", null));
        this.context = context;
        this.policyName = policyName;
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        xmlFileFilter = new FileNameExtensionFilter(I18n.getInstance().getI18n(
                "iss.document.filetype"), "xml");
        addChoosableFileFilter(xmlFileFilter);
        if (fileName != null) {
            setSelectedFile(new File(fileName));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JFileChooser#approveSelection()
     */
    public void approveSelection() {
        // getSelectedFile has already appended ".xml" here, so choosing "rules" checks whether
        // "rules.xml" exists.
        if (getDialogType() == JFileChooser.SAVE_DIALOG && getSelectedFile().exists()) {
            if (JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), I18n
                    .getInstance().getI18n("iss.document.export.overwrite.message",
                            new Object[] { getSelectedFile().getName() }), I18n.getInstance().getI18n(
                    "iss.document.export.overwrite.title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                // Skipping super.approveSelection keeps the dialog open so the user can pick
                // another name.
                return;
            }
        }
        super.approveSelection();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JFileChooser#showSaveDialog(java.awt.Component)
     */
    public int showSaveDialog(Component parent) throws HeadlessException {
        int rc = super.showSaveDialog(parent);
        if (rc == JFileChooser.APPROVE_OPTION) {
            // Remembered so the next chooser built from this context opens in the same directory.
            context.setConfig("/iss/console/document/transfer/@path",
                    getCurrentDirectory().getAbsolutePath());
            performTask();
        }
        return rc;
    }

    /**
     * @see javax.swing.JFileChooser#showOpenDialog(java.awt.Component)
     */
    public int showOpenDialog(Component parent) throws HeadlessException {
        int rc = super.showOpenDialog(parent);
        if (rc == JFileChooser.APPROVE_OPTION) {
            context.setConfig("/iss/console/document/transfer/@path",
                    getCurrentDirectory().getAbsolutePath());
            performTask();
        }
        return rc;
    }

    /**
     * @see javax.swing.JFileChooser#createDialog(java.awt.Component)
     */
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        // A save dialog always gets a title with the policy name. An open dialog uses the specific
        // title only for a non-empty name. Other dialog types keep the default title.
        if (getDialogType() == JFileChooser.SAVE_DIALOG) {
            dialog.setTitle(I18n.getInstance().getI18n("iss.document.export.panel.title",
                    new Object[] { policyName }));
        } else if (getDialogType() == JFileChooser.OPEN_DIALOG && policyName != null
                && policyName.length() > 0) {
            dialog.setTitle(I18n.getInstance().getI18n(
                    "iss.document.import.specific.dialog.title", new Object[] { policyName }));
        } else if (getDialogType() == JFileChooser.OPEN_DIALOG) {
            dialog.setTitle(I18n.getInstance().getI18n("iss.document.import.panel.title"));
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JFileChooser#getSelectedFile()
     */
    public File getSelectedFile() {
        File f = super.getSelectedFile();
        // ensure we have a .xml extension
        if (getFileFilter() == xmlFileFilter && f != null && !f.getName().endsWith(".xml")) {
            // For example, "/tmp/rules" becomes "/tmp/rules.xml". The check is case-sensitive, so
            // "a.XML" becomes "a.XML.xml". Storing the result back keeps later calls and the name
            // field consistent.
            f = new File(f.getAbsolutePath() + ".xml");
            setSelectedFile(f);
        }
        return f;
    }

    /**
     * The method called after the user has confirmed.
     */
    protected abstract void performTask();
}
