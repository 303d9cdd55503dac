package net.talvomex.rssp.entity.components_i18n;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.console.AppController;
import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves date and produces its user representation in Master Console.
 */
@XmlRootElement(name = "AgentDetailsItemDateValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentDetailsItemDateValue extends AgentDetailsItem {
    private static final long serialVersionUID = -3231204802200994119L;
    @XmlElement(type = Date.class, name = "date")
    private Date date;

    public AgentDetailsItemDateValue(Date date) {
        // The constructor rejects null, but setDate and the no-argument constructor do not. A null
        // date then fails in isZeroDate or in getValue.
        if (date == null) {
            throw new NullPointerException();
        }
        this.date = date;
    }

    public AgentDetailsItemDateValue() {

    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemDateValue that = (AgentDetailsItemDateValue) o;

        if (date != null ? !date.equals(that.date) : that.date != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return date != null ? date.hashCode() : 0;
    }

    /**
     * Creates localized representation of this object using the system default date format.
     *
     * @return formatted date, or an empty string for the zero date
     */
    @Override
    public String getLocalizedValue() {
        return getLocalizedValue(null);
    }

    /**
     * Creates localized representation of this object.
     * Uses the date format configured for the given tab; the system default format
     * is chosen when there is no context or no format is configured.
     *
     * @return formatted date, or an empty string for the zero date
     */
    @Override
    public String getLocalizedValue(TabContext context) {
        // A time of 0 milliseconds since the epoch is treated as "no date" and shown as blank.
        if (isZeroDate()) {
            return "";
        }

        // A null context takes the same path as an unset format, which is the system default
        // format.
        String configuredTimeFormat = context == null ? new String() : context.getCurrentDateFormat();
        if (configuredTimeFormat.isEmpty()) {
            DateFormat formatter = AppController.getSystemDefaultDateTimeFormat();
            return formatter.format(date);
        } else {
            // A new formatter is built on every call. A malformed pattern from the tab makes the
            // SimpleDateFormat constructor throw IllegalArgumentException.
            SimpleDateFormat simpleFormatter = new SimpleDateFormat(configuredTimeFormat, Locale.getDefault());
            return simpleFormatter.format(date);
        }
    }

    @Override
    public String getValue() {
        DateFormat formatter = getDefaultDateFormatter();
        // The raw value uses a fixed US short-date/long-time pattern in a fixed zone, so it does
        // not depend on the local locale or zone. The zero date is not blanked here.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT:00"));
        return formatter.format(date);
    }

    /**
     * Each call returns a new instance, so changing its time zone above does not affect other
     * callers.
     */
    public static DateFormat getDefaultDateFormatter() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.US);
    }

    private boolean isZeroDate() {
        return date.getTime() == 0;
    }

    @Override
    public String getFormattedValue() {
        return getLocalizedValue();
    }
}
