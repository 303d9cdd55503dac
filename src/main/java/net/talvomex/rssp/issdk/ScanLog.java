/*
 * Carries the result of fetching a scan log: its file name, its bytes or a list of temporary file
 * names and their contents, the session id and any exception raised. It only stores what
 * constructors and setters give it, and isEmpty and isScanLogFileFound derive their answers from
 * those values.
 */
package net.talvomex.rssp.issdk;

import java.io.Serializable;
import java.util.List;

import net.talvomex.util.StringUtil;

public class ScanLog implements Serializable
{
	private Exception exception = null;

	public Exception getException()
	{
		return this.exception;
	}

	public boolean hasException()
	{
		return (this.exception != null);
	}

	public void setException(Exception e)
	{
		this.exception = e;
	}

	/**
	 * Stays 0 until setSessionId is called; read it back with getSessiionId.
	 */
	private long m_lSessionId = 0;

	public long getSessiionId()
	{
		return m_lSessionId;
	}

	public void setSessionId(long lid)
	{
		m_lSessionId = lid;
	}

	private String m_strScanLogFilename = null;

	public String getScanLogFilename()
	{
		return m_strScanLogFilename;
	}

	public void setScanLogFilename(String name)
	{
		m_strScanLogFilename = name;
	}

	private byte[] content = null;
	public byte[] getContent()
	{
		return this.content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}

	private List listOfTempFilenames = null;

	public List getTempFilenameList()
	{
		return this.listOfTempFilenames;
	}

	public void setTempFilenameList(List nameList)
	{
		this.listOfTempFilenames = nameList;
	}

	/**
	 * Empty means no bytes and no temporary file names; the list of temporary file contents is not
	 * checked, so a log holding only that list still counts as empty.
	 */
	public boolean isEmpty()
	{
		return (this.content == null || this.content.length == 0) &&
			   (this.listOfTempFilenames == null || this.listOfTempFilenames.isEmpty());
	}

	//default constructor
	public ScanLog(){}

	public ScanLog(String strScanFileFilename)
	{
		m_strScanLogFilename = strScanFileFilename;
	}

	public ScanLog(String strScanFileFilename, byte[] content)
	{
		m_strScanLogFilename = strScanFileFilename;
		this.content = content;
	}

	public ScanLog(String strScanFileFilename, List tempFileList)
	{
		m_strScanLogFilename = strScanFileFilename;
		this.listOfTempFilenames = tempFileList;
	}

	/**
	 * True when a non-empty file name was set, whether or not any content was loaded.
	 */
	public boolean isScanLogFileFound()
	{
		return !(StringUtil.isNullOrEmpty(m_strScanLogFilename));
	}

	private List listOfTempFileContent = null;

	public List getTempFileContentList()
	{
		return this.listOfTempFileContent;
	}

	public void setTempFileContetList(List listOfContent)
	{
		this.listOfTempFileContent = listOfContent;
	}


}
