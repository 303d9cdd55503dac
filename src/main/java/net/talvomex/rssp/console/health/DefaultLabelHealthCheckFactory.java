/*
 * Produces large, colored HTML label text for a check's current value, or the no-data text when
 * the data is empty. A localized pattern, if present, is embedded in the default styling before
 * the value is substituted.
 */
package net.talvomex.rssp.console.health;

import java.text.MessageFormat;
import java.util.Properties;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.HealthData;

public class DefaultLabelHealthCheckFactory extends LabelHealthCheckFactory {
    private static String DEFAULT_PATTERN = "<html><font style='font-size:18pt' color='#5584d7'>{0}</font></html>";

    public String getLabelText(HealthCheckResult result, Properties i18n) {
        HealthData healthData = (HealthData) result.getContentData();
        if(healthData.isEmpty()) return getNoDataText();
        String pattern = i18n.getProperty(getLabelKey());
        if(pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        } else {
            // The configured pattern is inserted as {0} of the styled default, and its own {0}
            // then takes the value in the next step. For example, "{0} users" becomes the styled
            // wrapper around "{0} users", and a value of 5 gives "5 users".
            pattern = MessageFormat.format(DEFAULT_PATTERN, pattern);
        }
        return MessageFormat.format(pattern, getCurrentValue(result, i18n));
    }

    /**
     * Subclasses can override this to change which value is substituted into the pattern.
     */
    protected Object getCurrentValue(HealthCheckResult result, Properties i18n) {
        HealthData healthData = (HealthData)result.getContentData();
        return healthData.getCurrentValue();
    }
}
