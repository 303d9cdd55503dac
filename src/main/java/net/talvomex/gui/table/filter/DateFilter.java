package net.talvomex.gui.table.filter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * A <code>DateFilter</code> filters a column by allowing the data to be in a given time range. The data must be a {@link Date} or {@link Calendar}.
 * 
 *
 */
public class DateFilter extends AbstractFilter implements SQLFilter {
	

	/**
	 * Kept so toElement can persist the pattern; the bounds themselves are stored as epoch
	 * milliseconds, not as formatted text.
	 */
	SimpleDateFormat dateFormat;

	/**
	 * Either bound may be null, meaning that side of the range is open.
	 */
	Calendar startDate;
	

	Calendar endDate;

	/**
	 * Creates a new <code>DateFilter</code>, with the current time as start date and no end date.
	 * 
	 * @param filterViewname the name of the Filter UI to use
	 * @param format the date format to use for persistence
	 */
	public  DateFilter(final String filterViewname,final SimpleDateFormat format) {
		super(filterViewname);
		this.startDate = Calendar.getInstance();
		this.endDate = null;
		this.dateFormat = format;
	}

	/**
	 * Creates a new <code>DateFilter</code>.
	 * 
	 * @param filterViewname the name of the Filter UI to use
	 * @param startDate an optional Start Date to filter, may be null
	 * @param endDate an optional End Date to filter, may be null
	 * @param format the date format to use for persistence
	 */
	public  DateFilter(final String filterViewname, final Calendar startDate, final Calendar endDate, final SimpleDateFormat format) {
		super(filterViewname);
		this.startDate = startDate;
		this.endDate = endDate;
		this.dateFormat = format;
	}

	/**
	 * Loads a <code>DateFilter</code> from an {@link Element}.
	 * 
	 * @param e
	 *            element to load from
	 */
	public DateFilter(final Element e) {
		super(e);
		// Reading the "format" attribute is required; when it is missing the SimpleDateFormat
		// constructor throws.
		dateFormat = new SimpleDateFormat(e.getAttributeValue("format"));
		final String start = e.getAttributeValue("start");
		if (start != null) {
			startDate = Calendar.getInstance();
			// The attribute holds epoch milliseconds, as written by toElement, for example "0"
			// restores midnight 1 January 1970 UTC.
			this.startDate.setTimeInMillis(Long.parseLong(start));

		}
		final String end = e.getAttributeValue("end");
		if (end != null) {
			endDate = Calendar.getInstance();
			this.endDate.setTimeInMillis(Long.parseLong(end));
		}
	}

	/**
	 * Returns whether the given object will be filtered out or not. Only returns 'true' if the passed in data argument is an instance of {@link Date} or {@link Calendar}.
	 *  {@inheritDoc}
	 */
	public boolean filter(final Object data) {
		// Both bounds are exclusive here: a value equal to the start or end date does not pass.
		if (data instanceof Date ){
			final Date d = (Date) data;
			if (this.startDate != null && this.endDate == null)
				return this.startDate.getTime().before(d);
			if (this.startDate == null && this.endDate != null)
				return this.endDate.getTime().after(d);
			if (this.startDate != null && this.endDate != null)
				return this.startDate.getTime().before(d) && this.endDate.getTime().after(d);
			// With neither bound set every date passes.
			return true;	
		} else if (data instanceof Calendar) {
			final Calendar cal = (Calendar) data;
			if (this.startDate != null && this.endDate == null)
				return this.startDate.before(cal);
			if (this.startDate == null && this.endDate != null)
				return this.endDate.after(cal);
			if (this.startDate != null && this.endDate != null)
				return this.startDate.before(cal) && this.endDate.after(cal);
			return true;	

		} else {
			// Any other type, including null, never passes.
			return false;
		}
		
	}

	/**
	 * @return the start date
	 */
	public Calendar getStartDate() {
		return this.startDate;
	}

	/**
	 * @return the end date
	 */
	public Calendar getEndDate() {
		return this.endDate;
	}

	/**
	 * Returns an SQL where clause restricting the given column to this filter's time range.
	 */
	public String getWhereClause(String aColumnIdentifier) {

		if (this.startDate != null && this.endDate == null) {
			return aColumnIdentifier + ">='" + (this.startDate.getTimeInMillis()) + "'";
		} else if (this.startDate == null && this.endDate != null) {
			return aColumnIdentifier + "<='"+ (this.endDate.getTimeInMillis()) + "'";
		} else if (this.startDate != null && this.endDate != null) {
			return aColumnIdentifier + " between '" + (this.startDate.getTimeInMillis()) + "' and '" + (this.endDate.getTimeInMillis()) + "'";
		} 
		return "";
	}

	
	/**
	 * Persists the filter to an XML element.
	 */
	@Override
	public Element toElement() {
		// Starts from the base element so "viewName" is kept alongside the date attributes.
		final Element dateElement = super.toElement();
		dateElement.setAttribute("format", this.dateFormat.toPattern());
		// A null bound is left out entirely, which the Element constructor reads back as null.
		if (startDate != null) {
			dateElement.setAttribute("start", Long.toString(this.startDate.getTimeInMillis()));
			
		}
		if (endDate != null) {
			dateElement.setAttribute("end",  Long.toString(this.endDate.getTimeInMillis()));
		}
		return dateElement;
	}
}
