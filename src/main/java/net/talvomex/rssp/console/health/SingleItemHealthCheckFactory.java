/*
 * Builds a SingleItemCheckPanel for a health-check result, using the inherited getIconForState to
 * pick the icon that matches the result's state.
 */
package net.talvomex.rssp.console.health;

import java.util.Properties;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckResult;

public class SingleItemHealthCheckFactory extends AbstractHealthCheckFactory
{
   /**
    * @param result
    * @param i18n
    * @param context
    * @return the wrapped panel
    */
   public JComponent construct(HealthCheckResult result, Properties i18n, TabContext context){
      return new SingleItemCheckPanel(result, i18n, getIconForState(result.getState()), context);

   }
}
