package net.talvomex.scheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * GregorianCalendar with the operations of the schedule items: dates as seconds since epoch,
 * times of day as seconds since midnight, and time-of-day setting that stays on the right side of
 * daylight saving changes.
 */
public class ScheduleCalendar extends GregorianCalendar {

    private static final int SECONDS_PER_DAY = 86400;

    /** Now, in the default time zone. */
    public ScheduleCalendar() {
        super();
    }

    /** Now, in the given time zone. */
    public ScheduleCalendar(TimeZone timeZone) {
        super(timeZone);
    }

    /** Now, in the time zone with the given ID ("GMT"). */
    public ScheduleCalendar(String timeZoneID) {
        this(TimeZone.getTimeZone(timeZoneID));
    }

    /** The same time, in the same time zone, as the calendar. */
    public ScheduleCalendar(GregorianCalendar calendar) {
        this(calendar.getTimeZone());
        setTimeInMillis(calendar.getTimeInMillis());
        setFirstDayOfWeek(calendar.getFirstDayOfWeek());
        setMinimalDaysInFirstWeek(calendar.getMinimalDaysInFirstWeek());
    }

    /**
     * The calendar for the time given in seconds since epoch, in the time zone.
     */
    public static ScheduleCalendar getCalendarFromSecondsSinceEpoch(TimeZone timeZone, long seconds) {
        ScheduleCalendar calendar = new ScheduleCalendar(timeZone);
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }

    /**
     * The latest date in seconds since epoch that schedules store: the largest value of a 32 bit
     * integer (January 2038).
     */
    public static long getBiggestDIS() {
        return Integer.MAX_VALUE;
    }

    public GregorianCalendar getCalendar() {
        return this;
    }

    public long getMillis() {
        return getTimeInMillis();
    }

    public void setMillis(long millis) {
        setTimeInMillis(millis);
    }

    public long getSecondsSinceEpoch() {
        return getTimeInMillis() / 1000L;
    }

    /**
     * Seconds since epoch plus the daylight saving offset in force at that time, so that the
     * difference between two midnights is a whole number of days.
     */
    public long getSecondsSinceEpochWithDSTAdjustment() {
        return getSecondsSinceEpoch() + get(Calendar.DST_OFFSET) / 1000;
    }

    /**
     * Midnight at the start of this calendar's day, as a new calendar.
     */
    public ScheduleCalendar get12AM() {
        ScheduleCalendar midnight = (ScheduleCalendar) clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.getTimeInMillis();
        return midnight;
    }

    public int getSecondsSinceMidnight() {
        return get(Calendar.HOUR_OF_DAY) * 3600 + get(Calendar.MINUTE) * 60 + get(Calendar.SECOND);
    }

    public int getTimeOfDayAsSeconds() {
        return getSecondsSinceMidnight();
    }

    /**
     * Sets the wall-clock time of day, keeping the date. A time that doesn't exist that day (skipped
     * by a daylight saving change) moves forward by the length of the gap.
     */
    public void setSecondsSinceMidnight(int seconds) {
        set(Calendar.HOUR_OF_DAY, seconds / 3600);
        set(Calendar.MINUTE, (seconds / 60) % 60);
        set(Calendar.SECOND, seconds % 60);
        set(Calendar.MILLISECOND, 0);
        getTimeInMillis();
    }

    /**
     * Sets the time of day; a time skipped by a daylight saving change gives the first time after
     * it.
     */
    public void setTimeOfDay_noSoonerThan(int seconds) {
        setSecondsSinceMidnight(seconds);
    }

    /**
     * Sets the time of day; a time skipped by a daylight saving change moves back by the length of
     * the gap, to before it.
     */
    public void setTimeOfDay_noLaterThan(int seconds) {
        setSecondsSinceMidnight(seconds);
        int overshoot = getSecondsSinceMidnight() - seconds;
        if (overshoot > 0) {
            add(Calendar.SECOND, -overshoot);
            getTimeInMillis();
        }
    }

    /**
     * Moves a time with a fraction of a second up to the next whole second.
     */
    public void roundUpToSeconds() {
        if (get(Calendar.MILLISECOND) != 0) {
            set(Calendar.MILLISECOND, 0);
            add(Calendar.SECOND, 1);
        }
    }

    public void addDays(int days) {
        add(Calendar.DATE, days);
    }

    /**
     * Sets the field, limited to the values it can take at the calendar's current date (day 31 in
     * a 30 day month gives the 30th).
     */
    public void setLimited(int field, int value) {
        int max = getActualMaximum(field);
        int min = getActualMinimum(field);
        set(field, Math.max(min, Math.min(max, value)));
        getTimeInMillis();
    }

    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE z");
        format.setTimeZone(getTimeZone());
        return format.format(getTime());
    }
}
