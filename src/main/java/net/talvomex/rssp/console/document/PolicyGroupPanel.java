package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.HostLabelRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Panel used to render group and agent type nodes within the agent tree.
 * 
 * 
 */
public class PolicyGroupPanel extends SensorToGroupPanel {

    /**
     * @param agent
     *            the agent for this panel
     * @param theTree
     *            the tree the contains configured groups
     * @param aRenderer
     *            the renderer for rendering the hosts
     * @param context
     *            the context of the containing tab
     */
    public PolicyGroupPanel(Agent agent, Tree theTree, HostLabelRenderer aRenderer,
            TabContext context) {
        super(agent, theTree, aRenderer, context);
    }

    /**
     * Build the entire tree of groups for the given Sensor to Group for the agent.
     * 
     * @param agentType
     *            the agent type to use to build the tree
     * @param sharedGroup
     *            the optional group that agents must belong to
     */
    public void buildEntityNodes(Sensor agentType, Group sharedGroup) {
        // The tree is rebuilt from scratch on every call, so nodes from an earlier agent type
        // never remain.
        rootNode.removeAllChildren();
        // Create the Agent Type node, only the leaves (filtered groups) are added here
        DefaultMutableTreeNode agentTypeNode = new DefaultMutableTreeNode(agentType);
        // With no shared group the list is empty, and the agent type node then holds only the
        // ungrouped entry.
        List<Group> hostGroups = (sharedGroup == null) ? Collections.EMPTY_LIST : Collections
                .singletonList(sharedGroup);
        // build and add all leaf nodes to the Agent Type node
        addGroupNodes(hostGroups, agentTypeNode, new HostToGroupPanel.GroupComparator(theTree));
        // add the Agent Type node to the root node
        rootNode.add(agentTypeNode);
        refresh();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.talvomex.rssp.console.document.HostToGroupPanel#addGroupNodes(java.util.List,
     * javax.swing.tree.DefaultMutableTreeNode, net.talvomex.rssp.console.document.HostToGroupPanel.GroupComparator)
     */
    protected void addGroupNodes(List<Group> hostGroups, DefaultMutableTreeNode aNode,
            HostToGroupPanel.GroupComparator comparator) {
        // With an empty list nothing is walked; otherwise the whole group tree is walked from its
        // root and the resulting node is inserted in comparator order.
        if (!hostGroups.isEmpty()) {
            insertNodeInSortedOrder(aNode, comparator, getTreeNode(theTree.getRoot(), hostGroups,
                    comparator));
        }
        // The ungrouped entry is added after the sorted nodes in every case, so it is always the
        // last child.
        aNode.add(new DefaultMutableTreeNode(Group.NONE_GROUP));
    }

    /**
     * Get the tree node for the given group
     * 
     * @param group
     *            the group to get the node for
     * @param hostGroups
     *            the nodes with hosts
     * @param comparator
     *            the comparator will be used to sort the tree
     * @return the node for the group
     */
    @SuppressWarnings("unchecked")
    private DefaultMutableTreeNode getTreeNode(Group group, List<Group> hostGroups,
            Comparator comparator) {
        // Recursion follows getChildrenFor, so a child is kept only when it is in the subtree of
        // one of the host groups; the root node itself is always returned.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
        List children = theTree.getChildrenFor(group);
        for (Iterator it = children.iterator(); it.hasNext();) {
            Group childGroup = (Group) it.next();
            if (shouldIncludeGroup(childGroup, hostGroups)) {
                insertNodeInSortedOrder(node, comparator, getTreeNode(childGroup, hostGroups,
                        comparator));
            }
        }
        return node;
    }

    /**
     * @param group
     *            the group to check child of child nodes
     * @param hostGroups
     *            the list of parent nodes
     * @return true if the group is a descendant of any of the ancestor nodes
     */
    private boolean shouldIncludeGroup(Group group, List<Group> hostGroups) {
        // Returns true on the first match; an empty list always gives false, which leaves only the
        // root node.
        for (Group hostGroup : hostGroups) {
            if (theTree.inSubTree(group, hostGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the tree cell renderer for rendering the tree
     * 
     * @param renderer
     *            the host-name renderer to use when rendering tree nodes that will contain
     *            host names.
     * @return the tree cell renderer for the panel-tree.
     */
    protected TreeCellRenderer getTreeCellRender(final HostLabelRenderer renderer) {
        // The icon is loaded once per renderer and shared by every cell that shows the ungrouped
        // entry.
        Icon noneIcon = ImageManager.getInstance().getSmallIcon(ImageManager.UNGROUPED_FOLDER);
        return new EntityToGroupTreeCellRenderer(renderer) {

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {

                // The superclass sets up colours and defaults first; the text and icon set below
                // then replace its values for groups and agent types.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

                if (node.getUserObject() instanceof Group) {
                    Group group = (Group) node.getUserObject();
                    // An identity comparison, so only the shared NONE_GROUP instance gets the
                    // ungrouped label, not some other group that equals it.
                    if (group == Group.NONE_GROUP) {
                        // the ungrouped entry gets its own label and icon
                        setText(I18nCommon.NONE.getString());
                        setIcon(noneIcon);
                    } else {
                        setText(group.getName());
                    }
                } else if (node.getUserObject() instanceof Sensor) {
                    Sensor agentType = (Sensor) node.getUserObject();
                    setText(renderHtmlText(getAgentTypeLabel(agentType), sel));
                    setIcon(agentType.getIcon());
                }
                return this;
            }

            private String getAgentTypeLabel(Sensor agentType) {
                return I18n.getInstance().getI18n("HostToGroupPanel.AgentTypeRendering",
                        new Object[] { agentType });
            }
        };
    }

    /**
     * Overridden as a no-op so selecting a node in this panel does not trigger the selection
     * handling of the superclass.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // selection changes are ignored
    }
}
