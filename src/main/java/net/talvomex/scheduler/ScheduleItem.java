package net.talvomex.scheduler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * ScheduleItem represents a persistent scheduled event, modelled on the SQL Server MSDB "job schedule" concept.
 * Schedules are either enabled or disabled, and the use of most attributes depends on the value of the frequency
 * type. Each item also carries a label, a description and a time zone ID.
 */
   public class ScheduleItem implements Serializable {
            
    /**
     * This serves as the "no end" value. It is also compared against activeEndDateUnadjusted to
     * tell whether an end date was ever set.
     */
    public static final long defaultEndDate = net.talvomex.scheduler.ScheduleCalendar.getBiggestDIS();
    
    /** default start time of day (midnight) */
    static final int defaultStartTOD = 0;            
    
    /** default end time of day (11:59:59pm) */
    static final int defaultEndTOD = 86399;

    /** end date as it was set, before conversion to midnight in the item's time zone. */
    long activeEndDateUnadjusted = defaultEndDate;

    /**
     * Schedule type determines whether the schedule is used:
     * <ul>
     * <li>Enabled
     * <li>Disabled (default)
     * </ul>
     */
    int scheduleType = ScheduleType.defaultScheduleType;

    /**
     * Frequency type: 1 = once, 2 = daily, 3 = weekly, 4 = monthly, 5 = monthly relative, 6 = once at the active
     * start. 2 by default.
     */
    int freqType = 2;

    /**
     * Time of day scheduling: 1 = run once a day at the start time of day, 3 = run every freqSubInterval hours,
     * any other value = run every freqSubInterval minutes, between the start and end time of day. 1 by default.
     */
    int freqSubType = 1;
    int freqSubInterval = 0;

    /**
     * freq_interval is a bitmap of days for weekly schedules:
     *
     * <table border="1">
     * <tr>
     * <th>Values</th>
     * <th>Description</th>
     * </tr>
     * <tr>
     * <td>1</td>
     * <td>Sunday</td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>Monday</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>Tuesday</td>
     * </tr>
     * <tr>
     * <td>8</td>
     * <td>Wednesday</td>
     * </tr>
     * <tr>
     * <td>16</td>
     * <td>Thursday</td>
     * </tr>
     * <tr>
     * <td>32</td>
     * <td>Friday</td>
     * </tr>
     * <tr>
     * <td>64</td>
     * <td>Saturday</td>
     * </tr>
     * </table>
     *
     * The weekly values are addable (a bit mask), e.g., weekdays = 62, monday+friday=34. For monthly schedules it is
     * the day of the month, and for monthly relative schedules the day of the week (1-7).
     */
    int freqInterval = 1;

    /**
     * freq_relative_interval (freq_type = 5, freq_interval = 1-7): the occurrence index of the day of the week in the
     * month. A freq_type 5, freq_interval 3 and freq_relative_interval 3 means the third Tuesday of every month.
     * Allowed values:
     *
     * <ol start="1">
     * <li>First</li>
     * <li>Second</li>
     * <li>Third</li>
     * <li>Fourth</li>
     * </ol>
     */
    int freqRelativeInt = 1;

    /**
     * Based on the freq_type value:
     * <ul>
     * <li>Weekly - freq_recur_factor contains the number of weeks between execution on the days contained in
     * freq_interval.</li>
     * <li>Monthly - freq_recur_factor contains the number of months between execution.</li>
     * <li>For other freq_type values - freq_recur_factor isn't used.</li>
     * </ul>
     */
    int freqRecurFactor = 1;

    /**
     * The date when execution can begin, in seconds since epoch. Must be midnight in the item's time zone.
     */
    long activeStartDate = 0;
    /**
     * The date when execution can stop, in seconds since epoch. Must be midnight in the item's time zone.
     */
    long activeEndDate = defaultEndDate;
    /**
     * The time of day, in seconds since midnight, on any day between activeStartDate and activeEndDate when
     * execution can begin.
     */
    int activeStartTOD = defaultStartTOD;
    /**
     * The time of day, in seconds since midnight, on any day between activeStartDate and activeEndDate when
     * execution can end.
     */
    int activeEndTOD = defaultEndTOD;
    /** Time zone ID of the active start and end dates and times of day. */
    String timeZoneID;
    /** Time zone corresponding to the <code>timeZoneID</code> field. */
    private TimeZone timeZone;
    /** Descriptive label for easy human reference. */
    private String label;
    /** Longer description of the schedule item, its creation or editing history, etc. */
    public String description = null;
    

    /**
     * Constructs a new ScheduleItem
     *
     * @param label Label that will be assigned to the item.
     */
    public ScheduleItem (String label) {
        setLabel(label);
        // The default zone is GMT. setTimeZoneID also moves a default end date to midnight there.
        setTimeZoneID("GMT");
    }

    /**
     * The active end date at the active end time of day.
     */
    public ScheduleCalendar getActiveEnd () {
        ScheduleCalendar activeEnd = getActiveEndDateAsCalendar();
        // The end time of day is applied so that it does not go past that time.
        activeEnd.setTimeOfDay_noLaterThan(getActiveEndTOD());
        return activeEnd;
    }
    /**
     * The last date on which the item may be scheduled to run, in seconds since epoch.
     */
    public long getActiveEndDate () {
        return activeEndDate;
    }
    
    /**
     * Returns the number of seconds since epoch of 12AM on the default end date.
     * @return 12AM of the default end date
     */
    public long getDefaultEndDateMidnight () {
        ScheduleCalendar sc = getCalendarFromSeconds(defaultEndDate);
        return sc.get12AM().getSecondsSinceEpoch();
    }    

    /** Return value with time of day (hour minute second) removed */
    public long getActiveEndDateMidnight () {
        ScheduleCalendar activeEnd = getActiveEndDateAsCalendar();
        return activeEnd.get12AM().getSecondsSinceEpoch();
    }
    
    
    /**
     * Return activeEndDate interpreted as seconds since epoch and represented as a Java calendar date .
     * @return activeEndDate represented as a Java calendar date .
     */
    private ScheduleCalendar getActiveEndDateAsCalendar() {
        return getCalendarFromSeconds(getActiveEndDate());
    }

    public int getActiveEndTOD () {
        return activeEndTOD;
    }
    /**
     * The active start date at the active start time of day.
     */
    public ScheduleCalendar getActiveStart () {
        ScheduleCalendar activeStart = getActiveStartDateAsCalendar();
        activeStart.setTimeOfDay_noSoonerThan(getActiveStartTOD());
        return activeStart;
    }
    /**
     * Returns a long, the number of seconds since epoch, for the START of the activeStartDate.
     */
    public long getActiveStartDate () {
        return activeStartDate;
    }
    /**
     * Tell whether a time stamp occurs before the beginning of this schedule item.
     * @param aTime a time
     * @return true if time preceeds start
     */
    private boolean isBeforeActiveStart(ScheduleCalendar aTime) {
        return aTime.before(getActiveStart());
    }
    /**
     * Return activeStartDate as a Java calendar date .
     * @return activeStartDate represented as a Java calendar date .
     * @see #activeStartDate
     */
    private ScheduleCalendar getActiveStartDateAsCalendar() {
        return getCalendarFromSeconds(getActiveStartDate());
    }    

    public int getActiveStartTOD () {
        return activeStartTOD;
    }
    /**
     * Generate a ScheduleCalendar instance representing a calendar time. The input is the number of seconds since
     * epoch. The output is a date and time in this ScheduleItem's native timezone.
     * @param seconds seconds
     * @return cal
     */
    private ScheduleCalendar getCalendarFromSeconds(long seconds) {
        return ScheduleCalendar.getCalendarFromSecondsSinceEpoch(timeZone, seconds);
    }
    /**
     * Extracts usCount bits of lValue ending at bit usStart.
     * @param lValue
     * @param usStart
     * @param usCount
     * @return bits
     */
    private long getBits(long lValue, int usStart,
                                  int usCount) {
        long lTemp;
        // Shifts right so the lowest wanted bit lands at bit 0. With usCount 1 this is just bit
        // usStart; for example, a freqInterval of 34 (Monday plus Friday) gives 1 for usStart 1
        // and 5 and 0 elsewhere.
        lTemp = lValue >> (((usStart + 1) - usCount));
        // The mask is built from an int shifted left, so usCount must stay below 32. A count of 1
        // keeps only the lowest bit.
        lTemp = lTemp & (~(0xffffffff << usCount));
        return lTemp;
    }
    /**
     * Returns the description of this item.
     * @return description
     */
    public String getDescription () {
        return this.description;
    }    

    public int getFreqInterval () {
        return freqInterval;
    }

    public int getFreqRecurFactor () {
        return freqRecurFactor;
    }

    public int getFreqRelativeInt () {
        return freqRelativeInt;
    }

    public int getFreqSubInterval () {
        return freqSubInterval;
    }    

    public int getFreqSubtype () {
        return freqSubType;
    }     
    /** Frequency type. */
    public int getFreqType () {
        return freqType;
    }     
    /**
     * Item label.
     * @return label
     */
    public String getLabel () {
        return label;
    }
    /**
     * <p>
     * Return the number of months past the start of the current recurrence interval.
     * </p>
     * <p>
     * <b>DST adjust:</b> No day-to-day date shifts are performed that might cause a problem for monthly intervals.
     * </p>
     *
     * @param referenceTime    Time from which to count months to the first run of the schedule.
     * @param firstRunDate     Date of the first run of the schedule.
     * @return  months into this interval
     */
    private int getMonthsIntoInterval(ScheduleCalendar referenceTime,
        ScheduleCalendar firstRunDate) {
        int thisMonth = referenceTime.get(Calendar.MONTH);
        int thisYear = referenceTime.get(Calendar.YEAR);
        int firstRunMonth = firstRunDate.get(Calendar.MONTH);
        int firstRunYear = firstRunDate.get(Calendar.YEAR);
        int years = thisYear - firstRunYear;
        // Counts whole calendar months between the two dates, ignoring the day. For example, March
        // 2021 against November 2020 gives 4.
        int months = (years * 12) + (thisMonth - firstRunMonth);
        // freqRecurFactor must not be 0, or this throws an ArithmeticException.
        return months % getFreqRecurFactor();
    }

    /**
     * Get the date and time, in this item's time zone, when this ScheduleItem will next run after now.
     * @return next run date
     * @throws ScheduleException err check
     */
    public ScheduleCalendar getNextRunDate() throws ScheduleException {
        ScheduleCalendar now = new ScheduleCalendar(timeZone);
        return getNextRunDate(now);
    }
    /**
     * Get the date and time when this ScheduleItem will next run after the reference time. The reference time must be
     * in this item's time zone.
     * @return next run date, or null if the item will not run again
     * @throws ScheduleException err check
     */
    public ScheduleCalendar getNextRunDate(ScheduleCalendar referenceTime) throws ScheduleException {
        // The reference time is changed in place. Callers that pass their own calendar see it
        // rounded.
        referenceTime.roundUpToSeconds();
        ScheduleCalendar nextRunDate = null;
        
        /* validate */
        if( !  referenceTime.getTimeZone().equals(timeZone)  )
        {
            String msgtemplate = "The datetime passed in for ''now'' MUST be in the same timezone as this calendar''s reference timezone. "+
                                 "This calendar''s timezone is {0}. The reference time''s timezone is {1}.";
            Object[] args = {
                timeZone,
                referenceTime.getTimeZone()
            };
            MessageFormat form = new MessageFormat(msgtemplate);
            String msg = form.format(args);
            throw new ScheduleException(msg);
        }

        // Start and end dates must sit exactly at midnight in the item's time zone. The date
        // arithmetic below counts whole days from them.
        if( ! getActiveStartDateAsCalendar().equals(getActiveStartDateAsCalendar().get12AM()) )
        {
            String msgtemplate = "The active start date MUST be 12am midnight in the reference timezone. "+
                                 "The delta is {5}. The active start date is {2} ({0}). "+
                                 "12AM on that day is {3}. The reference time''s timezone is {1}. The active start day''s timezone is {4}.";
            Object[] args = {
                Long.toString(getActiveStartDate()),
                timeZone,
                getActiveStartDateAsCalendar(),
                getActiveStartDateAsCalendar().get12AM(),
                getActiveStartDateAsCalendar().getTimeZone(),
                Long.toString(getActiveStartDate()-getActiveStartDateAsCalendar().get12AM().getSecondsSinceEpoch())
            };
            MessageFormat form = new MessageFormat(msgtemplate);
            String msg = form.format(args);
            throw new ScheduleException(msg);
        }
        if( ! getActiveEndDateAsCalendar().equals(getActiveEndDateAsCalendar().get12AM()) )
        {
            String msgtemplate = "The active end date MUST be 12am midnight in the reference timezone. "+
                                 "The active end date is {2} ({0}). "+
                                 "12AM on that day is {3}. The reference time''s timezone is {1}. The active end day''s timezone is {4}.";
            Object[] args = {
                Long.toString(getActiveEndDate()),
                timeZone,
                getActiveEndDateAsCalendar(),
                getActiveEndDateAsCalendar().get12AM(),
                getActiveEndDateAsCalendar().getTimeZone()
            };
            MessageFormat form = new MessageFormat(msgtemplate);
            String msg = form.format(args);
            throw new ScheduleException(msg);
        }        
        
        /* The real work of the method, dependent on the frequency type of the schedule. */
        if (getScheduleType() == ScheduleType.DISABLED ) {
            /* Disabled schedules always return null. */
            return null;
        }

        switch (getFreqType()) {
                   
            case 1:
            case 6:
                // Runs only once, at the active start, if that is still ahead.
                nextRunDate = getActiveStart();
                // Type 1 and type 6 items run only if the reference time is still strictly before
                // the active start.
                if (!isBeforeActiveStart(referenceTime)) {
                    nextRunDate = null;
                }
                break;
            case 2:
                nextRunDate = getNextRunDateDaily(referenceTime);
                break;
            case 3:
                nextRunDate = getNextRunDateWeekly(referenceTime);
                break;
            case 4:
            case 5:
                nextRunDate = getNextRunDateMonthly(referenceTime);
                break;
            default:
                nextRunDate = null;
                String msgtemplate = "Received an invalid FrequencyType, {0}, in the object: {1}";
                Object[] args = {
                    Integer.toString(getFreqType()),
                    this.toString()
                };
                MessageFormat form = new MessageFormat(msgtemplate);
                String msg = form.format(args);
                throw new ScheduleException(msg);
        }
        
        if( nextRunDate == null ) { return null; }
        
        // The last allowed run is the active end date at the active end time of day.
        if( nextRunDate.after(getActiveEnd()) ) {
            /* If the final run date is past, a null is returned. */
            return null;
        }
        
        /* The next run date must lie strictly after the reference time. */
        if (!referenceTime.before(nextRunDate)) {
            System.out.println(); System.out.println(referenceTime); System.out.println(nextRunDate);
            String msgtemplate = "Failed sanity check: next run date is before now. Next run date: {0} is before now: {1}";
            SimpleDateFormat df_out = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE z");
            df_out.setTimeZone(nextRunDate.getTimeZone()); 
            Object[] args = {
                df_out.format(nextRunDate.getTime()),
                df_out.format(referenceTime.getTime())
            };
            MessageFormat form = new MessageFormat(msgtemplate);
            String msg = form.format(args);
            throw new ScheduleException(msg);
        }
        
        if( !  nextRunDate.getTimeZone().equals(timeZone)  )
        {
            String msgtemplate = "The next run date being returned MUST be in the same timezone as this calendar''s reference timezone. "+
                                 "This calendar''s timezone is {0}. The next run date''s timezone is {1}.";
            Object[] args = {
                timeZoneID,
                nextRunDate.getTimeZone()
            };
            MessageFormat form = new MessageFormat(msgtemplate);
            String msg = form.format(args);
            throw new ScheduleException(msg);
        }
        
        return nextRunDate;
    }
    /**
     * <p>
     * Get the date and time when this daily ScheduleItem will run after the reference time.
     * </p>
     */
    private ScheduleCalendar getNextRunDateDaily(ScheduleCalendar referenceTime) {
        ScheduleCalendar nextRunDate;

        /*
         * Option 1: The reference time is before the start date. The next run date is simply the start
         * of the active period.
         */
        if (isBeforeActiveStart(referenceTime)) { return getActiveStart(); }
        /*
         * Option 2: The next recurrence, every freqInterval days from the active start date.
         */
        long interval = (getFreqInterval() * 86400);

        // The DST-adjusted seconds keep the midnight-to-midnight differences at whole multiples of
        // 86400, so that the modulo below lines up with the day count.
        long referenceDate12AM = referenceTime.get12AM().getSecondsSinceEpochWithDSTAdjustment();
        long activeStartDay12AM = getActiveStartDateAsCalendar().getSecondsSinceEpochWithDSTAdjustment(); 

        // Despite its name, this holds the time already passed in the current interval. It is 0
        // only on a run day. For example, 3 days after the start with a 2-day interval leaves
        // 86400, so the next run is 1 day later.
        long lTimeLeftInCurrentInterval =
            (referenceDate12AM - activeStartDay12AM)
            % interval;
        long lNextRunDate = referenceDate12AM;

        /* is there still a run today, maybe? */
        nextRunDate = null;
        // The run may still happen today only on a run day, and only if a run time of day remains.
        if (lTimeLeftInCurrentInterval == 0) {
            nextRunDate = getNextRunTime2(referenceTime);
        }

        /* get next. If it's not scheduled today, we need to recur. */
        if ((lTimeLeftInCurrentInterval != 0)
            || (nextRunDate == null)) {
            // Moves on to the midnight of the next run day, at the active start time of day.
            lNextRunDate += interval
                - lTimeLeftInCurrentInterval;

            nextRunDate = net.talvomex.scheduler.ScheduleCalendar.getCalendarFromSecondsSinceEpoch(timeZone, lNextRunDate);
            nextRunDate.setTimeOfDay_noSoonerThan(getActiveStartTOD());

        }
        return nextRunDate;
    }

    /**
     * <p>
     * Compute when this monthly item will next run.
     * </p>
     */
    private ScheduleCalendar getNextRunDateMonthly(ScheduleCalendar referenceTime) throws ScheduleException {
        ScheduleCalendar nextRunDate = null;

        // Intitial instance
        ScheduleCalendar firstRunDate = getActiveStart();
        // The first run may move to a later month, and the recurrence count starts from that
        // adjusted date.
        adjustFirstRunDate(firstRunDate);
        if (referenceTime.before(firstRunDate)) {
            nextRunDate = firstRunDate;
        }
        else {
            boolean setTimeToStartTOD = false;

            // Later instance

            nextRunDate = getNextRunTime2(referenceTime);
            if (nextRunDate == null) {
                nextRunDate = (ScheduleCalendar) referenceTime.clone();
                // Midday is set before adding a day, so a DST change cannot land the result on a
                // different date.
                avoidDayShiftProblem(nextRunDate);
                nextRunDate.add(Calendar.DATE, 1);
                setTimeToStartTOD = true;
            }

            int dayOfMonth = nextRunDate.get(Calendar.DATE);
            int runDayOfMonth = getRunDayOfMonth(nextRunDate);

            // Day of month has passed
            if (dayOfMonth > runDayOfMonth) {
                avoidDayShiftProblem(nextRunDate);
                nextRunDate.set(Calendar.DATE, 1); // First day of month
                nextRunDate.add(Calendar.MONTH, 1); // Next month
                setTimeToStartTOD = true;
            }

            /* Months offset from interval */
            int monthsIntoInterval = getMonthsIntoInterval(nextRunDate, firstRunDate);
            if (monthsIntoInterval != 0) {
                // Brings the month onto the next month that is a multiple of freqRecurFactor from
                // the first run.
                int monthsToAdd = getFreqRecurFactor() - monthsIntoInterval;
                avoidDayShiftProblem(nextRunDate);
                nextRunDate.add(Calendar.MONTH, monthsToAdd);
                setTimeToStartTOD = true;
            }
            /* Move to the run day, unless the run day is beyond the month's end and we are already on its last day */
            dayOfMonth = nextRunDate.get(Calendar.DATE);
            runDayOfMonth = getRunDayOfMonth(nextRunDate);
            int actualMax = nextRunDate.getActualMaximum(Calendar.DATE);

            // Moves to the run day, except when the run day does not exist this month (for example
            // 31 in a 30-day month) and the date is already on the month's last day.
            if ((dayOfMonth != runDayOfMonth)
                && !((runDayOfMonth > actualMax)
                          && (dayOfMonth == actualMax))) {
                avoidDayShiftProblem(nextRunDate);
                // The name suggests the day is clamped to the month's length, so a day of 31 would
                // fall on the last day of shorter months.
                nextRunDate.setLimited(Calendar.DATE, runDayOfMonth);
                setTimeToStartTOD = true;
            }

            // The time of day is reset only when the date moved. Otherwise the time found by
            // getNextRunTime2 is kept.
            if (setTimeToStartTOD) {
                nextRunDate.setTimeOfDay_noSoonerThan(getActiveStartTOD());
            }
        }
        return nextRunDate;
    }

    /**
     * Move the first run date to the run day of the month, a recurrence later if that day has already passed.
     * @throws ScheduleException err check
     */
    private void adjustFirstRunDate(ScheduleCalendar firstRunDate)
        throws ScheduleException {
        int startDate_DayOfMonth = firstRunDate.get(Calendar.DATE);
        int runDayOfMonth = getRunDayOfMonth(firstRunDate);
       
        if (startDate_DayOfMonth != runDayOfMonth) {
            avoidDayShiftProblem(firstRunDate);
            // The run day for this month is already behind the start, so the first run is a whole
            // recurrence later, with its run day recomputed for that month.
            if (startDate_DayOfMonth > runDayOfMonth) {
                firstRunDate.add(Calendar.MONTH, getFreqRecurFactor());
                runDayOfMonth = getRunDayOfMonth(firstRunDate);
            }
            firstRunDate.setLimited(Calendar.DATE, runDayOfMonth);
            firstRunDate.setTimeOfDay_noSoonerThan(getActiveStartTOD());
        }
    }

    /**
     * Set the calendar to the first run day of its week, at the active start time of day.
     * @param cal
     */
    public void setToFirstRunTimeInWeek(ScheduleCalendar cal)
        throws ScheduleException {
        int firstRunDayOfWeek;
        firstRunDayOfWeek = getFirstRunDOW(cal);
        cal.set(Calendar.DAY_OF_WEEK, firstRunDayOfWeek);
        cal.setTimeOfDay_noSoonerThan(getActiveStartTOD());

    }
    /**
     * Find the first day of the week on which a schedule will run.
     * @param cal
     * @return day of week, as a Calendar DAY_OF_WEEK value
     */
    public int getFirstRunDOW(ScheduleCalendar cal)
        throws ScheduleException{
        // Calendar DAY_OF_WEEK runs from 1 (Sunday) to 7, while bit 0 of freqInterval is Sunday,
        // so the loop works on the zero-based bit index and adds 1 back on return.
        int firstRunDayOfWeek = cal.getFirstDayOfWeek()-1;
        for (int i = 0; i < 7; i++) {
           if (getBits(getFreqInterval(), firstRunDayOfWeek, 1) == 1) {
               return firstRunDayOfWeek+1;
           }
            // Wraps from Saturday (bit 6) back to Sunday (bit 0), so a week that starts on a
            // Monday still tests all seven days once.
            firstRunDayOfWeek++; firstRunDayOfWeek %= 7;
        }
        // Reached only when none of the low seven bits of freqInterval is set.
        throw new ScheduleException("No days of the week were selected for this Schedule.");
    }
    /**
     * <p>
     * Compute when this weekly item will next run.
     * </p>
     */
    private ScheduleCalendar getNextRunDateWeekly(ScheduleCalendar referenceTime)
        throws ScheduleException {
        ScheduleCalendar nextRunDateOut;
        ScheduleCalendar nextRunDateIn;

        // Check for a configuration with no days of the week marked.
        if (0 == this.getFreqInterval()) {
            return null;
        }
        // The midnight of the week's first day, using the reference calendar's first-day-of-week
        // setting.
        ScheduleCalendar firstDayOfCurrentWeek = getFirstDayOfWeek(referenceTime);
        long lFirstDayOfCurrentWeek = firstDayOfCurrentWeek.getSecondsSinceEpochWithDSTAdjustment();

        /* if the start date is later than the reference, return the first possible run date */
        if( isBeforeActiveStart(referenceTime) ) {
            return getFirstPossibleRunDateWeekly(referenceTime);
        }
        
        /*
         *  See how long it's been since the first run week. The
         *  recurrence factor evenly divides this. The calculation is on the
         *  weeks' starting dates.
         */
        long lFirstDayOfActiveStartWeek = getFirstDayOfActiveStartWeek(referenceTime).getSecondsSinceEpochWithDSTAdjustment();
        // One recurrence period in seconds, where 604800 is seven times 86400. For example, a
        // freqRecurFactor of 2 gives 1209600.
        int sizeOfInterval = getFreqRecurFactor()*604800;
        // Despite its name, this holds seconds into the period, not weeks. It is 0 only when the
        // current week starts a run week, because both week starts are taken at the same weekday.
        int weeksIntoThisInterval = (int)((
            (lFirstDayOfCurrentWeek - lFirstDayOfActiveStartWeek)
              % sizeOfInterval
            ));
    
        /* Is the current week a run week? */
        if( weeksIntoThisInterval == 0 ) {
            /* Case 1: The current week is a run week. There might still be a next run in it. */

            /* (Case 1, test 1) This item might run again today. */
            int possibleDayOfWeek = referenceTime.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK minus 1 gives the freqInterval bit, so Sunday is bit 0.
            if (getBits(getFreqInterval(), possibleDayOfWeek - 1, 1) == 1) {
                ScheduleCalendar nextRun = getNextRunTime2(referenceTime);
			    if( (nextRun != null) )
			    {
		          return nextRun;
			    }
            }

            /* (Case 1, test 2) This item has a later run day this week. */
            nextRunDateIn = (ScheduleCalendar) referenceTime.clone();
            // Starts from the next day. Today's remaining runs were already checked above.
            nextRunDateIn.addDays(1);
            // Get the next run date. Maybe there is none, or the next day is already in the next week.
            nextRunDateOut = null;
            if (nextRunDateIn.get(Calendar.WEEK_OF_YEAR) == referenceTime.get(Calendar.WEEK_OF_YEAR)) {
                nextRunDateOut = advanceToNextRunDayInThisWeek(nextRunDateIn);
            }
            if (nextRunDateOut != null) {
                // Got one. We're done.
                return nextRunDateOut;
            }
        }
        
        /* Case 2: The first run day of the next run week. */
        int remainingSecondsInInterval = sizeOfInterval-weeksIntoThisInterval;
        // The week start is changed in place here; it is not used again afterwards.
        nextRunDateOut = firstDayOfCurrentWeek;
        nextRunDateOut.addDays(remainingSecondsInInterval/86400);
        setToFirstRunTimeInWeek(nextRunDateOut);
        return nextRunDateOut;
    }
    /**
     * Midnight of the first day of the reference time's week.
     */
    private ScheduleCalendar getFirstDayOfWeek(ScheduleCalendar referenceTime) {
        ScheduleCalendar firstDayOfCurrentWeek = (ScheduleCalendar) referenceTime.clone();
        firstDayOfCurrentWeek.set(
            Calendar.DAY_OF_WEEK,
            referenceTime.getFirstDayOfWeek());
        return firstDayOfCurrentWeek.get12AM();
    }    
    
    
    
    
    /**
     * Returns the first run date on or after the active start date.
     */
    private ScheduleCalendar getFirstPossibleRunDateWeekly(ScheduleCalendar referenceTime) throws ScheduleException {
        ScheduleCalendar nextRunDate;
        
	    // The active start date is at midnight, so its time of day is set to the start time of day
	    // when a run day is found.
	    nextRunDate = getActiveStartDateAsCalendar();
	    nextRunDate = advanceToNextRunDayInThisWeek(nextRunDate);
	    if( nextRunDate != null ) { return nextRunDate; }
	    
		nextRunDate = getFirstDayOfActiveStartWeek(referenceTime);
	    // No run day is left in the starting week, so the next run is one recurrence of weeks
	    // later.
	    nextRunDate.add(Calendar.WEEK_OF_YEAR, getFreqRecurFactor());
	    setToFirstRunTimeInWeek(nextRunDate);        
	    return nextRunDate;    	
    }
    
    
    /*
     * If any of the remaining days in this week are marked to run, advance to it. Otherwise,
     * return null.
     */
    private ScheduleCalendar advanceToNextRunDayInThisWeek(ScheduleCalendar nextRunDateIn) {
        int weekNumber = nextRunDateIn.get(java.util.Calendar.WEEK_OF_YEAR);
        ScheduleCalendar nextRunDateOut = (ScheduleCalendar) nextRunDateIn.clone();
 		    // Advances a day at a time until WEEK_OF_YEAR changes, so only days left in the same
 		    // week are tried.
 		    while( weekNumber == nextRunDateOut.get(java.util.Calendar.WEEK_OF_YEAR)) {
            int possibleDayOfWeek =
                nextRunDateOut.get(Calendar.DAY_OF_WEEK);
            if (getBits(getFreqInterval(), possibleDayOfWeek - 1, 1) == 1) {
                nextRunDateOut.setTimeOfDay_noSoonerThan(
                    getActiveStartTOD());
                return nextRunDateOut;
            }
            nextRunDateOut.addDays(1);
        }
        return null;
    }
    
    
    /**
     * The first day of the week containing the active start date, using the reference time's first day of week.
     */
    private ScheduleCalendar getFirstDayOfActiveStartWeek(ScheduleCalendar referenceTime) {
		      ScheduleCalendar firstDayOfActiveStartWeek = getActiveStartDateAsCalendar();
		      // Setting DAY_OF_WEEK keeps the same week, moving to its first day by the reference
		      // calendar's setting.
		      firstDayOfActiveStartWeek.set(
			          Calendar.DAY_OF_WEEK,
			          referenceTime.getFirstDayOfWeek());
        return firstDayOfActiveStartWeek;
    }    
    
    /**
     * <p>
     * Return the next time this item will run on the reference time's day, or null if the reference time is
     * after all run times that day.
     * </p>
     * <p>
     * This method assumes that the reference day is a day on which the item runs.
     * </p>
     *
     * @param referenceTime  Time on the reference day. The item's native time zone is used.
     * @return next run time within the reference day or null
     */
    public ScheduleCalendar getNextRunTime2(ScheduleCalendar referenceTime) {
        ScheduleCalendar twelveAM = referenceTime.get12AM();
        ScheduleCalendar start = (ScheduleCalendar) twelveAM.clone();
        start.setTimeOfDay_noSoonerThan(getActiveStartTOD());
        ScheduleCalendar end = (ScheduleCalendar) twelveAM.clone();
        end.setTimeOfDay_noLaterThan(getActiveEndTOD());

        int startSeconds = start.getSecondsSinceMidnight();
        int endSeconds = end.getSecondsSinceMidnight();
        int refSeconds = referenceTime.getSecondsSinceMidnight();
        /* Before the start time of day: the first run is at the start time. */
        if( refSeconds < startSeconds ){
            ScheduleCalendar nextRunTime = (ScheduleCalendar)referenceTime.clone();
            nextRunTime.setSecondsSinceMidnight(startSeconds);
            return nextRunTime;
        }
        /* Runs once a day only? End of story. */
        if( getFreqSubtype() == 1 ) {  return null;  }
        /* If past end for today, no next run today. */
        if( refSeconds>=endSeconds ) { return null; }
        /* The next sub-interval run, if it is still before the end time of day. */
        int interval = getSubIntervalSeconds();
        // Keeps the sub-interval runs aligned with the start time of day. For example, with a
        // start of 3600, a step of 900 and a reference time of 4000, the offset is 400 and the
        // next run is at 4500.
        int offsetIntoThisInterval = (refSeconds - startSeconds) % interval;
        // A reference time that already sits on a run time still moves a whole step ahead, so the
        // result lies strictly after it.
        int timeLeftInThisInterval = interval - offsetIntoThisInterval;
        int nextRunSeconds = refSeconds + timeLeftInThisInterval;
        // A run that would fall exactly at the end time of day is not returned.
        if( nextRunSeconds>=endSeconds ) { return null; }
        // This changes the midnight calendar from get12AM in place instead of cloning it.
        ScheduleCalendar nextRunTime = twelveAM;
                nextRunTime.setSecondsSinceMidnight(nextRunSeconds);
        return nextRunTime;
    }
    
    /**
     * Length of the sub-interval in seconds: hours for sub type 3, minutes otherwise.
     */
    private int getSubIntervalSeconds () {
        // Sub type 3 counts in hours and every other sub type counts in minutes. A sub interval of
        // 0 makes the modulo in getNextRunTime2 throw an ArithmeticException.
        if( getFreqSubtype()==3 ) {
            return getFreqSubInterval() * 3600;
        }
        return getFreqSubInterval() * 60;
    }

    /**
     * <p>
     * The day of the month on which the schedule item will run in the month of the reference date.
     * </p>
     * <p>
     * <b>DST adjust:</b> The day-to-day date of the item is preserved.
     * </p>
     * @throws ScheduleException err check
     */
    private int getRunDayOfMonth(ScheduleCalendar referenceDate)
        throws ScheduleException {
        int runDayOfMonth;
        // Type 5 finds, for example, the third Tuesday in the reference month. Every other type
        // uses freqInterval as the day number.
        if (getFreqType() == 5) {
            int runDayOfWeek = getFreqInterval();
            int occurance = getFreqRelativeInt();

            ScheduleCalendar runDay = (ScheduleCalendar) referenceDate.clone();
            // The midday time keeps the weekday lookup on the intended date across a DST shift.
            avoidDayShiftProblem(runDay);
            runDay.set(Calendar.DAY_OF_WEEK, runDayOfWeek);
            runDay.set(Calendar.DAY_OF_WEEK_IN_MONTH, occurance);
            runDayOfMonth = runDay.get(Calendar.DATE);
            // This is checked only after the date has been computed. An occurrence above 4 is
            // rejected even when that month would hold it.
            if (occurance > 4) {
                throw (
                    new ScheduleException(
                        "5th occurance (of day of week in a month) is not supported."));
            }
        } else { // *** Monthly
            runDayOfMonth = getFreqInterval();
        }
        return runDayOfMonth;
    }

    /**
     * Set the time to midday. This keeps a shift of an hour or so, when adding days or months, on the correct day.
     * @param cal
     */
    private void avoidDayShiftProblem(ScheduleCalendar cal)
    {
        // Only the hour is set. With the time of day at midday, adding days or months across a DST
        // change of an hour cannot cross midnight onto the wrong date.
        cal.set(Calendar.HOUR_OF_DAY, 12);
    }

    /**
     * Schedule type: ScheduleType.DISABLED or ScheduleType.ENABLED.
     */
    public int getScheduleType() {
        return scheduleType;
    }
    /**
     * Last date on which this schedule may run, in seconds since epoch.
     */
    public void setActiveEndDate (long value) {
        activeEndDate = value;
        activeEndDateUnadjusted = value;
    }

    public void setActiveEndTOD (long value) {
        // The value is narrowed to int, so it should stay within 0 to 86399.
        this.activeEndTOD = (int)value;
    }

    public void setActiveEndTOD ( int value ) {
           this.activeEndTOD = value;
       }

    public void setActiveStartDate (long value) {
        this.activeStartDate = value;
    }

    public void setActiveStartTOD (long value) {
        this.activeStartTOD = (int)value;
    }

    public void setActiveStartTOD (int value) {
        this.activeStartTOD = value;
    }
    
    /**
     * Sets the description of this item.
     */
    public void setDescription (String newDescription) {
        this.description = newDescription;
    }    

    public void setFreqInterval (int value) {
        this.freqInterval = value;
    }

    public void setFreqRecurFactor (int value) {
        this.freqRecurFactor = value;
    }

    public void setFreqRelativeInt (int value) {
        this.freqRelativeInt = value;
    }

    public void setFreqSubInterval (int value) {
        this.freqSubInterval = value;
    }    

    public void setFreqSubtype (int value) {
        this.freqSubType = value;
    }    

    public void setFreqType (int value) {
        this.freqType = value;
    }

    public void setLabel (String label) {
        this.label = label;
    }

    /**
     * Best set with the ScheduleType constant ENABLED. The constant DISABLED
     * has a value of zero and will prevent the scheduler from running this item.
     */
    public void setScheduleType (int value) {
        this.scheduleType = value;
    }

    /**
     * Sets the time zone ID, such as "GMT" or "America/Denver". A null ID selects the default time zone. If the
     * end date was left at its default, it is moved to midnight in the new time zone.
     */
    public void setTimeZoneID (String id) {
    	if( id == null ) {
    		timeZone = TimeZone.getDefault();
    		timeZoneID = timeZone.getID();
    	}
    	else {
    		timeZoneID = id;
    		timeZone = TimeZone.getTimeZone(timeZoneID);
    	}
    	// Only the untouched default end date is realigned. An end date set through
    	// setActiveEndDate is left as it is.
    	if( activeEndDateUnadjusted == defaultEndDate ) {
    		activeEndDate = getDefaultEndDateMidnight();
    	}
    }
    /**
     * @see #setTimeZoneID
     * @return timeZoneID the ID of this item's TimeZone.
     */ 
    public String getTimeZoneID () {
        return timeZoneID;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other == this) return true;
        if((other instanceof ScheduleItem)==false) return false;
        ScheduleItem otherSI = (ScheduleItem)other;
     // The label, description and time zone object are not compared. Two items with the same
     // timing and time zone ID are equal.
     return  
             (this.activeStartDate   == otherSI.activeStartDate) 
          && (this.activeStartTOD    == otherSI.activeStartTOD)    
          && (this.activeEndDate     == otherSI.activeEndDate)  
          && (this.activeEndTOD      == otherSI.activeEndTOD)      
          && (this.scheduleType      == otherSI.scheduleType)  
          && (this.freqType          == otherSI.freqType)    
          && (this.freqSubType       == otherSI.freqSubType)  
          && (this.freqInterval      == otherSI.freqInterval)  
          && (this.freqSubInterval   == otherSI.freqSubInterval)  
          && (this.freqRecurFactor   == otherSI.freqRecurFactor) 
          && (this.freqRelativeInt   == otherSI.freqRelativeInt)  
          && (this.timeZoneID.equals(otherSI.timeZoneID)); 
    }
    
    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (int)(activeStartDate ^ (activeStartDate >>> 32));
        result = 37 * result + activeStartTOD;
        result = 37 * result + (int)(activeEndDate ^ (activeEndDate >>> 32));
        result = 37 * result + activeEndTOD;
        result = 37 * result + scheduleType;
        result = 37 * result + freqType;
        result = 37 * result + freqSubType;
        result = 37 * result + freqInterval;
        result = 37 * result + freqSubInterval;
        result = 37 * result + freqRecurFactor;
        result = 37 * result + freqRelativeInt;
        // Uses the same fields as equals, so equal items give equal hashes.
        result = 37 * result + timeZoneID.hashCode();
        return  result;
    }
    
}
