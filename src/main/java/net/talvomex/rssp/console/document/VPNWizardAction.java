/*
 * VPN variant of the transform wizard action. It adds the VPN icon and a long description looked
 * up under actionName plus ".description", and titles the wizard from the VPNWizard.title key.
 */
package net.talvomex.rssp.console.document;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class VPNWizardAction extends TransformPolicyWizardAction {

    public VPNWizardAction(String actionName, TabContext context, PolicyActionContextStrategy policyContextStrategy) {
        super(actionName, context, policyContextStrategy);
        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_VPN_WIZARD));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(actionName + ".description"));
    }

    @Override
    protected String getTitle() {
        return I18n.getInstance().getI18n("VPNWizard.title");
    }

}
