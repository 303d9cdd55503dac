/*
 * Formats date cells with the table date pattern from the web resource bundle, shown in the time
 * zone named in the session.
 */
package net.talvomex.rssp.web.analysis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.rssp.entity.ResourceManager;

import org.apache.taglibs.display.ColumnDecorator;

public class DateTableCellDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {

        // A non-null value that is not a Date fails this cast with ClassCastException.
        Date date = (Date)columnValue;
        if (date != null) {
            ResourceBundle webBundle =  ResourceManager.getInstance().getWeb();
            String dateFormat = webBundle.getString("analysis.dateformat.table");
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(getTimeZone());
            return sdf.format(date);
        }

        return null;
    }

    private TimeZone getTimeZone() {

        String timeZoneInSession =
            (String)this.getPageContext().getSession().getAttribute("timeZone");
        // An ID the JDK does not recognise yields the GMT zone.
        return TimeZone.getTimeZone(timeZoneInSession);
    }
}
