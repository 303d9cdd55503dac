/*
 * Shows a tree whose top-level nodes are hosts and whose children are the groups each host belongs
 * to, so that the user can pick one group. Callers fill the host list with setHost, addHost or
 * setEntityList and then call buildEntityNodes. That method sorts the hosts, gets each host's
 * group ids (from a remote GroupBroker when a TabContext is set, otherwise from the host itself),
 * resolves them in theTree and inserts them in path order. Every structural change ends in
 * refresh, which notifies the model and expands all rows. Selection is held to leaves, and the
 * input verifier keeps focus in the panel until a group is selected, which getSelectedGroup
 * reports.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.console.agent.HostLabelRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * This class is to display all hosts or agents that are going to be associated with
 * a selected group.
 */
public class HostToGroupPanel extends JPanel implements TreeSelectionListener {


    /**
     * Null when the single-argument constructor is used; getAllGroupsForHost then reads group ids
     * from the host itself instead of calling the remote broker.
     */
    protected TabContext context;

    // this is the tree that contains all the groups that are allowable
    // to associate with the hosts.
    protected Tree theTree;

    protected JTree hostTreeControl;
    /**
     * Hidden root; each child is a host node, and each host node's children are group nodes.
     */
    protected DefaultMutableTreeNode rootNode;

    /**
     * Raw list whose elements buildEntityNodes casts to Host. setEntityList stores the caller's
     * list itself, so the sorting and clearing done here change that list.
     */
    protected List entityList;

    protected Action expandAllAction;
    protected Action collapseAllAction;
    /**
     * Its handler casts the event source to JToggleButton, so it only works when it is bound to a
     * toggle button such as the one createToggleButton makes.
     */
    protected Action filterHostsAction;

    /**
     * Holds no state, so one instance serves every sort.
     */
    private HostComparator hostComparator = new HostComparator();


    public HostToGroupPanel(Tree aTree) {
        theTree = aTree;
        entityList = new ArrayList();
        init(new BestNameHostLabelRenderer());
    }

    public HostToGroupPanel(Tree theTree, HostLabelRenderer aRenderer, TabContext context) {
        this.theTree = theTree;
        entityList = new ArrayList();
        this.context = context;
        init(aRenderer);
    }

    private void init(HostLabelRenderer renderer) {
        creatActions();
        rootNode = new DefaultMutableTreeNode();

        hostTreeControl = new JTree(rootNode);
        // Single selection lets getSelectedGroup read one selection path and get an unambiguous
        // answer.
        hostTreeControl.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // getTreeCellRender is the hook a subclass can override to supply a different renderer.
        hostTreeControl.setCellRenderer(getTreeCellRender(renderer));
        // With the root hidden, showsRootHandles gives the top-level host nodes their expand
        // handles.
        hostTreeControl.setRootVisible(false);
        hostTreeControl.setShowsRootHandles(true);
        hostTreeControl.addTreeSelectionListener(this);


        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));

        controlPanel.add(createControlButton(expandAllAction));
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(createControlButton(collapseAllAction));

        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));


        setLayout(new BorderLayout(5, 5));

        JScrollPane scrollPane = new JScrollPane(hostTreeControl);

        add(scrollPane, BorderLayout.CENTER);
        add(controlPanel, BorderLayout.WEST);
        add(createLabel(), BorderLayout.NORTH);

        // Both key strokes are parsed from localized strings; KeyStroke.getKeyStroke returns null
        // for a string it cannot parse.
        KeyStroke collapseKeyStroke = KeyStroke.getKeyStroke(I18n.getInstance().getI18n("HostToGroupPanel.CollapseAll.KeyStroke"));
        KeyStroke expandKeyStroke = KeyStroke.getKeyStroke(I18n.getInstance().getI18n("HostToGroupPanel.ExpandAll.KeyStroke"));
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the shortcuts fire while the tree or any other
        // child of this panel has focus.
        getActionMap().put("expandAll", expandAllAction);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(expandKeyStroke, "expandAll");

        getActionMap().put("collapseAll", collapseAllAction);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(collapseKeyStroke, "collapseAll");
        
        // Focus cannot leave the panel until a group node is selected.
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                return isValidInput();
            }
        });
    }

    private JComponent createLabel() {
        MultiLineLabel label = new MultiLineLabel(I18n.getInstance().getI18n("HostToGroupPanel.Instructions"));
        label.setBackground(getBackground());
        return label;
    }

    /**
     * Every failed check also opens the warning dialog, so each verify call made without a
     * selected group shows it again.
     */
    private boolean isValidInput() {
        if (this.getSelectedGroup() == null) {
            JOptionPaneMultiLine.showMessageDialog(
                this,
                I18n.getInstance().getI18n("HostToGroupPanel.PleaseSelectAGroup"),
                I18n.getInstance().getI18n("HostToGroupPanel.PleaseSelectAGroup.Title"),
                JOptionPane.WARNING_MESSAGE);             
            return false;
        }
        return true;        
    }

    protected TreeCellRenderer getTreeCellRender(HostLabelRenderer renderer) {
        return new EntityToGroupTreeCellRenderer(renderer);
    }

    private void creatActions() {
        expandAllAction = new AbstractAction(I18n.getInstance().getI18n("HostToGroupPanel.ExpandAll.Name")) {
            public void actionPerformed(ActionEvent e) {
                expandAllRows();
            }
        };
        expandAllAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("HostToGroupPanel.ExpandAll.ToolTip"));
        expandAllAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPAND_ALL));

        collapseAllAction = new AbstractAction(I18n.getInstance().getI18n("HostToGroupPanel.CollapseAll.Name")) {
            public void actionPerformed(ActionEvent e) {
                collaspseAllRows();
            }
        };
        collapseAllAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("HostToGroupPanel.CollapseAll.ToolTip"));
        collapseAllAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COLLAPSE_ALL));

        filterHostsAction = new AbstractAction(I18n.getInstance().getI18n("HostToGroupPanel.FilterHosts.Name")) {
            public void actionPerformed(ActionEvent e) {
                JToggleButton toggle = (JToggleButton) e.getSource();
                // The selected state only prunes nodes from the tree. Deselecting rebuilds every
                // host from entityList, which the pruning left unchanged.
                if(toggle.isSelected()) {
                    removeEntitiesWithSingleGroups();
                } else {
                    buildEntityNodes();
                }
            }
        };
        filterHostsAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("HostToGroupPanel.FilterHosts.ToolTip"));
        filterHostsAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILTER_HOSTS));
    }

    /**
     * Removes host nodes whose own group id list has zero or one entry; it reads Host.getGroupIds,
     * not the group children shown under the node. Matching nodes are collected first and removed
     * afterwards, because removing them during the enumeration would shift the remaining children
     * under it.
     */
    protected void removeEntitiesWithSingleGroups() {
        LinkedList deleteList = new LinkedList();

        Enumeration e = rootNode.children();
        while(e.hasMoreElements()) {
            DefaultMutableTreeNode current = (DefaultMutableTreeNode) e.nextElement();

            if(((Host) current.getUserObject()).getGroupIds().size() <= 1) {
               deleteList.add(current);
            }
        }

        while(!deleteList.isEmpty()) {
            rootNode.remove((MutableTreeNode) deleteList.removeFirst());
        }

        refresh();
    }

    /**
     * Setting the text to null leaves only the action's icon; the tooltip still comes from the
     * action's SHORT_DESCRIPTION.
     */
    private Component createControlButton(Action abstractAction) {
        JButton button = new JButton(abstractAction);
        button.setMargin(new Insets(2,2,2,2));
        button.setText(null);
        return button;
    }

    private AbstractButton createToggleButton(Action abstractAction) {
        JToggleButton button = new JToggleButton(abstractAction);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.setText(null);
        return button;
    }


    /**
     * Clears the list of entities shown in this panel.
     * The tree is not updated until buildEntityNodes() is called.
     */
    public void clearEntityList() {
        entityList.clear();
    }

    public void setEntityList(List entities) {
        entityList = entities;
    }

    /**
     * Replaces the list contents with this one host; the tree changes only at the next
     * buildEntityNodes call.
     */
    public void setHost(Host host) {
        clearEntityList();
        addHost(host);
    }

    public void addHost(Host host) {
        entityList.add(host);
    }

    /**
     * Returns null when nothing is selected or when the selection is a host node. A host with no
     * group children is a leaf and so can be selected.
     */
    public Group getSelectedGroup() {
        TreePath path = hostTreeControl.getSelectionPath();
        if(path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if(node.getUserObject() instanceof Group) {
                return (Group) node.getUserObject();
            }
        }
        return null;
    }

    /**
     * Builds all the nodes (hosts) that will be included in this object.
     */
    public void buildEntityNodes() {
        // Rebuilds from scratch, so host nodes removed by the filter come back.
        rootNode.removeAllChildren();


        // Sorts entityList in place before the nodes are added, so hosts appear in HostComparator
        // order.
        Collections.sort(entityList, hostComparator);

        Iterator i = entityList.iterator();
        while(i.hasNext()) {
            Host h = (Host) i.next();
            rootNode.add(buildTreeNodesFor(h));
        }

        refresh();
    }

    /**
     * Nodes are changed directly rather than through the model, so nodeStructureChanged is needed
     * before the JTree shows them; expanding afterwards makes every group visible.
     */
    protected void refresh() {
        DefaultTreeModel model = (DefaultTreeModel) hostTreeControl.getModel();
        model.nodeStructureChanged(rootNode);
        expandAllRows();
    }

    /**
     * With a context, asks the remote GroupBroker for the host's groups; a ServiceException from
     * that call passes to the caller.
     */
    List<Integer> getAllGroupsForHost(Host host) throws ServiceException {
        // A panel built with the single-argument constructor has no context, so it shows the groups
        // the host carries.
        if (context == null) {
            return new ArrayList<Integer>(host.getGroupIds());
        }
        GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class);
        return broker.getGroupsForHost(host);
    }
    
    
    /**
     * If the group lookup fails, the error is shown through the context and the host node is
     * returned with no children. Group ids that theTree cannot resolve (getGroup returns null) are
     * skipped.
     */
    private DefaultMutableTreeNode buildTreeNodesFor(Host host) {

        // A new comparator is made for each host; it holds only theTree.
        GroupComparator comparator = new GroupComparator(theTree);
        DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(host);
        List<Integer> groups = null;
        try {
            groups = getAllGroupsForHost(host);
        } catch (ServiceException e) {
            context.showError(e);
            return hostNode;
        }

        for(Integer groupid : groups) {
            Group group = getGroup(groupid);
            if(group != null) {
                insertNodeInSortedOrder(hostNode, comparator, new DefaultMutableTreeNode(group));
            }
        }

        return hostNode;
    }



    /**
     * Add as a child to a parent trying to keep all the children in a sort order.
     * The new node is inserted before the first child that it compares less than.
     * <p>
     * This method takes O(n) time per insertion.
     */
    protected int insertNodeInSortedOrder(DefaultMutableTreeNode parentNode, Comparator comparator, DefaultMutableTreeNode current) {
        // Example: with children named A and C and a new node B, compare(B, A) is positive so the
        // loop goes on, and compare(B, C) is negative so it stops at j = 1 and B goes between
        // them.
        int j = 0;
        for(j = 0; j < parentNode.getChildCount(); j++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(j);
            if(comparator.compare(current.getUserObject(), childNode.getUserObject()) < 0) {
                break;
            }
        }

        // The loop stops only when the comparison is strictly negative, so a node equal to
        // existing children goes after them. With no break, j equals the child count and the node
        // is appended.
        parentNode.insert(current, j);
        return j;
    }

    protected Group getGroup(Integer groupId) {
        return theTree.get(groupId);
    }

    /**
     * getRowCount is read again on each pass, and expanding a row adds its children as rows right
     * below it, so one forward loop also reaches and expands the deeper levels.
     */
    private void expandAllRows() {
        for(int i = 0; i < hostTreeControl.getRowCount(); i++) {
            hostTreeControl.expandRow(i);
        }
    }

    /**
     * Collapsing row i removes its descendants' rows, so the next index lands on the row that
     * follows them.
     */
    private void collaspseAllRows() {
        for(int i = 0; i < hostTreeControl.getRowCount(); i++) {
            hostTreeControl.collapseRow(i);
        }
    }

    public void addAgent(Agent agent) {
    }


    // we only want leaf-changes to occur ..
    public void valueChanged(TreeSelectionEvent e) {
        // A non-leaf here is a host with group children. Selection goes back to the previous lead
        // path, which clears it when that path is null. That revert fires this listener again, but
        // with a leaf or nothing selected, so it does not repeat.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) hostTreeControl.getLastSelectedPathComponent();

        if(node==null)
            return;

        if(!node.isLeaf()) {
            hostTreeControl.setSelectionPath(e.getOldLeadSelectionPath());
        } 
    }

    /**
     * Class for comparing two hosts.  The comparison order is:
     * 1. netbios name
     * 2. dns name
     * 3. ip address
     */
    private static class HostComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Host h1 = (Host) o1;
            Host h2 = (Host) o2;

            // Tries the keys in turn. Example: NetBIOS names "alpha" and null give -1, because the
            // side with a usable string sorts first. If both NetBIOS names are null or empty, the
            // DNS names are tried, and if those are both blank too, the IP values decide.
            int nextString = 0;
            while(true) {
                String hostStr1 = null;
                String hostStr2 = null;

                switch(nextString) {
                    case 0:
                        hostStr1 = h1.getNetBiosName();
                        hostStr2 = h2.getNetBiosName();
                        break;
                    case 1:
                        hostStr1 = h1.getDnsName();
                        hostStr2 = h2.getDnsName();
                        break;
                    case 2:
                        return h1.getHostIpNbr().compareTo(h2.getHostIpNbr());
                }

                boolean isHostStr1Valid = isHostStringValid(hostStr1);
                boolean isHostStr2Valid = isHostStringValid(hostStr2);

                if(isHostStr1Valid && !isHostStr2Valid) {
                    return -1;
                }

                if(!isHostStr1Valid && isHostStr2Valid) {
                    return 1;
                }

                // Reached only when both strings are usable, since the one-sided cases returned
                // above; reaching here with neither usable moves on to the next key.
                if(isHostStr1Valid || isHostStr2Valid) {
                    return hostStr1.compareToIgnoreCase(hostStr2);
                }

                nextString++;
            }
        }

        private boolean isHostStringValid(String hostStr) {
            return hostStr != null && !hostStr.equals("");
        }
    }




    protected static class GroupComparator implements Comparator {
        private Tree tree;

        public GroupComparator(Tree tree) {
            this.tree = tree;
        }

        public int compare(Object o1, Object o2) {

            Group group1 = (Group) o1;
            Group group2 = (Group) o2;

            Object[] path1 = tree.getPathFor(group1);
            Object[] path2 = tree.getPathFor(group2);

            if(path1.length <= path2.length) {
                for(int i = 0; i < path1.length; i++) {
                    int compare = ((Group) path1[i]).getName().compareToIgnoreCase(((Group) path2[i]).getName());
                    if(compare != 0)
                        return compare;
                }

                // With an equal shared prefix the shorter path, an ancestor, sorts first. For
                // example, [Root, Sales] against [Root, Sales, East] gives 2 - 3 = -1, and
                // identical paths give 0.
                return path1.length - path2.length;
            } else {
                for(int i = 0; i < path2.length; i++) {
                    int compare = ((Group) path1[i]).getName().compareToIgnoreCase(((Group) path2[i]).getName());
                    if(compare != 0)
                        return compare;
                }
                // path1 is longer and shares path2's whole prefix, so it sorts after.
                return 1;
            }
        }
    }

    /**
     * Class for rendering the labels with host information (e.g., the entity name and
     * number of groups associated with the host.
     */
    protected class EntityToGroupTreeCellRenderer extends DefaultTreeCellRenderer {
        HostLabelRenderer renderer;
        Icon hostIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST);
        Icon groupIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE);
        String pattern = I18n.getInstance().getI18n("HostToGroupPanel.HostRendering");
        StringBuffer buffer = new StringBuffer();

        public EntityToGroupTreeCellRenderer(HostLabelRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The super call sets colors, font and the default icon. The text and icon set below
            // replace them only for Host and Group nodes.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            if(node.getUserObject() instanceof Host) {
                setText(renderHostText(node, sel));
                setIcon(hostIcon);
            } else if(node.getUserObject() instanceof Group) {
                setText(theTree.getPathAsStr((Group) node.getUserObject(), buffer));
                setIcon(groupIcon);
            }
            return this;
        }

        private String renderHostText(DefaultMutableTreeNode hostNode, boolean isSelected) {
            String color = "#C0C0C0"; // light gray if no selected

            if(isSelected) {
                color = convertToHex(getTextSelectionColor());
            }

            // Pattern arguments: {0} is the label from the HostLabelRenderer, {1} is the number of
            // group children and {2} is the color string.
            return MessageFormat.format(pattern, renderer.getLabel((Host) hostNode.getUserObject()), new Integer(hostNode.getChildCount()), color);
        }

        private String convertToHex(Color textSelectionColor) {
            // Example: Color(255, 0, 16) gives "#ff0010".
            return String.format("#%02x%02x%02x", textSelectionColor.getRed(), textSelectionColor.getGreen(), textSelectionColor.getBlue());
        }
    }
}
