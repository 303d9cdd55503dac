package net.talvomex.rssp.consoleupdate.client;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.util.StringUtil;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Requests specific XPUs from SPX and writes them to specified location.
 */
public class XPUDownloader {

	protected static Logger trace = Logger.getLogger(XPUDownloader.class);

	protected static final int DELAY = 2000;
	/**
	 * Counts polls that raised or held progress, not seconds. With DELAY at 2000 ms, 30 such polls
	 * sleep about 60 s before the download is marked timed out.
	 */
	protected static final int TIMEOUT = 30;

	protected static final int BUFFER_SIZE = 1024 * 64;
	protected static final String DOWNLOAD_DIR = "consoleXPU";

	/* path to post to */
	protected static final String ONETRUST_PATH_TO_POST = "/licensing/licensingserver";
	protected static final String KEYLIB_PATH_TO_POST = "/XPU/ConsoleEntry.html";

	/**
	 * Name of a directory created in downloadDir after the installer is launched. Finding it at
	 * construction wipes downloadDir.
	 */
	protected static final String CLEANUP_MARKER = "DELETE";

	protected File downloadDir;
	protected File consoleHomeDir;

	// variables assigned from argument list
	protected String consoleVersion = "";
	protected String serverGuid = "";

	protected DownloadMonitor monitor;
	protected XPUUnzip unzip;

	/* credentials for keylib site */
	private String keyLibCredentials;


	/* Target SPx host to download files from */
	private final String siteName;
	private final int sslPort;


	public XPUDownloader(String siteName, int sslPort, File consoleHomeDir, String consoleVersion, String serverGuid) {
		this(siteName, sslPort, consoleHomeDir, consoleVersion, serverGuid, "");
	}

	public XPUDownloader(String siteName, int sslPort, File consoleHomeDir, String consoleVersion, String serverGuid,
			String keyLibCredentials) {
		super();

		this.keyLibCredentials = keyLibCredentials;

		this.siteName = siteName;
		this.sslPort = sslPort;

		monitor = new DownloadMonitor();
		this.consoleHomeDir = consoleHomeDir;


		// A null version or GUID keeps the empty default, so MessageFormat inserts nothing rather
		// than the text "null".
		if (consoleVersion != null)
			this.consoleVersion = consoleVersion;

		if (serverGuid != null)
			this.serverGuid = serverGuid;

		downloadDir = getXPUSaveDir(consoleHomeDir);
		unzip = new XPUUnzip(this.downloadDir);

		File cleanupMarker = new File(downloadDir, CLEANUP_MARKER);
		// unzip must exist before this check. The directory is also wiped when its contents are
		// not ready to apply, so partial earlier downloads are discarded rather than reused.
		if (cleanupMarker.exists() || !unzip.isXPUReadyToApply()) {
			// if the cleanup marker is here then the XPU install has run and this dir
			// should be nuked and recreated so that a new XPU (if available) is downloaded
			unzip.deleteDir(downloadDir);
			downloadDir.mkdirs();
		}
	}

	public static File getXPUSaveDir(File consoleHomeDir) {
		return new File(consoleHomeDir, DOWNLOAD_DIR);
	}

	private HttpClient createHttpClient(String siteName, int port) {

		Protocol protocol = new Protocol("https", new SSLProtocolSocketFactory(), port);
		HttpClient client = new HttpClient();
		client.getHostConfiguration().setHost(siteName, port, protocol);
		// Retries a failed method up to 3 times, but not once its request has been fully sent.
		client.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3, false));

		return client;
	}

	/**
	 * @param requestedXPU
	 *            XPU file request to encode the post params for
	 * @return File request string for this XPU file
	 */
	private String getPostParams(String requestedXPU) {
		String fileRequest = "";

		// using one trust send-agent method
		if (useOneTrustDownload()) {
			// Doubled single quotes are MessageFormat's escape for one literal quote. A single
			// quote would start quoted text and leave {0}..{3} unreplaced.
			fileRequest = "<file-request user-agent=''SiteProtector/{0}'' "
					+ "agent-id=''{1}'' schema-version=''5.1.0'' name=''{2}'' tokens=''{3}'' />";
			return MessageFormat.format(fileRequest, new Object[] { consoleVersion, serverGuid, requestedXPU,
					getTokenForDownload() });
		}
		// using keylibID method
		else {
			fileRequest = "<file-request user-agent=''SiteProtector/{0}'' "
					+ "agent-id=''{1}'' schema-version=''5.1.0'' name=''{2}''> \n\t{3}\n</file-request>";
			return MessageFormat.format(fileRequest, new Object[] { consoleVersion, serverGuid, requestedXPU,
					keyLibCredentials });

		}
	}

	/**
	 * Stub method providing the token for a one trust download
	 *
	 * @return always an empty token
	 */
	private String getTokenForDownload() {
		return "";
	}

	/**
	 * @param httpsClient
	 *            HttpClient to make request on
	 * @param method
	 *            PostMethod to process
	 * @param requestedXPU
	 *            name of xpu file to download (key into HashMaps)
	 * @throws java.io.IOException
	 * @throws InterruptedException
	 */
	protected void processDownload(final HttpClient httpsClient, final PostMethod method, final String requestedXPU)
			throws IOException, InterruptedException {
		int statusCode = httpsClient.executeMethod(method);

		// count the number of look loops, if larger than a max
		// set a timeout result and bail

		int currentLoopCount = monitor.getRequestCount(requestedXPU);
		
		trace.debug("XPUDownloader.download() Loop " + currentLoopCount + " STATUS_CODE = " + statusCode);

		// Checked after the request has run: once the count has reached TIMEOUT, this poll's
		// response is not examined and the download is marked timed out.
		if (currentLoopCount >= TIMEOUT) {
			trace.debug("Request for " + requestedXPU + " has timed out");
			monitor.setTimeoutResult(requestedXPU);
			return;
		} else if (statusCode == HttpStatus.SC_ACCEPTED) {
			// Progress is still being made
			String responseBody = method.getResponseBodyAsString();

			// get the overall progress and remember it
			int progress = getProgress(responseBody);
			monitor.updateDownloadReportForRequest(requestedXPU, progress);
			trace.debug("Current progress for " + requestedXPU + " " + progress + "%");

			// Each poll under 100 sleeps DELAY and re-posts the same method recursively, one stack
			// frame per poll. progress sums every entry in the body, so it can exceed 100.
			if (progress < 100) {
				Thread.sleep(DELAY);
				processDownload(httpsClient, method, requestedXPU);
			}
		} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
			// File is ready for download
			// Save to local file
			monitor.updateDownloadReportForRequest(requestedXPU, 100);
			trace.debug("Ready to download file from : " + method.getResponseHeader("Location"));
			saveFileToDisk(requestedXPU, method.getResponseHeader("Location").toString());
			// Completion is marked only after saveFileToDisk returns without throwing.
			monitor.markDownloadCompleted(requestedXPU);
		} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
        	// A missing file is recorded as a timeout so the watcher sees it as terminated; a
        	// mandatory one then fails allDownloadsSucceeded.
        	monitor.setTimeoutResult(requestedXPU);  
		}

		method.releaseConnection();
	}

	/**
	 * @param xpuElements list of JDOM Elements for each dowloadable item
	 * @return File representing the root of the XPU install files if they were already available, null otherwise
	 * @throws Exception from download thread calls
	 */
	public File download(final List xpuElements) throws Exception {

		// push the list of filenames into a array for later use and download all the files
		String[] xpuFilenames = new String[xpuElements.size()];
		// Checked once, before any request. If the files on disk are ready, nothing is downloaded
		// and they are unzipped directly.
		boolean skipDownloads = unzip.isXPUReadyToApply();

		for (int i = 0; i < xpuElements.size(); i++) {
			Object o = xpuElements.get(i);

			if (o instanceof Element) {
				Element xpuElement = (Element) o;

				String readmeFile = xpuElement.getAttributeValue("readme_file");
				String file = xpuElement.getAttributeValue("file");

				if (readmeFile != null && !skipDownloads)
					threadDownload(readmeFile, true);

				if (file != null) {
					// Indexed by list position, so entries that are not Elements or lack a file
					// attribute leave null slots. Readme files are registered as optional, file
					// entries as mandatory.
					xpuFilenames[i] = file;

					if (!skipDownloads)
						threadDownload(file, false);
				}
			}
		}

		File xpuUnzipDir = null;

		if (skipDownloads) {
			// if the XPU files are already available, then we don't need to download them so we should stop here.
			xpuUnzipDir = unzip.unzipXPU(xpuFilenames);

			trace.debug("Downloads are completed, going to launch XPU installer from " + xpuUnzipDir);
		} else {
			// start the monitoring watcher for checking file download progress
			launchProgressMonitor(xpuFilenames);
		}
		// null whenever downloads were started: they run on background threads and this returns
		// before they finish.
		return xpuUnzipDir;
	}

	private void launchProgressMonitor(final String[] xpuFilenames) {
		// start the monitoring watcher for checking file download progress
		Runnable runnable = new Runnable() {
			public void run() {
				watchOverallProgress(xpuFilenames);
			}
		};
		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * Monitors the downloads on mutliple threads periodically to provide current
	 * progress reports for the download process
	 *
	 * @param xpuFilenames
	 *            array of the file names to report on
	 */
	private void watchOverallProgress(final String[] xpuFilenames) {
		boolean allCompleted = false;

		// Checks every 2 * DELAY = 4000 ms and exits once every report is completed or timed out.
		// An interrupt is printed and the loop continues.
		while (!allCompleted) {
			try {
				// sleep 4 seconds between checks
				Thread.sleep(2 * DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			allCompleted = monitor.haveAllDownloadsTerminated();

			if (allCompleted && monitor.allDownloadsSucceeded()) {
				trace.debug("watchOverallProgress finished, all downloads completed.");

				//TODO The info log message needs to go far nicer than the current System.out print
				System.out.println("XPUDownloader.watchOverallProgress watcher finished, download finished.");
				// The installer script is written only when every mandatory download completed;
				// timed-out optional ones do not block it.
				unzip.writeOutInstallerScript(xpuFilenames);
			} else if (allCompleted) {
				trace.debug("watchOverallProgress finished, one or more downloads timed out.");
				System.out.println("XPUDownloader.watchOverallProgress watcher finished, looks like something timed out.");
			}
		}
	}

	/**
	 * Using a new Thread pulls the requested xpu in to local script, storing current
	 * progress
	 *
	 * @param requestedXPU
	 *            name of xpu file request this xpu
	 * @param isOptionalDownload
	 *            is the file optional (non install critical) or required TODO use
	 *            to skip file downloads if files exist and are available on local
	 *            disk for re-downloading new version from SPx
	 * @throws Exception
	 */
	private void threadDownload(final String requestedXPU, final boolean isOptionalDownload) throws Exception {
		final PostMethod method = new PostMethod(useOneTrustDownload() ? ONETRUST_PATH_TO_POST : KEYLIB_PATH_TO_POST);
		method.setRequestEntity(new StringRequestEntity(getPostParams(requestedXPU), "text/xml", "UTF-8"));

		trace.debug("Starting new download for : " + requestedXPU);

		// Registered before the thread starts, so processDownload finds the entry. The watcher
		// starts after all registrations, so it never sees a partial map.
		monitor.newDownload(requestedXPU, isOptionalDownload);

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					processDownload(createHttpClient(siteName, sslPort), method, requestedXPU);
				} catch (IOException e) {
					trace.error(e);
				} catch (InterruptedException e) {
					trace.error(e);
				}
			}
		};

		Thread t = new Thread(runnable);

		t.start();
	}

	/**
	 * Launch the issInstall to apply the XPU to this console, see if it worked or not
	 *
	 * @param xpuFile
	 *            directory of the unpacked XPU to update with
	 * @return true if it was launched, false if launching failed
	 */
	public boolean applyXPU(File xpuFile) {
		boolean xpuLaunchedSucessfully = false;

		try {
			xpuLaunchedSucessfully = unzip.launchUpdateExecutable(xpuFile, consoleHomeDir);

			File cleanupMarker = new File(downloadDir, CLEANUP_MARKER);
			// Created whenever the launch does not throw, even if it returned false, so the next
			// XPUDownloader wipes downloadDir. An IOException leaves the files in place.
			cleanupMarker.mkdir();
		} catch (IOException e) {
			// couldn't launch the installer
			trace.error("Failed to launch issInstaller for the XPU install", e);
		}

		return xpuLaunchedSucessfully;
	}

	/**
	 * Parses the string representation of a probes progress and sums the numeric
	 * values for total download completedness
	 *
	 * @param progressString
	 *            String of ';' separated entries, each ending in ":" followed by a
	 *            percentage, e.g. "a/b/FILE.zip:100;patch/patch.zip:59;"
	 * @return int sum of the percentages; entries whose last value is not a number
	 *         are skipped
	 */
    public int getProgress(String progressString) {
   	 int value = 0;
   	 
   	 if (progressString != null) {
   		
		  if (!progressString.endsWith(";"))
			  progressString = progressString.concat(";");
   
		  StringTokenizer outerTokenizer = new StringTokenizer(progressString, ";");
		  while (outerTokenizer.hasMoreTokens()) {
			  // get the next element
			  String subElement = outerTokenizer.nextElement().toString();
			  StringTokenizer innerTokenizer = new StringTokenizer(subElement, ":");
			  
			  try {
				  int tokenCount = innerTokenizer.countTokens();
				  // Skips to the last ':'-separated token. An entry without ':' is parsed whole,
				  // and a non-numeric value adds nothing. "a/b/FILE.zip:100;patch/patch.zip:59;"
				  // gives 159; null gives 0.
				  for (int i = 0; i < tokenCount - 1; i++) {
					  innerTokenizer.nextElement();
				  }
				  
				  // if there are 4.1.2:SPXPROBE:98 String tokens, this should grab 98
				  String temp = innerTokenizer.nextElement().toString();
				  value += Integer.parseInt(temp);
			  } catch (NumberFormatException dontAdd) { }
		  }
   	 } 
   	 
   	 return value;
    }

	/**
	 * Parses the location to download items from as a string into a URL
	 *
	 * @param requestLocation
	 *            location to download items from
	 * @return URL representing the location to download from
	 */
	private URL parseRequestLocation(String requestLocation) {
		URL url = null;

		try {
			url = new URL(requestLocation);
		} catch (MalformedURLException caught) {
			trace.error("requestLocation parse error", caught);
		}

		// null on a malformed location; saveFileToDisk then returns without writing.
		return url;
	}

	private String getFilenameForRequest(String requestLocation) {
		// Keeps the leading '/': "/XPU/x/y/foo.cab" gives "/foo.cab", which File(parent, child)
		// still places inside downloadDir.
		return requestLocation.substring(requestLocation.lastIndexOf("/"), requestLocation.length());
	}

	/**
	 * Pulls file down from SPx to local HD on thread to avoid collisions with monitoring thread
	 *
	 * @param requestedXPU
	 *            name of xpu file to save
	 * @param requestLocation
	 *            (includes https://{hostname}/XPU/x/y/foo.cab)
	 * @throws IOException
	 */
	private void saveFileToDisk(final String requestedXPU, final String requestLocation) throws IOException {
		// Check if there are machine name entries preceding the https protocol entry
		// and remove them to get URL to be valid
		String request = requestLocation.substring(requestLocation.indexOf("https"), requestLocation.length());
		URL url = parseRequestLocation(request);

		if (url == null)
			return;

		trace.debug("XPUDownloader.saveFile " + url.toString());
		GetMethod method = new GetMethod(url.getPath());

		File saveFile = new File(downloadDir, getFilenameForRequest(url.getPath()));
		HttpClient httpsClient = createHttpClient(url.getHost(), url.getPort());

		int statusCode = httpsClient.executeMethod(method);

		if (statusCode != HttpStatus.SC_OK) {
			trace.error(statusCode + " returned while attempting to download " + requestLocation);
		} else {
			trace.debug("Downloaded file " + requestLocation + " saved " + saveFile.getAbsolutePath() + " "
					+ method.getResponseContentLength() + " bytes");

			writeBuffer(requestedXPU, saveFile, method.getResponseBodyAsStream(), method.getResponseContentLength());

			method.releaseConnection();
		}
	}

	/**
	 * Handles writing incoming data stream to local disk while tracking number of
	 * bytes written for client progress reporting
	 *
	 * @param requestedXPU
	 *            name of xpu for content (for tracking progress)
	 * @param outputFile
	 *            location to write file to on local disk
	 * @param inputStream
	 *            stream in bytes to write from
	 * @param streamSize
	 *            total size of the stream
	 * @throws IOException
	 */
	private void writeBuffer(String requestedXPU, File outputFile, InputStream inputStream, long streamSize)
			throws IOException {
		// allocate a temp buffer
		byte[] buffer = new byte[BUFFER_SIZE];

		FileOutputStream fos = new FileOutputStream(outputFile);
		BufferedInputStream bis = new BufferedInputStream(inputStream);

		int bytesRead = 0;

		// Set before the first chunk so progress has its denominator from the start. A size of 0
		// makes progress read 0.
		monitor.setDownloadSize(requestedXPU, streamSize);

		bytesRead = bis.read(buffer);

		while (bytesRead > 0) {
			monitor.updateDownloadReportForConsoleDownload(requestedXPU, bytesRead);

			fos.write(buffer, 0, bytesRead);
			bytesRead = inputStream.read(buffer);
		}
		fos.close();
	}

	/**
	 * Utility method to validate which post methods and download formats we get to
	 * use
	 *
	 * @return boolean true if we should use the new one trust download format, false
	 *         otherwise
	 */
	private boolean useOneTrustDownload() {
		// Null or empty credentials select the one trust format. Anything else is sent inside the
		// keylib file-request.
		return StringUtil.isNullOrEmpty(keyLibCredentials);
	}

}
