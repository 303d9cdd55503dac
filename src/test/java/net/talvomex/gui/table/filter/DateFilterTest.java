package net.talvomex.gui.table.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateFilterTest
{
  private static Calendar at(long millis)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    return cal;
  }

  @Test
  public void datesPassStrictlyInsideTheBoundsThatAreSet()
  {
    DateFilter range = new DateFilter("time", at(1000), at(2000), new SimpleDateFormat("yyyy"));
    assertTrue(range.filter(new Date(1500)));
    assertTrue(range.filter(at(1999)));
    assertFalse(range.filter(new Date(1000)));
    assertFalse(range.filter(new Date(2000)));
    assertFalse(range.filter("1500"));
    assertFalse(range.filter(null));
    assertTrue(new DateFilter("time", null, at(2000), null).filter(new Date(0)));
    assertFalse(new DateFilter("time", at(1000), null, null).filter(new Date(0)));
    assertEquals("t between '1000' and '2000'", range.getWhereClause("t"));
    assertEquals("t>='1000'", new DateFilter("time", at(1000), null, null).getWhereClause("t"));
  }

  @Test
  public void savedFilterKeepsItsBoundsAndFormat()
  {
    DateFilter saved = new DateFilter("time", null, at(2000), new SimpleDateFormat("yyyy-MM-dd"));
    DateFilter restored = new DateFilter(saved.toElement());
    assertEquals("time", restored.getFilterViewName());
    assertEquals(null, restored.getStartDate());
    assertEquals(2000, restored.getEndDate().getTimeInMillis());
    assertEquals("yyyy-MM-dd", restored.toElement().getAttributeValue("format"));
  }
}
