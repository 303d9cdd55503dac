/*
 * Holds one selected date, or none, that several calendar components share, together with an
 * optional lower and upper bound. Changes are made on a clone and then passed to setCalendar,
 * which validates the clone and copies its time and time zone into the one stored Calendar. After
 * each attempt, whether accepted or refused, listeners get dateChanged, and a flag stops
 * notifications from nesting. When no date is selected, a real calendar still sits underneath, so
 * grid calculations keep working.
 */
package net.talvomex.gui.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

/* CalendarValueModel.java
 * 
 * This class is a model for selected Date data that can be shared between
 * calendar components.
 */
public class CalendarValueModel {

  // Properties
  private Calendar calendar;

  /**
   * A null bound means no limit on that side.
   */
  private Calendar minCalendar;

  private Calendar maxCalendar;

  private LinkedList listeners;

  /**
   * Set while listeners are being notified, to stop re-entrant notification.
   */
  private boolean isFiring = false;

  /**
   * True when no date is selected; getValue then returns null, while calendar still holds a
   * placeholder time.
   */
  private boolean isNull;
  
  /**
   * When true, a date before the minimum moves the stored date onto or just after the minimum,
   * even though the change is still reported as refused.
   */
  private boolean selectValidDateOnPrevMonthNav = false;

  public CalendarValueModel(java.util.Calendar calendar) {
    this(calendar, null, null);
  }

  public CalendarValueModel(java.util.Calendar calendar, java.util.Calendar minCalendar,
      java.util.Calendar maxCalendar) {
    // A null calendar gives a new GregorianCalendar for the current time, marked as no selection.
    if (calendar == null) {
      this.calendar = new GregorianCalendar();
      isNull = true;
    } else {
      this.calendar = calendar;
      isNull = false;
    }
    this.minCalendar = minCalendar;
    this.maxCalendar = maxCalendar;
    this.listeners = new LinkedList<CalendarListener>();
  }

  public void addCalendarListener(CalendarListener listener) {
    listeners.add(listener);
  }

  public void removeCalendarListener(CalendarListener listener) {
    listeners.remove(listener);
  }

  public java.util.Calendar getMinCalendar() {
    return minCalendar;
  }

  public void setMinCalendar(java.util.Calendar minCalendar) {
    this.minCalendar = minCalendar;
  }

  public java.util.Calendar getMaxCalendar() {
    return maxCalendar;
  }
  
  public void setMaxCalendar(java.util.Calendar maxCalendar) {
    this.maxCalendar = maxCalendar;
  }

  /**
   * If a listener changes the date during notification, the nested call returns at once, so each
   * outer change notifies listeners once. Only the flag is guarded by the lock.
   */
  protected void fireDateChanged() {
    synchronized (this) {
      if (isFiring)
        return;

      isFiring = true;
    }

    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      CalendarListener listener = (CalendarListener) iterator.next();
      listener.dateChanged();
    }

    synchronized (this) {
      isFiring = false;
    }
  }

  public boolean setTime(Date date) {
    // If the time equals the stored one and a date is selected, nothing happens. The same time
    // while empty only clears the empty flag; a null date marks the model empty; any other date is
    // applied to a clone and validated.
    if (!calendar.getTime().equals(date) || isNull) { 
      if (calendar.getTime().equals(date) && isNull) {
        isNull = false;
        fireDateChanged();
      } else {
        if (date != null) {
          Calendar calendar = (Calendar) this.calendar.clone();
          calendar.setTime(date);
          
          return setCalendar(calendar);
        } else {
          isNull = true;
          fireDateChanged();
        }
      }
    }
    return true;
  }

  /**
   * Uses Calendar.add on a clone, so adding one month to 31 January gives the last day of
   * February.
   */
  public boolean add(int field, int amount) {
    Calendar calendar = (Calendar) this.calendar.clone();
    calendar.add(field, amount);
    
    return setCalendar(calendar);
  }

  public boolean set(int field, int amount) {
    Calendar calendar = (Calendar) this.calendar.clone();
    calendar.set(field, amount);
    
    return setCalendar(calendar);
  }

  public boolean setTimeZone(java.util.TimeZone timeZone) {
    if (isNull) {
      calendar.setTimeZone(timeZone);
      return true;
    }
    
    Calendar calendar = (Calendar) this.calendar.clone();
    calendar.setTimeZone(timeZone);
    
    return setCalendar(calendar);
  }

  /**
   * Copies time and time zone into the existing object rather than replacing it, so settings such
   * as the first day of week stay the same. A refused date still fires dateChanged so that views
   * redraw the unchanged date, and then false is returned.
   */
  public boolean setCalendar(Calendar calendar) {
    if ((!isNull && this.calendar.equals(calendar)) || (isNull && calendar == null))
      return true;

    if (validate(calendar)) {
      if (calendar == null) {
        this.calendar.setTime(new Date());
        isNull = true;
      } else {
        this.calendar.setTime(calendar.getTime());
        this.calendar.setTimeZone(calendar.getTimeZone());
        isNull = false;
      }
      fireDateChanged();
      return true;
    }

    fireDateChanged();
    return false;
  }

  public int get(int field) {
    return calendar.get(field);
  }

  public int getActualMaximum(int field) {
    return calendar.getActualMaximum(field);
  }
  
  /**
   * Starts at day 1, moves back to the first day of that week, then moves forward by day and week.
   * With a Sunday-first week and the 1st on Wednesday (4), (1 - 4 - 7) % 7 = -3, so cell (0,0) is
   * the Sunday three days before the 1st.
   */
  public Calendar getCalendar(int week, int day)  {
    Calendar tmpCal = (Calendar) calendar.clone();
    tmpCal.set(Calendar.DAY_OF_MONTH, tmpCal.getActualMinimum(Calendar.DAY_OF_MONTH));

    int firstDayOfWeek = tmpCal.getFirstDayOfWeek();

    tmpCal.add(Calendar.DAY_OF_WEEK, day
        + (firstDayOfWeek - tmpCal.get(Calendar.DAY_OF_WEEK) - 7) % 7);
    
    tmpCal.add(Calendar.WEEK_OF_MONTH, week);

    return tmpCal;
  }

  /**
   * Returns a copy, so callers cannot change the stored date; returns null when no date is
   * selected.
   */
  public java.util.Calendar getValue() {
    if (isNull) {
      return null;
    }
    return (Calendar) calendar.clone();
  }

  public java.util.Calendar getUnderlyingCalendar() {
    return (java.util.Calendar) calendar.clone();
  }

  /**
   * Refuses dates before the minimum or after the maximum; a null date passes. With the navigation
   * option set, a too-early date first stores the minimum day at the candidate's time of day if
   * that moment is still ahead of now, otherwise the day after.
   */
  private boolean validate(Calendar calendar) {

    if (minCalendar != null && calendar != null && calendar.before(minCalendar)) {
      if (selectValidDateOnPrevMonthNav) {
        Calendar leastValidDate = (Calendar) minCalendar.clone();
        leastValidDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        leastValidDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        leastValidDate.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        
        if (leastValidDate.getTimeInMillis() > (new Date()).getTime()) {
          this.calendar.setTime(leastValidDate.getTime());
        } else {
          leastValidDate.add(Calendar.DAY_OF_MONTH, 1);
          this.calendar.setTime(leastValidDate.getTime());
        }
      }
      
      return false;
    }
    if (maxCalendar != null && calendar != null && calendar.after(maxCalendar)) {
      return false;
    }
    return true;
  }
  
  /**
   * Week-of-month number of day 1; subtracting it makes row indices start at 0.
   */
  public int getFirstWeekOfMonth() {
    Calendar tmpCal = (java.util.Calendar) getUnderlyingCalendar().clone();
	  tmpCal.set(Calendar.DAY_OF_MONTH, 1);

	  return tmpCal.get(Calendar.WEEK_OF_MONTH);
  }
  
  public int getFirstDayOfWeek() {
    return calendar.getFirstDayOfWeek();    
  }

	public void setSelectValidDateOnPrevMonthNav(boolean selectValidDateOnPrevMonthNav) {
		this.selectValidDateOnPrevMonthNav = selectValidDateOnPrevMonthNav;
	}
  
}
