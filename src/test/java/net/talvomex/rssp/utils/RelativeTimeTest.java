package net.talvomex.rssp.utils;

import static org.junit.Assert.assertEquals;

import net.talvomex.rssp.console.I18n;

import org.junit.Test;

public class RelativeTimeTest
{
  private static final long DAY = 86400000L;

  private static final long HOUR = 3600000L;

  private static final long MINUTE = 60000L;

  @Test
  public void mostAccurateNamesEveryNonZeroUnitInItsNumber()
  {
    I18n i18n = I18n.getInstance();
    RelativeTime upTime = new RelativeTime(i18n, new RelativeTime.MostAccurate(), new RelativeTime.DaysToMinutes(i18n),
        new RelativeTime.LessThanMinimumIntervalRepresentation(i18n));
    assertEquals("1 day 1 hour 1 minute", upTime.format(DAY + HOUR + MINUTE));
    assertEquals("2 days 5 minutes", upTime.format(2 * DAY + 5 * MINUTE + 59000));
    assertEquals("less than 1 minute", upTime.format(59000));
  }

  @Test
  public void leastAccurateNamesOnlyTheLargestUnit()
  {
    I18n i18n = I18n.getInstance();
    RelativeTime ago = new RelativeTime(i18n, new RelativeTime.LeastAccurate(), new RelativeTime.DaysToSeconds(i18n),
        new RelativeTime.BlankMinimumIntervalRepresentation(), "({0} ago)");
    assertEquals("(3 days ago)", ago.format(3 * DAY + 18 * HOUR));
    assertEquals("(1 hour ago)", ago.format(HOUR + 59 * MINUTE));
    assertEquals("(1 second ago)", ago.format(1999));
    assertEquals("( ago)", ago.format(999));
    assertEquals("( ago)", ago.format(-5 * DAY));
  }
}
