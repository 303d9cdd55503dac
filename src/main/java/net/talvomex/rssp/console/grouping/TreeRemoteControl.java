/*
 * Declares operations to find, select and refresh ManagedObject nodes in the site tree. Nodes can
 * be found through the current selection, a user object under a parent or site, or a SiteMemento.
 * It also gives access to the tree, its model, the content controller and a flag marking selection
 * changes as programmatic.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.SiteTree;

public interface TreeRemoteControl {
    ManagedObject getCurrentManagedObject();

    ManagedObject getManagedObjectFor(Object userObject, ManagedObject parent);

    public ManagedObject getManagedObjectFor(Object userObject, SiteMemento site);

    public boolean selectManagedObjectFor(Object userObject, ManagedObject managedObject);

    public void selectRootGroup(SiteMemento site);

    public SiteNode getManagedObjectFor(SiteMemento site);

    public void refreshManagedObject(ManagedObject managedObject);

    public SiteTree getTree();

    public DefaultSPTreeModel getTreeModel();

    public RightHandContentController getContentController();

    public void setSelectionProgrammatic(boolean selectionProgrammatic);

    public String getFactoryName();
}
