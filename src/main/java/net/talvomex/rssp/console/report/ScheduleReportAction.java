/*
 * Schedules a report run. The template and settings come either from a template selection or, when
 * the action is built with a report selection, from the one selected report, whose settings the
 * report broker brings up to date against its template. Time zone and locale parameters are filled
 * from the current context and the run permission is checked. A dialog then collects general,
 * report, optional chart, schedule and notification parameters. On OK the recurrence panel's
 * schedule becomes the command schedule of a new ReportSchedule, which is sent to the broker.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.LocaleParameterComponent;
import net.talvomex.rssp.console.report.parameters.NotificationParameters;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.rssp.console.report.parameters.PersistenceViewParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.ScheduleParameters;
import net.talvomex.rssp.console.report.parameters.TimezoneIdParameterComponent;
import net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Creates a scheduled task.
 *
 */
public class ScheduleReportAction extends BlockableTabAppAction implements ActionEnabler {
  /**
   * Set only by the template constructor. When it is non-null it decides both enabling and where
   * the template and settings come from.
   */
  private ReportTemplateSelection templateSelection;
  /**
   * Set only by the report constructor. It is used only when there is no template selection.
   */
  private ReportSelection reportSelection;

  public ScheduleReportAction(ReportTemplateSelection templateSelection, TabContext context) {
    super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ScheduleReportAction.name"),
        ImageManager.getInstance().getSmallIcon(
            ImageManager.ICON_COMMAND_QUEUED), context);

    this.templateSelection = templateSelection;

    // Only this constructor sets a long description.
    putValue("LongDescription",
        I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ScheduleReportAction.description"));
    addActionEnabler(this);
  }

  public ScheduleReportAction(ReportSelection reportSelection, TabContext context) {
    super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ScheduleReportAction.name"),
        ImageManager.getInstance().getSmallIcon(
            ImageManager.ICON_COMMAND_QUEUED), context);

    this.reportSelection = reportSelection;
    // The context was already passed to super; this line assigns the inherited field again.
    this.context = context;

    addActionEnabler(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      createSchedule();
    } catch (PermissionSecurityException pse) {
      ReportTemplate template = (ReportTemplate)pse.getArgument("target");
      // Access denied shows the name of the template that the exception carries under "target".
      // Any other failure goes to the generic error display.
      context.showAccessDenied(getTemplateName(template), pse.getPermission());
    } catch (Exception ex) {
      context.showError(ex);
    }
  }

  /**
   * Returns true once the user confirmed the dialog and the schedule was submitted, and false when
   * the dialog was cancelled.
   */
  protected boolean createSchedule() throws Exception {
    ReportTemplate template = getSelectedReportTemplate();
    ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);
    ReportSettings settings = getSelectedReportSettings();

    // create default report setting based on report template
    if (template == null) {
      // With no template selection, the template comes from the selected report. The report's
      // stored settings are passed through broker.updateReportSettings for that template, and the
      // result is cloned before the dialog edits it.
      Report report = getReport();
      template = report.getReportTemplate();
      settings = broker.updateReportSettings(report.getReportSettings(), report.getReportTemplate());
      settings = (ReportSettings)settings.clone();
    }
    // Runs before the dialog opens, so the time zone and locale parameters already hold the
    // context's current values.
    setParameterValues(settings, context);

    // The return value is ignored. A PermissionSecurityException thrown here ends scheduling
    // before any dialog appears.
    template.isPermissionGrantedClient(PermissionUtil.REPORT_RUN, context);

    // setup dialog that contains parameter panels
    ReportParametersDialog dialog = new ReportParametersDialog(context, "scheduleReport");
    dialog.setTitle(I18n.getInstance().getI18n("iss.report.scheduleReport"));
    dialog.addParameterPanel(new GeneralParameters(settings));
    ReportParameters reportParameters = new ReportParameters(settings, template, context);
    dialog.addParameterPanel(reportParameters);
    // The chart panel needs a persistence view. It is taken from the report parameters'
    // "persistenceView" component when present, otherwise it comes from the template's analysis
    // view using the repository's analysis directory.
    if (template.isAnalysisReport()) {
      PersistenceViewParameterComponent pvComponent = (PersistenceViewParameterComponent)reportParameters
          .getParameterComponent("persistenceView");
      PersistenceView persistenceView = (pvComponent == null) ? null : pvComponent.getPersistenceView();

      // create the persistence view if it does not yet exist
      if (persistenceView == null) {
        AnalysisView analysisView = template.getAnalysisView();
        File analysisViewDirectory = context.getSiteProtectorRepository().getAnalysisDirectory();
        persistenceView = analysisView.getPersistenceView(context, analysisViewDirectory);
      }

      ChartParameters chartParameters = new ChartParameters(persistenceView, settings, context);
      if (pvComponent != null) {
        // Registering the chart panel as a listener of the persistence view component keeps it
        // tied to the view chosen in the report parameters panel.
        pvComponent.addListener(chartParameters);
      }
      dialog.addParameterPanel(chartParameters);
    }
    dialog.addParameterPanel(new ScheduleParameters(context.getCurrentTimeZone(), context.getCurrentDateFormat()));
    dialog.addParameterPanel(new NotificationParameters(settings, context));

    if (StandardDialog.OK_OPTION == dialog.showDialog()) {
      // Dialog panels are looked up by the class name of the panel.
      ScheduleParameters scheduleParameters = (ScheduleParameters)dialog.getReportParameters(ScheduleParameters.class
          .getName());

      ReportSchedule reportSchedule = new ReportSchedule(
          template,
          settings,
          context.getCurrentTimeZone());

      CommandScheduleAdapter adapter = new CommandScheduleAdapter(reportSchedule.getCommandSchedule());
      // Builds the schedule item from the user's recurrence input, with the main window as parent,
      // before that schedule is read on the next line.
      scheduleParameters.getRecurrencePanel().buildScheduleItem(context.getMainWindow());
      adapter.setSchedule(scheduleParameters.getRecurrencePanel().getSchedule());
      // The adapter wraps the template schedule's own command schedule and takes the recurrence
      // schedule. Its reference then replaces the command schedule before the broker creates the
      // schedule.
      reportSchedule.setCommandSchedule(adapter.getReference());
      broker.createReportSchedule(reportSchedule);

      return true;
    }

    return false;
  }

  /**
   * Overwrites only the parameters whose component is a time zone id, time zone offset or locale
   * component; all other parameters keep their values. The offset is the current zone's offset
   * from UTC at this instant in milliseconds, e.g. "3600000" for one hour ahead. The locale value
   * is the JVM default language code, such as "en".
   */
  public static void setParameterValues(ReportSettings settings, TabContext context) throws Exception {
    List<ReportParameter> parameters = settings.getParameters();
    for (ReportParameter parameter : parameters) {
      ParameterComponent component = parameter.getParameterComponent();
      if (component instanceof TimezoneIdParameterComponent) {
        parameter.setValue(context.getCurrentTimeZone().getID());
      } else if (component instanceof TimezoneOffsetParameterComponent) {
        parameter.setValue(String.valueOf(context.getCurrentTimeZone().getOffset(new Date().getTime())));
      } else if (component instanceof LocaleParameterComponent) {
        parameter.setValue(Locale.getDefault().getLanguage());
      }
    }
  }

  /**
   * Localizes the template's name against the repository's report template directory.
   */
  protected String getTemplateName(ReportTemplate template) {
    File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
    return template.getI18n(template.getTemplateName(), templateDirectory);
  }

  private ReportTemplate getSelectedReportTemplate() {
    if (templateSelection != null) {
      return templateSelection.getReportTemplate();
    } else {
      return null;
    }
  }

  private ReportSettings getSelectedReportSettings() {
    if (templateSelection != null) {
      return templateSelection.getReportSettings();
    } else {
      return null;
    }
  }

  /**
   * With a template selection, the action is enabled when a template is selected. Otherwise it
   * needs exactly one selected report.
   */
  @Override
  public boolean shouldEnable() {
    if (templateSelection != null) {
      return (getSelectedReportTemplate() != null);
    } else {
      return reportSelection.getSelectedReportCount() == 1;
    }
  }

  /**
   * Returns null unless a report selection exists and exactly one report is selected.
   */
  private Report getReport() {
    if (reportSelection != null && reportSelection.getSelectedReportCount() == 1) {
      return reportSelection.getSelectedReports().get(0);
    }
    return null;
  }
}
