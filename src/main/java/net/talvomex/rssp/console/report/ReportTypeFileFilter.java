/*
 * File filter whose extension is the report type's string form, keeping that type so a caller can
 * read it back from the filter.
 */
package net.talvomex.rssp.console.report;

import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.util.ExtensionFileFilter;

public class ReportTypeFileFilter extends ExtensionFileFilter
{
	private ReportType reportType;

	public ReportTypeFileFilter(String aDescription, ReportType reportType)
	{
		super(reportType.toString(), aDescription);
		this.reportType = reportType;
	}

	public ReportType getReportType()
	{
		return reportType;
	}
}
