package net.talvomex.rssp.console.renderers;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTable;

/**
 * Renders dates in the given pattern and time zone. Without a pattern, the locale's short date
 * and time format is used; without a time zone, the default one.
 */
public class DateTableCellRenderer extends RowHighlightCellRenderer {

    protected SimpleDateFormat sdf;

    public DateTableCellRenderer(String dateFormat, TimeZone timeZone) {
        this(dateFormat, timeZone, Locale.getDefault());
    }

    public DateTableCellRenderer(String dateFormat, TimeZone timeZone, Locale locale) {
        if (dateFormat == null || dateFormat.trim().equals("")) {
            sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        } else {
            sdf = new SimpleDateFormat(dateFormat, locale);
        }
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
    }

    /**
     * @return the text shown for the date.
     */
    public String formatDate(Date date) {
        return sdf.format(date);
    }

    /**
     * @return the tool tip shown for the date, or null for none.
     */
    public String getToolTip(Date date) {
        return null;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Date) {
            setText(formatDate((Date) value));
            setToolTipText(getToolTip((Date) value));
        } else {
            setToolTipText(null);
        }
        return this;
    }
}
