/*
 * Swing action that schedules an analysis report to run on a recurrence instead of opening it at
 * once. It takes the template for the current analysis view, checks the run permission, and
 * fetches settings. It fills parameters through AnalysisReportAction.setParameterValues, then
 * shows a dialog with general, chart, schedule and notification panels. On confirmation it builds
 * a ReportSchedule from the template, settings and current time zone, loads the recurrence from
 * the schedule panel into its command schedule through a CommandScheduleAdapter, and sends it to
 * the broker. Here the chart panel's view comes from the broker for the template and settings, not
 * from a clone of the controller's view.
 */
package net.talvomex.rssp.console.analysis.report;

import java.awt.event.ActionEvent;
import java.io.File;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.NotificationParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.ScheduleParameters;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class ScheduleAnalysisReportAction extends BlockableTabAppAction
{
    private AnalysisContentController controller;

    public ScheduleAnalysisReportAction(final AnalysisContentController controller)
    {
        super("net.talvomex.rssp.console.report.ScheduleAnalysisReportAction", ImageManager.ICON_COMMAND_QUEUED, controller.getContext());
        this.controller = controller;
        // Enablement is governed by the same group and site range enabler as the immediate report
        // action.
        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            showReportDialog();
        }
        catch (final PermissionSecurityException pse) {
            final ReportTemplate template = (ReportTemplate)pse.getArgument("target");
            final File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
            context.showAccessDenied(template.getI18n(template.getTemplateName(), templateDirectory), pse.getPermission());
        }
        catch (final Exception ex) {
            context.showError(ex);
        }
    }

    private void showReportDialog() throws Exception
    {
        controller.showGroupedColumnWarning();

        final ReportTemplate template = getSelectedReportTemplate();
        // The permission is checked before any settings are fetched, so a
        // PermissionSecurityException from here reaches actionPerformed as an access-denied
        // message.
        template.isPermissionGrantedClient(PermissionUtil.REPORT_RUN, context);

        final ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);
        final ReportSettings settings = broker.getReportSettings(template);

        AnalysisReportAction.setParameterValues(settings, controller);
        
        final ReportParametersDialog dialog = getDialog(settings, template);
        
        // getDialog has already reported the error when it returns null
        if (dialog != null && 1 == dialog.showDialog()) {
            // Only a showDialog result of 1 reaches here. The recurrence panel builds its schedule
            // item, that schedule is set on an adapter wrapping the new ReportSchedule's command
            // schedule, and the adapter's reference is stored back before the broker call.
            final ScheduleParameters scheduleParameters = (ScheduleParameters)dialog.getReportParameters(ScheduleParameters.class.getName());
            final ReportSchedule reportSchedule = new ReportSchedule(template, settings, context.getCurrentTimeZone());
            final CommandScheduleAdapter adapter = new CommandScheduleAdapter(reportSchedule.getCommandSchedule());
            scheduleParameters.getRecurrencePanel().buildScheduleItem(context.getMainWindow());
            adapter.setSchedule(scheduleParameters.getRecurrencePanel().getSchedule());
            reportSchedule.setCommandSchedule(adapter.getReference());
            // This is the only remote write, so if any earlier step throws, no schedule is created
            // and the error is shown by actionPerformed.
            broker.createReportSchedule(reportSchedule);
        }
    }

    /**
     * Any exception while building the dialog, including from the broker, is shown here and turned
     * into null, so it never reaches actionPerformed's handlers.
     */
    private ReportParametersDialog getDialog(final ReportSettings settings, final ReportTemplate template)
    {
        try {
            ReportBroker broker = (ReportBroker)context.getRemoteObject(ReportBroker.class);
            // The chart panel is built from this broker-supplied view for the template and
            // settings.
            final PersistenceView p = broker.getPersistenceView(template, settings);
            final ReportParametersDialog dialog = new ReportParametersDialog(context, "scheduleAnalysisReport");
            dialog.setTitle(I18n.getInstance().getI18n("iss.report.scheduleReport"));
            dialog.addParameterPanel(new GeneralParameters(settings));
            dialog.addParameterPanel(new ChartParameters(p, settings, context));
            dialog.addParameterPanel(new ScheduleParameters(context.getCurrentTimeZone(), context.getCurrentDateFormat()));
            dialog.addParameterPanel(new NotificationParameters(settings, context));
            return dialog;
        }
        catch (final Exception e) {
            context.showError(e);
            return null;
        }
    }

    private ReportTemplate getSelectedReportTemplate() throws ServiceException
    {
        // Same template lookup as AnalysisReportAction, passing true together with the current
        // analysis view.
        final ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);
        final AnalysisView analysisView = controller.getCurrentAnalysisView();
        return broker.getReportTemplate(analysisView, true);
    }
}
