/*
 * Expands every node below the selected grouping-tree node, and enables itself only when that
 * subtree is not already fully expanded. shouldEnable runs a recursive check that records its
 * answer in the isExpanded field, and actionPerformed walks the same children depth-first,
 * expanding each path.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

/**
 * This action provides functionality to expand the sub-tree relative to the currently selected tree node.
 */
public class ExpandAllAction extends BlockableTabAppAction implements ActionEnabler {

    private GroupingTree groupingTree;
	/**
	 * Shared result of checkToExpand: true while every child visited so far is expanded, set to
	 * false at the first child that is not.
	 */
	private boolean isExpanded;

    public ExpandAllAction(String name, TabContext context, GroupingTree groupingTree) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance()
            .getSmallIcon(ImageManager.ICON_EXPAND_ALL), context);
        this.groupingTree = groupingTree;
        putValue("LongDescription", I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(this);
        
    }

    /**
     * Enables only when the active controller is a TreeController, a managed object is current,
     * the selected node has children, those children are not all expanded, and the object is a
     * group.
     */
    public boolean shouldEnable() {
        ContentController activeContent = context.getActiveContentController();
        if (activeContent instanceof TreeController) {

           ManagedObject managedObject = ((TreeController)activeContent).getCurrentManagedObject();
           DefaultMutableTreeNode node = groupingTree.getSelectedTreeNode();
           TreePath tp = new TreePath(node.getPath());
           
           checkToExpand(groupingTree,node);
           if (managedObject != null && !isExpanded && !node.isLeaf()) {
               return managedObject.isGroup();
            }
        }
        return false;
    }

	public void actionPerformed(ActionEvent e) {
        ContentController contentController = context.getActiveContentController();
        DefaultMutableTreeNode node = groupingTree.getSelectedTreeNode();

        // Nothing happens unless the active content controller is a GenericTreeController.
        if (contentController instanceof GenericTreeController) {
            expandAll(groupingTree, node);
        }
	}
	
	/**
	 * Depth-first walk that stops at the first child path the tree does not report as expanded; a
	 * child that is expanded is searched further, and a false result from below ends the walk at
	 * every level.
	 */
	private void checkToExpand(GroupingTree tree, DefaultMutableTreeNode start) {
		@SuppressWarnings("unchecked")
		Enumeration children = start.children();

		while (children.hasMoreElements()) {
			DefaultMutableTreeNode dtm = (DefaultMutableTreeNode) children
					.nextElement();

			if(start.isLeaf()) 
				continue;
			
			TreePath tp = new TreePath(dtm.getPath());

			if (!tree.isExpanded(tp)) {
				isExpanded = false;
				break;
			}else {
				isExpanded = true;
				checkToExpand(tree,dtm);
				if (!isExpanded)
					break;
			}

		}
	}

	/**
	 * Expands each child path and then recurses into it, so every descendant of the start node
	 * ends up expanded.
	 */
	private void expandAll(GroupingTree tree, DefaultMutableTreeNode start) {

		@SuppressWarnings("unchecked")
		Enumeration children = start.children();

		while (children.hasMoreElements()) {
			DefaultMutableTreeNode dtm = (DefaultMutableTreeNode) children
					.nextElement();

			if (start.isLeaf())
				continue;

			TreePath tp = new TreePath(dtm.getPath());

			tree.expandPath(tp);
			expandAll(tree, dtm);

		}
	}
}
