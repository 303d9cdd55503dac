/*
 * Bounds the popup's selectable dates with a minimum and maximum read from I18n text, after the
 * superclass is built. Each bound is parsed with the display date-time pattern in GMT. A bound
 * that does not match the pattern becomes null and is passed on to the setter as null.
 */
package net.talvomex.rssp.console.analysis;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.rssp.console.I18n;

public class SqlCalendarPopup extends CalendarPopup {

    public SqlCalendarPopup(Calendar pCal, String pDateFormat) {
        super(pCal, pDateFormat);
        init();
    }

    public SqlCalendarPopup(Calendar pCal,  String pDateFormat, boolean pAllowNulls) {
        super(pCal, pDateFormat, pAllowNulls);
        init();
    }

    /**
     * Both constructors call this after super, so the bounds are set on an already configured
     * popup.
     */
    private void init() {
        String minDateStr = I18n.getInstance().getI18n("SqlCalendarPopup.minDate");
        String maxDateStr = I18n.getInstance().getI18n("SqlCalendarPopup.maxDate");

        Calendar minCal = getCalendar(minDateStr);
        Calendar maxCal = getCalendar(maxDateStr);

        setMinCalendar(minCal);
        setMaxCalendar(maxCal);
    }

    private Calendar getCalendar(String pDateStr) {
        String pattern = I18n.getInstance().getI18n("Display.DateTimeFormat");
        DateFormat df = new SimpleDateFormat(pattern);
        // Parsing in GMT and building the calendar in GMT below keeps the resulting fields equal
        // to the digits written in the resource, whatever the local zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            d = df.parse(pDateStr);
        } catch (ParseException e) {
            // A bound string that does not parse yields a null calendar here.
            return null;
        }
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.setTime(d);
        return c;
    }

}
