/*
 * Holds the progress of a scan task and carries it as a command-job update. Status predicates
 * compare the task status text, trimmed and ignoring case, with fixed words, and termination codes
 * 0 to 3 map to names. toActionJobResultString and parseActionJobResutl turn the result text, four
 * target counts and the termination code into a pipe-separated string and back. They mark the
 * parsed object valid only when all six fields arrive. getProgress feeds the finished target
 * counts into CommandProgressUpdate.
 */
package net.talvomex.rssp.issdk;

import java.io.Serializable;
import java.util.StringTokenizer;

import net.talvomex.rssp.entity.CommandJobJMSUpdate;
import net.talvomex.rssp.entity.CommandProgressUpdate;
import net.talvomex.rssp.utils.StringUtil;

public class ScanStatus implements CommandJobJMSUpdate, Serializable
{
	String m_strSessionName    = "";
	String m_strTaskID         = "";
	String m_strTaskStatus     = "";
	String m_strCodeText       = "";
	long m_uWorkID             = 0;
	long m_uCodeValue          = 0;
	long m_uTotalTargetCount   = 0;
	long m_uScannedTargetCount = 0;
	long m_uOmittedTargetCount = 0;
	long m_uStoppedTargetCount = 0;
	long m_uTerminationStatus  = 0;

	public static final int TERMINATION_STATUS_UNSPECIFIED = 0;
	public static final int TERMINATION_STATUS_NORMAL      = 1;
	public static final int TERMINATION_STATUS_EXCEPTION   = 2;
	public static final int TERMINATION_STATUS_ABORT       = 3;

	// you must keep the same sequence with the above integer id...
	public static final String[] TERMINATION_STATUS_STRINGS =
		new String[]
		{ "Unspecified", "Normal", "Exception", "Aborted" };

	/**
	 * Codes outside 0..3 give a message instead of throwing, e.g. 3 gives "Aborted" and 7 gives
	 * "Invalid status code:7"; the range check runs before the int cast, so a large long cannot
	 * wrap into the valid range.
	 */
	public static String getTerminationStatusStringByStatusCode(long iStatus)
	{
		if (iStatus < 0 || iStatus >= TERMINATION_STATUS_STRINGS.length)
			return "Invalid status code:" + iStatus;
		return TERMINATION_STATUS_STRINGS[(int)iStatus];
	}

	public String getTerminationStatusString()
	{
		return getTerminationStatusStringByStatusCode(getTerminationStatus());
	}

	public boolean isCompleted()
	{
		// Accepts both "Completed" and "complete"; a null status is never completed.
		return (m_strTaskStatus != null) && (m_strTaskStatus.trim().equalsIgnoreCase("Completed") || m_strTaskStatus.trim().equalsIgnoreCase("complete"));
	}
	public boolean isPausing()
	{
		return (m_strTaskStatus != null) && (m_strTaskStatus.trim().equalsIgnoreCase("Pausing"));
	}
	public boolean isPaused()
	{
		return (m_strTaskStatus != null) && (m_strTaskStatus.trim().equalsIgnoreCase("Paused"));
	}

	public boolean isNotFound()
	{
		return (m_strTaskStatus != null) && (m_strTaskStatus.trim().equalsIgnoreCase("Not found"));
	}
	public boolean isActive()
	{
		return (m_strTaskStatus != null) && (m_strTaskStatus.trim().equalsIgnoreCase("Active"));
	}   
	
	public String getSessionName()
	{
		return m_strSessionName;
	}

	public String getTaskID()
	{
		return m_strTaskID;
	}

	public String getTaskStatus()
	{
		return m_strTaskStatus;
	}

	public String getCodeText()
	{
		return m_strCodeText;
	}

	public long getWorkID()
	{
		return m_uWorkID;
	}

	public long getCodeValue()
	{
		return m_uCodeValue;
	}

	public long getTotalTargetCount()
	{
		return m_uTotalTargetCount;
	}

	public long getScannedTargetCount()
	{
		return m_uScannedTargetCount;
	}

	public long getOmittedTargetCount()
	{
		return m_uOmittedTargetCount;
	}

	public long getStoppedTargetCount()
	{
		return m_uStoppedTargetCount ;
	}

	public long getTerminationStatus()
	{
		return m_uTerminationStatus;
	}

	public void setSessionName(String sessionName)
	{
		m_strSessionName = sessionName;
	}
	public void setTaskID(String id)
	{
		m_strTaskID = id;
	}
	public void setTaskStatus(String status)
	{
		m_strTaskStatus = status;
	}

	public void setCodeText(String codeText)
	{
		m_strCodeText = codeText;
	}

	public void setWorkID(long id)
	{
		m_uWorkID = id;
	}

	public void setCodeVale(long codeValue)
	{
		m_uCodeValue = codeValue;
	}

	public void setTotalTargetCount(long count)
	{
		m_uTotalTargetCount = count;
	}

	public void setScannedTargetCount(long count)
	{
		m_uScannedTargetCount = count;
	}

	public void setOmittedTargetCount(long count)
	{
		m_uOmittedTargetCount = count;
	}

	public void setStoppedTargetCount(long count)
	{
		m_uStoppedTargetCount = count;
	}

	public void setTerminationStatus(long status)
	{
		m_uTerminationStatus = status;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("SessionName:" + getSessionName());
		buffer.append(",TaskID:" + getTaskID());
		buffer.append(",TaskStatus:" + getTaskStatus());
		buffer.append(",CodeText:" + getCodeText());
		buffer.append(",WorkID:" + getWorkID());
		buffer.append(",CodeValue:" + getCodeValue());
		buffer.append(",TotalTargetCount:" + getTotalTargetCount());
		buffer.append(",ScannedTargetCount:" + getScannedTargetCount());
		buffer.append(",OmittedTargetCount:" + getOmittedTargetCount());
		buffer.append(",StoppedTargetCount:" + getStoppedTargetCount());
		buffer.append(",TerminationStatus:" + getTerminationStatus());
		
		return buffer.toString();
	}
	static public final String DELIMITER = "|";
	static public final String NULL = "null";
	
	/**
	 * Swaps null or empty with the text "null", and "null" in any case with "", so an empty result
	 * is written as "null" and read back as "".
	 */
	static public String checkNullOrEmpty(String string)
	{
		if (StringUtil.isNullOrEmpty(string))
		{
			return NULL;
		}
		else if (string.equalsIgnoreCase(NULL))
		{
			return "";
		}
		else
		{
			return string;
		}
	}
	
	/**
	 * Returns 0 for null, empty or "0" input and for text Long.parseLong rejects, such as "abc" or
	 * " 12" with spaces, printing the stack trace in the last case.
	 */
	static public long parseStringToLong(String string)
	{
		if (StringUtil.isNullOrEmpty(string)
			|| string.trim().equalsIgnoreCase("0"))
		{
			return 0;
		}
		long lValue = 0;
		try {
			lValue = Long.parseLong(string);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return lValue;
	}
	
	/**
	 * Writes six fields joined by "|": result, total, scanned, omitted, stopped and termination
	 * code; e.g. an empty result with counts 10, 7, 2, 1 and code 1 gives "null|10|7|2|1|1". A "|"
	 * inside the result text would shift the fields when parsed.
	 */
	public String toActionJobResultString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(checkNullOrEmpty(getActionJobResult()));
		buffer.append(DELIMITER);
		buffer.append(getTotalTargetCount());
		buffer.append(DELIMITER);
		buffer.append(getScannedTargetCount());
		buffer.append(DELIMITER);
		buffer.append(getOmittedTargetCount());
		buffer.append(DELIMITER);
		buffer.append(getStoppedTargetCount());
		buffer.append(DELIMITER);
		buffer.append(getTerminationStatus());
		
		return buffer.toString();
	}
	
	private String m_strActionJobResult = "";
	
	public String getActionJobResult()
	{
		return m_strActionJobResult;
	}
	
	public void setActionJobResult(String strActionJobResult)
	{
		m_strActionJobResult = (strActionJobResult == null) ? "" : strActionJobResult;
	}
	
	/**
	 * Null or empty input returns a default object marked invalid. Fields are read in order,
	 * missing trailing ones stay 0, and valid is set only when the sixth field is present.
	 * StringTokenizer skips empty fields, so "a||3" reads 3 as the total count. Exceptions are
	 * printed and the partly filled object is returned.
	 */
	static public ScanStatus parseActionJobResutl(String strResult)
	{
		ScanStatus status = new ScanStatus();
		status.setIsValid(false);
		if (StringUtil.isNullOrEmpty(strResult))
		{
			return status;
		}
		
		try {
			StringTokenizer st = new StringTokenizer(strResult, ScanStatus.DELIMITER);
			String token = st.nextToken();
			status.setActionJobResult(checkNullOrEmpty(token));
			
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				status.setTotalTargetCount(parseStringToLong(token));
			}
			
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				status.setScannedTargetCount(parseStringToLong(token));
			}
			
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				status.setOmittedTargetCount(parseStringToLong(token));
			}
			
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				status.setStoppedTargetCount(parseStringToLong(token));
			}
			
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				status.setTerminationStatus(parseStringToLong(token));
				status.setIsValid(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return status;
	}
	
	/**
	 * Defaults to true so directly built objects count as valid; parseActionJobResutl clears it
	 * until all fields are read.
	 */
	private boolean m_bIsValid = true;
	/**
	 * These constants spell the words the isActive, isCompleted and other status predicates test
	 * for.
	 */
	public static final String STATUS_ACTIVE = "Active";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_PAUSING = "Pausing";
	public static final String STATUS_PAUSED = "Paused";
	public static final String STATUS_NOT_FOUND = "Not found";
	
	public boolean isValid()
	{
		return m_bIsValid ;		
	}
	
	public void setIsValid(boolean trueOrFalse)
	{
		m_bIsValid = trueOrFalse;
	}
	private int iActionJobID = 0;
	
	public void setActionJobId(int id)
	{
		iActionJobID = id;
	}
	
	public int getActionJobId()
	{
		return iActionJobID;
	}
	
	/**
	 * Identifies this update by its action job id, boxed as an Integer.
	 */
	public Object getIdentifier()
	{
		return getActionJobId();
	}

	/**
	 * Work done counts omitted, scanned and stopped targets, e.g. 6 scanned, 1 omitted and 1
	 * stopped of 10 give work 8 and total 10; the completion flag is passed along as well.
	 */
	public Integer getProgress()
	{
		float work = getOmittedTargetCount() + getScannedTargetCount() + getStoppedTargetCount();
		float total = getTotalTargetCount();
		return CommandProgressUpdate.calculateProgress(work, total, isCompleted());
	}
}
