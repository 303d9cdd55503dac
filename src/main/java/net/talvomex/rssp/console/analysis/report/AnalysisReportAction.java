/*
 * Swing action that creates and opens an analysis report for the current analysis view. When
 * triggered it fetches the matching report template from the remote ReportBroker, checks the run
 * permission, and fills the template's parameters from a cloned persistence view and the console
 * context. It then shows a dialog with general and chart panels. On confirmation it opens a report
 * viewer in a new tab and gives it a loader built from the template, another clone of the view,
 * the analysis result and the settings. setParameterValues is public and static because
 * ScheduleAnalysisReportAction reuses it. A PermissionSecurityException becomes an access-denied
 * message naming the template, and any other exception a general error.
 */
package net.talvomex.rssp.console.analysis.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.console.report.AnalysisReportLoader;
import net.talvomex.rssp.console.report.ReportViewerContentController;
import net.talvomex.rssp.console.report.ReportViewerNavigationObject;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.FilterParameterComponent;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.GroupParameterComponent;
import net.talvomex.rssp.console.report.parameters.LocaleParameterComponent;
import net.talvomex.rssp.console.report.parameters.MaxRowCountParameterComponent;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.TimezoneIdParameterComponent;
import net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class AnalysisReportAction extends BlockableTabAppAction
{
    /**
     * Source of the analysis view, its columns, persistence view and result, and of the console
     * context used by the constructor.
     */
    private AnalysisContentController controller;

    public AnalysisReportAction(final AnalysisContentController controller)
    {
        super("iss.reporting.action.new", ImageManager.ICON_LIST_REPORTS, controller.getContext());
        putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.report.newReport.description"));
        
        this.controller = controller;

        // Whether the action is enabled is governed by an enabler built on the same controller.
        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            showReportDialog();
        }
        catch (final PermissionSecurityException pse) {
            // The template is read back from the exception's "target" argument, and its display
            // name is resolved against the repository's report template directory.
            final ReportTemplate template = (ReportTemplate)pse.getArgument("target");
            final File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
            context.showAccessDenied(template.getI18n(template.getTemplateName(), templateDirectory), pse.getPermission());
        }
        catch (final Exception exc) {
            context.showError(exc);
        }
    }

    private void showReportDialog() throws Exception
    {
        controller.showGroupedColumnWarning();

        final ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);

        final AnalysisView analysisView = controller.getCurrentAnalysisView();
        final ReportTemplate template = broker.getReportTemplate(analysisView, true);
        // This check runs before settings are fetched or any dialog is built, so a
        // PermissionSecurityException from here ends the action in actionPerformed with nothing
        // shown but the access-denied message.
        template.isPermissionGrantedClient(PermissionUtil.REPORT_RUN, context);
        ReportSettings settings = broker.getReportSettings(template);
        // Parameters are filled before the dialog is built, so the panels start from these values.
        setParameterValues(settings, controller);

        final ReportParametersDialog dialog = new ReportParametersDialog(context, "createAnalysisReport");

        dialog.setTitle(I18n.getInstance().getI18n("iss.report.newReport"));
        dialog.addParameterPanel(new GeneralParameters(settings));
        // The chart panel gets its own clone, and the loader below builds another, each with the
        // current selected columns and AVP display flags.
        dialog.addParameterPanel(new ChartParameters(getClonedPersistenceView(controller), settings, context));

        // Only the OK option proceeds; any other result leaves no tab open and loads nothing.
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            final GeneralParameters generalParameters = (GeneralParameters) dialog.getReportParameters(GeneralParameters.class.getName());
            // The new tab is named after the report name taken from the general panel after the
            // dialog closes.
            final ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(context.getCurrentSite(), generalParameters.getReportName());
            final ReportViewerContentController viewer = (ReportViewerContentController) context.navigateInNewTab(navObj, false);
            final AnalysisReportLoader loader = new AnalysisReportLoader(template, getClonedPersistenceView(controller), controller.getAnalysisViewResult(), settings);
            viewer.loadReport(loader);
        }
    }

    /**
     * 
     * @param controller - the controller that contains the analysis view
     * @return -  a clone of the controller's persistence view, with its columns set to the selected columns.
     */
    private static PersistenceView getClonedPersistenceView(final AnalysisContentController controller)
    {
        // The clone's columns are replaced with the controller's selected columns, and its AVP
        // columns are then marked to match that selection.
        final PersistenceView clone = (PersistenceView)controller.getPersistenceView().clone();
        clone.setColumns(controller.getColumns(true));
        updateAvpColumnSelections(clone, controller);
        return clone;
    }

    /**
     * Sets each parameter by the type of its component. Filter parameters get the cloned view's
     * toString, group parameters the id of the Group behind the view's managed object, and max row
     * count the console config value, or "500" when unset. The time zone parameters get the
     * current zone's id and its offset at the present instant, and the locale parameter the
     * default locale's language code. Parameters with any other component type keep their value.
     */
    public static void setParameterValues(final ReportSettings settings, final AnalysisContentController controller) throws Exception
    {
        final List<ReportParameter> parameters = settings.getParameters();
        final PersistenceView persistenceView = getClonedPersistenceView(controller);
        for (ReportParameter parameter : parameters) {
            ParameterComponent component = parameter.getParameterComponent();
            if (component instanceof FilterParameterComponent) {
                parameter.setValue(persistenceView.toString());
            } else if (component instanceof GroupParameterComponent) {
                // The managed object's user object is cast to Group, so a view whose selection
                // holds anything else fails here with ClassCastException.
                final Group group = (Group)persistenceView.getManagedObject().getUserObject();
                parameter.setValue(group.getId().toString());
            } else if (component instanceof MaxRowCountParameterComponent) {
                parameter.setValue(controller.getContext().getConfig("/iss/console/base/tables/@maxRowCount", "500"));
            } else if (component instanceof TimezoneIdParameterComponent) {
                parameter.setValue(controller.getContext().getCurrentTimeZone().getID());
            } else if (component instanceof TimezoneOffsetParameterComponent) {
                parameter.setValue(String.valueOf(controller.getContext().getCurrentTimeZone().getOffset(new Date().getTime())));
            } else if (component instanceof LocaleParameterComponent) {
                parameter.setValue(Locale.getDefault().getLanguage());
            }
        }
    }

    /**
     * Update the column selections in the Persistence view to include AVP columns as displayable.
     * The ones that are not selected as columns for the report need to be set as non-displayable.
     */
    private static void updateAvpColumnSelections(final PersistenceView pView, final AnalysisContentController controller)
    {
        // An AVP column is displayable exactly when the selected column list contains it by
        // equals; all others are set non-displayable, so the report shows only selected AVP
        // columns.
        final List<ObservanceColumn> selectedColumns = controller.getColumns(true);
        final List<ObservanceColumn> avpColumns = pView.getAVPColumns();
        for (ObservanceColumn avpColumn : avpColumns) {
            if (selectedColumns.contains(avpColumn)) {
                avpColumn.setDisplayable(true);
            } else {
                avpColumn.setDisplayable(false);
            }
        }
        // The updated list is set back on the view after every column's flag has been set.
        pView.setAVPColumns(avpColumns);
    }
}
