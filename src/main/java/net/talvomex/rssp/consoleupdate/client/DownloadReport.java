/*
 * Holds the state of one tracked download: the poll count and percentage from the remote agent,
 * bytes received against the expected size for the local copy, and the completed, timeout and
 * optional flags read when deciding whether the whole set has finished.
 */
package net.talvomex.rssp.consoleupdate.client;

public class DownloadReport {

	private int requestCount = 0;
	private int remoteProgress = 0;

	/* running count of the number of bytes downloaded for this request */
	private double downloadSoFar = 0;

	private long downloadSize = 0;

	private boolean completed = false;
	private boolean timeout = false;
	private boolean isOptionalDownload = false;

	public DownloadReport() {
	}

	public DownloadReport(boolean isOptionalDownload) {
		this();
		setOptionalDownload(isOptionalDownload);
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getRemoteProgress() {
		return remoteProgress;
	}

	public void setRemoteProgress(int remoteProgress) {
		this.remoteProgress = remoteProgress;
	}

	/**
	 * @return double download progress stripped to a long for easy use
	 */
	public long getDownloadProgress() {
		if (downloadSize != 0) {
			// For example, 32768 of 65536 bytes gives 0.5, which times 100 rounds to 50; the
			// zero-size check above keeps this from dividing before the size is known.
			return Math.round((downloadSoFar / downloadSize) * 100);
		}
		return 0;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setDownloadedBytes(long bytesDownloaded) {
		// Adds to the total instead of replacing it, so each call should pass only the newest
		// chunk's byte count.
		downloadSoFar += (double) bytesDownloaded;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public boolean isOptionalDownload() {
		return isOptionalDownload;
	}

	public void setOptionalDownload(boolean optionalDownload) {
		isOptionalDownload = optionalDownload;
	}
}
