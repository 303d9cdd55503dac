package net.talvomex.rssp.console.document;

import java.util.Collection;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Main interface responsible for asynchronously loading various data from auxiliary structures
 * with the goal of attaching it to the structures themselves
 */
public interface AsynchronousLoadingNode {

    /*
     * Expands the node and renders changes to the current tree model
     */
    public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback);

    /*
     * Loads childnodes from a currently set childNode set
     */
    public void loadChildren(AsynchronousCallback callback);

    /**
     * Lets callers skip a reload once children are in place.
     */
    public boolean areChildrenLoaded();

    /**
     * Shows loading error thrown during children load
     */
    public void showError(Throwable t);

    /*
     * Retrieves a data package that corresponds to children loading results
     */
    public Object getChildData();

    /*
     * Returns a collection of objects associated with child nodes
     */
    public Collection getExpectedChildObjects();

    /**
     * Nodes now shown under this one, as opposed to getExpectedChildObjects which lists the loaded
     * data.
     */
    public Collection<ManagedObject> getCurrentChildNodes();
    
    /**
     * The tree node this loader fills.
     */
    public ManagedObject getCurrentNode();

    /**
     * Creates an entity for particular kind of child data
     */
    public MutableTreeNode createNodeFor(Object childData);

    /*
     * A callback for children update notifications to the UI. The node will replace current
     * children nodes with the new ones and make resulting structure assessable from the tree
     */
    public void updateModel(Object childData);
}
