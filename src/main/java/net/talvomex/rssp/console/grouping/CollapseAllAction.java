/*
 * Collapses the selected group node in the grouping tree and acts as its own enabler. shouldEnable
 * allows the action only when a tree controller is active, a managed object is selected, its tree
 * node is expanded and has children, and that object is a group. actionPerformed then collapses
 * the selected node's path in the shared GroupingTree.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class CollapseAllAction
    extends
        BlockableTabAppAction
    implements
        ActionEnabler
{
    private GroupingTree groupingTree;

    public CollapseAllAction(String i18nName, TabContext context, GroupingTree groupingTree)
    {
        super(I18n.getInstance().getI18n(i18nName), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COLLAPSE_ALL), context);

		this.groupingTree = groupingTree;
        
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(i18nName + ".description"));

        // Registering itself means shouldEnable is consulted for this action's enabled state.
        addActionEnabler(this);
    }

    public boolean shouldEnable()
    {
        ContentController activeContent = context.getActiveContentController();
        if (activeContent instanceof TreeController)
        {
            ManagedObject managedObject = ((TreeController) activeContent).getCurrentManagedObject();
			DefaultMutableTreeNode node = groupingTree.getSelectedTreeNode();
            TreePath tp = new TreePath(node.getPath());	// only enable action if the tree node is not already collapsed
            if (managedObject != null &&
				!groupingTree.isCollapsed(tp) &&		// node is not collapsed
				!node.isLeaf())							// node is not a leaf
            {
	            return managedObject.isGroup();
            }
        }
        return false;
    }

    public void actionPerformed(ActionEvent e)
    {
		ContentController contentController = context.getActiveContentController();
        if (contentController instanceof GenericTreeController)
        {
            DefaultMutableTreeNode node = groupingTree.getSelectedTreeNode();
            // Only the selected node's path is collapsed, not the whole tree.
            TreePath tp = new TreePath(node.getPath());
            groupingTree.collapsePath(tp);
        }
	}
}
