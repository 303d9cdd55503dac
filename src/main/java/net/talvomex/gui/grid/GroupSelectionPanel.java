/*
 * Lets the user choose the columns a grid is grouped by, moving them between a list of ungrouped
 * groupable columns and a tree that holds the chosen grouping as a single chain under a caption
 * root. The constructor builds both views from the GridTableModel, and the add and remove actions,
 * bound to buttons and arrow or Delete keys, move one column at a time and fire the matching tree
 * model events. Model listeners turn the actions on or off as entries appear and disappear.
 * getGroupedColumns reads the final order back from the chain.
 */
package net.talvomex.gui.grid;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.ListDataModel;
import net.talvomex.util.JarOnlyResourceLoader;

public class GroupSelectionPanel extends JPanel {
       
    /**
     * Supplies the groupable columns that fill the list and the current grouping that seeds the
     * tree.
     */
    GridTableModel model;
    JList list;
    /**
     * Shows the grouping as a chain in which every node below the root has at most one child,
     * outermost grouping first.
     */
    JTree tree;
    /**
     * Set by initializeTreeModel; the actions and getGroupedColumns all read it, so it must exist
     * before any of them runs.
     */
    DefaultTreeModel treeModel;

    /**
     * Holds the button, label and caption texts, and is passed to the form builder so its labels
     * are looked up by key.
     */
    private ResourceBundle gridBundle = JarOnlyResourceLoader.getBundle(GroupSelectionPanel.class.getPackage().getName() + "." + "grid", GroupSelectionPanel.class);

    public GroupSelectionPanel(GridTableModel model) {
        this.model = model;
        initGui();
    }

    /**
     * Builds the add action (index 0) and the remove action (index 1); initGui relies on that
     * order when it makes the buttons.
     */
    private Action[] createActions() {

        javax.swing.AbstractAction[] actions = new javax.swing.AbstractAction[2];

        actions[0] = new javax.swing.AbstractAction(gridBundle.getString("grid.selectGroups.addButton")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                Object obj = list.getSelectedValue();
                int index = list.getSelectedIndex();

                if (obj != null) {
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
                    // In a chain the first leaf is the deepest node, or the root itself when
                    // nothing is grouped, so the new column becomes the last grouping level.
                    DefaultMutableTreeNode lastNode = root.getFirstLeaf();
                    DefaultMutableTreeNode child = new DefaultMutableTreeNode(obj);

                    lastNode.add(child);
                    // The index is that of the child just added, so the JTree shows it without a
                    // full reload.
                    treeModel.nodesWereInserted(lastNode, new int[]{lastNode.getChildCount() - 1});
                    // The cast needs the list model to also be a java.util.List.
                    List model = (List) list.getModel();
                    model.remove(obj);

                    tree.expandPath(new TreePath(lastNode.getPath()));
                    // Keeps the selection on the same position, pulled back to the new last entry
                    // when the removed one was at the end.
                    if (index >= list.getModel().getSize())
                        index = list.getModel().getSize() - 1;
                    list.setSelectedIndex(index);
                }
            }
        };

        actions[1] = new javax.swing.AbstractAction(gridBundle.getString("grid.selectGroups.removeButton")) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                TreePath path = tree.getSelectionPath();
                if (path != null) {
                    DefaultMutableTreeNode subtree = (DefaultMutableTreeNode) path.getLastPathComponent();
                    // The root is only the caption node and cannot be removed.
                    if (subtree.isRoot()) {
                        return;
                    } else {

                        List model = (List) list.getModel();

                        // Depth-first enumeration visits children before their parent, so for the
                        // chain A, B, C, removing B adds C and then B back to the list, leaving
                        // only A grouped.
                        for (Enumeration e = subtree.depthFirstEnumeration(); e.hasMoreElements();) {
                            model.add(model.size(), ((DefaultMutableTreeNode)
                                                     e.nextElement()).getUserObject());
                        }

                        // Read before removeFromParent, which clears the node's parent link.
                        TreeNode parent = subtree.getParent();

                        subtree.removeFromParent();

                        // Index 0 is right because in the chain the removed node was its parent's
                        // only child.
                        treeModel.nodesWereRemoved(parent,
                                                   new int[]{0},
                                                   new Object[]{subtree});

                        // Re-expands the former parent so the rest of the chain stays in view.
                        tree.expandPath(path.getParentPath());
                    }
                }
            }
        };

        return actions;
    }

    private void initGui() {

        // The list starts with the groupable columns that the model reports as displayed.
        list = new JList(new ListDataModel(model.getDisplayedColumns(GenericTreeTableModel.GROUPABLE_COLUMNS)));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getModel().addListDataListener(new ListDataListener() {
            public void contentsChanged(ListDataEvent evt) {
            }

            public void intervalAdded(ListDataEvent evt) {
                ListModel model = (ListModel) evt.getSource();

                // The add action stays enabled only while more than one entry is left in the list.
                // The action is looked up by the name that attachActionToKeyStroke registers
                // further down, so no list event may fire before that.
                list.getActionMap().get("addAction").setEnabled(model.getSize() > 1);
            }

            public void intervalRemoved(ListDataEvent evt) {
                ListModel model = (ListModel) evt.getSource();

                list.getActionMap().get("addAction").setEnabled(model.getSize() > 1);
            }
        });


        tree = new JTree(initializeTreeModel());
        tree.setCellRenderer(createTreeCellRenderer());
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent treeModelEvent) {
            }

            public void treeStructureChanged(TreeModelEvent treeModelEvent) {
            }

            public void treeNodesInserted(TreeModelEvent treeModelEvent) {
                TreeModel aModel = tree.getModel();

                // Remove is enabled while at least one column hangs under the root.
                tree.getActionMap().get("removeAction").setEnabled(aModel.getChildCount(aModel.getRoot()) > 0);

            }

            public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
                TreeModel aModel = tree.getModel();

                tree.getActionMap().get("removeAction").setEnabled(aModel.getChildCount(aModel.getRoot()) > 0);
            }
        });

        // Opens the seeded chain so every grouped column shows at start.
        expandTree();

        Action[] actions = createActions();

        JButton add = new JButton(actions[0]);
        JButton remove = new JButton(actions[1]);

        add.setMnemonic('A');
        remove.setMnemonic('R');

        // Both Delete and Left remove the selected tree node, and Right adds the selected list
        // entry. These keys act while focus is in the list or tree.
        attachActionToKeyStroke(tree, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), remove.getAction(), "removeAction");
        // Both keys share the name removeAction, so they run the same action object that the
        // Remove button holds.
        attachActionToKeyStroke(tree, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), remove.getAction(), "removeAction");
        attachActionToKeyStroke(list, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), add.getAction(), "addAction");

        JScrollPane listPane = new JScrollPane(list);
        listPane.setFocusable(false);
        JScrollPane treePane = new JScrollPane(tree);
        listPane.setFocusable(false);

        // Columns are list, gap, buttons, gap, tree; the column group below gives the list and the
        // tree equal widths.
        FormLayout layout = new FormLayout(
                "max(pref;150dlu):grow, 4dlu, fill:pref, 4dlu, max(pref;150dlu):grow");      // columns

        layout.setColumnGroups(new int[][]{{1, 5}});

        DefaultFormBuilder builder = new DefaultFormBuilder(layout, gridBundle);

        CellConstraints cc = new CellConstraints();

        JLabel columnsLabel = builder.appendI15d("grid.selectGroups.allColumns.label");
        builder.nextColumn(2);
        JLabel groupLabel = builder.appendI15d("grid.selectGroups.groupByColumns.label");
        builder.nextLine();
        builder.appendRelatedComponentsGapRow();
        builder.nextLine();

        builder.appendRow("pref");
        // Remembers the row of the Add button, where the list and the tree start.
        int marky = builder.getRow();
        builder.nextColumn(2);

        builder.append(add);

        builder.nextLine();
        builder.appendRow("4dlu");
        builder.nextLine();

        builder.appendRow("pref");

        builder.nextColumn(2);
        builder.append(remove);

        builder.nextLine();
        // This tall last row gives the list and tree their height below the buttons; the span of 4
        // counts the Add row, the gap, the Remove row and this row.
        builder.appendRow("100dlu");

        // list and tree span the rows holding both buttons
        builder.add(listPane, cc.xywh(1, marky, 1, 4));
        builder.add(treePane, cc.xywh(5, marky, 1, 4));

        // The mnemonics on the labels move focus to the list (C) or the tree (G).
        columnsLabel.setLabelFor(list);
        columnsLabel.setDisplayedMnemonic('C');
        groupLabel.setLabelFor(tree);
        groupLabel.setDisplayedMnemonic('G');

        setLayout(new BorderLayout());
        add(builder.getPanel(), BorderLayout.CENTER);
    }

    private void expandTree() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();

        // Only first children are followed, which in the chain reaches every level.
        while (node.getChildCount() > 0) {
            node = (DefaultMutableTreeNode) node.getChildAt(0);
            tree.expandPath(new TreePath(node.getPath()));
        }
    }

    private void attachActionToKeyStroke(JComponent comp, KeyStroke stroke, Action action, String actionName) {
        // Bindings work only while the given component has focus.
        InputMap inputMap = comp.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(stroke, actionName);
        comp.getActionMap().put(actionName, action);
    }

    private TreeModel initializeTreeModel() {

        // The root shows only the caption text from the bundle and holds no column.
        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(gridBundle.getString("grid.groupBy")));

        List groupedColumns = model.getGroupedColumns();

        DefaultMutableTreeNode current = (DefaultMutableTreeNode) treeModel.getRoot();

        // each grouped column becomes the single child of the previous one
        for (Iterator iter = groupedColumns.iterator(); iter.hasNext();) {
            // For grouped columns [A, B] this builds root, then A, then B, each the only child of
            // the one before.
            current.add(new DefaultMutableTreeNode(iter.next()));
            current = (DefaultMutableTreeNode) current.getFirstChild();
        }

        return treeModel;
    }

    private DefaultTreeCellRenderer createTreeCellRenderer() {
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // With all icons removed, nodes show only their text.
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        return renderer;
    }

    /**
     * Returns the user objects from the root's first child down to the leaf, for example [Last
     * Name, City] for root, then Last Name, then City. An empty tree gives an empty list.
     */
    public java.util.List getGroupedColumns() {
        java.util.List groupedCols = new ArrayList();

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();

        if (root.getChildCount() > 0) {
            DefaultMutableTreeNode current = root;

            while (current.getChildCount() > 0) {
                current = (DefaultMutableTreeNode) current.getFirstChild();
                groupedCols.add(current.getUserObject());
            }
        }
        return groupedCols;
    }
}
