/*
 * Keeps one column's date range in a RelativeDatePanel and moves it between the view's Filter, a
 * stored XML "filter" element and the panel. load(PersistenceView) takes a DateFilter as it is, or
 * rebuilds one from a plain filter's first operation: ">=" gives only a start, "<" only an end,
 * "BETWEEN" both. load(Element) reads absolute start and end attributes when the operator is
 * BETWEEN, otherwise hands any child elements to RelativeDateUtil. updateElement lets the panel
 * write into the filter element, and getFilter returns the panel's current DateFilter.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.utils.GMTTimestamp;

import org.jdom.Element;

/**
 * This filter factory displays a simple calendar/popup menu UI for the user to select relative or
 * absolute date ranges.
 */
public class DateFactory extends AbstractFilterFactory {

  /**
   * Parses start and end attribute text as year-month-day, a literal T, then 24-hour time with
   * seconds; the pattern has no time zone part.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Holds the current range: both load methods set it, and getFilter and updateElement read from
   * it.
   */
  private RelativeDatePanel datePanel;

  public DateFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy) {
    super(observanceColumn, strategy);

    datePanel = new RelativeDatePanel(observanceColumn, strategy);
    mainPanel.add(datePanel);

  }

  protected boolean showTitle() {
    return false;
  }

  public void load(PersistenceView view) {
    // The view's filter is looked up by the column's database name.
    Filter filter = view.getFilter(observanceColumn.getDatabaseName());

    if (filter != null && filter instanceof DateFilter) {
      DateFilter dateFilter = (DateFilter) filter;

      datePanel.setDateFilter(dateFilter);
    }
    else {
      // Reached when there is no filter or it is not a DateFilter; getDateFilter turns this into
      // an open or partial range.
      datePanel.setDateFilter(getDateFilter(filter));
    }
  }

  /**
   * Builds a date filter from the first filter data of a plain filter.
   */
  @SuppressWarnings("unchecked")
  private DateFilter getDateFilter(Filter filter) {
    // No filter or no filter data gives a range with both ends null.
    if (filter == null || filter.getFilterData().size() == 0) {
      return new DateFilter(observanceColumn, null, null);
    }

    GMTTimestamp startDate = null;
    GMTTimestamp endDate = null;

    // Only the first FilterData's operation decides how the values are read; the values come from
    // filter.getValues(). A length check leaves a bound null when too few values exist, e.g.
    // BETWEEN with one value sets only the start. Any other operation leaves both ends null.
    FilterData filterData = filter.getFilterData().get(0);

    if (filterData.getOperation().equals(">=")) {
      startDate = (filter.getValues().length > 0) ? (GMTTimestamp) filter.getValues()[0] : null;
    }
    else if (filterData.getOperation().equals("<")) {
      endDate = (filter.getValues().length > 0) ? (GMTTimestamp) filter.getValues()[0] : null;
    }
    else if (filterData.getOperation().equals("BETWEEN")) {
      startDate = (filter.getValues().length > 0) ? (GMTTimestamp) filter.getValues()[0] : null;
      endDate = (filter.getValues().length > 1) ? (GMTTimestamp) filter.getValues()[1] : null;
    }

    return new DateFilter(observanceColumn, startDate, endDate);
  }

  public void load(Element columnElement) throws Exception {
    Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());

    // The operator is checked for null before equals. A missing or unparseable start or end
    // attribute becomes a null bound.
    if (filterElement != null && filterElement.getAttributeValue("operator") != null
        && filterElement.getAttributeValue("operator").equals("BETWEEN")) {

      GMTTimestamp startDate = getTimestamp(filterElement.getAttributeValue("start"));
      GMTTimestamp endDate = getTimestamp(filterElement.getAttributeValue("end"));

      datePanel.setDateFilter(new DateFilter(observanceColumn, startDate, endDate));
    }
    else if (filterElement != null && filterElement.getChildren() != null
        && filterElement.getChildren().size() > 0) {
      // A non-BETWEEN element with child elements is read as a relative range.
      RelativeDateUtil util = new RelativeDateUtil(filterElement);
      datePanel.setDateFilter(util.getDateFilter());
    }
    else {
      // no stored range, so leave it blank
      datePanel.setDateFilter(new DateFilter(observanceColumn, null, null));
    }
  }

  public void updateElement(Element columnElement) {
    Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());

    // A new element gets the BETWEEN operator, the case load(Element) reads as an absolute range,
    // before the panel writes its values into it.
    if (filterElement == null) {
      filterElement = new Element("filter", columnElement.getNamespace());
      filterElement.setAttribute("operator", "BETWEEN");
      columnElement.addContent(filterElement);
    }

    datePanel.updateElement(filterElement);
  }

  /**
   * Creates a timestamp object from a string
   * 
   * @param date
   *          -String to use for creating timestamp
   * @return Timestamp object, null if the string was not able to be created.
   */
  private GMTTimestamp getTimestamp(String date) {
    // Null text gives null, and a ParseException also gives null, so callers cannot tell a missing
    // attribute from a bad one.
    GMTTimestamp gmtTimestamp = null;

    if (date != null) {
      try {
        Date startDate = dateFormat.parse(date);
        gmtTimestamp = new GMTTimestamp(startDate.getTime());
      }
      catch (ParseException e) {
        // unparseable date
        return null;
      }
    }

    return gmtTimestamp;
  }

  public Filter getFilter(PersistenceView persistenceView) {
    // The view argument is not consulted; the panel's filter is returned as it is.
    return datePanel.getDateFilter();
  }

  /**
   * Converts a Calendar's instant to a GMTTimestamp, giving null for a null Calendar.
   */
  private GMTTimestamp getTimestamp(Calendar cal) {
    if (cal == null) {
      return null;
    }

    return new GMTTimestamp(cal.getTime().getTime());
  }

  @Override
  public void filter(Set values, boolean isIN) {
    // filtering in and out is not supported for dates
  }

  @Override
  public boolean supportsFilterOutAndIn() {
    // False, in line with the empty filter method above.
    return false;
  }
}
