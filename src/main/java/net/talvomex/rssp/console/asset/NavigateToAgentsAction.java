/*
 * Opens the agents view for the hosts selected in the asset controller. The label and long
 * description both come from I18n, the latter under the name plus ".description", and the action
 * registers itself as its own enabler, so it is active only while at least one table row is
 * selected; actionPerformed wraps the selected hosts in an AgentNavObject for the agent factory
 * and asks the context to navigate.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentControllerFactory;
import net.talvomex.rssp.console.agent.AgentNavObject;

public class NavigateToAgentsAction extends BlockableTabAppAction implements ActionEnabler {

    AssetContentController controller;
     
    public NavigateToAgentsAction(String name, TabContext context, AssetContentController aController) {
        super(I18n.getInstance().getI18n(name), context);
        controller = aController;
        putValue(javax.swing.Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));

        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        List selected = controller.getSelectedHosts();
        
        AgentNavObject agent = new AgentNavObject(AgentContentControllerFactory.class.getName(), selected);
        context.navigate(agent);
    }

    public boolean shouldEnable() {
        return controller.getFilterTable().getSelectedRows().length > 0;
    }
}
