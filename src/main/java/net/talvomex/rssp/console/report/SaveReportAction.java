package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.util.FileUtil;

/**
 * Saves the output of the single selected report to a file the user picks. The format comes from
 * the file filter chosen in the save dialog.
 */
public class SaveReportAction extends BlockableTabAppAction implements ActionEnabler {
  private ReportSelection reportSelection;

  /**
   * Holds one filter per report type. A type not put here maps to null when setFileFilter looks it
   * up.
   */
  private Map<ReportType, ReportTypeFileFilter> fileFilters = new HashMap<ReportType, ReportTypeFileFilter>();

  public SaveReportAction(ReportSelection reportSelection, TabContext context) {
    super("net.talvomex.rssp.console.report.SaveReportAction.action", ImageManager.ICON_SAVE, context);

    this.reportSelection = reportSelection;

    addActionEnabler(this);

    fileFilters.put(ReportType.PDF, new ReportTypeFileFilter(I18n.getInstance().getI18n(
        "iss.reporting.pdf"), ReportType.PDF));
    fileFilters.put(ReportType.HTML, new ReportTypeFileFilter(I18n.getInstance().getI18n(
        "iss.reporting.html"), ReportType.HTML));
    fileFilters.put(ReportType.CSV, new ReportTypeFileFilter(I18n.getInstance().getI18n(
        "iss.reporting.csv"), ReportType.CSV));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final JFileChooser fileChooser = new JFileChooser();
    setFileFilter(fileChooser);

    // The dialog runs on the calling thread, before any asynchronous work starts. A null result
    // means the user cancelled, and nothing is saved.
    final File selectedFile = getSelectedFile(fileChooser);
    if (selectedFile != null) {
      context.executeAsynchronous(new AsynchronousCall() {
        @Override
        public Object execute() throws Exception {
          context.disableTab();
          // The filter is read after the dialog has closed, so it is the one the user left
          // selected. The cast holds because the all-files filter is turned off in setFileFilter.
          ReportTypeFileFilter fileFilter = (ReportTypeFileFilter) fileChooser.getFileFilter();
          ReportType type = fileFilter.getReportType();
          ReportOutput reportOutput = reportSelection.getReportOutput(type);
          saveReport(selectedFile, reportOutput);
          return null;
        }

        @Override
        public void onException(Throwable e) {
          context.showError(e);
          context.enableTab();
        }

        @Override
        public void updateUI(Object result) {
          context.enableTab();
        }
      });
    }
  }

  /**
   * Prompts the user to select a file to which the report will be saved if the user clicks "Save".
   *
   * @param fileChooser the file chooser used to choose the file.
   * @return a file object pointing to the selected file
   */
  private File getSelectedFile(JFileChooser fileChooser) {
    File selectedFile = null;
    Component parent = context.getMainWindow();
    // Shows the dialog again until a file is accepted or the user cancels. Declining the overwrite
    // prompt resets selectedFile to null, which starts another round.
    while ((selectedFile == null) && (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)) {
      selectedFile = fileChooser.getSelectedFile();

      ReportTypeFileFilter fileFilter = (ReportTypeFileFilter) fileChooser.getFileFilter();
      // The extension is '.' plus the type's toString, and the endsWith check is case-sensitive.
      // For example, "report" becomes "report.pdf" if the type prints as "pdf".
      String extension = '.' + fileFilter.getReportType().toString();
      if (!selectedFile.getAbsolutePath().endsWith(extension)) {
        selectedFile = new File(selectedFile.getAbsolutePath() + extension);
      }

      // Existence is checked after the extension is appended, so the prompt names the file that
      // will actually be written.
      if (selectedFile.exists()) {
        String message = "The selected file already exists.  Do you want to overwrite this file?";
        String title = "Overwrite Existing File?";
        if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
          // Yes keeps the file and leaves the loop. Any other answer falls through to the reset
          // below.
          break;
        }

        selectedFile = null;
      }
    }
    return selectedFile;
  }

  /**
   * Sets the file filter used to choose the format for the report.
   *
   * @param fileChooser the file chooser to be used to save the report
   */
  private void setFileFilter(JFileChooser fileChooser) {
    // Without the all-files filter, every choosable filter is a ReportTypeFileFilter, which the
    // casts in this class rely on.
    fileChooser.setAcceptAllFileFilterUsed(false);

    List<Report> reports = reportSelection.getSelectedReports();
    if (reports.size() > 0) {
      // Only the first selected report's supported types are offered. shouldEnable allows exactly
      // one selection.
      Report report = reports.get(0);
      List<ReportType> types = report.getSupportedReportTypes();
      for (ReportType type : types) {
        fileChooser.addChoosableFileFilter(fileFilters.get(type));
      }

      // PDF is preselected when supported. Otherwise the selection left by addChoosableFileFilter
      // stays, which is the last type added.
      if (types.contains(ReportType.PDF)) {
        fileChooser.setFileFilter(fileFilters.get(ReportType.PDF));
      }
    }
    else {
      // default to PDF
      ReportTypeFileFilter pdfFilter = fileFilters.get(ReportType.PDF);
      fileChooser.addChoosableFileFilter(pdfFilter);
      fileChooser.setFileFilter(pdfFilter);
    }
  }

  @Override
  public boolean shouldEnable() {
    return reportSelection.getSelectedReportCount() == 1;
  }

  /**
   * Save the given report output to the given logical file.
   *
   * @param file the file to which the report will be saved
   * @param reportOutput the report output to be saved to file
   * @throws IOException
   */
  private void saveReport(File file, ReportOutput reportOutput) throws IOException {
    FileUtil.copyFile(reportOutput.getFile(), file, true, true);
  }
}
