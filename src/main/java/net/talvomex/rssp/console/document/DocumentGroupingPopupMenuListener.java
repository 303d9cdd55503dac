/*
 * Fills the right-click menu of the document tree according to the selected node. Entries are
 * looked up by key from three sources: the tree controller's view action map, actions held by the
 * tab context, and the grouping tree's action map. Group nodes get deploy and undeploy, the wizard
 * entries, a "new" submenu and edit entries. Policy, agent and repository nodes get their own
 * sets, and any other node falls back to the superclass.
 */
package net.talvomex.rssp.console.document;

import javax.swing.JMenu;

import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupingPopupMenuListener;
import net.talvomex.rssp.console.grouping.ManagedObject;

public class DocumentGroupingPopupMenuListener extends GroupingPopupMenuListener {
    public DocumentGroupingPopupMenuListener(DocumentTreeController treeController, TabContext context) {
        super(treeController, context);
    }

    /**
     * Casts the inherited controller back to the type the constructor accepts, to reach its view
     * action map.
     */
    private DocumentTreeController getDocTreeController() {
        return (DocumentTreeController) treeController;
    }

    /**
     * Menu for a group: deploy and undeploy, the wizard entries, and a "new" submenu for sites,
     * groups, assets, agents and policy repositories. These are followed by paste, delete and
     * properties, with each block split by separators.
     */
    protected void populateGroupActions(ManagedObject selectedObject) {
        popup.add(getDocTreeController().getViewActionMap().get("iss.document.deploy"));
        popup.add(getDocTreeController().getViewActionMap().get("iss.document.undeploy"));
        popup.addSeparator();


        addPolicyWizardActions();
        popup.addSeparator();

        //populate new submenu
        JMenu newMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(getDocTreeController().getViewActionMap().get("iss.menu.object.new.site"));
        newMenu.add(getDocTreeController().getViewActionMap().get("iss.menu.object.new.group"));
        newMenu.addSeparator();
        newMenu.add(getDocTreeController().getViewActionMap().get("iss.menu.object.new.asset"));
        newMenu.add(getDocTreeController().getViewActionMap().get("iss.menu.object.new.agent"));
        newMenu.addSeparator();
        newMenu.add(getDocTreeController().getViewActionMap().get("iss.menu.object.new.policyRepository"));
        popup.add(newMenu);

        popup.addSeparator();
        popup.add(context.getAction("iss.menu.edit.paste"));
        popup.add(groupingTree.getActionMap().get("iss.menu.edit.delete"));
        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get("iss.menu.object.properties"));
    }

    @Override
    protected boolean shouldIncludePolicyAction() {
        return false;
    }

    /**
     * Entries are picked by the first matching node type. The PolicyDeploymentNode branch runs
     * only while the popup is still empty; if items are already present, such a node goes on to
     * the later checks and reaches the superclass when none match.
     */
    protected void populatePopupActions(ManagedObject selectedObject) {
        if (popup.getSubElements().length == 0 && selectedObject instanceof PolicyDeploymentNode) {
            popup.add(getDocTreeController().getViewActionMap().get("iss.menu.object.open"));
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.undeploy"));

            popup.addSeparator();

            popup.add(getDocTreeController().getViewActionMap().get("iss.document.showUsages"));

            popup.addSeparator();

            popup.add(context.getAction("iss.menu.edit.copy"));
            popup.add(context.getAction("iss.menu.edit.paste"));
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.import"));
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.export"));
        } else if (selectedObject instanceof SandboxedAgentNode) {
            addPolicyWizardActions();

            popup.addSeparator();

            popup.add(context.getAction("iss.menu.action.policy.migrateToRepository"));
        } else if (selectedObject instanceof AgentDeploymentNode) {
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.deploy"));
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.undeploy"));
            popup.addSeparator();

            addPolicyWizardActions();
            popup.addSeparator();

            popup.add(context.getAction("iss.menu.edit.copy"));
            popup.add(context.getAction("iss.menu.edit.paste"));
            popup.addSeparator();

            popup.add(groupingTree.getActionMap().get("iss.menu.object.properties"));
        } else if (selectedObject instanceof RepositoryNode) {

            //populate new submenu
            JMenu newMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.object.new"));
            newMenu.add(context.getAction("iss.menu.object.new.policy"));
            popup.add(newMenu);

            popup.add(context.getAction("iss.menu.edit.paste"));
            popup.add(groupingTree.getActionMap().get("iss.menu.edit.delete"));
            popup.add(getDocTreeController().getViewActionMap().get("iss.document.merge.repository"));
        } else if (selectedObject instanceof UndeployablePolicyNode) {
            // Undeployable policies get only the open action.
            popup.add(getDocTreeController().getViewActionMap().get("iss.menu.object.open"));
        } else {
            super.populatePopupActions(selectedObject);
        }
    }


    /**
     * Adds a submenu under the key iss.menu.action.agent.vpn, with a mnemonic looked up for the
     * same key, holding the vpnWizard action, then puts the webProtectionWizard action directly on
     * the popup. Used by the group, sandboxed agent and agent menus.
     */
    private void addPolicyWizardActions() {
        String menuKey = "iss.menu.action.agent.vpn";
        JMenu vpnMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        vpnMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        vpnMenu.add(groupingTree.getActionMap().get("iss.menu.action.vpnWizard"));
        popup.add(vpnMenu);


        popup.add(groupingTree.getActionMap().get("iss.menu.action.webProtectionWizard"));
    }
}
