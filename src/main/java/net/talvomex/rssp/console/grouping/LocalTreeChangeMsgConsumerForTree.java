/*
 * Applies local console tree change messages for a site to the grouping tree held by the
 * controller. A "siteDeleted" message removes the site's node, first moving the selection to that
 * node's parent when the site was selected; any other message type resyncs the site and refreshes
 * the view title. Other message classes, and any message that arrives while a tree cell is being
 * edited, are ignored and reported as not consumed.
 */
package net.talvomex.rssp.console.grouping;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.MessageConsumer;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.LocalConsoleTreeChange;

/**
 * Updates the grouping tree when a local console tree change message arrives for a site.
 */
public class LocalTreeChangeMsgConsumerForTree implements MessageConsumer {
	private TabContext context;
	private GenericTreeController controller;
	
	public LocalTreeChangeMsgConsumerForTree(GenericTreeController controller, TabContext context) {
		this.controller = controller;
		this.context = context;
	}
	
	public boolean consume(SiteMemento site, IssMessage message)
    {
        boolean listenerChanged = false;
        
        // A message that arrives during an edit is dropped rather than deferred, and false is
        // returned.
        if( (message instanceof LocalConsoleTreeChange) && !controller.getTree().isEditing() ) {
            if ( message.getType().equals("siteDeleted") ) {
                // move the selection to the parent before removing the site node
            	SiteNode siteNode = controller.getTreeModel().getSiteNode(site);
            	if ( controller.isSiteSelected(site) ) {
                    JTree tree = controller.getTree();
                    DefaultSPTreeModel model = (DefaultSPTreeModel)tree.getModel();
                    // A node with a parent hands the selection to that parent; if no path is
                    // found, select stays null and the selection is cleared.
                    TreePath select = model.getPathToRoot(siteNode);
                    if ((select != null) && (select.getParentPath() != null))
                  			select = select.getParentPath();
                    tree.setSelectionPath(select);
                 }
	            ((DefaultTreeModel)controller.getTree().getModel()).removeNodeFromParent(siteNode);
	        }
            else {
            	controller.resyncTreeForSite(site, true);
                context.setViewTitle(controller);
            }
            listenerChanged = true;
        }
        return listenerChanged;
    }
}
