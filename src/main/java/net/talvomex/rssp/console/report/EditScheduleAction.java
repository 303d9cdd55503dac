/*
 * Edits an existing report schedule. It refreshes the schedule's report settings from the broker
 * and shows a parameter dialog with general, report, optional chart, schedule and notification
 * pages. On OK it rebuilds the schedule's recurrence and sends the schedule back to the broker.
 * The action is enabled only while exactly one schedule is selected and that schedule is not
 * cancelled, processing or completed. Permission failures are reported as access denied, using the
 * template's localized name; any other failure is reported through the tab context.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.NotificationParameters;
import net.talvomex.rssp.console.report.parameters.PersistenceViewParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.ScheduleParameters;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.entity.report.ChartSettingsUtil;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.scheduler.ScheduleItem;

public class EditScheduleAction extends BlockableTabAppAction implements ActionEnabler {
    private ReportSchedulePanel panel;

    public EditScheduleAction(final ReportSchedulePanel panel) {
        super(
                I18n.getInstance().getI18n("net.talvomex.rssp.console.report.EditScheduleAction.name"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_QUEUED),
                panel.getController().getContext());
        this.panel = panel;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("net.talvomex.rssp.console.report.EditScheduleAction.description"));
        // Registers this object as its own enabler, so shouldEnable decides when the action can be
        // used.
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            final ReportSchedule reportSchedule = getSelectedSchedule();
            // Checks the run permission before anything is fetched. A denial leaves through the
            // PermissionSecurityException handler below.
            reportSchedule.getReportTemplate().isPermissionGrantedClient(PermissionUtil.REPORT_RUN, context);
            ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class, true);
            // Asks the broker to update the stored settings against the template, and puts the
            // result back on the schedule so that every page edits the same settings object.
            ReportSettings settings = broker.updateReportSettings(reportSchedule.getReportSettings(), reportSchedule.getReportTemplate());
            reportSchedule.setReportSettings(settings);

            final ReportParametersDialog dialog =
                    new ReportParametersDialog(context, "scheduleReport");

            dialog.setTitle(I18n.getInstance().getI18n("iss.report.editSchedule"));

            GeneralParameters generalParameters = new GeneralParameters(settings);
            dialog.addParameterPanel(generalParameters);

            ReportParameters reportParameters = new ReportParameters(settings, reportSchedule.getReportTemplate(), context);
            dialog.addParameterPanel(reportParameters);

            // Only analysis reports get a chart page. Their chart settings are validated against
            // the current repository first, so the page does not offer objects that no longer
            // exist.
            if (reportSchedule.getReportTemplate().isAnalysisReport()) {
                ChartSettingsUtil util = new ChartSettingsUtil(context.getCmlRepository());
                ChartSettings chartSettings = settings.getChartSettings();
                chartSettings = util.validateAndParseXml(chartSettings);     //validate and remove unavailable objects
                settings.setChartSettings(chartSettings);
                reportSchedule.setReportSettings(settings);

                PersistenceViewParameterComponent pvComponent = (PersistenceViewParameterComponent) reportParameters.getParameterComponent("persistenceView");
                PersistenceView persistenceView = pvComponent == null ? null : pvComponent.getPersistenceView();

                // if persistence view is null and a new persistence view is selected
                // in the report parameter component, no change listener event will
                // be fired.
                if (persistenceView == null)
                    persistenceView = broker.getPersistenceView(reportSchedule.getReportTemplate(), settings);

                ChartParameters chartParameters = new ChartParameters(
                        persistenceView,
                        settings,
                        context);
                // Lets the chart page follow later changes of persistence view on the report page.
                if (pvComponent != null)
                    pvComponent.addListener(chartParameters);
                dialog.addParameterPanel(chartParameters);
            }
            ScheduleItem scheduleItem = new CommandScheduleAdapter(reportSchedule.getCommandSchedule()).getSchedule().getSchedule();
            dialog.addParameterPanel(new ScheduleParameters(scheduleItem, context.getCurrentTimeZone(), context.getCurrentDateFormat()));

            dialog.addParameterPanel(new NotificationParameters(settings, context));

            if (StandardDialog.OK_OPTION == dialog.showDialog()) {
                ScheduleParameters scheduleParameters = (ScheduleParameters) dialog.getReportParameters(ScheduleParameters.class.getName());
                CommandScheduleAdapter adapter = new CommandScheduleAdapter(reportSchedule.getCommandSchedule());
                // Builds the schedule item from the recurrence panel before reading it, so the
                // schedule read on the next line reflects the user's edits. The top-level window
                // is passed for any messages it shows.
                scheduleParameters.getRecurrencePanel().buildScheduleItem(panel.getTopLevelAncestor());
                adapter.setSchedule(scheduleParameters.getRecurrencePanel().getSchedule());
                reportSchedule.setCommandSchedule(adapter.getReference());
                // Sends the edited schedule, with its new settings and command schedule, to the
                // broker.
                broker.createReportSchedule(reportSchedule);
            }
        } catch (PermissionSecurityException pse) {
            // The denied template is taken from the exception's "target" argument, because the
            // check may have been made on a template other than the selected one.
            ReportTemplate template = (ReportTemplate) pse.getArgument("target");
            context.showAccessDenied(panel.getController().getI18n(template, template.getTemplateName()),
                    pse.getPermission());
        } catch (Exception exc) {
            context.showError(exc);
        }
    }

    /**
     * Takes the first selected schedule; shouldEnable enables the action only when exactly one is
     * selected.
     */
    private ReportSchedule getSelectedSchedule() {
        return panel.getSelectedSchedules().get(0);
    }

    public boolean shouldEnable() {
        return
                panel.getSelectedSchedules().size() == 1 &&
                        (panel.getSelectedSchedules().get(0).getStatus() != ActionJobConstants.STATUS_CANCELLED &&
                                panel.getSelectedSchedules().get(0).getStatus() != ActionJobConstants.STATUS_PROCESSING) &&
                        panel.getSelectedSchedules().get(0).getStatus() != ActionJobConstants.STATUS_COMPLETED;
    }
}
