/*
 * Reloads tree content from the server for the selected node, and is enabled whenever a node is
 * selected. With the root selected, it removes every site child, repopulates the model from the
 * business model, then resyncs each site in the business model's site list. Otherwise it resyncs
 * only the site the controller finds for the selected node.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;

public class RefreshTreeFromServerAction extends BlockableTabAppAction {

    protected final GenericTreeController treeController;

    public RefreshTreeFromServerAction(TabContext context, GenericTreeController controller) {
        super( context);
        this.treeController = controller;
        this.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                ManagedObject current = treeController.getCurrentManagedObject();
                if (current != null) {
                    return true;
                }
                return false;
            }
        });
    }

    public void actionPerformed(ActionEvent ae) {

        if (treeController.getCurrentManagedObject() instanceof RootManagedObject) {
            treeController.getTreeModel().removeAllSiteChildren();
            // The cast needs the tree model to implement SiteTreeDataSink, or a ClassCastException
            // stops the refresh after the site children are already removed.
            treeController.getContext().getAppBusinessModel().populateSiteTreeModel( ( SiteTreeDataSink ) treeController.getTreeModel(), treeController.getContext() );
            List<SiteMemento> sites = treeController.getContext().getAppBusinessModel().getSiteList();
            for (SiteMemento memento : sites) {
                this.treeController.resyncTreeForSite( memento, false );
            }
        }
        else
            treeController.resyncTreeForSite( treeController.getSiteMemento(treeController.getCurrentManagedObject()), false );
    }
}
