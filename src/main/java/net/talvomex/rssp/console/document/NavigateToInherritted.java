/*
 * Action that moves the deployment view to the target from which the selected policy deployment is
 * inherited. It is enabled only when a deployment is selected and its target differs from the
 * panel's primary deployment location. When invoked, it asks the panel's action strategy to select
 * the node for that target within the session's current site.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

public class NavigateToInherritted  extends BlockableTabAppAction{

    DeploymentInventoryContentController controller;

    public NavigateToInherritted(String name, TabContext context, DeploymentInventoryContentController ctrl){
        super(name, context);
        this.controller = ctrl;
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MANAGE_POLICY));
        addActionEnabler(new ActionEnabler(){
            @Override
            public boolean shouldEnable() {
                PolicyDeployment selectedDeployment = controller.getDeploymentPanel().getSelectedDeployment();
                // A deployment whose target equals the primary location is not inherited, so there
                // is nowhere to navigate and the action stays disabled.
                return selectedDeployment != null && !selectedDeployment.getDeploymentTarget().equals(controller.getDeploymentPanel().getPrimaryDeploymentLocation().getDeploymentTarget());
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        PolicyDeployment selectedDeployment = controller.getDeploymentPanel().getSelectedDeployment();

        // Checked again here because the selection is read anew at invocation time.
        if (selectedDeployment != null) {
            SiteMemento siteMemento = controller.getSitePolicySession().getSiteMemento();
            // The session's current site memento is passed for both site arguments.
            controller.getDeploymentPanel().getActionStrategy().selectNodeFor(selectedDeployment.getDeploymentTarget(), siteMemento, siteMemento);
        }
    }
}
