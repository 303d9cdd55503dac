/*
 * Lets actions ask their host for the chosen report template and its settings.
 */
package net.talvomex.rssp.console.report;

import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;

public interface ReportTemplateSelection {
	public ReportTemplate getReportTemplate();
	public ReportSettings getReportSettings();
}
