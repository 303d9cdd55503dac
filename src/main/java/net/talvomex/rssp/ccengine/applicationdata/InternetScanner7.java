package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.ScanLog;

import org.jdom.Element;

/**
 * Internet Scanner 7: the CML scanner. Adds its scan logs, its user accounts (managed from the
 * User Accounts dialog over the control channel) and a settable poll interval.
 */
public class InternetScanner7 extends InternetScanner
{
	/**
	 * Seconds between two looks at a running scan.
	 */
	private static int m_iScanPollInterval = 30;

	public static void setScanPollInterval(int seconds)
	{
		m_iScanPollInterval = seconds;
	}

	protected int getScanPollSeconds()
	{
		return m_iScanPollInterval;
	}

	public InternetScanner7() throws DBSException
	{
	}

	public InternetScanner7(int id) throws DBSException
	{
		super(id);
	}

	public InternetScanner7(IssComponentDAO dao) throws DBSException
	{
		super(dao);
	}

	/**
	 * The scan log of a job: the log file is written to the job's temporary directory, and its
	 * content is returned too when bReturnScanLog is set. An error is kept in the ScanLog.
	 */
	public ScanLog getScanLog(int iActionJobID, boolean bReturnScanLog)
	{
		ScanLog scanLog = new ScanLog();
		try
		{
			Element response = sendScanRequest("GetScanLogRequest", iActionJobID, "");
			byte[] content = response.getText().getBytes("UTF-8");
			String strFileName = getTempDirectory(iActionJobID) + "ScanLog_" + iActionJobID + ".xml";
			FileOutputStream out = new FileOutputStream(strFileName);
			try
			{
				out.write(content);
			}
			finally
			{
				out.close();
			}
			scanLog.setScanLogFilename(strFileName);
			if (bReturnScanLog)
			{
				scanLog.setContent(content);
			}
		}
		catch (IssdkException ie)
		{
			scanLog.setException(ie);
		}
		catch (IOException ioe)
		{
			scanLog.setException(ioe);
		}
		return scanLog;
	}

	/**
	 * Deletes the scan log of a job on the scanner and here.
	 */
	public void deleteScanLog(Integer iActionJobID) throws IssdkException
	{
		sendScanRequest("DeleteScanLogRequest", iActionJobID.intValue(), "");
		new File(getTempDirectory(iActionJobID.intValue()) + "ScanLog_" + iActionJobID + ".xml").delete();
	}

	/**
	 * The User Accounts dialog is closed: the control channel it used is given back unless a job
	 * uses it.
	 */
	public void userAccountManagementCompleted()
	{
		if (getCurrentJob() == null)
		{
			closeControlChannel(-1);
		}
	}
}
