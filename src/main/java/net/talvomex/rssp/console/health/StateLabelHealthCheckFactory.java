package net.talvomex.rssp.console.health;

import java.util.Properties;

import net.talvomex.rssp.entity.health.HealthCheckResult;

public class StateLabelHealthCheckFactory extends DefaultLabelHealthCheckFactory {

   /**
    * Looks up a localized text for the current value, falling back to the value itself
    * @param result
    * @param i18n
    * @return Object
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.DefaultLabelHealthCheckFactory#getCurrentValue(net.talvomex.rssp.entity.health.HealthCheckResult, java.util.Properties)
    */
   protected Object getCurrentValue(HealthCheckResult result, Properties i18n) {
      // The localized text is looked up with a key such as result key + ".CurrentValue." + value.
      // When none is found, the value's string form is returned, which is "null" for a null value.
      Object defaultValue = super.getCurrentValue(result, i18n);
      return i18n.getProperty(result.getKey() + ".CurrentValue." + defaultValue, defaultValue + "");
   }
}
