/*
 * Renders a select box listing every time-zone ID the JVM reports, with the option equal to the
 * selected attribute marked as chosen. The IDs and their labels are computed once, at class load,
 * into two parallel static arrays, so index i of zoneStringInfo describes zoneIDs[i]. zoneIDs must
 * be initialised first because generateZoneNames reads it.
 */
package net.talvomex.rssp.web.tags;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This is a custom tag handler for generating a select box that lets you choose
 * one of the valid Java time zones.
 */
public class GenerateTimezoneChooserTag extends TagSupport {
	
	/**
	 * selected ID of the time zone
	 **/
	private String selected;
	
	/**
	 * IDs of all the time zones known to RSSP
	 **/
	private static final String[] zoneIDs = TimeZone.getAvailableIDs();
	
	/**
	 * String representation of the time zone
	 **/
	private static final String[] zoneStringInfo = generateZoneNames();
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		StringBuffer buffer = new StringBuffer(generateHTML());

		JspWriter out = pageContext.getOut();
		try
		{
			out.println(buffer.toString());
		} catch (Throwable t)
		{
			throw new JspException(t);
		}	
		return EVAL_PAGE;
	}
	
	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	private static String[] generateZoneNames() {
		String[] timeZoneData = new String[zoneIDs.length];
		Date today = new Date();
		
		for (int i=0; i < zoneIDs.length; i++) {
			StringBuffer buffer = new StringBuffer();
			TimeZone tz = TimeZone.getTimeZone(zoneIDs[i]);
			
			buffer.append("(GMT");
			int rawOffset = tz.getRawOffset();
			// Integer division truncates toward zero, and the minutes come from the absolute
			// value; for example, 19800000 ms gives hour 5 and min 30, "(GMT+5:30)", while
			// -18000000 gives "(GMT-5:00)".
			int hour = rawOffset/(60*60*1000);
			int min = Math.abs(rawOffset / (60*1000)) % 60;
			if (hour >= 0) buffer.append("+");
			buffer.append(hour);
			if(min > 0) {
				buffer.append(":");
				if(min < 10) buffer.append("0");
				buffer.append(min);
			}
			else {
				buffer.append(":00");
			}
			buffer.append("), ");
			// The display name reflects whether the zone is in daylight time on the date taken
			// when the class loaded.
			buffer.append(tz.getDisplayName(tz.inDaylightTime(today), TimeZone.LONG));
			buffer.append(" (");
			buffer.append(tz.getID());
			buffer.append(")");
			timeZoneData[i] = buffer.toString();
		}	
		return timeZoneData;
	}
	
	private String generateHTML() {
		  StringBuffer buffer = new StringBuffer();
		  ServletRequest request = pageContext.getRequest();
		  Locale browserLocal = request.getLocale();
		  ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);

		  // The select's tooltip is localized, while the option labels use the JVM default-locale
		  // names computed at class load.
		  buffer.append("<select title=\"" + rb.getString("configure.alt.timeZone") + "\" name=\"timeZone\"\n>");
		  for (int i = 0; i < zoneIDs.length; i++) {
		    buffer.append("\t<option value=\"" + zoneIDs[i] + "\"");
		    // selected must be set before rendering, since a null value makes this comparison
		    // throw.
		    if (selected.equals(zoneIDs[i])) {
		      buffer.append(" selected");
		    }
		    buffer.append(">" + zoneStringInfo[i] + "</option>\n");
		  }
		  buffer.append("</select>");

		  return buffer.toString();
	}
}
