package net.talvomex.rssp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateTimeTest
{
  @Test
  public void usersLocalTimeAndDatabaseGmtTimeConvertBothWays()
  {
    assertEquals("2003-08-12 15:38:24", DateTime.convertUsersTimeToGMT("US/Eastern", "08-12-2003 11:38:24 EDT"));
    assertEquals("2003-01-12 16:38:24", DateTime.convertUsersTimeToGMT("US/Eastern", "01-12-2003 11:38:24 EST"));
    String local = DateTime.getDateTimeInUsersTimezone("US/Eastern", "2003-08-12 15:38:24");
    assertEquals("08-12-2003 11:38:24 EDT", local);
    assertEquals("2003-08-12 15:38:24", DateTime.convertUsersTimeToGMT("US/Eastern", local));
  }

  @Test
  public void neverAndUnreadableTimesAreKeptApart()
  {
    assertEquals(DateTime.NEVER, DateTime.getDateTimeInUsersTimezone("US/Eastern", "1970-01-01 00:00:00"));
    assertEquals(DateTime.NEVER, DateTime.getDateTimeInUsersTimezone("US/Eastern", ""));
    assertEquals(DateTime.NEVER, DateTime.convertUsersTimeToGMT("US/Eastern", DateTime.NEVER));
    assertNull(DateTime.convertUsersTimeToGMT("US/Eastern", "2003-08-12 15:38:24"));
    assertNull(DateTime.getDateTimeInUsersTimezone("US/Eastern", "08-12-2003"));
    assertEquals("2003-08-12T15:38:24Z", DateTime.getDateXSDUTC(new Date(1060702704000L)));
    assertEquals("2003-08-12 15:38:24 GMT", DateTime.getIsoDateString(new Date(1060702704000L), DateTime.GMT));
  }
}
