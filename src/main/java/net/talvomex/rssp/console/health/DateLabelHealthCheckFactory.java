/*
 * Produces the label text for a check whose data is a date. Empty data yields the no-data text and
 * a missing time yields "Never". Otherwise a localized pattern is filled with the Date as {0} and
 * a relative description of the elapsed time as {1}.
 */
package net.talvomex.rssp.console.health;

import java.text.MessageFormat;
import java.util.Properties;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.DateHealthData;
import net.talvomex.rssp.utils.RelativeTime;

public class DateLabelHealthCheckFactory extends LabelHealthCheckFactory {
    private static String DEFAULT_PATTERN = "<html>{0}</html>";
    protected RelativeTime timeConverter = new RelativeTime(I18n.getInstance(), new RelativeTime.MostAccurate(), new RelativeTime.DaysToMinutes(I18n.getInstance()), new RelativeTime.LessThanMinimumIntervalRepresentation(I18n.getInstance()));

    public String getLabelText(HealthCheckResult result, Properties i18n) {
        DateHealthData dateHealthData = (DateHealthData)result.getContentData();
        if (dateHealthData.isEmpty()) {
            return getNoDataText();
        }
        if (dateHealthData.getTime() == null) {
            return "Never";
        }
        // If there is no property under the label key, the default pattern shows only {0}, the raw
        // date.
        String pattern = i18n.getProperty(getLabelKey(), DEFAULT_PATTERN);

        // The elapsed time is now minus the stored time in milliseconds; a time 90 seconds ago
        // passes 90000 to the converter.
        return MessageFormat.format(pattern, dateHealthData.getTime(), timeConverter.format(System.currentTimeMillis() - dateHealthData.getTime().getTime()));
    }
}
