/*
 * Supplies the agent-specific parts of a go-to-group action. It is enabled only while agent rows
 * are selected, and it builds a SensorToGroupPanel over the current site's group tree filled with
 * the selected SensorInfo entities. It wraps that panel in an OK/Cancel/Help dialog and reports
 * the group picked in it. The panel field is shared state: createDialog and getSelectedGroup
 * dereference it, so createPanel must succeed first.
 */
package net.talvomex.rssp.console.agent;

import java.util.List;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.SensorToGroupPanel;
import net.talvomex.rssp.console.grouping.GotoGroupAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AgentGotoGroupAction extends GotoGroupAction {
    private AgentContentController agentController;
    private SensorToGroupPanel panel = null;

    public AgentGotoGroupAction(String name, TabContext context, AgentContentController aController) {
        super(name, context);
        this.agentController = aController;
        this.putValue("LongDescription", I18n.getInstance().getI18n(name + ".description"));
    }

    public boolean shouldEnable() {
        return this.agentController.getSelectedRows().length > 0;
    }

    protected void createPanel() {
        List selectedHosts = null;
        try {
            // If the site tree cannot be fetched, the error is shown and the panel is left as it
            // was, so no entity list is set.
            this.panel = new SensorToGroupPanel(this.context.getAppBusinessModel().getSite(this.context.getCurrentSite()).getTree(),
                    new BestNameHostLabelRenderer(), this.context);
        } catch (ServiceException e) {
            this.context.showError(e);
            return;
        }
        selectedHosts = this.agentController.getSelectedSensorInfo();
        this.panel.setEntityList(selectedHosts);
        this.panel.buildEntityNodes();
    }

    protected StandardDialog createDialog() {
        // The panel's own input verifier is handed to the dialog, and no help action is passed.
        StandardDialog dlg = StandardDialog.createOkCancelHelp(this.context.getMainWindow(), this.panel, this.panel.getInputVerifier(), null);
        dlg.setTitle(I18n.getInstance().getI18n("HostToGroupPanel.Title"));
        return dlg;
    }

    protected Group getSelectedGroup() {
        return this.panel.getSelectedGroup();
    }
}
