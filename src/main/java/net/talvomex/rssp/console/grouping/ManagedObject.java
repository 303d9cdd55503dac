package net.talvomex.rssp.console.grouping;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertyContainer;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.security.PermissionSecurityException;

/**
 * Tree node that keeps children ordered by orderComparator and accepts drag-and-drop imports of
 * the classes listed at construction.
 */
public abstract class ManagedObject extends DefaultMutableTreeNode implements PropertyContainer {


    /** set this field to a comparator that will be used when adding children to this node.
      * set this to null if the ordering is not important.  Set this to a comparator that
      * can compare the custom sorting criteria, and a new child will be inserted just before
      * the first child that has a higher index.  See findInsertIndex ().
      */
    protected Comparator orderComparator;

    protected String name;
    /**
     * Classes or interfaces a dropped object must be assignable to before it is asked whether it
     * can be imported.
     */
    private List<Class> importableClasses = new ArrayList<Class>();

    public ManagedObject(String name) {
        this.name = name;
        orderComparator = null;
    }

    public ManagedObject(Object userObject, String name, Class... importableClasses) {
        super(userObject);
        this.name = name;
        orderComparator = null;

        // Varargs may be empty, in which case isImportable always returns false.
        this.importableClasses.addAll(Arrays.asList(importableClasses));
    }

    public void setChildrenOrder (Comparator comparator) {
        orderComparator = comparator;
    }

    /**
     * Determines the implementation of indicated interfaces by the indicated class.
     * @param interfaces the indicated interfaces
     * @param clazzToQuery the indicated class
     * @return returns true if the indicated class implements any of the indicated interfaces
      */
    public boolean doesImplementInterfaces(Class clazzToQuery, List interfaces) {
       	// True on the first entry assignable from clazzToQuery; an empty list gives false.
       	for (int i = 0; i < interfaces.size(); i++) {
            Class importable = (Class) interfaces.get(i);
            if(importable.isAssignableFrom(clazzToQuery))
                return true;
        }
        return false;
    }

    public String getName() { return name; }
    public void setName(String aName) { name = aName; }



    // default return values.  Subclasses will override.
    public boolean isSite () {return false;}
    public boolean isGroup() {return false;}
    public boolean isUngrouped() {return false;}
    public boolean isSiteRange() {return false;}
    public boolean hasProperties() {return false;}

    // overrides of DefaultMutableTreeNode
    public void add(MutableTreeNode newChild) {
        // Ignores any index the caller expects and places the child by orderComparator.
        int index = findInsertIndex (newChild);
        insert (newChild, index);
    }// end add ()

    public int indexOf (ManagedObject child) {
        return children.indexOf(child);
    }

    /** find, using the indicated order comparator, the position at which to place a new child node.
     * This may return a zero indicating that the new child must go at the beginning of the list
     * of children.
     */
    public int findInsertIndex (MutableTreeNode newChild) {
        int index = 0;

        // With no comparator the loop never runs and index stays 0, so every add goes to the
        // front, leaving children in reverse order of adding.
        for (int i = 0; i < getChildCount() && orderComparator != null; i++) {
            // Assumes every child is a ManagedObject; any other node type throws
            // ClassCastException here.
            ManagedObject childObject = (ManagedObject)getChildAt (i);
            // Ties go before existing equal children. For children ranked 1, 3, 5, a new 3 gets
            // index 1.
            if (orderComparator.compare (newChild, childObject) <= 0) {
                index = i;
                break;
            }
            else {
                // If no child ranks at or above the new one, it ends up appended after the last
                // child.
                index = i + 1;
            }
        }
        return index;
    }

    /**
     * return the action list that applies to the current node of the tree;
     * can return null if no menu items apply to the current node.
     */
    public abstract ActionList getActions ();

    public abstract TreePath getPathToRoot ();
    /**
     * return true if the node is an ancestor of the obj node.
     */
    public boolean isNodeAncestor (ManagedObject obj) {
        TreePath pathToRoot = getPathToRoot ();
  	    TreePath objPathToRoot = obj.getPathToRoot ();
        // TreePath.isDescendant is true when obj's path starts with this path, including obj being
        // this node.
        return pathToRoot.isDescendant (objPathToRoot);
    }

    public abstract Role getOperativeRole ();

    public Object[] getChildrenArray () {
        if (children != null)
            return children.toArray();
        // Unlike getChildren, returns null rather than an empty result for a node with no
        // children.
        return null;
    }

    /** return the children.
     */
    public Collection getChildren () {
        Collection childList = children;
        return childList == null ? Collections.EMPTY_LIST : childList;
    }


    public SiteNode getSiteNode () {
        // Walks up from this node to the nearest site; null when no ancestor is a site.
        ManagedObject siteNode = this;
        while (siteNode != null) {
            if ( siteNode.isSite() ) {
                break;
            }
            else
                siteNode = ( ManagedObject ) siteNode.getParent();
        }
        return siteNode != null ? ( SiteNode ) siteNode : null;
    }


    /**
     * expand() is called when the tree node is being expanded.  Override this method if you want
     * just-in-time initialization of your node's children.
     */

    public void expand (DefaultTreeModel treeModel) {}

    /**
     * Clear any internal cached state, such as a cached list of policies for the object.
     */
    public void clearCachedData () {}



    // BEGIN GENERIC FACTORY NAVIGATION

    public List getPropertySheetNavObjects (String factoryName, TabContext context) {
        return Collections.EMPTY_LIST;
    }

    // END GENERIC FACTORY NAVIGATION


    public Object getImportableDataByType(Transferable t) throws UnsupportedFlavorException, IOException {

        DataFlavor[] flavors = t.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor dataFlavor = flavors[i];
            // Fetches each flavor's data in order and returns the first that is importable;
            // exceptions from any flavor abort the search.
            Object transferData = t.getTransferData(dataFlavor);
            if(transferData != null && isImportable (dataFlavor, transferData)) {
                return transferData;
            }
        }
        return null;
    }

    protected boolean isImportable(DataFlavor dataflavor, Object objectToImport) {
        Class objectClass = objectToImport.getClass();
        if (
               doesImplementInterfaces (objectClass, importableClasses) &&
                objectToImport instanceof ImportVisitor){
            return ((ImportVisitor)objectToImport).isImportable(this);
        }
        else
            return false;
    }// end isImportable ()


    public boolean importData(SiteTreeTransferHandler transferHandler, Object importData) throws Exception {

        // Re-checks importability so a drop that skipped getImportableDataByType still gets
        // rejected.
        if ( !isImportable( null, importData ) ) {
            throw new NotImportableException();
        }
        boolean moved = false;

        if ( importData instanceof  ImportVisitor ) {
            try {
                moved = ( ( ImportVisitor ) importData ).importInto( this, transferHandler );
            }
            // PermissionSecurityExceptions are handled gracefully.
            catch ( PermissionSecurityException pse ) {
                transferHandler.context.showAccessDenied( pse.getPermission() );
            }
            catch ( SuppressNotImportableException lightweightNoOp ) {
                // lightweight exception;
                // it signals the handler to display nothing.
            }
        }

        return moved;
    }


    public void addFlavor (MimeTypeTransferable transferable) {}
    public boolean canBeDragged () {return false;}
    public boolean canBeCopied() {return false;}


    public String toString () { return name; }

    /**
     * Subclasses implement me for the NodeVisitor callback.
     * @param visitor the visitor implementation
     */
    public void accept( NodeVisitor visitor ) {

    }


}
