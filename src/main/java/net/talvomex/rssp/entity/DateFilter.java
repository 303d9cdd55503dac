/*
 * Builds a date-range filter on one observance column, either from absolute start and end
 * timestamps or from a relative occurrence, measure and period. Either way the range becomes at
 * most one FilterData holding the dates as AnalysisDimensionInfo values. Its operator is ">=" for
 * a start only, "<" for an end only and "BETWEEN" for both. For relative settings, setValues
 * resolves the range through RelativeDateUtil when it is called, so the stored filter data
 * reflects that moment. update writes the current state into a JDOM element as relativeTime and
 * absoluteTime children, reading the dates back from the filter data.
 */
package net.talvomex.rssp.entity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.Pair;

import org.jdom.Element;

/**
 * Represents an observance date filter used to build filters on Analysis data.  
 * This class has the ability to handle operator values of greater than, less than and between filters using the 
 * start, and end dates.	
 */
public class DateFilter extends Filter {
    /**
     * Label supplied by callers; equals, hashCode and toString here do not use it.
     */
    private String displayName;
    /**
     * Occurrence, measure and period together make the filter relative; see isRelativeDate.
     */
    private RelativeDateOccurrence occurrence;
    private int measure;
    private RelativeDatePeriod period;
    /**
     * Start and end as passed to the constructor or setValues. For a relative filter these stay as
     * passed (null from the relative constructor), and the resolved range lives only in the filter
     * data.
     */
    private Timestamp startDate;
    private Timestamp endDate;

    /**
     * Uses "" as the display name.
     */
    public DateFilter(ObservanceColumn col, Timestamp start, Timestamp end) {
        this("", col, start, end);
    }

    /**
     * Create a DateFilter for the given column using the start and end dates to build the filter.
     */
    public DateFilter(String displayName, ObservanceColumn col, Timestamp start, Timestamp end) {
        super(col);

        this.displayName = displayName;
        this.startDate = start;
        this.endDate = end;
        // A start with a null end gives one FilterData with operator ">=" and one date. Both null
        // gives an empty list.
        this.setFilterData(createFilterData(start, end));
    }

    public DateFilter(ObservanceColumn col, RelativeDateOccurrence occurrence, int measure, RelativeDatePeriod period) {
        this("", col, occurrence, measure, period);
    }

    /**
     *  Create a DateFilter for a Relative date period
     *  @param col Column to filter on
     */
    public DateFilter(String displayName, ObservanceColumn col, RelativeDateOccurrence occurrence, int measure, RelativeDatePeriod period) {
        super(col);
        this.displayName = displayName;
        this.occurrence = occurrence;
        this.measure = measure;
        this.period = period;
        // Passes null dates, so startDate and endDate stay null and the range comes from the
        // relative settings alone.
        setValues(occurrence, measure, period, null, null);
    }

    /**
     * A measure of zero or less, or a missing occurrence or period, makes the filter absolute even
     * if the other fields are set.
     */
    public boolean isRelativeDate() {
        return (occurrence != null && period != null && measure > 0);
    }

    /**
     * The relative fields are reset only when all three were valid, so afterwards the filter is
     * absolute and holds no dates. A partly set occurrence or period with measure 0 is kept.
     */
    public void clear() {
        filterDataList.clear();
        startDate = null;
        endDate = null;
        if (isRelativeDate()) {
            occurrence = null;
            period = null;
            measure = 0;
        }
    }

    /**
     * A relative filter never counts as empty, even with no filter data.
     */
    public boolean isEmpty() {
        return (!isRelativeDate() && super.isEmpty());
    }

    public RelativeDateOccurrence getOccurrence() {
        return occurrence;
    }

    public int getMeasure() {
        return measure;
    }

    public RelativeDatePeriod getPeriod() {
        return period;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    /**
     * Replaces all settings at once. When relative, the given dates are stored but ignored for the
     * filter data, and a null second date from RelativeDateUtil gives an open-ended ">=" filter.
     */
    public void setValues(RelativeDateOccurrence occurrence, int measure, RelativeDatePeriod period, Timestamp startDate, Timestamp endDate) {
        this.occurrence = occurrence;
        this.measure = measure;
        this.period = period;
        this.startDate = startDate;
        this.endDate = endDate;
        if (isRelativeDate()) {
            Pair<Date, Date> dateRange = RelativeDateUtil.calculateDateRange(occurrence, measure, period);
            GMTTimestamp start = new GMTTimestamp(dateRange.getFirst().getTime());
            GMTTimestamp end = (dateRange.getSecond() != null) ? new GMTTimestamp(dateRange.getSecond().getTime()) : null;
            setFilterData(createFilterData(start, end));
        } else {
            setFilterData(createFilterData(startDate, endDate));
        }

    }

    /**
     * Takes the other filter's settings and filter data list, but keeps this filter's column and
     * display name.
     */
    public void setValues(DateFilter dateFilter) {
        this.occurrence = dateFilter.getOccurrence();
        this.measure = dateFilter.getMeasure();
        this.period = dateFilter.getPeriod();
        this.startDate = dateFilter.startDate;
        this.endDate = dateFilter.endDate;
        this.setFilterData(dateFilter.getFilterData());
    }

    public void update(Element element) {
        // Existing children are dropped first, so repeated calls do not pile up elements.
        element.removeContent();  // remove all children

        Element relativeElement = new Element("relativeTime", element.getNamespace());
        // relativeTime is always written, but its attributes appear only for a relative filter; an
        // absolute filter gets an empty relativeTime element.
        if (isRelativeDate()) {
            relativeElement.setAttribute("selected", Boolean.toString(isRelativeDate()));
            relativeElement.setAttribute("occurrence", occurrence.getOccurrence());
            relativeElement.setAttribute("measure", Integer.toString(measure));
            relativeElement.setAttribute("period", period.getPeriod());
        }
        element.addContent(relativeElement);

        Element absoluteElement = new Element("absoluteTime", element.getNamespace());
        // For a relative filter the date attributes still receive the dates resolved by setValues,
        // because they are read from the filter data.
        absoluteElement.setAttribute("selected", Boolean.toString(!isRelativeDate()));
        List<FilterData> filterDataList = getFilterData();
        if (filterDataList.size() > 0) {
            FilterData filterData = filterDataList.get(0);
            List<AnalysisDimensionInfo> adiList = filterData.getDataList();

            // The first date in the list is written as startDate and the second as endDate; a
            // missing entry is written as "".
            String start = adiList.size() > 0 ? getDateString(adiList.get(0)) : "";
            absoluteElement.setAttribute("startDate", start);

            String end = adiList.size() > 1 ? getDateString(adiList.get(1)) : "";
            absoluteElement.setAttribute("endDate", end);
        }
        element.addContent(absoluteElement);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        // Without a column the filter renders as "" instead of using the superclass text.
        return (getColumn() != null ? super.toString() : "");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, so a CustomDateFilter never equals a plain DateFilter with
        // the same values.
        if (o == null || getClass() != o.getClass()) return false;

        DateFilter that = (DateFilter) o;

        // Column, display name and filter data are not compared; only the relative settings and
        // stored dates decide.
        if (measure != that.measure) return false;
        if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) return false;
        // Occurrence and period are compared by reference, not with equals.
        if (occurrence != that.occurrence) return false;
        if (period != that.period) return false;
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null) return false;

        return true;
    }

    public int hashCode() {
        // Starts from the superclass hash and folds in each field with the factor 31, using 0 for
        // null.
        int result = super.hashCode();
        result = 31 * result + (occurrence != null ? occurrence.hashCode() : 0);
        result = 31 * result + measure;
        result = 31 * result + (period != null ? period.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    private String getDateString(AnalysisDimensionInfo adi) {
        // Timestamp extends Date, so the stored timestamps pass this check; any other value gives
        // "".
        if (adi != null && adi.getValue() instanceof Date) {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. The output uses the JVM default time zone and carries no zone marker.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = (Date) adi.getValue();
            return dateFormat.format(date);
        } else {
            return "";
        }
    }

    /**
     * Create the FilterData list containing the start and end date.
     */
    private ArrayList<FilterData> createFilterData(Timestamp start, Timestamp end) {
        ArrayList<FilterData> list = new ArrayList<FilterData>();
        ArrayList<AnalysisDimensionInfo> filterDataList = createFilterDataList(start, end);
        // No FilterData is added when both dates are null, so the filter then holds no condition.
        if (filterDataList.size() > 0) {
            list.add(new FilterData(getOperator(start, end), filterDataList));
        }

        return list;
    }

    /**
     * Create a List containing the date objects represented by the start and end timestamps.
     */
    private ArrayList<AnalysisDimensionInfo> createFilterDataList(Timestamp start, Timestamp end) {
        ArrayList<AnalysisDimensionInfo> list = new ArrayList<AnalysisDimensionInfo>();

        // The start is always placed before the end, so index 0 is the start whenever a start
        // exists.
        if (start != null) {
            list.add(new AnalysisDimensionInfo(start));
        }

        if (end != null) {
            list.add(new AnalysisDimensionInfo(end));
        }

        return list;
    }

    /**
     * Determine the operator to use based on the start and end 
     * date values provided.
     * 
     * @return The operator to apply to the date filter
     */
    private String getOperator(Timestamp start, Timestamp end) {
        // Reached from createFilterData only with at least one date: start only gives ">=", end
        // only gives "<", and both give "BETWEEN".
        if ((start != null) && (end == null)) {
            return (">=");
        } else if ((end != null) && (start == null)) {
            return ("<");
        } else {
            return ("BETWEEN");
        }
    }
}
