/*
 * Visits one tree node and records whether it may be deleted: site and site range nodes yes, group
 * nodes unless they are the root, Active Directory groups only when directly under the site's root
 * group, and repository nodes only when not site-level. The caller reads the result with isEnabled
 * after accept.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.GroupDeploymentNode;
import net.talvomex.rssp.console.document.RepositoryNode;
import net.talvomex.rssp.entity.Group;

public class DeleteNodeEnablingVisitor extends NodeVisitorAdapter{
    boolean isEnabled = false;

    private GenericTreeController genericTreeController;
    private TabContext context;

    public DeleteNodeEnablingVisitor(GenericTreeController genericTreeController) {
        this.genericTreeController=genericTreeController;
        this.context=genericTreeController.getContext();
    }

    public boolean isEnabled(){
        return isEnabled;
    }


    public void visit(SiteNode node) {
        isEnabled=true;
    }

    public void visit(SiteRangeNode node) {
        isEnabled = true;
    }
    
    public void visit(GroupDeploymentNode node) {
        visitGroupNode(node);
    }

    public void visit(GroupNode groupNode) {
        visitGroupNode(groupNode);
    }
    
    private void visitGroupNode(GroupNode groupNode) {
    	Group group = groupNode.getGroup();
        
		if (group.isActiveDirGroup()) {
		    visitActiveDirectoryGroup(group);
		} else {
			isEnabled = ! group.isRoot();
		}
    }

    public void visit(RepositoryNode node) {
        isEnabled= ! node.getPolicyRepository().isSiteLevel();
    }

    private void visitActiveDirectoryGroup(Group group) {
		Group root = context.getAppBusinessModel().getSite(context.getCurrentSite()).getRootGroup();
		// Compares int values, so equal ids held in different Integer objects still match.
		isEnabled = (group.getParentId().intValue() == root.getId().intValue());
	}
}
