/*
 * Builds the right-click menu for the grouping tree, reusing one popup that is cleared and
 * refilled for each showing. The tree first calls handleShowPopup with the mouse event to select
 * the node under the pointer, unless that node is a deleted group. It then asks getPopupMenu for a
 * menu, which dispatches on the kind of the selected node to one populate method. Menu entries are
 * Actions: "new" entries come from the TreeController's view action map, paste comes from the
 * TabContext, and the rest come from the tree's own ActionMap. evaluateActions lets AppMenuBar
 * apply its enable rules to the current contents.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;

/**
 * Create and handles the right click menu (that contextual menu displaying the
 * actions applicable to the selected object).
 *
 *
 */
public class GroupingPopupMenuListener {

    /**
     * Taken from the controller in the constructor, so it is the same tree whose ActionMap
     * supplies most entries.
     */
    protected GroupingTree groupingTree;
    protected TabContext context;
    protected TreeController treeController;

    /**
     * A single popup menu is created and refilled each time it is shown.
     */
    protected JPopupMenu popup;

    public GroupingPopupMenuListener(TreeController contentController,
                                     TabContext context)
    {
        this.treeController = contentController;
        groupingTree = contentController.getGroupingTree();
        this.context = context;

        popup = new FullyVisiblePopupMenu();
    }

    public void handleShowPopup(MouseEvent e) {
        // Uses the mouse position, so a right click selects the row under the pointer before the
        // menu is built from the selection.
        TreePath path = groupingTree.getPathForLocation(e.getX(), e.getY());

        if (path != null) {
            // Do not allow to select something already deleted
            if (path.getLastPathComponent() instanceof ManagedObject) {
                Object obj = ((ManagedObject)path.getLastPathComponent())
                                   .getUserObject();

                if (obj instanceof Group
                    &&  ((Group)obj).isDeleted())
                    return;
            }
            // A null path leaves the existing selection in place, so the menu then reflects that
            // earlier selection.
            groupingTree.setSelectionPath(path);
        }
    }

    public JPopupMenu getPopupMenu() {
        // Clearing first keeps entries from the previous showing out of this one.
        popup.removeAll();

        ManagedObject selectedObject = groupingTree.getSelectedTreeNode();

        populatePopupActions(selectedObject);

        // A node kind that adds nothing gives an empty popup, and null is returned so the tree
        // shows no menu at all.
        if (popup.getSubElements().length == 0)  // no elements?
            return null;
        
        return popup;
    }

    protected void populatePopupActions(ManagedObject selectedObject) {
        // Checked in this order, so a node that reports more than one kind gets the menu of the
        // first match; root is tried last.
        if (selectedObject.isGroup())
            populateGroupActions(selectedObject);
        else
            if (selectedObject.isSite())
                populateSiteActions(popup);
            else
                if (selectedObject.isSiteRange())
                    populateSiteRangeActions(popup);
                else
                    if (selectedObject.isUngrouped())
                        populateUngroupedActions(popup);
                    else
                    	if (selectedObject.isRoot()) {
                            populateRootActions(popup);
                    	}
    }

    /**
     * Populates Root node actions
     */
    private void populateRootActions(JPopupMenu popup) {

        // The root menu holds only the "new site" entry.
        JMenu newMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(treeController.getViewActionMap().get(
                "iss.menu.object.new.site"));
        popup.add(newMenu);
    }
    

    private void populateSiteActions(JPopupMenu popup) {
        JMenu newMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(treeController.getViewActionMap().get(
                    "iss.menu.object.new.site"));
        popup.add(newMenu);
        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.edit.delete"));
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.object.connect"));
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.object.disconnect"));

        // This hook is consulted only for site menus; group menus add the policy action without
        // asking it.
        if (shouldIncludePolicyAction()) {
            popup.addSeparator();
            popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.policy"));
        }

        // Active Directory related menu items.
        popup.addSeparator();
        AppAction importActiveDirectoryAction = 
            ((AppAction)groupingTree.getActionMap().
                get("iss.tree.activeDirectoryGroupPopulation"));
        // Enabled explicitly each time before being added, whatever state it was left in earlier.
        importActiveDirectoryAction.setEnabled(true);
        popup.add(importActiveDirectoryAction);

        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get(
                        "iss.menu.object.properties"));
    }

    /**
     * A hook of the template pattern so that policy option can be omitted
     * when reusing this class.
     *
     * @return true to include the policy action, false to exclude the policy action
     *
     */
    protected boolean shouldIncludePolicyAction() {
        return true;
    }
    
    /**
     * Builds the largest menu, for group nodes: creation submenu, edit entries, tree expansion,
     * policy, the VPN and web protection wizards, updates, scan, apply and updates submenus, agent
     * build, and properties, with separators between sections.
     */
    protected void populateGroupActions(ManagedObject selectedObject) {
        JMenu newMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(treeController.getViewActionMap().get(
                        "iss.menu.object.new.site"));
        newMenu.add(treeController.getViewActionMap().get(
                        "iss.menu.object.new.group"));
        newMenu.addSeparator();
        newMenu.add(treeController.getViewActionMap().get(
                        "iss.menu.object.new.asset"));
        newMenu.add(treeController.getViewActionMap().get(
                        "iss.menu.object.new.agent"));
        popup.add(newMenu);

        popup.addSeparator();

        popup.add(context.getAction("iss.menu.edit.paste"));
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.edit.delete"));
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.findgroup"));

        popup.addSeparator();

        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.expandAll"));
        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.collapseAll"));

        popup.addSeparator();

        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.policy"));

        // The same key gives both the translated label and the mnemonic, so the two stay
        // consistent for each submenu.
        String menuKey = "iss.menu.action.agent.vpn";
        JMenu vpnMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n(menuKey));
        vpnMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));

        vpnMenu.add(groupingTree.getActionMap().get(
            "iss.menu.action.vpnWizard"));

        popup.add(vpnMenu);

        popup.add(groupingTree.getActionMap().get(
            "iss.menu.action.webProtectionWizard"));

        popup.addSeparator();

        popup.add(groupingTree.getActionMap().get(
                          "iss.menu.action.forceUpdate"));

        popup.addSeparator();

        popup.add(groupingTree.getActionMap().get("iss.menu.action.scan"));

        popup.addSeparator();
        menuKey = "iss.menu.action.agent.apply";
        JMenu applyMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n(menuKey));
        applyMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        applyMenu.add(groupingTree.getActionMap().get(
                          "iss.menu.action.applyPolicy"));
        applyMenu.add(groupingTree.getActionMap().get(
                          "iss.menu.action.applyResponse"));
        applyMenu.add(groupingTree.getActionMap().get(
                          "iss.menu.action.applyUserDefined"));
        popup.add(applyMenu);

        menuKey = "iss.menu.action.agent.updates";
        JMenu updatesMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n(menuKey));
        updatesMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        updatesMenu.add(groupingTree.getActionMap().get(
                          "iss.menu.action.applyXpu"));
        updatesMenu.add(groupingTree.getActionMap().get(
                          "iss.menu.action.removeLastXpu"));
        updatesMenu.add(groupingTree.getActionMap().get(
            "iss.menu.action.group.migratePolicies"));
        popup.add(updatesMenu);

        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get(
        	"iss.menu.action.group.generateAgentBuild"));

        popup.addSeparator();

        popup.add(groupingTree.getActionMap().get(
                        "iss.menu.object.properties"));
    }

    /**
     * The ungrouped node offers only creation of a site or a site range.
     */
    private void populateUngroupedActions(JPopupMenu popup) {
        JMenu newMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(treeController.getViewActionMap().get(
                    "iss.menu.object.new.site"));
        newMenu.add(treeController.getViewActionMap().get(
            "iss.menu.object.new.siteRange"));
        popup.add(newMenu);
    }

    /**
     * Site-range menus add auto-grouping of hosts alongside delete and properties.
     */
    private void populateSiteRangeActions(JPopupMenu popup) {
        JMenu newMenu = new NonLeakingJMenu(
                            I18n.getInstance().getI18n("iss.menu.object.new"));
        newMenu.add(treeController.getViewActionMap().get(
                    "iss.menu.object.new.site"));
        popup.add(newMenu);
        popup.add(groupingTree.getActionMap().get(
            "iss.tree.autoGroupHosts"));
        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get(
                     "iss.menu.edit.delete"));
        popup.addSeparator();
        popup.add(groupingTree.getActionMap().get(
                        "iss.menu.object.properties"));
    }

    /**
     * Works on whatever the popup currently holds, so it is meaningful after getPopupMenu has
     * filled it.
     */
    public void evaluateActions() {
        AppMenuBar.evaluateActionEnableRules(popup);
    }
}
