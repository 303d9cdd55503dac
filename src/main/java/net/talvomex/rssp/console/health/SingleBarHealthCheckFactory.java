/*
 * Builds the display component for a health-check result that carries percentage data. It casts
 * that data to PercentHealthData and hands it, with the i18n properties, to the inherited
 * bar-chart builder.
 */
package net.talvomex.rssp.console.health;

import java.util.Properties;

import javax.swing.JComponent;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.PercentHealthData;

import org.apache.log4j.Logger;

public class SingleBarHealthCheckFactory extends AbstractBarHealthCheckFactory
{
   private static Logger logger = Logger.getLogger(SingleBarHealthCheckFactory.class);

   /**
    * @param result the health check result
    * @param i18n the internationalization properties
    * @return the component
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.AbstractHealthCheckFactory#constructComponentContent(net.talvomex.rssp.entity.health.HealthCheckResult, java.util.Properties)
    */
   public JComponent constructComponentContent(HealthCheckResult result, Properties i18n) {
      // The cast throws ClassCastException for content data of any other type.
      PercentHealthData percentHealthData = (PercentHealthData)result.getContentData();
      return createBarChartPanel(percentHealthData, i18n);
   }
}
