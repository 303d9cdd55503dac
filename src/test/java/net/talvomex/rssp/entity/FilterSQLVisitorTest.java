package net.talvomex.rssp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;

import org.junit.Test;

public class FilterSQLVisitorTest
{
  private final DefaultFilterSQLVisitorImpl visitor = new DefaultFilterSQLVisitorImpl(new HashMap<String, ObservanceColumn>());

  private static ObservanceColumn column(String name, FilterCategory category)
  {
    ObservanceColumn column = new ObservanceColumn();
    column.setDatabaseName(name);
    column.setQualifiedColumnName("o." + name + "Name");
    column.setFilterColumnName("o." + name + "ID");
    column.setFilterCategory(category);
    return column;
  }

  private String sql(FilterData... data)
  {
    Filter filter = new Filter(column("Severity", FilterCategory.DatabaseList));
    filter.setFilterData(new ArrayList<FilterData>(Arrays.asList(data)));
    return visitor.generateSQL(filter);
  }

  @Test
  public void valueListsBecomeQuotedInListsWithNullTestedApart()
  {
    assertEquals("( | o.SeverityName IN ('High', 'Low')  | )", sql(new FilterData("IN", "High", "Low")));
    assertEquals("( | o.SeverityName IN ('High') * o.SeverityName IN ( null ) | )", sql(new FilterData("IN", "High", null)));
    assertEquals("( | o.SeverityID IN ('5')  | )", sql(new FilterData("IN", new AnalysisDimensionInfo(5, "High"))));
    assertEquals("( | o.SeverityName IN ('O''Neil')  | )", sql(new FilterData("IN", "O'Neil")));
    assertEquals("o.SeverityName NOT IN ('a', null ) ", sql(new FilterData("NOT IN", "a|", "null")));
  }

  @Test
  public void likeWildcardsAndAndTypeEntriesComeAfterTheOrGroup()
  {
    assertEquals("( | o.SeverityName LIKE 'web%' * o.SeverityName LIKE '%db'  | )",
        sql(new FilterData("LIKE", "web*", "*db")));
    assertEquals("( | o.SeverityName IN ('A')  | )| o.SeverityName NOT IN ('X') ",
        sql(new FilterData("NOT IN", "X"), new FilterData("IN", "A")));
    assertEquals("o.SeverityName NOT LIKE 'a%' | o.SeverityName NOT LIKE 'b' | o.SeverityName BETWEEN '1' AND '9' ",
        sql(new FilterData("BETWEEN", "1", "9"), new FilterData("NOT LIKE", "a*", "b")));
  }

  @Test
  public void categoryFlagsSelectOrExcludeTheirCategories()
  {
    ObservanceColumn category = column("Category Type", FilterCategory.DatabaseList);
    assertTrue(visitor.generateFilterForCategory(category, true, true, true, true).isEmpty());
    assertTrue(visitor.generateFilterForCategory(category, false, false, false, false).isEmpty());
    assertEquals("( | o.Category TypeName IN ('A', 'I')  | )",
        visitor.generateSQL(visitor.generateFilterForCategory(category, true, false, false, true)));
    assertEquals("o.Category TypeName NOT IN ('E', 'A') ",
        visitor.generateSQL(visitor.generateFilterForCategory(category, true, false, true, false)));
  }

  @Test
  public void dateFiltersBecomeRangesOnTheFilterColumn()
  {
    DateFilterSQLVisitorImpl dates = new DateFilterSQLVisitorImpl(new HashMap<String, ObservanceColumn>());
    ObservanceColumn time = column("Time", FilterCategory.DateTime);
    Timestamp start = new Timestamp(1704067200000L);
    Timestamp end = new Timestamp(1704153600000L);
    DateFilter absolute = new DateFilter(time, new net.talvomex.rssp.utils.GMTTimestamp(start.getTime()),
        new net.talvomex.rssp.utils.GMTTimestamp(end.getTime()));
    assertEquals("o.TimeID BETWEEN '20240101 00:00:00' AND '20240102 00:00:00' ", visitor.generateSQL(absolute));
    DateFilter since = new DateFilter(time, new net.talvomex.rssp.utils.GMTTimestamp(start.getTime()), null);
    assertEquals("o.TimeID >= '20240101 00:00:00' ", dates.generateSQL(since));
    DateFilter lastWeek = new DateFilter(time, RelativeDateOccurrence.LAST, 7, RelativeDatePeriod.DAY);
    assertTrue(dates.generateSQL(lastWeek), dates.generateSQL(lastWeek).matches("o\\.TimeID >= '\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d' "));
    DateFilter previousMonth = new DateFilter(time, RelativeDateOccurrence.PREVIOUS, 1, RelativeDatePeriod.MONTH);
    assertTrue(dates.generateSQL(previousMonth).matches("o\\.TimeID BETWEEN '[-\\d :]+' AND '[-\\d :]+' "));
    assertNull(dates.generateDetailsTimeFilterSQL(null));
    assertNull(dates.generateDetailsTimeFilterSQL(new Filter(time)));
    List<FilterData> none = new ArrayList<FilterData>();
    absolute.setFilterData(none);
    assertEquals("", dates.generateSQL(absolute));
  }
}
