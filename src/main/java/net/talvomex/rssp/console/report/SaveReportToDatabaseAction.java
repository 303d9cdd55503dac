/*
 * Asks the user to confirm, then has the viewer controller's report loader save the loaded report
 * to the database. A permission refusal is shown as access denied, naming the localized template,
 * and a service failure is shown as an error. The action is enabled only while the loader holds a
 * report that reports it can be saved to the database.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

public class SaveReportToDatabaseAction extends BlockableTabAppAction implements ActionEnabler {
  private ReportViewerContentController controller;

  public SaveReportToDatabaseAction(ReportViewerContentController controller, TabContext context) {
    super("iss.report.SaveReportToDatabaseAction", ImageManager.ICON_SAVE_REPORT_TO_SITEPROTECTOR, context);

    this.controller = controller;
    addActionEnabler(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String message = I18n.getInstance().getI18n("iss.report.SaveReportToDatabaseAction.confirm.message");
    String title = I18n.getInstance().getI18n("iss.report.SaveReportToDatabaseAction.confirm.title");
    // Closing the dialog or choosing No gives a value other than YES_OPTION, so nothing is saved.
    int option = JOptionPane.showConfirmDialog(context.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION);
    if (option == JOptionPane.YES_OPTION) {
      performSave();
    }
  }

  public void performSave() {
    ReportLoader reportLoader = controller.getReportLoader();
    try {
      reportLoader.saveReportToDatabase(context);
    } catch (PermissionSecurityException pse) {
      // The permission exception carries the refused template under its "target" argument. Its
      // display name is localized against the repository's report template directory.
      ReportTemplate template = (ReportTemplate)pse.getArgument("target");
      File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
      context.showAccessDenied(template.getI18n(template.getTemplateName(), templateDirectory),
          pse.getPermission());
    } catch (ServiceException exc) {
      context.showError(exc);
    }
    // Re-enables the action after a successful save and after either caught failure; an unchecked
    // exception from the loader skips this line.
    this.setEnabled(true);
  }

  public boolean shouldEnable() {
    ReportLoader reportLoader = controller.getReportLoader();
    // A missing loader and a loader with no report both leave the action disabled.
    Report report = (reportLoader != null) ? reportLoader.getReport() : null;
    return (report != null) && report.canBeSavedToDatabase();
  }
}
