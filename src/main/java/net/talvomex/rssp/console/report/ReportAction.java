package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.PersistenceViewParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Runs a report: from the selected template, or again from the settings of the selected report.
 * The parameters dialog is shown first; on OK the report opens in a new viewer tab.
 */
public class ReportAction extends BlockableTabAppAction implements ActionEnabler {
    /**
     * Exactly one of these two selections is set, depending on the constructor.
     */
    private ReportTemplateSelection templateSelection;
    private ReportSelection reportSelection;

    public ReportAction(ReportTemplateSelection templateSelection, TabContext context) {
        super("iss.report.newReport", ImageManager.ICON_LIST_REPORTS, context);
        this.templateSelection = templateSelection;
        addActionEnabler(this);
    }

    public ReportAction(ReportSelection reportSelection, TabContext context) {
        super("net.talvomex.rssp.console.report.RerunReportAction.action", ImageManager.ICON_RERUN, context);
        this.reportSelection = reportSelection;
        addActionEnabler(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            runReport();
        } catch (PermissionSecurityException pse) {
            ReportTemplate template = (ReportTemplate) pse.getArgument("target");
            File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
            context.showAccessDenied(template.getI18n(template.getTemplateName(), templateDirectory), pse.getPermission());
        } catch (Exception ex) {
            context.showError(ex);
        }
    }

    private void runReport() throws Exception {
        ReportTemplate template;
        ReportSettings settings;
        if (templateSelection != null) {
            template = templateSelection.getReportTemplate();
            settings = templateSelection.getReportSettings();
        } else {
            // The report's saved settings are brought in line with its template, and the dialog
            // edits a clone so that the report itself keeps its settings.
            Report report = reportSelection.getSelectedReports().get(0);
            ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class);
            template = report.getReportTemplate();
            settings = broker.updateReportSettings(report.getReportSettings(), template);
            settings = (ReportSettings) settings.clone();
        }
        template.isPermissionGrantedClient(PermissionUtil.REPORT_RUN, context);

        // Timezone and locale parameters take the console's current values.
        ReportLoaderImpl.setParameterValues(settings, context);

        ReportParametersDialog dialog = new ReportParametersDialog(context, "createReport");
        dialog.setTitle(I18n.getInstance().getI18n("iss.report.newReport"));
        dialog.addParameterPanel(new GeneralParameters(settings));
        ReportParameters reportParameters = new ReportParameters(settings, template, context);
        dialog.addParameterPanel(reportParameters);
        if (template.isAnalysisReport()) {
            PersistenceViewParameterComponent pvComponent = (PersistenceViewParameterComponent) reportParameters
                .getParameterComponent("persistenceView");
            PersistenceView persistenceView = (pvComponent == null) ? null : pvComponent.getPersistenceView();
            if (persistenceView == null) {
                persistenceView = template.getAnalysisView().getPersistenceView(context,
                    context.getSiteProtectorRepository().getAnalysisDirectory());
            }
            ChartParameters chartParameters = new ChartParameters(persistenceView, settings, context);
            if (pvComponent != null) {
                pvComponent.addListener(chartParameters);
            }
            dialog.addParameterPanel(chartParameters);
        }

        if (StandardDialog.OK_OPTION == dialog.showDialog()) {
            ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(context.getCurrentSite(), settings.getReportName());
            ReportViewerContentController viewer = (ReportViewerContentController) context.navigateInNewTab(navObj, false);
            viewer.loadReport(new ReportLoaderImpl(template, settings));
        }
    }

    public boolean shouldEnable() {
        if (templateSelection != null) {
            return templateSelection.getReportTemplate() != null;
        } else {
            List<Report> reports = reportSelection.getSelectedReports();
            return reports != null && reports.size() == 1;
        }
    }
}
