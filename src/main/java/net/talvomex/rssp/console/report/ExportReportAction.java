/*
 * Exports a non-analysis report template to a .rptdesign file chosen by the user. It then writes
 * the template's resource files into the folder of that file. The design bytes are fetched from
 * the broker before the save dialog opens. Each resource is written at its relative path under the
 * chosen file's folder, and parent folders are created as needed. Entries whose path would resolve
 * outside that folder are skipped.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.util.ExtensionFileFilter;
import net.talvomex.util.FileUtil;

public class ExportReportAction extends BlockableTabAppAction implements ActionEnabler {
    /**
     * Shared by every instance, so the next save dialog opens where the last file was chosen.
     */
    private static String currentDirectory = System.getProperty("user.home");
    private ReportTemplateSelection templateSelection;

    public ExportReportAction(TabContext context, ReportTemplateSelection templateSelection) {
        super("iss.report.ExportReportAction",
                ImageManager.ICON_EXPORT_REPORT_TEMPLATE,
                context);
        this.templateSelection = templateSelection;
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        ReportTemplate template = templateSelection.getReportTemplate();
        try {
            ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);
            byte bytes[] = broker.getReportTemplateFile(template);
            File file = getSelectedFile();
            if (file != null) {
                FileUtil.writeFile(file, bytes);
                Map<String, byte[]> resourceFilesMap = broker.getResourceFiles(template, Boolean.TRUE);
                Iterator<String> relativeFilePaths = resourceFilesMap.keySet().iterator();
                while (relativeFilePaths.hasNext()) {
                    String relativeFilePath = relativeFilePaths.next();
                    File resourceFile = new File(file.getParentFile(), relativeFilePath);
                    // Skips any resource whose resolved path leaves the export folder, such as
                    // "../other/logo.png".
                    if (!isInsideDirectory(file.getAbsoluteFile().getParentFile(), resourceFile)) {
                        continue;
                    }
                    File resourceDir = resourceFile.getParentFile();
                    if (resourceDir != null && !resourceDir.exists()) {
                        resourceDir.mkdirs();
                    }
                    FileUtil.writeFile(resourceFile, resourceFilesMap.get(relativeFilePath));
                }
            }
        } catch (Exception exc) {
            context.showError(exc);
        }
    }
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. A trailing
     * separator is added so that "/exports/rep" does not accept "/exports/report2/x.png".
     */
    private static boolean isInsideDirectory(File dir, File candidate) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return candidate.getCanonicalPath().startsWith(base);
    }
    private File getSelectedFile() {
        JFileChooser fileChooser = new JFileChooser(currentDirectory);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter("rptdesign", "Report design files (*.rptdesign)"));
        File selectedFile = null;
        // Prompts again when the user refuses to overwrite an existing file. Returns null once the
        // user cancels the dialog.
        while (selectedFile == null && fileChooser.showSaveDialog(context.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            String extension = ".rptdesign";
            if (!selectedFile.getAbsolutePath().endsWith(extension)) {
                // Adds the extension when it is missing, so "sales" becomes "sales.rptdesign"
                // before the existence check.
                selectedFile = new File(selectedFile.getAbsolutePath() + extension);
            }
            currentDirectory = selectedFile.getPath();
            if (selectedFile.exists()) {
                //ask if they want to overwrite.
                String message = "The selected file already exists.  Do you want to overwrite this file?";
                String title = "Overwrite Existing File?";
                if (JOptionPane.showConfirmDialog(context.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) ==
                    JOptionPane.NO_OPTION) {
                    selectedFile = null;
                }
            }
        }
        return selectedFile;
    }
    public boolean shouldEnable() {
        ReportTemplate template = templateSelection.getReportTemplate();
        // Analysis reports cannot be exported, and nothing can be exported without a selected
        // template.
        return template != null && !template.isAnalysisReport();
    }
}
