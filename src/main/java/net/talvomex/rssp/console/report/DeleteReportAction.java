/*
 * Deletes the reports chosen in a ReportSelection after the user confirms, calling ReportBroker
 * from a background call while the tab is disabled. The list sent to the broker is also the call's
 * result, so updateUI removes exactly those reports from the selection before re-enabling the tab.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;

public class DeleteReportAction extends BlockableTabAppAction implements ActionEnabler {
	private ReportSelection reportSelection;

	public DeleteReportAction(ReportSelection reportSelection, TabContext context) {
		super("net.talvomex.rssp.console.report.DeleteReportAction.action",
				ImageManager.ICON_DELETE, context);
		this.reportSelection = reportSelection;
		addActionEnabler(this);
	}

	public boolean shouldEnable() {
		// The action is enabled only when at least one report is selected.
		return reportSelection.getSelectedReportCount() > 0;
	}

	public void actionPerformed(ActionEvent e) {
		String message = I18n
				.getInstance()
				.getI18n(
						"net.talvomex.rssp.console.report.DeleteReportAction.optionPane.message");
		String title = I18n
				.getInstance()
				.getI18n(
						"net.talvomex.rssp.console.report.DeleteReportAction.optionPane.title");
		int confirmDialog = JOptionPane.showConfirmDialog(context
				.getMainWindow(), message, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		if (confirmDialog == JOptionPane.OK_OPTION) {
			context.executeAsynchronous(new AsynchronousCall() {
				public Object execute() throws Exception {
					context.disableTab();
					ReportBroker reportBroker = (ReportBroker) context
							.getRemoteObject(ReportBroker.class, true);
					// Read inside the background call, so whatever is selected when the call runs
					// is what gets deleted.
					List<Report> reports = reportSelection.getSelectedReports();
					reportBroker.deleteReport(reports);
					// Returned so that updateUI removes the same list that was sent, even if the
					// selection changed in the meantime.
					return reports;
				}

				public void onException(Throwable e) {
					if (e instanceof PermissionSecurityException) {
						PermissionSecurityException pse = (PermissionSecurityException) e;
						ReportTemplate template = (ReportTemplate) pse
								.getArgument("target");
						// The template's localized name is resolved against the repository's
						// report templates directory for the access-denied message.
						File templateDirectory = context
								.getSiteProtectorRepository()
								.getReportTemplatesDirectory();
						context.showAccessDenied(template.getI18n(template
								.getTemplateName(), templateDirectory), pse
								.getPermission());
					} else {
						context.showError(e);
					}
					// The tab is re-enabled after the message is shown, on both branches.
					context.enableTab();
				}

				public void updateUI(Object result) {
					List<Report> reports = (List<Report>) result;
					reportSelection.removeReports(reports);
					context.enableTab();
				}
			});
		}
	}
}
