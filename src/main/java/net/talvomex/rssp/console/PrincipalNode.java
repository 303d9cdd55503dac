package net.talvomex.rssp.console;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.security.principal.UserGroup;

/**
 * Tree node wrapping a UserGroup; the group is also the node's user object.
 */
public class PrincipalNode extends DefaultMutableTreeNode
{
    protected UserGroup principal;
    private AddEditUserGroupPanel panel;

    /**
     * Creates a new PrincipalNode.
     * 
     * @param principal principal for the node
     * @param panel AddEditUserGroupPanel associated with the node
     */
    public PrincipalNode(UserGroup principal, AddEditUserGroupPanel panel) 
    {
        super(principal);
	this.principal = principal;
	this.panel = panel;
	// Lets group nodes hold members as children.
	setAllowsChildren(true);
    }

    /**
     * Get the associated panel
     * @return the panel
     */
    public AddEditUserGroupPanel getPanel()
    {
        return panel;
    }
    
    /**
     * Set the associated panel
     * @param panel the panel
     */
    public void setPanel(AddEditUserGroupPanel panel)
    {
        this.panel = panel;
    }
    
    /** 
     * Get the ID.
     *
     * @return the ID
     */
    public Integer getId() 
    {
	return principal.getId();
    }

    public String toString() 
    {
	return principal.getName();
    }

    public void setName(String name) 
    {
	principal.setName(name);
    }

    public String getName() 
    {
	return principal.getName();
    }

    public TreePath getPathToRoot()
    {
        return new TreePath(getPath());
    }
    
    public UserGroup getPrincipal() 
    {
        return principal;
    }

    /**
     * Mark node as deleted.
     */
    public void setDeleted()
    {
        // Clearing the principal is the deleted marker; getId, getName, setName and toString throw
        // once it is null.
        this.principal = null;
    }
    
    public boolean getDeleted()
    {
        return principal == null;
    }        
}
