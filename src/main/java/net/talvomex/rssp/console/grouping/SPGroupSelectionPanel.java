/*
 * Shows a group tree for a single site and lets callers read or set the selected group. init
 * builds a SiteTreeModel with one site node, asks the business model to fill it in, and then wraps
 * it in a JTree expanded at that site node. If loading fails, the failure is reported through the
 * tab context, but the panel still shows whatever the model holds. getSelectedGroup and
 * selectGroup both work on that same tree and treat every node as a ManagedObject.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.RatioLayoutManager;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class SPGroupSelectionPanel extends JPanel {

    TabContext context;
    SiteMemento currentSite;
    JTree groupTree;

    public SPGroupSelectionPanel(TabContext context, SiteMemento site) {
        this.context = context;
        currentSite = site;
        init();
    }

    private void init() {
        setLayout(new RatioLayoutManager(RatioLayoutManager.FOUR_TO_THREE_RATIO, 0.7, new BorderLayout()));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        SiteTreeModel siteTreeModel = new SiteTreeModel(I18n.getInstance().getI18n("iss.tree.mysites"), null, false);
        SiteNode siteNode = siteTreeModel.addSiteNode(currentSite);

        try {
            // An access-denied or service failure is reported here and is not rethrown, so
            // construction goes on with the model as it is.
            context.getAppBusinessModel().populateSiteTreeModel(siteTreeModel, siteNode, false);
        } catch (NoRootGroupAccessException e) {
            context.showAccessDenied(PermissionUtil.READ_GROUP);
        } catch (ServiceException e) {
            context.showError(e);
        }

        groupTree = new JTree(siteTreeModel);
        groupTree.setCellRenderer(new GroupingTreeRenderer(context));
        // Expanding the site node makes its direct children visible without the user having to
        // open it.
        groupTree.expandPath(siteNode.getPathToRoot());

        add(new JScrollPane(groupTree), BorderLayout.CENTER);
    }

    public Group getSelectedGroup() {
        TreePath path = groupTree.getSelectionPath();
        // With nothing selected there is no group, so null is returned.
        if (path == null) {
            return null;
        }
        ManagedObject obj = (ManagedObject) path.getLastPathComponent();
        // Non-group nodes, such as the site node, give null.
        if (obj instanceof GroupNode) {
            return ((GroupNode) obj).getGroup();
        } else {
            return null;
        }
    }

    public void selectGroup(GroupNode parentNode) {
        Group parent = parentNode.getGroup();
        DefaultTreeModel model = (DefaultTreeModel) groupTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // Searches breadth first and matches by Group.equals rather than by node identity. The
        // first matching node is selected; if no node matches, the current selection is left
        // unchanged.
        Enumeration e = root.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            ManagedObject node = (ManagedObject)e.nextElement();
            if (node instanceof GroupNode) {
                GroupNode group = (GroupNode)node;
                if (group.getGroup().equals(parent)) {
                    groupTree.setSelectionPath(group.getPathToRoot());
                    return;
                }
            }
        }
    }
}
