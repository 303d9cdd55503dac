/*
 * For exactly one selected report, checks write permission on its template and asks the user to
 * choose a page number from 1 to 10. The report broker then sets that page as the report's sample
 * image, and the current site's report templates are downloaded again. A permission refusal is
 * shown as access denied for the template, and any other failure as an error.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class SetAsSampleImageAction extends BlockableTabAppAction {
  private ReportSelection reportSelection;

  public SetAsSampleImageAction(String key, final ReportSelection reportSelection, TabContext context) {
    super(key, ImageManager.BLANK, context);

    this.reportSelection = reportSelection;
    addActionEnabler(new ActionEnabler() {
      public boolean shouldEnable() {
        return reportSelection.getSelectedReportCount() == 1;
      }
    });
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Does nothing unless exactly one report is selected, the same condition the enabler uses.
    if (reportSelection.getSelectedReportCount() == 1) {
      List<Report> reports = reportSelection.getSelectedReports();
      Report report = reports.get(0);
      try {
        // Throws PermissionSecurityException when write permission is refused, so the dialog is
        // never shown.
        report.getReportTemplate().isPermissionGrantedClient(PermissionUtil.REPORT_WRITE, context);
        // Builds an Integer array holding 1 through 10 as the choices. Array.get(arr, 1) makes 2,
        // the second page, the preselected value.
        Object arr = Array.newInstance(Integer.class, 10);
        for (int i = 0; i < Array.getLength(arr); i++) {
          Array.set(arr, i, i + 1);
        }
        Integer pageNumber = (Integer)JOptionPaneMultiLine.showInputDialog(context.getMainWindow(), I18n.getInstance()
            .getI18n("iss.report.SetAsSampleImageAction.message", new Object[] { report.getReportSettings().getReportName() }),
            I18n.getInstance().getI18n("iss.report.SetAsSampleImageAction.title"), JOptionPane.PLAIN_MESSAGE, null, (Integer[])arr, Array.get(arr, 1));
        // Cancelling the input dialog yields null, and nothing is changed.
        if (pageNumber != null) {
          ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class, true);
          broker.setSampleImage(report, pageNumber);
          // Fetches the current site's report templates again after the sample image is set.
          context.getAppBusinessModel().downloadReportTemplates(context.getCurrentSite());
        }
      } catch (PermissionSecurityException pse) {
        ReportTemplate template = (ReportTemplate)pse.getArgument("target");
        File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
        context.showAccessDenied(template.getI18n(template.getTemplateName(), templateDirectory),
            pse.getPermission());
      } catch (Exception exc) {
        context.showError(exc);
      }
    }
  }
}
