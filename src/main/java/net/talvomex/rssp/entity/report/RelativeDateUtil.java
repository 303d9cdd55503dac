package net.talvomex.rssp.entity.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.Pair;

import org.jdom.Element;

/**
 * Works out the dates of a relative date range ("this week", "last 7 days", "previous 2
 * months") and reads the date range element of a report parameter or filter:
 * <pre>
 * &lt;dateRange endDateParameter="pEndDate"&gt;
 *   &lt;relativeTime selected="true" occurrence="last" measure="7" period="day"/&gt;
 *   &lt;absoluteTime selected="false" startDate="2008-01-01T00:00:00" endDate="2008-01-31T23:59:59"/&gt;
 * &lt;/dateRange&gt;
 * </pre>
 * The endDateParameter attribute names the report parameter that takes the end of the range.
 */
public class RelativeDateUtil {

	private static final String E_RELATIVE_TIME = "relativeTime";
	private static final String E_ABSOLUTE_TIME = "absoluteTime";
	private static final String A_SELECTED = "selected";
	private static final String A_END_DATE_PARAMETER = "endDateParameter";

	private final Element dateRangeElement;
	private final DateFilter dateFilter;
	private final Date calculatedStartDate;
	private final Date calculatedEndDate;

	public RelativeDateUtil(Element dateRangeElement) {
		this.dateRangeElement = dateRangeElement;
		Element absoluteTime = dateRangeElement.getChild(E_ABSOLUTE_TIME, dateRangeElement.getNamespace());
		if (absoluteTime != null && Boolean.parseBoolean(absoluteTime.getAttributeValue(A_SELECTED))) {
			GMTTimestamp start = getTimestamp(absoluteTime.getAttributeValue("startDate"));
			GMTTimestamp end = getTimestamp(absoluteTime.getAttributeValue("endDate"));
			dateFilter = new DateFilter(null, start, end);
			calculatedStartDate = start;
			calculatedEndDate = end;
		} else {
			RelativeDateOccurrence occurrence = RelativeDateOccurrence.THIS;
			int measure = 1;
			RelativeDatePeriod period = RelativeDatePeriod.DAY;
			Element relativeTime = dateRangeElement.getChild(E_RELATIVE_TIME, dateRangeElement.getNamespace());
			if (relativeTime != null) {
				occurrence = RelativeDateOccurrence.getValue(relativeTime.getAttributeValue("occurrence"));
				String measureValue = relativeTime.getAttributeValue("measure");
				measure = measureValue == null ? 1 : Integer.parseInt(measureValue);
				period = RelativeDatePeriod.getValue(relativeTime.getAttributeValue("period"));
			}
			dateFilter = new DateFilter(null, occurrence, measure, period);
			Pair<Date, Date> range = calculateDateRange(occurrence, measure, period);
			calculatedStartDate = range.getFirst();
			// an open range ends now
			calculatedEndDate = range.getSecond() != null ? range.getSecond() : new Date();
		}
	}

	/**
	 * Works out the range of a relative date:
	 * <ul>
	 * <li>THIS period: from the start of the current hour, day, week, month or year on;</li>
	 * <li>LAST n periods: from n periods before now on;</li>
	 * <li>PREVIOUS n periods: the n whole periods before the current one.</li>
	 * </ul>
	 *
	 * @return the start and the end of the range; the end is null for a range that is still open
	 */
	public static Pair<Date, Date> calculateDateRange(RelativeDateOccurrence occurrence, int measure,
			RelativeDatePeriod period) {
		Calendar cal = Calendar.getInstance();
		int field = getCalendarField(period);
		if (occurrence == RelativeDateOccurrence.LAST) {
			cal.add(field, -measure);
			return new Pair<Date, Date>(cal.getTime(), null);
		}
		setStartOfPeriod(cal, period);
		if (occurrence == RelativeDateOccurrence.PREVIOUS) {
			Date end = new Date(cal.getTimeInMillis() - 1);
			cal.add(field, -measure);
			return new Pair<Date, Date>(cal.getTime(), end);
		}
		return new Pair<Date, Date>(cal.getTime(), null);
	}

	/**
	 * Sets the time of the calendar to the start of its day.
	 */
	public static void setTimeMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public DateFilter getDateFilter() {
		return dateFilter;
	}

	public Date getCalculatedStartDate() {
		return calculatedStartDate;
	}

	public Date getCalculatedEndDate() {
		return calculatedEndDate;
	}

	/**
	 * @return the parameter that takes the end of the range, as the date range element names it
	 */
	public ReportParameter getEndDateParameter(Map<String, ReportParameter> parameters) {
		return parameters.get(dateRangeElement.getAttributeValue(A_END_DATE_PARAMETER));
	}

	private static int getCalendarField(RelativeDatePeriod period) {
		switch (period) {
		case HOUR:
			return Calendar.HOUR_OF_DAY;
		case WEEK:
			return Calendar.WEEK_OF_YEAR;
		case MONTH:
			return Calendar.MONTH;
		case YEAR:
			return Calendar.YEAR;
		default:
			return Calendar.DAY_OF_MONTH;
		}
	}

	private static void setStartOfPeriod(Calendar cal, RelativeDatePeriod period) {
		if (period == RelativeDatePeriod.HOUR) {
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return;
		}
		setTimeMidnight(cal);
		if (period == RelativeDatePeriod.WEEK) {
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		} else if (period == RelativeDatePeriod.MONTH) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if (period == RelativeDatePeriod.YEAR) {
			cal.set(Calendar.DAY_OF_YEAR, 1);
		}
	}

	private static GMTTimestamp getTimestamp(String date) {
		if (date == null || date.length() == 0) {
			return null;
		}
		try {
			return new GMTTimestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
