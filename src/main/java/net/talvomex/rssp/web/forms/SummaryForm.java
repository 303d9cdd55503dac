package net.talvomex.rssp.web.forms;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import net.talvomex.rssp.entity.ResourceManager;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the time filter.
 * 
 */
public final class SummaryForm extends ActionForm {

	/**
	 * Start of the time filter; defaults to today's date.
	 */
	private String afterTime = "";

	/**
	 * Time zone value of the form.
	 */
	private String timeZone = "";

	
	public SummaryForm() {
		
		// The calendar is set to midnight today in the default time zone. Milliseconds are not
		// reset by set(), so they keep the current value but are not shown unless the pattern
		// includes them.
		Calendar cal = GregorianCalendar.getInstance();
		// midnight of the current day
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
				.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		ResourceBundle webBundle = ResourceManager.getInstance().getWeb();
		// The display pattern comes from the web resource bundle, so afterTime is formatted in
		// that pattern.
		String dateFormat = webBundle.getString("analysis.dateformat");
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		afterTime = sdf.format(cal.getTime());
	}
	
	public String getAfterTime() {
		// Only the getter strips the text after the comma; the stored value keeps it.
		return dropTimeZone(afterTime);
	}
	
	public void setAfterTime(String afterTime) {
		this.afterTime = afterTime;
	}

	private String dropTimeZone(String timestamp) {
		// Everything from the first comma on is removed. A comma at index 0 is not treated as a
		// separator, and the whole string is returned.
		if (timestamp.indexOf(',') > 0) {
			return timestamp.substring(0, timestamp.indexOf(','));
		}
		return timestamp;
	} 
	
	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param newTimeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(String newTimeZone) {
		this.timeZone = newTimeZone;
	}

}
