/*
 * Maps integer action job status codes to message keys and, through I18n, to display names. The
 * key array is indexed by status code, so its order must match the STATUS_ constants, and
 * STATUS_MAX, 15, equals its length. getStatusInt runs the same mapping in reverse.
 */
package net.talvomex.rssp.constants;

import net.talvomex.rssp.console.I18n;

public class ActionJobConstants
{
	public static final String INVALID_STATUS_KEY = "ActionJobConstants.Invalid";

	public static final int STATUS_INITIALIZING = 0;
	public static final int STATUS_ONHOLD = 1;
	public static final int STATUS_PROCESSING = 2;
	public static final int STATUS_CANCELLED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_COMPLETED = 5;
	public static final int STATUS_PENDING = 6;
	public static final int STATUS_UNKNOWN = 7;
	public static final int STATUS_DELETED = 8;
	public static final int STATUS_QUEUED = 9;
	public static final int STATUS_WAITING = 10;
	public static final int STATUS_PAUSED = 11;
	public static final int STATUS_PAUSING = 12;
	public static final int STATUS_IDLE = 13;
	public static final int STATUS_EXPIRED = 14;
	public static final int STATUS_MAX = 15;

	//status keys
	private static final String[] m_strJobStateKeys = {
		"ActionJobConstants.Initializing", 
		"ActionJobConstants.OnHold", 
		"ActionJobConstants.Processing", 
		"ActionJobConstants.Cancelled", 
		"ActionJobConstants.Failed", 
		"ActionJobConstants.Completed", 
		"ActionJobConstants.Pending", 
		"ActionJobConstants.Unknown", 
		"ActionJobConstants.Deleted",
		"ActionJobConstants.Queued", 
		"ActionJobConstants.Waiting",
		"ActionJobConstants.Paused",
		"ActionJobConstants.Pausing",
		"ActionJobConstants.Idle", 
		"ActionJobConstants.Expired"
	};

	private static String getJobStatusStringKey( int iStatus )
	{
		// Codes outside 0 to 14, such as -1 or STATUS_MAX, map to INVALID_STATUS_KEY rather than
		// throwing.
		if( iStatus >= 0 && iStatus < m_strJobStateKeys.length )
		{
			return m_strJobStateKeys[iStatus];
		}

		return INVALID_STATUS_KEY;
	}

	public static int getStatusInt( String status )
	{
		for( int i = 0; i < m_strJobStateKeys.length; ++i )
		{
			String key = m_strJobStateKeys[i];
			// Compares against keys, not translated names. A null or unmatched string falls
			// through to STATUS_UNKNOWN, 7, which is also the index of a real key.
			if( key.equals( status ) )
			{
				return i;
			}
		}
		return STATUS_UNKNOWN;
	}

	public static String getJobStatusString( int iStatus )
	{
		return getStatusName( iStatus );
	}

	public static String getStatusName( int status )
	{
		return I18n.getInstance().getI18n( getJobStatusStringKey( status ) );
	}

	public static String[] getAllStatusStringKeys()
	{
		// Builds a fresh array on each call, so a caller can change it without touching the shared
		// keys.
		String[] allNames = new String[m_strJobStateKeys.length];
		for( int i=0; i < m_strJobStateKeys.length; ++i )
		{
			allNames[i] = getJobStatusStringKey( i );
		}
		return allNames;
	}
}
