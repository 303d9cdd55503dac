/*
 * Emails a report notification after the user fills in notification settings in a dialog. For a
 * running policy report shown by the report viewer, it starts from fresh settings named after the
 * policy report and sends through sendPolicyReportNotifications. Otherwise it edits the first
 * selected report's own settings and calls sendNotifications. In both paths a non-empty log
 * returned by the broker is shown as an error message, and any exception is reported through the
 * tab context.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.report.parameters.NotificationParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.utils.StringUtil;

public class EmailReportAction extends BlockableTabAppAction {
    private TabContext context;
    private ReportSelection reportSelection;

    public EmailReportAction(ReportSelection reportSelection, TabContext context) {
        super("iss.report.EmailReportAction", ImageManager.ICON_RESPONSE, context);
        this.reportSelection = reportSelection;
        this.context = context;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The policy-report path applies only when the selection comes from the viewer
            // controller and that controller reports a running policy report.
            if (reportSelection instanceof ReportViewerContentController &&
                    ((ReportViewerContentController)reportSelection).isRunningPolicyReport()) {
                List<Report> reports = reportSelection.getSelectedReports();
                // This path acts only when exactly one report is selected; with none or several
                // selected, nothing happens.
                if (reports.size() == 1) {
                    Report report = reports.get(0);
                    String title = I18n.getInstance().getI18n("iss.report.EmailReportAction");
                    final ReportParametersDialog dialog =
                        new ReportParametersDialog(context, null);

                    dialog.setTitle(title);

                    // Fresh settings carry only the policy report's name. The notification page
                    // fills in the rest, and its values are read back from this same object after
                    // OK.
                    ReportSettings settings = new ReportSettings();
                    settings.setReportName(((ReportViewerContentController) reportSelection).getPolicyReportName());
                    // store the settings in the dialog
                    dialog.addParameterPanel(new NotificationParameters(settings, context));

                    // Sends only when the user confirms and the settings ask for a notification.
                    // Cancelling or turning off notification skips the broker call.
                    if (StandardDialog.OK_OPTION == dialog.showDialog() && settings.shouldSendNotification()) {
                        ReportBroker broker = (ReportBroker)context.getRemoteObject(ReportBroker.class, true);
                        String resultLog = broker.sendPolicyReportNotifications(report, settings);
                        // The broker signals delivery problems by returning a log, not by
                        // throwing. A null or empty log means there is nothing to report.
                        if (!StringUtil.isNullOrEmpty(resultLog)) {
                            StringBuffer message = new StringBuffer();
                            message.append(
                                new LocalizedMessage(
                                    "net.talvomex.rssp.console.report.EmailReportAction.error.message",
                                    settings.getReportName(),
                                    resultLog).safeRenderMessage()
                            );

                            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message.toString(),
                                title, JOptionPaneMultiLine.ERROR_MESSAGE);
                        }
                    }
                }
            }
            else {
                List<Report> reports = reportSelection.getSelectedReports();
                if (reports != null){
                    String title = I18n.getInstance().getI18n("iss.report.EmailReportAction");
                    final ReportParametersDialog dialog =
                        new ReportParametersDialog(context, null);

                    dialog.setTitle(title);

                    // The first selected report's settings are edited directly, so changes made in
                    // the dialog stay on that report object.
                    ReportSettings settings = reports.get(0).getReportSettings();

                    // store the settings in the dialog
                    dialog.addParameterPanel(new NotificationParameters(settings, context));

                    // The dialog is shown for any selection size, but sending happens only for
                    // exactly one selected report.
                    if (StandardDialog.OK_OPTION == dialog.showDialog() && reports.size() == 1 && settings.shouldSendNotification()) {
                        Report report = reports.get(0);
                        ReportBroker broker = (ReportBroker)context.getRemoteObject(ReportBroker.class, true);
                        String resultLog = broker.sendNotifications(report);
                        if (!StringUtil.isNullOrEmpty(resultLog)) {
                            StringBuffer message = new StringBuffer();
                            message.append(
                                new LocalizedMessage(
                                    "net.talvomex.rssp.console.report.EmailReportAction.error.message",
                                    settings.getReportName(),
                                    resultLog).safeRenderMessage()
                            );

                            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message.toString(),
                                title, JOptionPaneMultiLine.ERROR_MESSAGE);
                        }
                    }
                }
            }
        } catch (Exception eex) {
            context.showError(eex);
        }
    }
}
