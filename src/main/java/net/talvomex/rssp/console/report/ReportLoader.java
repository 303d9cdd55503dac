/*
 * Describes how a report viewer obtains a report. Subclasses supply the report, template,
 * settings, site, scheduling, rerun and cancel behaviour, while the concrete methods download
 * report output from a ReportBroker into a temporary file. getReportOutput opens the report on the
 * broker and then calls loadReportOutput, which pulls chunks until a short one, tells the broker
 * chunking is done and attaches the file to the output.
 */
package net.talvomex.rssp.console.report;

import java.io.File;
import java.io.IOException;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.foldersync.FileSyncTool;

public abstract class ReportLoader {

	public abstract Report getReport();

	public abstract ReportOutput getReportOutput(TabContext context,
			BlockableWindow reportViewer) throws Exception;

	public abstract ReportTemplate getReportTemplate();

	public abstract ReportSettings getReportSettings();

	public abstract SiteMemento getSiteMemento(TabContext context);

	public abstract void rerunReport(ReportViewerContentController controller);

	public abstract void saveReportToDatabase(TabContext contenxt)
			throws ServiceException;

	public abstract boolean canSchedule();

	public abstract String getReportTitle();

	public abstract void cancel(TabContext context, BlockableWindow window)
			throws Exception;

	public abstract boolean isCancelled();

	public ReportOutput getReportOutput(Report report, ReportBroker broker,
			ReportType reportType) throws ServiceException, IOException {
		ReportOutput output = broker.openReport(report, reportType);
		loadReportOutput(output, broker);
		return output;
	}
	
	public static void loadReportOutput(ReportOutput output, ReportBroker broker)
			throws IOException {
		// The temp file's suffix is a dot followed by the report type's string form, and the file
		// is deleted when the JVM exits.
		File toWrite = File.createTempFile("report", "."
				+ output.getReportType().toString());
		toWrite.deleteOnExit();
		FileSyncTool tool = new FileSyncTool(toWrite);
		tool.getAttributes();
		// a chunk shorter than the full transfer size marks the end of the report
		while (true) {
			// At least one chunk is always requested; the loop stops once putChunk returns less
			// than 102400. An exception from either call leaves the method before chunking is
			// marked finished.
			byte[] stuff = broker.getReportChunk(output);

			long transLoc = tool.putChunk(stuff);
			if (transLoc < 102400L)
				break;
		}
		// The broker is told chunking is over only after the last chunk is written, and the file
		// is attached to the output last.
		broker.reportChunkingFinished(output);
		output.setFile(toWrite);

	}

}
