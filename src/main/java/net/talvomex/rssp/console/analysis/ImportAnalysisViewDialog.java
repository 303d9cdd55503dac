package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.ExtensionFileFilter;

/**
 * This dialog is used to get the name for importing a saved view into the product.
 */
public class ImportAnalysisViewDialog extends InputVerifier
{
    /**The calling component.*/
    private Component parent;

    /**The control panel.*/
    private JPanel mainPanel;

    /**The import file.*/
    private JTextField importFile;

    /**The name of the view.*/
    private JTextField nameField;

    /**The default directory.*/
    private static String currentDirectory;

    /**The controller.*/
    private AnalysisContentController controller;

    /**The save action to use for error/duplicate checking.*/
    private AbstractSaveAnalysisViewAction saveAction;

    /**The phrase within the message bundle which indicates a proper file.*/
    private final static String KEY_FILE_FILTER =
        "net.talvomex.rssp.console.analysis.ImportAnalysisViewDialog.fileFilter";

    public ImportAnalysisViewDialog(AnalysisContentController controller, AbstractSaveAnalysisViewAction saveAction,
        Component parent)
    {
        this.controller = controller;
        this.saveAction = saveAction;
        this.parent = parent;

        //Get the configured default exports directory.
        try
        {
            // This is static, so the directory is shared across dialogs. Every new dialog resets
            // it to the configured base location plus "/analysis", or to the user home if the
            // lookup throws.
            currentDirectory = controller.getContext().getConfig("/iss/console/base/location/@value") +
                "/analysis";
        }
        catch(Exception exc)
        {
            currentDirectory = System.getProperty("user.home");
        }

        buildPanel();
    }

    protected void buildPanel()
    {
        double[][] sizes =
            {{TableLayout.FILL, 10.0, TableLayout.PREFERRED},
             {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 15.0,
              TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
        TableLayout tableLayout = new TableLayout(sizes);

        mainPanel = new JPanel(tableLayout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        importFile = new JTextField(30);
        nameField = new JTextField(30);

        mainPanel.add(new JLabel(I18n.getInstance().getI18n("iss.analysis.viewName")), "0,0");
        // The name field spans from column 0 to column 2 of row 2, across the gap column and under
        // the browse button column.
        mainPanel.add(nameField, "0,2,2,2");

        mainPanel.add(new JLabel(I18n.getInstance().getI18n("iss.analysis.selectView")), "0,4");
        mainPanel.add(importFile, "0,6");
        mainPanel.add(new JButton(createBrowseAction()), "2,6");
    }

    /**
     * Shows the dialog.
     */
    public int show()
    {
        StandardDialog dlg = StandardDialog.createOkCancel
                    (parent, mainPanel, this);
        dlg.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.ImportAnalysisViewDialog.importTitle"));
        return dlg.showDialog();
    }

    /**
     * Retrieves the selected view name.
     */
    public String getViewName()
    {
        return nameField.getText();
    }

    /**
     * Retrieves the import saved analysis view file.
     */
    public File getImportFile()
    {
        return new File(importFile.getText());
    }

    /**
     * Creates the browse action for import.
     */
    private Action createBrowseAction()
    {
        Action browseAction = new AbstractAction(I18n.getInstance().getI18n("iss.config.logging.browse"))
            {
                public void actionPerformed(ActionEvent evt)
                {
                    //This loop is used to ensure the selected files ends with the
                    //view extension that is required for import to work properly.
                    File selectedFile = null;
                    JFileChooser fc = new JFileChooser(currentDirectory);
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.addChoosableFileFilter(new ExtensionFileFilter(PersistenceViewDefaults.getExtension(),
                        I18n.getInstance().getI18n(KEY_FILE_FILTER)));
                    // The loop repeats until an existing file is chosen or the chooser is
                    // cancelled. On cancel, selectedFile stays null and the text field is
                    // unchanged.
                    while(selectedFile == null &&
                        fc.showOpenDialog(controller.getContext().getMainWindow()) == JFileChooser.APPROVE_OPTION)
                    {
                        selectedFile = fc.getSelectedFile();
                        String extension = "." + PersistenceViewDefaults.getExtension();

                        //If the file doesn't end in the proper extension, it might cause
                        //some problems, so we'll add it in.
                        if(!selectedFile.getAbsolutePath().endsWith(extension))
                        {
                            // The extension is appended when missing. For example, "a" becomes
                            // "a.<ext>", and only that path is then checked for existence.
                            selectedFile = new File(selectedFile.getAbsolutePath() + extension);
                        }

                        // This stores the chosen file path, not its parent folder, as the start
                        // location for the next chooser.
                        currentDirectory = selectedFile.getPath();

                        //Ensure the file exists. If it doesn't null it so that a new file can be
                        //chosen.
                        if(!selectedFile.exists())
                        {
                            String msg = I18n.getInstance().getI18n
                                        ("net.talvomex.rssp.console.analysis.ImportAnalysisViewDialog.invalidAnalysisFile");
                            String title = I18nCommon.ERROR.getString();

                            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), msg, title,
                                JOptionPane.ERROR_MESSAGE);
                            selectedFile = null;
                        }
                    }

                    if(selectedFile != null)
                    {
                        importFile.setText(selectedFile.getAbsolutePath());
                    }
                }
            };

        return browseAction;
    }

    /**
     * Overridden verification call that is used to validate that all information is valid
     * before OK closes the dialog.
     */
    public boolean verify(JComponent input)
    {
        //Does the file exists.
        if(!getImportFile().exists())
        {
            String msg = I18n.getInstance().getI18n
                        ("net.talvomex.rssp.console.analysis.ImportAnalysisViewDialog.invalidAnalysisFile");
            String title = I18nCommon.ERROR.getString();

            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), msg, title,
                JOptionPane.ERROR_MESSAGE);
            importFile.requestFocus();
            return false;
        }

        //Ensure that the filename is valid.
        if(StringUtil.isNullOrEmpty(nameField.getText()))
        {
            String msg = I18n.getInstance().getI18n("iss.analysis.view.blankFilename");
            String title = I18nCommon.ERROR.getString();

            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(nameField), msg, title,
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //Is the view name a valid filename?
        if(!saveAction.isValidFilename(nameField.getText()))
        {
            String msg = I18n.getInstance().getI18n("iss.analysis.view.invalidFilename");
            String title = I18nCommon.ERROR.getString();

            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(nameField), msg, title,
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //Does the filename already exist?
        List<AnalysisView> views = controller.getAnalysisCache(false).getAnalysisViews();
        for(AnalysisView view : views)
        {
            // This compares against the display name, case-sensitive. A system view with that name
            // is rejected. For a user view, the return value is the user's overwrite answer.
            if(view.getI18nName().equals(nameField.getText()))
            {
                if(view.isSystem())
                {
                    String msg = I18n.getInstance().getI18n("iss.analysis.view.saveAs.duplicateName");
                    String title = I18nCommon.ERROR.getString();

                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(nameField), msg, title,
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else
                {
                    String msg = I18n.getInstance().getI18n("iss.analysis.view.overwrite");
                    String title = I18nCommon.WARNING.getString();

                    int option = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(nameField), msg, title,
                        JOptionPane.YES_NO_OPTION);

                    return option == JOptionPane.YES_OPTION;
                }
            }
        }

        return true;
    }
}
