/*
 * Opens the single selected report in a new viewer tab. It first asks the ReportBroker to update
 * the report's settings against its template and stores the result on the report. It then
 * navigates to a ReportViewerNavigationObject named after the report and hands the new
 * ReportViewerContentController a ReportLoaderImpl for that report. The action is enabled only
 * when exactly one report is selected.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.remote.interfaces.ReportBroker;

public class OpenReportAction extends BlockableTabAppAction implements ActionEnabler {

    private ReportSelection reportSelection;

    public OpenReportAction(ReportSelection reportSelection, TabContext context) {
        super("net.talvomex.rssp.console.report.OpenReportAction.action", ImageManager.ICON_OPEN, context);
        this.reportSelection = reportSelection;
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        List<Report> selectedReports = reportSelection.getSelectedReports();
        // Applies the same one-report rule as shouldEnable at run time, so getSelectedReport
        // returns a non-null report here.
        if (selectedReports.size() == 1) {
            Report report = getSelectedReport();
            // If the broker call fails, the error is shown but the report still opens with its
            // existing settings, because navigation lies outside the try.
            try {
                ReportBroker broker = (ReportBroker)context.getRemoteObject(ReportBroker.class);
                ReportSettings reportSettings = broker.updateReportSettings(report.getReportSettings(), report.getReportTemplate());
                report.setReportSettings(reportSettings);
            } catch (Exception exc) {
                context.showError(exc);      
            }      
            // The tab is identified by the current site and the report name read from the
            // settings, updated or not.
            ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(context.getCurrentSite(), report.getReportSettings().getReportName()); 
            ReportViewerContentController viewer = (ReportViewerContentController) context.navigateInNewTab(navObj, false);
            ReportLoaderImpl loader = new ReportLoaderImpl(report);
            viewer.loadReport(loader); 
        }
    }

    public boolean shouldEnable() {
        return reportSelection.getSelectedReportCount() == 1;
    }
    
    /**
     * Returns the selected report only when exactly one is selected; any other count gives null.
     */
    private Report getSelectedReport() {
        List<Report> selectedReports = reportSelection.getSelectedReports();
        if (selectedReports.size() == 1) {
            return selectedReports.get(0);
        } else {
            return null;
        }
    }

}
