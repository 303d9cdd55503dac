package net.talvomex.scheduler;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class ScheduleCalendarTest
{
  private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

  private static ScheduleCalendar midnight(int year, int month, int day)
  {
    ScheduleCalendar cal = new ScheduleCalendar(NEW_YORK);
    cal.clear();
    cal.set(year, month - 1, day, 0, 0, 0);
    cal.getTimeInMillis();
    return cal;
  }

  private static String time(ScheduleCalendar cal)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm z", Locale.US);
    format.setTimeZone(cal.getTimeZone());
    return format.format(cal.getTime());
  }

  @Test
  public void timeOfDaySkippedBySpringForwardMovesOutOfTheGap()
  {
    ScheduleCalendar later = midnight(2024, 3, 10);
    later.setTimeOfDay_noSoonerThan(2 * 3600 + 1800);
    assertEquals("2024/03/10 03:30 EDT", time(later));
    ScheduleCalendar earlier = midnight(2024, 3, 10);
    earlier.setTimeOfDay_noLaterThan(2 * 3600 + 1800);
    assertEquals("2024/03/10 01:30 EST", time(earlier));
    ScheduleCalendar plain = midnight(2024, 3, 11);
    plain.setTimeOfDay_noLaterThan(2 * 3600 + 1800);
    assertEquals("2024/03/11 02:30 EDT", time(plain));
  }

  @Test
  public void dstAdjustedMidnightsAreWholeDaysApart()
  {
    long before = midnight(2024, 3, 10).getSecondsSinceEpochWithDSTAdjustment();
    long after = midnight(2024, 3, 11).getSecondsSinceEpochWithDSTAdjustment();
    assertEquals(86400, after - before);
    assertEquals(82800, midnight(2024, 3, 11).getSecondsSinceEpoch() - midnight(2024, 3, 10).getSecondsSinceEpoch());
  }

  @Test
  public void dailyItemKeepsItsWallClockTimeAcrossDstChanges() throws Exception
  {
    ScheduleItem daily = new ScheduleItem("dst");
    daily.setTimeZoneID("America/New_York");
    daily.setScheduleType(ScheduleType.ENABLED);
    daily.setFreqType(2);
    daily.setFreqInterval(1);
    daily.setActiveStartDate(midnight(2024, 3, 1).getSecondsSinceEpoch());
    daily.setActiveStartTOD(9 * 3600);
    ScheduleCalendar reference = midnight(2024, 3, 9);
    reference.set(Calendar.HOUR_OF_DAY, 10);
    assertEquals("2024/03/10 09:00 EDT", time(daily.getNextRunDate(reference)));
    reference = midnight(2024, 11, 2);
    reference.set(Calendar.HOUR_OF_DAY, 10);
    assertEquals("2024/11/03 09:00 EST", time(daily.getNextRunDate(reference)));
  }

  @Test
  public void setLimitedHoldsTheDayToTheMonth()
  {
    ScheduleCalendar cal = midnight(2023, 2, 10);
    cal.setLimited(Calendar.DATE, 31);
    assertEquals("2023/02/28 00:00 EST", time(cal));
    cal.setLimited(Calendar.DATE, 0);
    assertEquals("2023/02/01 00:00 EST", time(cal));
  }
}
