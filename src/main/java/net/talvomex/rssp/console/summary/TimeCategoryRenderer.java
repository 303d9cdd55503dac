/*
 * Formats Date categories as text using a pattern supplied by the caller, evaluated in GMT so
 * labels don't shift with the local time zone.
 */
package net.talvomex.rssp.console.summary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeCategoryRenderer implements CategoryRenderer {
    
    SimpleDateFormat format;
    
    public TimeCategoryRenderer( String dateFormat ) {
        java.util.Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        format = new SimpleDateFormat( dateFormat );
        format.setCalendar(gmtCal);
    }

    public String renderCategory(Comparable category) {
        // The category must be a Date; any other Comparable raises ClassCastException.
        return format.format(((Date)category));
    }
}
