package net.talvomex.rssp.console.renderers;

import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.RelativeTime;

/**
 * Shows a date as the time passed since then, such as "3 days ago", with the date itself in the
 * tool tip.
 */
public class RelativeDateTableCellRenderer extends DateTableCellRenderer {

    private String displayFormat;
    private RelativeTime timeConverter;

    public RelativeDateTableCellRenderer(String dateFormat, TimeZone timeZone) {
        super(dateFormat, timeZone);
        displayFormat = I18n.getInstance().getI18n("RelativeDateTableCellRenderer.displayFormat");
        timeConverter = new RelativeTime(I18n.getInstance(), new RelativeTime.LeastAccurate(),
                new RelativeTime.DaysToMinutes(I18n.getInstance()),
                new RelativeTime.LessThanMinimumIntervalRepresentation(I18n.getInstance()));
    }

    public String formatDate(Date date) {
        long duration = System.currentTimeMillis() - date.getTime();
        if (duration < 0) {
            duration = 0;
        }
        return MessageFormat.format(displayFormat, new Object[] { timeConverter.format(duration) });
    }

    public String getToolTip(Date date) {
        return sdf.format(date);
    }
}
