/*
 * Lets report actions read the selected reports, count them, fetch a selected report's output and
 * remove reports from the view.
 */
package net.talvomex.rssp.console.report;

import java.util.List;

import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportType;

public interface ReportSelection {

    public List<Report> getSelectedReports();
    public ReportOutput getReportOutput(ReportType reportType) throws Exception;
    public int getSelectedReportCount();

    public void removeReports(List<Report> reports);
}
