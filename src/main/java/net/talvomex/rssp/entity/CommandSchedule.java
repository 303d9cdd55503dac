/*
 * Wraps one ScheduleItem and fills it with a frequency code, start and end values and times of
 * day, and keeps a localized description beside it. Each setRun method writes a fixed frequency
 * code and marks the item ENABLED: 1 run once, 2 daily, 3 weekly, 4 monthly by day number, 5
 * monthly by weekday, 6 run once immediately. A description passed to a setter is stored both here
 * and on the item; if none was set, getDescription builds one from the item's fields through I18n
 * format strings. Code 6 is chosen only when setRunOnceImmediately(true) is called before
 * setRunOnceSchedule.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleException;
import net.talvomex.scheduler.ScheduleItem;
import net.talvomex.scheduler.ScheduleType;

/**
 * Describes the schedule for an IssCommand
 *
 */
public class CommandSchedule implements Serializable
{
	private ScheduleItem	theSchedule;
	private String			description;

	/**
	 * Chains to the Date constructor with the current instant, so the result is a run-once
	 * schedule starting now in the given zone.
	 */
	public CommandSchedule( TimeZone currentTimeZone )
	{
		this( new Date(), currentTimeZone.getID());
	}

	/**
	 * The description stays null here, so the first getDescription call builds it from the item's
	 * own fields.
	 */
	public CommandSchedule( ScheduleItem scheduleItem )
	{
		theSchedule = scheduleItem;
	}

	/**
	 * Only the name and time zone are set; a setRun method must fill in the frequency and dates
	 * before the item is usable.
	 */
	public CommandSchedule( String name, String currentTimeZoneID )
	{
		theSchedule = new ScheduleItem( name );
		theSchedule.setTimeZoneID( currentTimeZoneID );
	}
	
	public CommandSchedule( Date runOnceDate, String currentTimeZoneID )  {
		// Given a single run-once date, construct a minimal command schedule
		
		GregorianCalendar now = new GregorianCalendar();
		now.setTime( runOnceDate );
		// The zone is applied after setTime, so the instant is kept and only its calendar fields
		// change; the day start and time of day below are therefore read in currentTimeZoneID.
		now.setTimeZone( TimeZone.getTimeZone( currentTimeZoneID ) );
		ScheduleCalendar sc = new ScheduleCalendar( now );
		long startDate = sc.get12AM().getSecondsSinceEpoch();
		int startTime = sc.getTimeOfDayAsSeconds();		
		
		theSchedule = new ScheduleItem( "Test" );
		theSchedule.setTimeZoneID( currentTimeZoneID );
	    // The immediate flag is still false while this constructor runs, so this path always gives
	    // frequency code 1.
	    setRunOnceSchedule( startDate, startTime, getRunOnceDescription(sc) );
		
	}

	private void readObject( ObjectInputStream in )
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject(); // let the default handler deal with that
	}


	/**
	 * StringTokenizer skips empty tokens, so the array holds only non-empty names. Their order
	 * sets the bit positions read by buildDayList and the 1-based index used for frequency code 5.
	 */
	private String[] buildWeekDays()
	{
		String strDayList = I18n.getInstance().getI18n( "CommandSchedule.Weekdays" );
		StringTokenizer strTok = new StringTokenizer( strDayList, I18nCommon.LIST_SEPARATOR.getString() );
		String[] weekDays = new String[strTok.countTokens()];
		int iter = 0;
		while ( strTok.hasMoreTokens() ) {
			weekDays[iter++] = new String( strTok.nextToken());
		}
		return weekDays;
	}

	public ScheduleItem getSchedule()
	{
		return theSchedule;
	}

	public void setSchedule( ScheduleItem schedule )
	{
		theSchedule = schedule;
	}


	/**
	 * Return the ScheduleItem private data member unchanged.
	 *
	 * @return - the ScheduleItem of this CommandSchedule.
	 */
	public ScheduleItem convertToGMT()
	{
		return theSchedule;
	}

	public void setRunOnceSchedule( long startDate, int startTOD, String desc )
	{
	    // The end date and end time of day are left unchanged, since a single run needs no end.
	    if(runOnceImmediately()) {
	        theSchedule.setFreqType( 6 );	        
	    } else {
	        theSchedule.setFreqType( 1 );        
	    }
	    theSchedule.setActiveStartDate( startDate );
		theSchedule.setActiveStartTOD( startTOD );
		theSchedule.setScheduleType( ScheduleType.ENABLED );
		description = desc;
        theSchedule.setDescription(description);
	}

	public void setRunDailySchedule( int interval, int TOD, long startDate, long endDate, int endTOD, String desc )
	{
		// The interval is stored as the frequency interval; buildDescription shows only the start
		// time for this code.
		theSchedule.setFreqType( 2 );
		theSchedule.setFreqInterval( interval );
		theSchedule.setActiveStartTOD( TOD );
		theSchedule.setActiveStartDate( startDate );
		theSchedule.setActiveEndTOD( endTOD );
		theSchedule.setActiveEndDate( endDate );
		theSchedule.setScheduleType( ScheduleType.ENABLED );
		description = desc;
        theSchedule.setDescription(description);
	}

	public void setRunWeeklySchedule( int interval, int recur, int TOD,  long startDate, long endDate, int endTOD, String desc )
	{
		// buildDescription reads the frequency interval as a weekday bitmask: bit i selects the
		// i-th localized weekday name, so 5 (binary 101) picks the first and third names.
		theSchedule.setFreqType( 3 );
		theSchedule.setFreqInterval( interval );
		theSchedule.setFreqRecurFactor( recur );
		theSchedule.setActiveStartTOD( TOD );
		theSchedule.setActiveStartDate(startDate);
		theSchedule.setActiveEndTOD( endTOD );
		theSchedule.setActiveEndDate( endDate );
		theSchedule.setScheduleType( ScheduleType.ENABLED );
		description = desc;
        theSchedule.setDescription(description);
	}

	public void setRunMonthlyDayOfMonthSchedule( int interval, int recur, int TOD,  long startDate, long endDate, int endTOD, String desc )
	{
		// buildDescription prints the frequency interval as the day of the month.
		theSchedule.setFreqType( 4 );
		theSchedule.setFreqInterval( interval );
		theSchedule.setFreqRecurFactor( recur );
		theSchedule.setActiveStartTOD( TOD );
		theSchedule.setActiveStartDate( startDate );
		theSchedule.setActiveEndTOD( endTOD );
		theSchedule.setActiveEndDate( endDate );
		theSchedule.setScheduleType( ScheduleType.ENABLED );
		description = desc;
        theSchedule.setDescription(description);
	}

	/**
	 * Returns false both when the item reports no next run date and when computing it throws
	 * ScheduleException.
	 */
	public Boolean scheduleWillRun( )   {
    	boolean willRun = true;
		try { 
		    if( theSchedule.getNextRunDate() == null ) {
		        willRun = false;
		    }
	    }
	    catch( ScheduleException e ) { 
	    	willRun = false;
	    }
	    
	    return new Boolean( willRun );		
	}

	public void setRunMonthlyDayOfWeekSchedule( int interval, int recur, int relativeInt, int TOD,  long startDate,  long endDate,  int endTOD, String desc )
	{
		// The interval is a 1-based index into the weekday names and relativeInt a 1-based index
		// into the number endings; interval 3 with relativeInt 2 shows the second ending and the
		// third weekday. A 0 or too large value throws ArrayIndexOutOfBoundsException in
		// buildDescription.
		theSchedule.setFreqType( 5 );
		theSchedule.setFreqInterval( interval );
		theSchedule.setFreqRecurFactor( recur );
		theSchedule.setFreqRelativeInt( relativeInt );
		theSchedule.setActiveStartTOD( TOD );
		theSchedule.setActiveEndTOD( endTOD );
		theSchedule.setActiveEndDate( endDate );
		theSchedule.setActiveStartDate(startDate );
        theSchedule.setScheduleType( ScheduleType.ENABLED );
         description = desc;
        theSchedule.setDescription(description);
	}

	public String getRunOnceDescription(ScheduleCalendar sc) {		
		String runOnce = I18n.getInstance().getI18n( "SetTimeDlg.RunOnceDescription" );
		SimpleDateFormat timeFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.TimeFormat") );
		SimpleDateFormat dateFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.DateFormat") );
		// Both formatters use the calendar's zone, so the text matches the local date and time;
		// the format string gets the date as {0} and the time as {1}.
		dateFormat.setTimeZone( sc.getTimeZone());
		timeFormat.setTimeZone( sc.getTimeZone());
		Object[] msgObj = { dateFormat.format( sc.getTime() ), timeFormat.format( sc.getTime() )};
		return MessageFormat.format( runOnce, msgObj );
	}
	
	public ScheduleCalendar getStartDate() {
		return theSchedule.getActiveStart();
	}

	public ScheduleCalendar getEndDate()
	{
		return theSchedule.getActiveEnd();
	}

	public String getDescription()
	{
		// Setters store the description directly; it is built only when still null. An unknown
		// frequency code builds null, so that case is rebuilt on every call.
		if ( description == null ) {
			description = buildDescription();
		}
		return description;
	}



	private String buildDescription()
	{
		String desc = null;
		// The active start date is kept in seconds since the epoch and Date needs milliseconds, so
		// 86400 becomes 86400000.
		Date date = new Date( theSchedule.getActiveStartDate() * 1000 );
		SimpleDateFormat dateFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.DateFormat") );
		dateFormat.setTimeZone( TimeZone.getTimeZone( theSchedule.getTimeZoneID()));
		SimpleDateFormat timeFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.TimeFormat") );
		timeFormat.setTimeZone( TimeZone.getTimeZone( theSchedule.getTimeZoneID()));
		// The time of day comes from the item's active-start calendar, formatted in the item's own
		// zone.
		String strStartTOD = timeFormat.format( getStartDate().getTime());
		String descFormat = null;
		Object[] msg = null;
		switch ( theSchedule.getFreqType() ) {
			case 1:
				descFormat = I18n.getInstance().getI18n( "CommandSchedule.RunOnceDescription" );
				msg = new Object[] { dateFormat.format( date ), strStartTOD };
				desc = MessageFormat.format( descFormat, msg );
				break;

			case 2:
				descFormat = I18n.getInstance().getI18n( "CommandSchedule.DailyDescription" );
				msg = new Object[] { strStartTOD };
				desc = MessageFormat.format( descFormat, msg );
				break;

			case 3:
				msg = new Object[] { buildDayList(), strStartTOD };
				descFormat = I18n.getInstance().getI18n( "CommandSchedule.WeeklyDescription" );
				desc = MessageFormat.format( descFormat, msg );
				break;

			case 4:
				descFormat = I18n.getInstance().getI18n( "CommandSchedule.MonthlyDate" );
				Integer interval = new Integer( theSchedule.getFreqInterval());
				msg = new Object[] { interval, strStartTOD };
				desc = MessageFormat.format( descFormat, msg );
				break;

			case 5:
				descFormat = I18n.getInstance().getI18n( "CommandSchedule.MonthlyDayOfWeek" );
				Integer i = new Integer( theSchedule.getFreqRelativeInt());
				String[] weekDays = buildWeekDays();
				msg = new Object[] { i, getDayEnding( i ), weekDays[theSchedule.getFreqInterval() - 1], strStartTOD };
				desc = MessageFormat.format( descFormat, msg );
				break;
			case 6:
                descFormat = I18n.getInstance().getI18n( "CommandSchedule.RunOnceImmediateDescription" );
                msg = new Object[] { dateFormat.format( date ), strStartTOD };
                desc = MessageFormat.format( descFormat, msg );
                break;
			// Any other frequency code leaves desc null.
			default:
				break;
		}
		return desc;
	}

	/**
	 * @param day
	 * @return
	 */
	private String getDayEnding( int day )
	{
		String dayEnding = I18n.getInstance().getI18n( "CommandSchedule.NumberEndings" );
		StringTokenizer strTok = new StringTokenizer( dayEnding, I18nCommon.LIST_SEPARATOR.getString() );
		String[] endings = new String[strTok.countTokens()];
		int iter = 0;
		while ( strTok.hasMoreTokens() ) {
			endings[iter++] = new String( strTok.nextToken() );
		}
		// Day 1 maps to endings[0]; a day below 1 or above the number of endings throws
		// ArrayIndexOutOfBoundsException.
		return endings[day - 1];
	}

	private String buildDayList()
	{
		ArrayList selectedDayList = new ArrayList();
		String[] weekDays = buildWeekDays();
		for ( int i = 0; i < weekDays.length; i++ ) {
			if ( ( theSchedule.getFreqInterval() & 1 << i ) != 0 ) {
				selectedDayList.add( weekDays[i] );
			}
		}

		String strFormatter = new String();
		String selectedDays = new String();

		// A single day is returned alone. For more, a MessageFormat pattern is built: with three
		// days the loop adds " {0}" and the separator, then " {1} ", the localized AND and " {2} "
		// follow.
		if ( selectedDayList.size() == 1 ) {
			return selectedDayList.get( 0 ).toString();
		} else {
			for ( int i = 0; i < selectedDayList.size() - 2; i++ ) {
				strFormatter = strFormatter.concat( " {" + i + "}" + I18nCommon.LIST_SEPARATOR.getString() );
			}
			strFormatter = strFormatter.concat( " {" + ( selectedDayList.size() - 2 ) + "} " );
			strFormatter = strFormatter.concat( I18nCommon.AND.getString() );
			strFormatter = strFormatter.concat( " {" + ( selectedDayList.size() - 1 ) + "} " );

			Object [] msgargs = selectedDayList.toArray();
			selectedDays = MessageFormat.format( strFormatter,  msgargs );

		}
		return selectedDays;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		SimpleDateFormat timeFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.TimeFormat") );
		SimpleDateFormat dateFormat = new SimpleDateFormat( I18n.getInstance().getI18n( "CommandSchedule.DateFormat") );
		// Prints the formatter objects themselves, not formatted dates, and shows description as
		// null if getDescription was never called.
		return "description = " + description + "\ndateFormat = " + dateFormat + "\ntimeFormat = " + timeFormat + "\nschedule = " + theSchedule;
	}

    /**
     * Is this a repeating schedule?
     *
     * @return boolean - true if this is a repeating schedule, false if not.
     */
    public boolean isRecurring() {
        // Codes 1 and 6 are the two run-once types; any other code counts as recurring.
        return ( theSchedule.getFreqType() != 1 &&
        		 theSchedule.getFreqType() != 6 );
    }
	
    public boolean isRunOnceImmediately() {
    	return  ( theSchedule.getFreqType() == 6 );
    }
    
	public Date getNextRunTime() throws ScheduleException {
		return theSchedule.getNextRunDate().getTime();
	}
	
	/**
	 * Read only by setRunOnceSchedule, to choose code 6 over 1. It is not part of equals or
	 * hashCode.
	 */
	private boolean m_bRunOnceImmediately = false;
	public void setRunOnceImmediately(boolean trueOrFalse) {
	    m_bRunOnceImmediately = trueOrFalse;
	}
	public boolean runOnceImmediately() {
	    return m_bRunOnceImmediately;
	}

    public boolean isImmediate() {
        // True when the active start is now or in the past, compared in milliseconds against the
        // system clock.
        return theSchedule.getActiveStart().getMillis() <= System.currentTimeMillis();
    }

    /**
     * Uses only the item, so two objects that are equal by equals (which also needs equal items)
     * give the same hash.
     */
    public int hashCode() {
        return theSchedule.hashCode();
    }

    public boolean equals( Object obj )
    {
        if ( obj == this ) {
            return true;
        } else if ( obj != null && obj instanceof CommandSchedule ) {
            CommandSchedule otherCommandSchedule = (CommandSchedule)obj;
            // description
            if ( ( description == null && otherCommandSchedule.description != null ) ||
                 ( description != null && otherCommandSchedule.description == null ) ) {
                return false;
            } else if ( description != null && otherCommandSchedule.description != null && !description.equals( otherCommandSchedule.description ) ) {
                return false;
            }

            // theSchedule
            if ( ( theSchedule == null && otherCommandSchedule.theSchedule != null ) ||
                 ( theSchedule != null && otherCommandSchedule.theSchedule == null ) ) {
                return false;
            } else if ( theSchedule != null && otherCommandSchedule.theSchedule != null && !theSchedule.equals( otherCommandSchedule.theSchedule ) ) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
}
