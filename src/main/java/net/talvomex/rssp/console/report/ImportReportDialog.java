/*
 * Builds and shows an OK/Cancel dialog for importing a report template. The dialog holds an
 * EditReportTemplatePanel for the template's properties, a text field for the .rptdesign path and
 * a Browse button. The class itself is the dialog's InputVerifier, so verify checks the template
 * panel and whether the typed file exists. After show returns, callers read getExportFile and
 * getReportTemplate, which build their results from the current field contents on every call.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;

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

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.ExtensionFileFilter;

public class ImportReportDialog extends InputVerifier {
    
    /**
     * Static, so the last browsed location is shared by all dialogs and carries over between them.
     * It starts at the user's home directory and is later set to the chosen file's path.
     */
    private static String currentDirectory = System.getProperty("user.home");
    private JPanel mainPanel;
    private EditReportTemplatePanel templatePanel;
    private JTextField exportFile;
    private ReportContentController controller;

    public ImportReportDialog(ReportContentController controller) {
        this.controller = controller;
        buildPanel();
    }

    protected void buildPanel() {
        
        // Columns are fill, a 10-pixel gap and preferred. Rows are panel, a 10-pixel gap, label, a
        // 5-pixel gap and the file row. The template panel and the label span columns 0 to 2, the
        // text field sits in cell 0,4 and the Browse button in cell 2,4.
        double [][] sizes = { {TableLayout.FILL, 10, TableLayout.PREFERRED},
                              {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };      
        TableLayout tableLayout = new TableLayout(sizes);
        mainPanel = new JPanel(tableLayout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        templatePanel = new EditReportTemplatePanel(controller);
        exportFile = new JTextField(30);
        mainPanel.add(templatePanel, "0,0," + 2 + "," + 0);
        mainPanel.add(new JLabel(I18n.getInstance().getI18n("iss.report.ImportReportDialog.templateFile")), "0,2,2,2");
        mainPanel.add(exportFile, "0,4");
        mainPanel.add(new JButton(createBrowseAction()), "2,4");
    }

    /**
     * The dialog is modal through StandardDialog and returns its result code; ImportReportAction
     * treats 1 as confirmation.
     */
    public int show() {
        StandardDialog standardDialog = StandardDialog.createOkCancel(controller.getContext().getMainWindow(), mainPanel, this);
        standardDialog.setTitle(I18n.getInstance().getI18n("iss.report.ImportReportDialog.importTitle"));  
        return standardDialog.showDialog();
    }

    /**
     * Each call creates a new template filled from the panel, stamped with the current time and
     * marked non-system. Only the file name is stored as the template file path, so
     * "C:\r\sales.rptdesign" gives "sales.rptdesign".
     */
    public ReportTemplate getReportTemplate() {
        ReportTemplate template = new ReportTemplate();
        templatePanel.updateReportTemplate(template);
        template.setModificationDate(new Date());
        template.setSystem(false);
        template.setTemplateFilePath(this.getExportFile().getName());
        return template;
    }

    /**
     * Builds a new File from the raw field text on every call; it never returns null.
     */
    public File getExportFile() {
        return new File(exportFile.getText());
    }

    /**
     * The chooser is shown again until the user picks an existing file or cancels. Only the
     * rptdesign filter is offered, and a missing extension is appended, so "report" becomes
     * "report.rptdesign". The text field changes only for a file that exists; cancelling leaves it
     * unchanged.
     */
    private Action createBrowseAction() {
        return new AbstractAction(I18n.getInstance().getI18n("iss.config.logging.browse")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fileChooser = new JFileChooser(currentDirectory);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(new ExtensionFileFilter("rptdesign", I18n.getInstance().getI18n("iss.report.ImportReportDialog.fileFilter")));
                File selectedFile = null;
                while(selectedFile == null && fileChooser.showOpenDialog(controller.getContext().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
                    selectedFile = fileChooser.getSelectedFile();
                    String extension = ".rptdesign";
                    if (!selectedFile.getAbsolutePath().endsWith(extension)) {
                        selectedFile = new File(selectedFile.getAbsolutePath()+extension);
                    }
                    // This is recorded before the existence check, so even a rejected choice moves
                    // the next chooser's starting point.
                    currentDirectory = selectedFile.getPath();
                    if (! selectedFile.exists()) {
                        String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.invalidReportDesignFile");
                        String title = I18nCommon.ERROR.getString();
                        JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
                        selectedFile = null;

                    }
                }  
                if (selectedFile != null) {
                    exportFile.setText(selectedFile.getAbsolutePath());
                }
            }
        };
    }

    /**
     * Ignores the input argument and checks the whole dialog: the template panel first, then the
     * file. On a missing file it shows an error and puts focus on the path field before returning
     * false.
     */
    @Override
    public boolean verify(JComponent input) {
        if (! templatePanel.verify()) {
            return false;
        }
        if (! this.getExportFile().exists()) {
            String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.invalidReportDesignFile");
            String title = I18nCommon.ERROR.getString();
            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            exportFile.requestFocus();
            return false;
        } 
        return true;
    }
}
