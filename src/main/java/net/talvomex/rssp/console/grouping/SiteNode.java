package net.talvomex.rssp.console.grouping;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.SiteCommandJobContext;
import net.talvomex.rssp.console.properties.PermissionsPropertySheetNavObject;
import net.talvomex.rssp.console.properties.PropertyContainer;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;

/**
 * This node represents the Site (node) in the Tree Nodes hierarchy.  
 */
public class SiteNode extends ManagedObject implements PropertyContainer {
	
	
	// -- construction -----------------------------------------------------------
	/**
	 * Constructs a node for a Site tree node.
	 * 
	 * @param siteMemento user object for the node
	 */
	public SiteNode(SiteMemento siteMemento) {
		// The memento must not be null, since getSite() is called on it here.
		super(siteMemento, siteMemento.getSite());
	}
	
	/**
	 * Determines if this node represents a site.
	 * @return always returns true
	 */	
	public boolean isSite() {
		return true;
	}
	
	/**
	 * Determines if this node has any properties.
	 * @return always returns true
	 */	
	public boolean hasProperties() {
		return true;
	}
	
	/**
	 * Determine the actions allowed against this node
	 * 
	 * @return the action list 
	 */	
	public ActionList getActions() {		
		// Always empty, so a site node offers no operations of its own.
		return new ActionList();
	}
	
	/**
	 * Gets the path to root for this node.
	 * 
	 * @return the path to root
	 */	
	public TreePath getPathToRoot() {
		return new TreePath(getPath());
	}
	
	public Role getOperativeRole() {
		return null;
	}
	
	
    /**
     * Returns SiteMemento.
     * @return SiteMemento
     */
    public SiteMemento getSiteMemento() {
        // The user object is the memento given to the constructor, so this cast holds unless the
        // user object is replaced.
        return (SiteMemento) getUserObject();
    }

    //-- PropertyContainer interface ----------------------------------------------
	public List getPropertySheetNavObjects(String factoryName, TabContext context) {
		
		// Both property sheets act on a one-element selection holding this site's memento.
		List selectedObjects = new ArrayList(1);
		selectedObjects.add(getUserObject());
		List propertySheetNavObjects = new ArrayList();
		// Permissions comes first and command jobs second. The list keeps that order.
		propertySheetNavObjects.add( new PermissionsPropertySheetNavObject(factoryName,null,selectedObjects) );
		propertySheetNavObjects.add( new CommandJobPropertySheetNavObject(factoryName,null,selectedObjects, new SiteCommandJobContext(), null) );
		
		return propertySheetNavObjects;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Double dispatch: the visitor's SiteNode overload is chosen.
		visitor.visit(this);		
	}	
}
