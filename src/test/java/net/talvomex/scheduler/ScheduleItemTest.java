package net.talvomex.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class ScheduleItemTest
{
  private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  private static final int NINE_AM = 9 * 3600;

  private static ScheduleCalendar at(int year, int month, int day, int hour, int minute)
  {
    ScheduleCalendar cal = new ScheduleCalendar(GMT);
    cal.clear();
    cal.set(year, month - 1, day, hour, minute, 0);
    cal.getTimeInMillis();
    return cal;
  }

  private static ScheduleItem item(int freqType, int freqInterval, int recurFactor)
  {
    ScheduleItem item = new ScheduleItem("test");
    item.setScheduleType(ScheduleType.ENABLED);
    item.setFreqType(freqType);
    item.setFreqInterval(freqInterval);
    item.setFreqRecurFactor(recurFactor);
    item.setActiveStartDate(at(2024, 1, 1, 0, 0).getSecondsSinceEpoch());
    item.setActiveStartTOD(NINE_AM);
    return item;
  }

  private static String next(ScheduleItem item, ScheduleCalendar reference) throws ScheduleException
  {
    ScheduleCalendar next = item.getNextRunDate(reference);
    return next == null ? null : next.toString().substring(0, 16);
  }

  @Test
  public void dailyRunsEveryIntervalDaysFromTheStart() throws Exception
  {
    ScheduleItem daily = item(2, 2, 1);
    assertEquals("2024/01/01 09:00", next(daily, at(2023, 12, 30, 12, 0)));
    assertEquals("2024/01/03 09:00", next(daily, at(2024, 1, 1, 10, 0)));
    assertEquals("2024/01/03 09:00", next(daily, at(2024, 1, 2, 8, 0)));
    assertEquals("2024/01/03 09:00", next(daily, at(2024, 1, 3, 8, 59)));
    daily.setFreqSubtype(4);
    daily.setFreqSubInterval(15);
    daily.setActiveEndTOD(10 * 3600);
    assertEquals("2024/01/01 09:30", next(daily, at(2024, 1, 1, 9, 20)));
    assertEquals("2024/01/01 09:45", next(daily, at(2024, 1, 1, 9, 30)));
    assertEquals("2024/01/03 09:00", next(daily, at(2024, 1, 1, 9, 50)));
  }

  @Test
  public void weeklyRunsOnTheMarkedDaysOfEveryRunWeek() throws Exception
  {
    ScheduleItem weekly = item(3, 2 + 32, 1);
    assertEquals("2024/01/01 09:00", next(weekly, at(2024, 1, 1, 8, 0)));
    assertEquals("2024/01/05 09:00", next(weekly, at(2024, 1, 1, 10, 0)));
    assertEquals("2024/01/08 09:00", next(weekly, at(2024, 1, 5, 10, 0)));
    weekly.setFreqRecurFactor(2);
    assertEquals("2024/01/15 09:00", next(weekly, at(2024, 1, 5, 10, 0)));
    weekly.setFreqInterval(0);
    assertNull(next(weekly, at(2024, 1, 5, 10, 0)));
  }

  @Test
  public void weeklyEveryOtherWeekSkipsTheWeekAfterTheLastRunDay() throws Exception
  {
    // January 6 and 7 are the last day of the first run week when weeks start on Sunday and on
    // Monday; the week after it is skipped.
    ScheduleItem weekly = item(3, 2 + 32, 2);
    assertEquals("2024/01/15 09:00", next(weekly, at(2024, 1, 6, 10, 0)));
    assertEquals("2024/01/15 09:00", next(weekly, at(2024, 1, 7, 10, 0)));
  }

  @Test
  public void monthlyRunDayIsHeldToTheMonthsLength() throws Exception
  {
    ScheduleItem monthly = item(4, 31, 1);
    assertEquals("2024/01/31 09:00", next(monthly, at(2024, 1, 1, 10, 0)));
    assertEquals("2024/02/29 09:00", next(monthly, at(2024, 1, 31, 10, 0)));
    assertEquals("2024/04/30 09:00", next(monthly, at(2024, 4, 2, 10, 0)));
    ScheduleItem everyOther = item(4, 15, 2);
    assertEquals("2024/03/15 09:00", next(everyOther, at(2024, 1, 15, 10, 0)));
    assertEquals("2024/03/15 09:00", next(everyOther, at(2024, 2, 20, 10, 0)));
  }

  @Test
  public void monthlyRelativeRunsOnTheNthWeekday() throws Exception
  {
    ScheduleItem thirdTuesday = item(5, Calendar.TUESDAY, 1);
    thirdTuesday.setFreqRelativeInt(3);
    assertEquals("2024/01/16 09:00", next(thirdTuesday, at(2024, 1, 1, 10, 0)));
    assertEquals("2024/02/20 09:00", next(thirdTuesday, at(2024, 1, 16, 10, 0)));
    thirdTuesday.setFreqRelativeInt(5);
    try
    {
      next(thirdTuesday, at(2024, 1, 1, 10, 0));
      fail("fifth weekday accepted");
    }
    catch (ScheduleException expected)
    {
    }
  }

  @Test
  public void onceEndDateAndDisabledStopTheRuns() throws Exception
  {
    ScheduleItem once = item(1, 0, 1);
    assertEquals("2024/01/01 09:00", next(once, at(2024, 1, 1, 8, 0)));
    assertNull(next(once, at(2024, 1, 1, 9, 0)));
    ScheduleItem daily = item(2, 1, 1);
    daily.setActiveEndDate(at(2024, 1, 2, 0, 0).getSecondsSinceEpoch());
    assertEquals("2024/01/02 09:00", next(daily, at(2024, 1, 1, 10, 0)));
    assertNull(next(daily, at(2024, 1, 2, 10, 0)));
    daily.setScheduleType(ScheduleType.DISABLED);
    assertNull(next(daily, at(2024, 1, 1, 10, 0)));
  }

  @Test
  public void badReferenceZoneStartDateOrTypeIsRefused()
  {
    ScheduleItem daily = item(2, 1, 1);
    ScheduleCalendar otherZone = new ScheduleCalendar("America/Denver");
    assertRefused(daily, otherZone);
    daily.setActiveStartDate(at(2024, 1, 1, 6, 0).getSecondsSinceEpoch());
    assertRefused(daily, at(2024, 1, 2, 0, 0));
    ScheduleItem bad = item(9, 1, 1);
    assertRefused(bad, at(2024, 1, 2, 0, 0));
  }

  private static void assertRefused(ScheduleItem item, ScheduleCalendar reference)
  {
    try
    {
      item.getNextRunDate(reference);
      fail("accepted");
    }
    catch (ScheduleException expected)
    {
    }
  }
}
