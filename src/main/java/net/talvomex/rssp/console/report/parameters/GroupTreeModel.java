/*
 * Builds a tree model with a hidden "Root" node whose single child is the group hierarchy that
 * populateGroups builds from a site Tree.
 */
package net.talvomex.rssp.console.report.parameters;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GroupTreeModel extends SiteTreeModel {
    public GroupTreeModel(Tree tree) throws ServiceException {

        super("Root", null, false);
        GroupNode groupNode = populateGroups(tree, null);
        // add the group structure to the model
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
        // The populated group node becomes the root's first child, which the single-group fallback
        // picks through getFirstChild.
        root.add(groupNode);

    }
}
