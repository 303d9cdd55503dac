package net.talvomex.rssp.entity.report;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.ReportException;
import net.talvomex.rssp.reporting.BirtReportEngine;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.datatools.enablement.oda.xml.Constants;

/**
 * The template of a policy report: a report design whose XML data source reads the policies'
 * XML, which is handed to the report engine with the run.
 */
public class PolicyReportTemplate extends ReportTemplate {

	private static final long serialVersionUID = 1L;

	private final String policyXml;

	public PolicyReportTemplate(String policyXml, IReportRunnable design) {
		super(design);
		this.policyXml = policyXml;
	}

	/**
	 * Runs the design over the policy XML.
	 *
	 * @return the report, or null when the run was cancelled
	 */
	public PolicyReport createReport(BirtReportEngine reportEngine, IRunTask task) throws IOException,
			EngineException, ReportException {
		Map appContext = task.getAppContext();
		appContext.put(Constants.APPCONTEXT_INPUTSTREAM, new ByteArrayInputStream(policyXml.getBytes("UTF-8")));
		appContext.put(Constants.APPCONTEXT_CLOSEINPUTSTREAM, Boolean.TRUE);

		File tempFile = File.createTempFile("report", Report.REPORT_DOCUMENT_EXTENSION);
		try {
			task.run(tempFile.getAbsolutePath());
			List errors = task.getErrors();
			if (errors.size() > 0) {
				throw new ReportException(errors,
						"Failed to execute report because of report engine errors.  Check the log file for more details.");
			}
			if (task.getStatus() == IEngineTask.STATUS_CANCELLED) {
				return null;
			}
			PolicyReport report = new PolicyReport();
			report.setCompressedReportDocument(tempFile);
			report.setCreatedOn(new Date());
			report.setCreatedBy(User.getCurrentUser());
			return report;
		} finally {
			tempFile.delete();
		}
	}
}
