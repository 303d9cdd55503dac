package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;

import org.apache.log4j.Logger;

/**
 * Tree model whose root is a ManagedObject and whose direct children are site nodes, with lookups
 * by user object and site memento on top of DefaultTreeModel.
 */
public class DefaultSPTreeModel extends DefaultTreeModel
{
    protected Logger trace = Logger.getLogger(DefaultSPTreeModel.class);
    
    public DefaultSPTreeModel(DefaultMutableTreeNode root, boolean askAllowChildren)
    {
        super(root, askAllowChildren);
    }    
    
    public void removeAllSiteChildren()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
        removeChildren(root);
    }
    
    protected SiteNode createSiteNode(SiteMemento siteMemento)
    {
        return new SiteNode(siteMemento);
    }
    
    public SiteNode addSiteNode(SiteMemento siteMemento)
    {
        SiteNode siteNode = createSiteNode(siteMemento);
        addSite(siteNode);

        return siteNode;
    }
    
    public void addSite(SiteNode siteNode)
    {
        ManagedObject root = (ManagedObject)getRoot();
        insertNodeInto(siteNode, root, root.findInsertIndex(siteNode));
    }
    
    public TreePath getPathToRoot(ManagedObject obj)
    {
        return new TreePath(getPathToRoot((TreeNode)obj));
    }
    
    public ManagedObject getManagedObjectFor(Object userObject)
    {
        return getManagedObjectFor(userObject, (ManagedObject)getRoot());        
    }
    
    /**
     * Looks up the node for currentSite first, then searches only below it; if the site is not
     * found the result is null.
     */
    public ManagedObject getManagedObjectForSite(Object userObject, SiteMemento currentSite)
    {
        ManagedObject siteNode = getManagedObjectFor(currentSite, (ManagedObject)getRoot());
        return getManagedObjectFor(userObject, siteNode);        
    }
    
    /**
     * Breadth-first search from startingNode, so the match nearest the start wins and startingNode
     * itself is tested first. Returns null when startingNode is null or nothing matches; a node
     * with a null user object throws.
     */
    public ManagedObject getManagedObjectFor(Object userObject, ManagedObject startingNode)
    {
        if (startingNode != null) {
            Enumeration e = startingNode.breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                ManagedObject current = (ManagedObject)e.nextElement();
                if (current.getUserObject().equals(userObject)) {
                    return current;
                }
            }
        }
        return null;
    }
    
    /**
     * Walks the path one level at a time and returns the deepest node reached. A path whose first
     * element is missing under the root returns the root, not null; null or empty input returns
     * null.
     */
    public ManagedObject getManagedObjectFor(Object[] userObjectPath) 
    {
        if (userObjectPath == null || userObjectPath.length == 0) {
            return null;
        } else {
            ManagedObject managedObject = (ManagedObject)getRoot();
            
            for (int i = 0; i < userObjectPath.length; i++) {
                Object userObject = userObjectPath[i];
                // search the current node and its direct children for the
                // next element of the path
                ManagedObject tempManagedObject = getChild(managedObject, userObject);
                if (tempManagedObject == null) { 
                    // we couldn't find the object in the direct children,
                    // so return the last matching managedObject
                    return managedObject;
                } else {
                    if (i == userObjectPath.length-1) { // last user object of the path
                        return tempManagedObject;
                    } else { 
                        // not the last managedObject, continue
                        managedObject = tempManagedObject;
                    }
                }
            }
            
            // Not reached in practice, since the last iteration always returns.
            return null;
        }
        
    }
    
    /**
     * Checks the parent itself before its children, so a path that repeats a user object stays on
     * the same node instead of descending.
     */
    private ManagedObject getChild(ManagedObject parent, Object childUserObject) 
    {
        if (parent == null || childUserObject == null) {
            return null;
        } else {
            // the parent itself may carry the searched user object
            if (parent.getUserObject().equals(childUserObject)) {
                return parent;
            }
            // here we assume, that each user object has a single unique
            // child with the same user object, so search the direct children
            // of the given parent for a child with the same user object
            Enumeration e = parent.children();
            while (e.hasMoreElements()) {
                ManagedObject child = (ManagedObject)e.nextElement();
                if (child.getUserObject().equals(childUserObject)) {
                    return child;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Scans only direct children of the root, so site nodes nested deeper are not found here,
     * unlike getAllSiteNodes.
     */
    public SiteNode getSiteNode(SiteMemento siteMemento)
    {
        ManagedObject root = (ManagedObject)getRoot();
        Enumeration e = root.children();
        
        while (e.hasMoreElements()) {
            ManagedObject current = (ManagedObject)e.nextElement();
            if (current instanceof SiteNode) {
                SiteNode siteNode = (SiteNode)current;
                if (siteNode.getSiteMemento().equals(siteMemento)) {
                    return siteNode;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gets the first site node that matches the given <code>siteName</code>.
     * @param siteName the site name
     * @return the first found SiteNode
     */
    public SiteNode getFirstSiteNode(String siteName)
    {
        ManagedObject root = (ManagedObject)getRoot();
        Enumeration e = root.children();
        
        while (e.hasMoreElements()) {
            ManagedObject current = (ManagedObject)e.nextElement();
            if (current instanceof SiteNode) {
                SiteNode siteNode = (SiteNode)current;
                if (siteNode.getSiteMemento().getSite().equals(siteName)) {
                    return siteNode;
                }
            }
        }
        
        return null;
    }
    
    /** Resets the identified site back to a state that will encourage the tree to
     * paint it in a disconnected state.  The defining characteristic of a site in
     * this state, is that it has no children.
     * 
     * @param siteMemento the site memento to be disconnected.
     */
    public void disconnect(SiteMemento siteMemento)
    {
        // Index-based loop with break right after removal; continuing after removeNodeFromParent
        // would skip a child because indices shift.
        ManagedObject root = (ManagedObject)getRoot();
        
        for (int i = 0; i < root.getChildCount(); i++) {
            ManagedObject current = (ManagedObject)root.getChildAt(i);
            
            if (current instanceof SiteNode) {
                SiteNode siteNode = (SiteNode)current;
                if (siteNode.getSiteMemento().equals(siteMemento)) {
                    // Removing and re-adding gives a fresh node with no children, which is what
                    // marks the site as disconnected; insertion goes through findInsertIndex so
                    // the order is kept.
                    removeNodeFromParent(siteNode);
                    addSiteNode(siteMemento);
                    break;
                }
            }
        }
    }
    
    /** Dispatch events to announce changes to one or more nodes in a managed object.
     * 
     * @param managedObject the source managed object.
     */
    public void fireTreeStructureChanged(ManagedObject managedObject)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listenerList.getListenerList();
        
        // Process the listeners last to first, notifying those
        // that are interested in this event
        TreeModelEvent e = null;
        
        // Listener list holds class/listener pairs, so the step is 2 and listeners[i+1] is the
        // listener. The event is built lazily, only if at least one TreeModelListener is present.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {                  
                    e = new TreeModelEvent(this, managedObject.getPathToRoot());
                }
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }
    
    /**
     * Always removes index 0 until empty so each removal fires its own event and no index shifts
     * are missed.
     */
    protected void removeChildren(DefaultMutableTreeNode treeNode)
    {
        while (treeNode.getChildCount() > 0) {
            MutableTreeNode childNode = (MutableTreeNode)treeNode.getChildAt(0);
            removeNodeFromParent(childNode);
        }
    }
    
    public void fireSiteNodeChanged(SiteMemento siteMemento)
    {
        SiteNode siteNode = getSiteNode(siteMemento);
        if (siteNode != null) {
            nodeChanged(siteNode);
        }
    }
    
    /**
     * Breadth-first over the whole tree, so site nodes at any depth are included, in level order;
     * an empty list when none exist.
     */
    public ArrayList<SiteNode> getAllSiteNodes()
    {
        ArrayList<SiteNode> sites = new ArrayList<SiteNode>();
        ManagedObject root = (ManagedObject)getRoot();
        Enumeration e = root.breadthFirstEnumeration();
        
        while (e.hasMoreElements()) {
            ManagedObject current = (ManagedObject)e.nextElement();
            if (current instanceof SiteNode) {
                sites.add((SiteNode)current);
            }
        }
        
        return sites;
    }
}
