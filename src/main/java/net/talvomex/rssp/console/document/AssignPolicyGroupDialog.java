package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;

import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Shows a modal dialog to assign an agent to one of the policy groups under the current site
 */
public class AssignPolicyGroupDialog {

    private TabContext context;

    private String labelText;


    public AssignPolicyGroupDialog(TabContext context, String labelText) {
        this.context = context;
        this.labelText = labelText;
    }


    /**
     * Prompts, shows and returns selected group or null if the operation was cancelled
     */
    public Group promptForPolicyGroup(List agents, Group selectedGroup) throws ServiceException {
        SensorToGroupPanel panel = createPolicyGroupChooser(agents, selectedGroup);
        StandardDialog dialog = StandardDialog.createOkCancelHelp(
                context.getMainWindow(),
                panel,
                panel.getInputVerifier(),
                context.getHelpAction(this.getClass(), "choosePolicyGroup"));
        dialog.setTitle(
                I18n.getInstance().getI18n("NavigateToAgentPolicyAction.MultiplePolicyTitle"));
        // A result of 1 is OK; any other close returns null.
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            return panel.getSelectedGroup();
        }
        return null;
    }


    /**
     * Creates a modal panel suitable for choose a group that policy subscription
     * will be made to.
     */
    private SensorToGroupPanel createPolicyGroupChooser(List agents, Group selectedGroup) throws ServiceException {
        // If we are migrating or assigning only one agent - we need to provide host details with them
        // and retrieve groups for the host
        Agent firstAgent = (Agent)agents.get(0);
        // Only a single agent is given to the panel; with several, the panel is built from the
        // first agent's sensor role.
        Agent theAgent = (agents.size() == 1) ? firstAgent : null;

        PolicyGroupPanel policyGroupPanel = new PolicyGroupPanel(theAgent, getCurrentTree(),
                new BestNameHostLabelRenderer(), context);
        if (theAgent != null) {

            // At this case we need to load policy groups
            // itself for given host
            GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
            List groupIds = broker.getGroupsForHost(theAgent.getHost());

            // Host group ids are appended to the host's collection before the nodes are built, so
            // the panel can mark them.
            theAgent.getHost().getGroupIds().addAll(groupIds);
            policyGroupPanel.buildEntityNodes();
        } else {
            policyGroupPanel.buildEntityNodes((Sensor) firstAgent.getRole(), selectedGroup);
        }

        // Customize label & layout
        MultiLineLabel label = new MultiLineLabel(labelText);
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 0));
        policyGroupPanel.add(label, BorderLayout.NORTH);
        return policyGroupPanel;
    }


    /**
     * Group tree of the current site
     */
    private Tree getCurrentTree() throws ServiceException {
        // The tree comes from the site the console currently has selected, not from the agents.
        return context.getAppBusinessModel().getSite(context.getCurrentSite()).getTree();
    }

}
