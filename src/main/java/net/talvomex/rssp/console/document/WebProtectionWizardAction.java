/*
 * Opens the policy transform wizard inherited from its superclass as the web protection wizard,
 * with a long description looked up under the action name plus ".description", a localized title
 * and a fixed 950 by 680 dialog.
 */
package net.talvomex.rssp.console.document;

import java.awt.Dimension;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

public class WebProtectionWizardAction
  extends TransformPolicyWizardAction
{
  public WebProtectionWizardAction(
      String actionName,
      TabContext context,
      PolicyActionContextStrategy policyContextStrategy)
  {
    super(actionName, context, policyContextStrategy);
    putValue(LONG_DESCRIPTION, 
        I18n.getInstance().getI18n(actionName + ".description"));
  }

  @Override
  protected String getTitle() {
    return I18n.getInstance().getI18n("WebProtectionWizard.title");
  }

  @Override
  protected Dimension getDialogDimension() {
    return new Dimension(950, 680);
  }
  
}
