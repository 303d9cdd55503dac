package net.talvomex.rssp.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers for converting between user time zones, GMT strings, java.util.Date and
 * java.sql.Timestamp.
 */
public class DateTime 
{
	// Local constants
	public final static TimeZone GMT = TimeZone.getTimeZone("GMT");
	/**
	 * Marker string passed through unchanged by convertUsersTimeToGMT and returned by
	 * getDateTimeInUsersTimezone for a null, empty or epoch-zero time.
	 */
	public static final String NEVER = "c_Never";
	
	// Nanoseconds per millisecond
	public static final long NANOS_PER_MILLI = 1000000;
	
	/** Get the local calendar */
	public static Calendar getLocalCalendar()
	{
		Calendar cal = Calendar.getInstance();
		return cal;
	}
	
		
	/** Get a new GMT calendar */
	public static Calendar getGMTCalendar()
	{
		return Calendar.getInstance(GMT);		
	}
	
	/**
	* This function returns the Date as a String in the format given by the
	* ISO standard - 2003-08-12 15:38:24 GMT
	 */
	public static String getIsoDateString(Date date, TimeZone timeZone)
	{
		// A new formatter on every call, because SimpleDateFormat keeps mutable state.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}
	/**
	 *  Method to get the current time as a timestamp
	 *  @return java.sql.Timestamp
	 */
	public static final Timestamp getCurrentGMTSQLTimestamp()
	{
		// get the current date
		GregorianCalendar cal = new GregorianCalendar();
		
		// get the java date equivalent and convert to long
		long timeInGmt = cal.getTime().getTime();
					
		// create a new Timestamp from the new time..
		return new Timestamp( timeInGmt );
	}
	
	/**
	 *  Method to convert time to timestamp
	 *  @return java.sql.Timestamp
	 */
	public static Timestamp getSQLTimeStampFromDate(Date date)
	{
		// Null in, null out.
		Timestamp sqlTimestamp = null;
	    if (date != null)
	    {
	        long time = date.getTime();
	        sqlTimestamp = new Timestamp(time);
	    }
	    return sqlTimestamp;
	}
	
	/*
	 * Given a user timezone and a datetime covert to a GMT time string.
	 * Time should already be in the MM-dd-yyyy H:mm:ss z format.
	 * 
	 * GMT     - yyyy-MM-dd H:mm:ss
	 * Local   - MM-dd-yyyy H:mm:ss z
	 * 
	 */
	public static String convertUsersTimeToGMT(String usersTimezoneString, String dateTime)
	{
		// Checked before parsing so the marker survives a round trip. A null dateTime throws
		// NullPointerException here.
		if (dateTime.equalsIgnoreCase(NEVER))
		{
			return dateTime;
		}
		
		
		// An unknown zone id falls back to GMT rather than failing.
		TimeZone usersTimezone = TimeZone.getTimeZone(usersTimezoneString);

		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
		// The input pattern is month-first and carries a zone; the output pattern is year-first
		// and has none. For example, "08-12-2003 11:38:24 EDT" becomes "2003-08-12 15:38:24".
		SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy H:mm:ss z");
		
		// Set time zone of the given time string
		df1.setTimeZone(GMT);
		// Used only when the parsed text carries no zone of its own.
		df2.setTimeZone(usersTimezone);
		
		// Convert to gmt
		Date trialTime = null;
		try 
		{
			trialTime = df2.parse(dateTime);
		}
		catch (ParseException pe)
		{
		    // Callers receive null, not an exception, for input that does not match.
		    return null;
		}
		
		Calendar day = new GregorianCalendar(GMT);
		day.setTime(trialTime);
		
		return df1.format(day.getTime());

	}
	
	/*
	 * Given a user timezone covert a GMT time into a time (user timezone) string.
	 * 
	 * GMT     - yyyy-MM-dd H:mm:ss
	 * Local   - MM-dd-yyyy H:mm:ss z
	 * 
	 */
	public static String getDateTimeInUsersTimezone(String usersTimezoneString, String dateTime)
	{
		// The epoch-zero GMT string is treated as an unset time and reported as NEVER.
		if (dateTime == null || dateTime.equals("") || dateTime.equals("1970-01-01 00:00:00"))
		{
			return NEVER;
		}
		
		TimeZone usersTimezone = TimeZone.getTimeZone(usersTimezoneString);
		
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy H:mm:ss z");
		
		// Set time zone of the given time string
		df1.setTimeZone(GMT);
		df2.setTimeZone(usersTimezone);
		
		Date trialTime = null;
		try 
		{
			trialTime = df1.parse(dateTime);
		}
		catch (ParseException pe)
		{
		    // Unparseable input gives null. The result is never NEVER here.
		    return null;
		}
		
		Calendar day = new GregorianCalendar(GMT);
		day.setTime(trialTime);
		
		return df2.format(day.getTime());

	}
	
	
	/*
	 * Get the current time of the system but put the time zone to zulu
	 * (Greenwich Mean Time - GMT) format.
	 */
	public static String getGMTCurrentDateTime()
	{
		SimpleDateFormat df = getGMTDBDateFormat();
		return df.format(new java.util.Date());
	}
	
	/**
	 * Uses a 24-hour pattern. Each call gets a fresh instance, so it can be shared within one
	 * thread.
	 */
	public static SimpleDateFormat getGMTDBDateFormat()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(GMT);
		return df;		
	}
	
	/**
	 * The date as an XML Schema dateTime in UTC, e.g. 2003-08-12T15:38:24Z.
	 */
	public static String getDateXSDUTC(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(GMT);
		return df.format(date);
	}

	/**
	 * The same pattern but in the JVM default zone, not GMT.
	 */
	public static SimpleDateFormat getDateFormat()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df;		
	}
	
	/*
	 * Get the current time for the user based on their timezone, passed as a parameter.
	 * 
	 * Example timezone: "US/Eastern"
	 * 
	 */
	public static String getUsersCurrentDateTime(String usersTimezone)
	{
		TimeZone theTz = TimeZone.getTimeZone(usersTimezone);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		
		df.setTimeZone(theTz);
		
		Calendar day = new GregorianCalendar(theTz);
		// The zone is set again on the calendar although the constructor already set it; only df's
		// zone affects the output.
		day.setTimeZone(theTz);
		
		Date trialTime = new Date();
		day.setTime(trialTime);
		return df.format(day.getTime());

	}
	
	/**
	 * Like the one-argument form, but with a caller-supplied pattern. An invalid pattern throws
	 * IllegalArgumentException.
	 */
	public static String getUsersCurrentDateTime(String usersTimezone, String format)
	{
		TimeZone theTz = TimeZone.getTimeZone(usersTimezone);
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(theTz);
		Calendar day = new GregorianCalendar(theTz);
		day.setTimeZone(theTz);;
		
		Date trialTime = new Date();
		day.setTime(trialTime);
		return df.format(day.getTime());
		
		
	}
}
