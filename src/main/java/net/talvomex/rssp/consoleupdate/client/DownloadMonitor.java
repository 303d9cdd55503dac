package net.talvomex.rssp.consoleupdate.client;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Handles interaction and tracking of progress with the remote RSAgent and the
 * transmission progress from SPx to the host
 */
public class DownloadMonitor {
	// map of <xpu name>-><DownloadReport>
	protected HashMap<String, DownloadReport> progressMap;

	protected static Logger trace = Logger.getLogger(DownloadMonitor.class);

	public DownloadMonitor() {
		super();
		// Keyed by requested XPU file name. Every other method looks the name up here, so
		// newDownload must register a name before any update, count or mark for it; otherwise the
		// lookup returns null and the call throws NullPointerException.
		progressMap = new HashMap<String, DownloadReport>();
	}

	/**
	 * Stores the current progress for the RS Agent remote download for the XPU
	 *
	 * @param requestedXPU
	 *            name of XPU file
	 * @param passedInProgress
	 *            new percentage to save
	 */
	public synchronized void updateDownloadReportForRequest(String requestedXPU, int passedInProgress) {
		DownloadReport downloadReport = progressMap.get(requestedXPU);

		// A report lower than the stored percentage is ignored and does not add to the request
		// count. Only polls that hold or raise progress count toward XPUDownloader's TIMEOUT, and
		// an equal value still counts.
		if (downloadReport.getRemoteProgress() <= passedInProgress) {
			downloadReport.setRemoteProgress(passedInProgress);
			downloadReport.setRequestCount(downloadReport.getRequestCount() + 1);
		}
		progressMap.put(requestedXPU, downloadReport);
	}

	/**
	 * @param requestedXPU
	 *            name of xpu file
	 * @return number of times the client has pinged the agent for progress
	 */
	public synchronized int getRequestCount(String requestedXPU) {
		DownloadReport downloadReport = progressMap.get(requestedXPU);
		return downloadReport.getRequestCount();
	}

	/**
	 * Registers a new download for the requestedXPU in the progress map
	 *
	 * @param requestedXPU
	 *            name of xpu download request
	 * @param isOptionalDownload
	 *            is this an optional download or mandatory?
	 */
	public synchronized void newDownload(String requestedXPU, boolean isOptionalDownload) {
		// Replaces any earlier report for the same name, which resets its count, progress and
		// flags.
		progressMap.put(requestedXPU, new DownloadReport(isOptionalDownload));
	}

	/**
	 * Marks the remote RS agent request as failed and the download cannot copy
	 * this file
	 *
	 * @param requestedXPU
	 *            name of the XPU file
	 */
	public synchronized void setTimeoutResult(String requestedXPU) {
		DownloadReport report = progressMap.get(requestedXPU);
		report.setTimeout(true);
		progressMap.put(requestedXPU, report);
	}

	/**
	 * Marks the remote SPx download for the XPU as completed
	 *
	 * @param requestedXPU
	 *            name of XPU file
	 */
	public synchronized void markDownloadCompleted(String requestedXPU) {
		DownloadReport report = progressMap.get(requestedXPU);
		report.setCompleted(true);
		progressMap.put(requestedXPU, report);
	}

	/**
	 * Updates the number of bytes the download has recieved for the indicated XPU
	 * file to be used to determine current ratio of fraction downloded to total
	 * size
	 *
	 * @param requestedXPU
	 *            name of xpu file
	 * @param read
	 *            new numbers of bytes the download is using
	 */
	public synchronized void updateDownloadReportForConsoleDownload(String requestedXPU, int read) {
		DownloadReport report = progressMap.get(requestedXPU);
		report.setDownloadedBytes(read);
		progressMap.put(requestedXPU, report);
	}

	/**
	 * Sets the total download size for the current XPU file for establishing the
	 * relationship between download progress and total bytes downloaded
	 *
	 * @param requestedXPU
	 *            name of xpu file
	 * @param fileSize
	 *            number of bytes this downloaded file represents
	 */
	public synchronized void setDownloadSize(String requestedXPU, long fileSize) {
		DownloadReport report = progressMap.get(requestedXPU);
		report.setDownloadSize(fileSize);
		progressMap.put(requestedXPU, report);
	}

	/**
	 * Iterates over all download tests to evaluate whether all transfers have
	 * finished either to completion of not
	 *
	 * @return true if all downloads have terminated (completed or timeout), false if
	 *         any download is still working.
	 */
	public synchronized boolean haveAllDownloadsTerminated() {
		boolean haveAllDownloadsTerminated = true;

		Iterator<DownloadReport> i = progressMap.values().iterator();
		// Stops at the first report that is neither completed nor timed out. An empty map yields
		// true.
		for (; i.hasNext() && haveAllDownloadsTerminated;) {
			DownloadReport r = i.next();
			trace.debug("DownloadMonitor.haveAllDownloadsTerminated allCompleted=" + haveAllDownloadsTerminated
					+ " r.isCompleted()=" + r.isCompleted() + " r.isTimeout()=" + r.isTimeout() + " progress="
					+ r.getDownloadProgress());
			haveAllDownloadsTerminated = haveAllDownloadsTerminated && (r.isCompleted() || r.isTimeout());
		}
		return haveAllDownloadsTerminated;
	}

	/**
	 * Iterates over all download tests to check that all transfers have finished and
	 * that all mandatory downloads have finished with a completed status
	 *
	 * @return boolean true if all downloads completed, if any required downloads
	 *         timed out returns false.
	 */
	public synchronized boolean allDownloadsSucceeded() {
		boolean haveAllDownloadsSucceeded = true;

		Iterator<DownloadReport> i = progressMap.values().iterator();
		// Optional downloads pass whatever their state. This does not look for downloads still
		// running, so callers check haveAllDownloadsTerminated first. An empty map yields true.
		for (; i.hasNext() && haveAllDownloadsSucceeded;) {
			DownloadReport r = i.next();
			haveAllDownloadsSucceeded = haveAllDownloadsSucceeded && (r.isCompleted() || r.isOptionalDownload());
		}
		return haveAllDownloadsSucceeded;
	}
}
