package net.talvomex.gui;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree node with a three-state selection:
 * Boolean.TRUE (selected), Boolean.FALSE (unselected) and
 * null (indeterminate, some but not all children selected).
 * Changing the selection propagates to children and ancestors.
 */
public class CheckNode extends DefaultMutableTreeNode
{

    /**
     * Selection state of this node: Boolean.TRUE, Boolean.FALSE
     * or null for indeterminate.
     */
    protected Boolean isSelected;
    /**
     * Caller-supplied tag; uniqueness is not enforced here.
     */
    private int id;

    /**
     * Creates a tree node that has no parent and no children, but which
     * allows children, and initializes it with the specified user
     * object. The node is initially unselected.
     *
     * @param userObject the Object that constitutes this node's
     *                   user-specified data
     * @param id         unique nonnegative integer tag used to link this nodes
     *                   to the nodes in another data structure.
     */
    public CheckNode(Object userObject, int id)
    {
        this(userObject, true, false, id);
    }

    /**
     * Creates a tree node with no parent, no children, initialized with
     * the specified user-object, and that allows children only if
     * specified.
     *
     * @param userObject    an Object provided by the user that
     *                      constitutes the node's data
     * @param allowsChildren if true, the node is allowed to have
     *                       child nodes -- otherwise, it is always a leaf
     *                       node
     * @param isSelected     initial selection state of the node
     * @param id             unique nonnegative integer tag used to link this nodes
     *                       to the nodes in another data structure.
     */
    public CheckNode(Object userObject, boolean allowsChildren, boolean isSelected, int id)
    {
        super(userObject, allowsChildren);
        this.isSelected = new Boolean(isSelected);
        this.id = id;
    }

    /**
     * Set the selection state of the node, propagating it to children and ancestors.
     * invoke tree.getModel().nodeChanged(this) to apply the modification
     *
     * @param isSelected new state of the node
     */
    public void setSelected(boolean isSelected)
    {
        setSelected(isSelected, null);
    }

    /**
     * Set the selection state of the node, propagating it to children and ancestors.
     * invoke tree.getModel().nodeChanged(this) to apply the modification
     *
     * @param isSelected new state of the node. Allowed values are :
     *                   Boolean.TRUE, Boolean.FALSE and null (indeterminate)
     */
    public void setSelected(Boolean isSelected)
    {
        setSelected(isSelected, null);
    }

    /**
     * Set the selection state of the node, propagating it to children and ancestors.
     * Apply the modification on the tree passed as argument.
     *
     * @param isSelected new state of the node
     * @param tree The tree that must be changed or null if no changes needed
     */
    public void setSelected(boolean isSelected, JTree tree)
    {
        setSelected(isSelected ? Boolean.TRUE : Boolean.FALSE, tree);
    }

    /**
     * Set the selection state of the node, propagating it to children and ancestors.
     * Apply the modification on the tree passed as argument.
     *
     * @param isSelected new state of the node. Allowed values are :
     *                   Boolean.TRUE, Boolean.FALSE and null (indeterminate)
     * @param tree The tree that must be changed or null if no changes needed
     */
    public void setSelected(Boolean isSelected, JTree tree)
    {
        this.isSelected = isSelected;

        // Setting indeterminate only stores the state: no repaint notification and no propagation.
        if( isSelected == null )
            return;

        // The node is repainted before propagation; each node reached later notifies the model for
        // itself.
        if (tree != null)
        {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            model.nodeChanged(this);
        }

        if( isSelected.booleanValue() )
        {
            // Update ancestors to selected or indeterminate depending on their children
            TreeNode[] rootPath = getPathToRoot(this, this.getDepth());
            for( int i=0; i<rootPath.length; i++ )
                if( rootPath[i] instanceof CheckNode )
                {
                    CheckNode node = (CheckNode)rootPath[i];
                    if( node.getSelection() != null && (node.getSelection().booleanValue() == false) )
                        setNodeSelected(node, tree);
                    else if( node.getSelection() == null )
                        setNodeSelected(node, tree);
                }

            // Now select all children
            if( children != null )
            {
                Enumeration enumer = children.elements();
                while (enumer.hasMoreElements())
                {
                    Object nodeObj = enumer.nextElement();
                    if (nodeObj instanceof CheckNode)
                    {
                        CheckNode node = (CheckNode)nodeObj;
                        // Every child is forced to selected, recursively through the whole
                        // subtree.
                        node.setSelected(Boolean.TRUE, tree);
                    }
                }
            }
        }
        else // isSelected == FALSE
        {
            // Unselect all children that are not already unselected
            if( children != null && !children.isEmpty() ) // if we have children
            {
                Enumeration enumer = children.elements();
                while (enumer.hasMoreElements())
                {
                    Object nodeObj = enumer.nextElement();
                    if (nodeObj instanceof CheckNode)
                    {
                        CheckNode node = (CheckNode)nodeObj;
                        // Children already unselected are skipped, so the recursion stops at
                        // unselected branches.
                        if( null == node.getSelection() || (node.getSelection().booleanValue() != false) )
                            node.setSelected(Boolean.FALSE, tree);
                    }
                }
            }
            else
            {
                // Ensure all parents above this are indeterminate or unselected accordingly
                TreeNode[] rootPath = getPathToRoot(this, this.getDepth());
                for( int i=rootPath.length-1; i>=0; i-- )
                    if( rootPath[i] instanceof CheckNode )
                    {
                        CheckNode node = (CheckNode)rootPath[i];
                        if( node.getSelection() != null && node.getSelection().booleanValue() == true )
                        {
                            // A selected ancestor drops to indeterminate; its children are then
                            // checked below.
                            node.setSelected(null, tree);
                        }
                        if( node.getSelection() == null )
                        {
                            // We only go to indeterminate if one or more children are indeterminate or selected, otherwise, all children unselected
                            // make this one unselected
                            boolean allChildrenUnSelected = true;
                            Enumeration enumer = node.children();
                            while (enumer.hasMoreElements())
                            {
                                // Assumes every child is a CheckNode; another node type throws
                                // ClassCastException.
                                CheckNode childNode = (CheckNode)enumer.nextElement();
                                if( childNode.getSelection() == null || childNode.getSelection().booleanValue() )
                                {
                                    allChildrenUnSelected = false;
                                    node.setSelected(null, tree);
                                }
                            }
                            // An indeterminate ancestor whose children are all unselected becomes
                            // unselected, which propagates down but does not reach further
                            // ancestors.
                            if( allChildrenUnSelected )
                                node.setSelected(false, tree);
                        }
                    }
            }
        }
    }


    /**
     * Sets the node to selected if every child is selected, otherwise to indeterminate. A node
     * with no children counts as fully selected.
     */
    private void setNodeSelected(CheckNode node, JTree tree)
    {
        // Determine if children are 100% selected
        boolean allChildrenSelected = true;
        Enumeration enumer = node.children();
        while (enumer.hasMoreElements())
        {
            CheckNode childNode = (CheckNode)enumer.nextElement();
            if( childNode.getSelection() == null || childNode.getSelection().booleanValue() == false )
            {
                allChildrenSelected = false;
                break;
            }
        }
        if( allChildrenSelected )
            node.setSelected(true, tree);
        else
            node.setSelected(null, tree);
    }


    /**
     * Return true if this node is selected, false if unselected or indeterminate
     *
     * @return true if this node is selected, false if unselected or indeterminate
     */
    public boolean isSelected()
    {
        if( isSelected == null || isSelected.equals(Boolean.FALSE) )
            return false;
        else
            return true;
    }

    /**
     * Returns a Boolean indicating ACTUAL selection state.  null = indeterminate
     *
     * @return Boolean indicating ACTUAL selection state. null = indeterminate
     */
    public Boolean getSelection()
    {
        return isSelected;
    }

    /**
     * Return the nodes unique integer identification
     *
     * @return id
     */
    public int getId()
    {
        return id;
    }

}
