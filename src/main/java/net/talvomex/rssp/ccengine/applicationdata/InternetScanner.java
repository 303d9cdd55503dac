package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;
import java.io.StringReader;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.util.StringUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * An Internet Scanner. Besides the engine actions it runs remote scans (action 1): the scan of
 * the session named by the job's argument is started through the scanner's CML command channel
 * and watched until it completes, is cancelled or runs past the scan job timeout.
 */
public class InternetScanner extends IssEngine
{
	protected static final String CML_NAMESPACE = "http://www.talvomex.net/cml/InternetScanner";

	/**
	 * Minutes a scan job may run.
	 */
	private static int m_iScanJobTimeout = 24 * 60;

	public static void setScanJobTimeout(int minutes)
	{
		m_iScanJobTimeout = minutes;
	}

	public static int getScanJobTimeout()
	{
		return m_iScanJobTimeout;
	}

	public InternetScanner() throws DBSException
	{
	}

	public InternetScanner(int id) throws DBSException
	{
		super(id);
	}

	public InternetScanner(IssComponentDAO dao) throws DBSException
	{
		super(dao);
	}

	public int processJob(ActionJob job) throws DBSException
	{
		if (job.getActionType() == CommandConstants.REMOTE_SCAN)
		{
			return runScan(job);
		}
		return super.processJob(job);
	}

	/**
	 * Seconds between two looks at a running scan.
	 */
	protected int getScanPollSeconds()
	{
		return 30;
	}

	/**
	 * Sends a CML request to the scanner.
	 *
	 * @param nResult receives the ISSDK result code
	 * @return the scanner's response, or the error text when nResult is not 0
	 */
	public String sendCML(String strCML, Integer nResult) throws IssdkException
	{
		if (!waitForOpenControlChannelComplete(-1))
		{
			throw new IssdkException(getSensorNameWithID() + ": " + getControlChannelStatusString());
		}
		return ((IssdkEngine)issdkComponent).sendCML(strCML, nResult);
	}

	protected static String cmlRequest(String strRequest, String strAttributes)
	{
		return "<" + strRequest + " xmlns='" + CML_NAMESPACE + "' schema-version='1.0.0' request-id='1' "
			+ strAttributes + " />";
	}

	/**
	 * Sends a request about the scan of a job and reads the response's root element.
	 */
	protected Element sendScanRequest(String strRequest, int iActionJobID, String strMoreAttributes) throws IssdkException
	{
		Integer nResult = new Integer(0);
		String strResponse = sendCML(cmlRequest(strRequest, "work-id='" + iActionJobID + "' " + strMoreAttributes), nResult);
		if (nResult.intValue() != 0)
		{
			throw new IssdkException(strResponse);
		}
		try
		{
			Document doc = new SAXBuilder().build(new StringReader(strResponse));
			return doc.getRootElement();
		}
		catch (JDOMException je)
		{
			throw new IssdkException(je.getMessage());
		}
		catch (IOException ioe)
		{
			throw new IssdkException(ioe.getMessage());
		}
	}

	/**
	 * The status of the scan of a job, from the attributes of the scanner's response.
	 */
	public ScanStatus getScanStatus(Integer iActionJobID) throws IssdkException
	{
		Element response = sendScanRequest("GetScanStatusRequest", iActionJobID.intValue(), "");
		ScanStatus status = new ScanStatus();
		status.setSessionName(response.getAttributeValue("session-name"));
		status.setTaskID(response.getAttributeValue("task-id"));
		status.setTaskStatus(response.getAttributeValue("task-status"));
		status.setCodeText(response.getAttributeValue("code-text"));
		status.setWorkID(iActionJobID.longValue());
		status.setCodeVale(ScanStatus.parseStringToLong(response.getAttributeValue("code-value")));
		status.setTotalTargetCount(ScanStatus.parseStringToLong(response.getAttributeValue("total-target-count")));
		status.setScannedTargetCount(ScanStatus.parseStringToLong(response.getAttributeValue("scanned-target-count")));
		status.setOmittedTargetCount(ScanStatus.parseStringToLong(response.getAttributeValue("omitted-target-count")));
		status.setStoppedTargetCount(ScanStatus.parseStringToLong(response.getAttributeValue("stopped-target-count")));
		status.setTerminationStatus(ScanStatus.parseStringToLong(response.getAttributeValue("termination-status")));
		return status;
	}

	/**
	 * Starts the scan and follows it; a pause or resume asked for the job is passed on to the
	 * scanner, a cancel stops the scan.
	 *
	 * @return 0 completed, 1 cancelled, 2 failed
	 */
	protected int runScan(ActionJob job)
	{
		int iJobID = job.getActionJobID();
		String strSession = job.getArguments();
		if (StringUtil.isNullOrEmpty(strSession))
		{
			setActionJobResult(FAILED + CCEngine.getResourceBundle().getString("InternetScanner.NoScanSession"));
			return 2;
		}
		try
		{
			setStatus(ComponentConstants.STATUS_SCANNING);
			update();
			CCEngine.updateOneComponentInTable(this);
			sendScanRequest("StartScanRequest", iJobID, "session-name='" + strSession.replace("'", "&apos;") + "'");

			long lDeadline = System.currentTimeMillis() + getScanJobTimeout() * 60000L;
			boolean bPaused = false;
			while (true)
			{
				if (job.isCancelled())
				{
					sendScanRequest("StopScanRequest", iJobID, "");
					setActionJobResult(CCEngine.getResourceBundle().getString("ActionJob.JobIsCanceled"));
					return 1;
				}
				if (job.isPaused() != bPaused)
				{
					sendScanRequest(job.isPaused() ? "PauseScanRequest" : "ResumeScanRequest", iJobID, "");
					bPaused = job.isPaused();
				}

				ScanStatus status = getScanStatus(new Integer(iJobID));
				status.setActionJobResult(status.getCodeText());
				setActionJobResult(status.toActionJobResultString());
				SensorControllerJMSAdapter.getInstance().publishScanJobStatusMessage(status);
				if (status.isCompleted())
				{
					return (status.getTerminationStatus() == ScanStatus.TERMINATION_STATUS_NORMAL) ? 0 : 2;
				}
				if (status.isNotFound())
				{
					return 2;
				}
				if (!bPaused && System.currentTimeMillis() > lDeadline)
				{
					sendScanRequest("StopScanRequest", iJobID, "");
					setActionJobResult(FAILED + CCEngine.getResourceBundle().getString("InternetScanner.ScanJobTimeout"));
					return 2;
				}
				job.setJobProcessingStarted();
				try
				{
					Thread.sleep(getScanPollSeconds() * 1000L);
				}
				catch (InterruptedException ie)
				{
					// look again at once
				}
			}
		}
		catch (IssdkException ie)
		{
			CCEngine.error(this, ie.getMessage());
			setActionJobResult(FAILED + ie.getMessage());
			return 2;
		}
		finally
		{
			setNeedConnect(true);
		}
	}
}
