package net.talvomex.rssp.console.properties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.grid.JTreeTable;
import net.talvomex.gui.grid.TreeTableModel;
import net.talvomex.rssp.console.GroupPermissionsPropertyConfigObject;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Jtree table control used to display permissions
 *
 */
public class GroupPermissionsTreeTable extends JTreeTable {

    /**
     * Extra pixels added to each node's text width to leave room for the tree indentation and the
     * icon.
     */
    private static final int NODE_WIDTH_ADJUSTMENT = 70;
    
    public GroupPermissionsTreeTable(final TreeTableModel treeTableModel) {

        super(treeTableModel);

        // The root is hidden, so its direct children appear as top-level rows; root handles let
        // those rows be expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        setShowGrid(false);
        
        setIntercellSpacing(new Dimension(0, 0));

        TreeCellRenderer treeCellRenderer = new TreeCellRenderer();
        tree.setCellRenderer(treeCellRenderer);
        // Column 0 is drawn by the tree itself, which is what makes this a tree table; every other
        // column uses the centred icon renderer.
        getColumn(getColumnName(0)).setCellRenderer(tree);

        CustomTableCellRenderer customTableCellRenderer = new CustomTableCellRenderer();

        int ii = treeTableModel.getColumnCount();

        for (int i = 1; i < ii; i++) {
            getColumn(getColumnName(i)).setCellRenderer(customTableCellRenderer);
        }

        // With auto-resize off, the fixed widths set below are kept instead of being stretched to
        // fill the viewport.
        setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        
        getTableHeader().setReorderingAllowed(false);        

        // expand the first level of the tree
        expandFirstNode(new TreePath(treeTableModel.getRoot()));

        // Calculate first column width
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getTree().getModel().getRoot();

        int colWidth = getPreferredWidth(rootNode);

        // Setting the minimum, maximum and preferred width to the same value stops the user from
        // resizing the tree column.
        getColumn(getColumnName(0)).setMinWidth(colWidth);
        getColumn(getColumnName(0)).setMaxWidth(colWidth);
        getColumn(getColumnName(0)).setPreferredWidth(colWidth);

        int ii1 = treeTableModel.getColumnCount();

        for (int i = 1; i < ii1; i++) {

            TableColumn column = getColumn(getColumnName(i));
            // Each permission column is fixed to its header's preferred width, so the icons fit
            // under headers of different lengths.
            column.setMinWidth(getHeaderPreferredWidth(column));
            column.setMaxWidth(getHeaderPreferredWidth(column));
            column.setPreferredWidth(getHeaderPreferredWidth(column));
        }
    }

    /**
     * Method to find the preferred width for the tree column, this is
     * achieved by looping through the tree node text and using the widest
     * text (with padding) as the preferred width
     *
     * @param node Node being examined
     * @return int -- the preferred width
     */
    private int getPreferredWidth(DefaultMutableTreeNode node) {

        // Each node's width is its text width plus 70, with a floor of 150. For example, text 100
        // pixels wide gives 170, and text 50 pixels wide gives 150.
        int nodeWidth = SwingUtilities.computeStringWidth(tree.getFontMetrics(tree.getFont()),
                node.getUserObject().toString()) + NODE_WIDTH_ADJUSTMENT;
        // The hidden root is measured too, so its text can also widen the column.
        int preferredWidth = Math.max(150, nodeWidth);
        
        // The method recurses into every descendant, including collapsed ones, so the column is
        // wide enough for any node the user might expand later.
        if( node.getChildCount()>0 ) {
            
            Enumeration nodes = node.children();
            
            while( nodes.hasMoreElements() ) {
                
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodes.nextElement();
                int preferredWidthChild = getPreferredWidth(childNode);
                preferredWidth = Math.max(preferredWidth, preferredWidthChild);
            }
        }
        
        return preferredWidth;
    }

    /**
     * Recursively expands or collapses all the nodes below the given path
     *
     * @param parent The parent node to be looked at
     * @param shouldExpand true to expand, false to collapse
     */
    public void expandAll(TreePath parent, boolean shouldExpand) {

        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();

        // This check is always true, because a child count is never negative; leaves simply give
        // an empty enumeration.
        if (node.getChildCount() >= 0) {
            
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(path, shouldExpand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (shouldExpand) {
            tree.expandPath(parent);
        }
        else {
            // The root path is never collapsed, because the root is hidden and collapsing it would
            // hide every row.
            if (parent.getParentPath() != null) {
                tree.collapsePath(parent);
            }

        }
    }

    /**
     * Expands the direct children of the given path
     *
     * @param parent the parent nodes of the tree
     */
    public void expandFirstNode(TreePath parent) {

        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();

        // Only direct children are expanded, which makes the second level visible; deeper levels
        // keep their current state.
        if (node.getChildCount() >= 0) {

            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                tree.expandPath(path);
            }
        }
    }   
    
    public class TreeCellRenderer extends DefaultTreeCellRenderer {

        public TreeCellRenderer() {
        }

        /**
         * Create the component that is to be displayed on screen, this method
         * is overridden because the icon can then be set based on the stored
         * image rather than the builting leaf/non-leaf icons from the renderer
         *
         * @param tree JTree (parent, passed to DefaultTreeCellRenderer)
         * @param value The Object holding the nodel's value
         * @param selected If the node is selected
         * @param expanded If the node is expanded (ie, drawn so there's a
         *   visible "+" sign
         * @param leaf If the node is a leaf node
         * @param row The row
         * @param hasFocus If the node has focus
         * @return The component
         */
        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean selected, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, selected, expanded,
                    leaf, row, hasFocus);

            // Get the node with imageIcon
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // The icon is cleared first because the renderer is reused, so a node without a target
            // icon does not keep the previous node's icon.
            setIcon(null);

            // Use the target's own icon if the node holds a target
            if (node.getUserObject() instanceof GroupPermissionsPropertyConfigObject.Target) {

                GroupPermissionsPropertyConfigObject.Target target = 
                    (GroupPermissionsPropertyConfigObject.Target) node.getUserObject();
                ImageIcon imageIcon = target.getImageIcon();

                if (imageIcon != null) {
                    setIcon(imageIcon);
                }
            }

            return this;
        }

    }    
    
    
    public class CustomTableCellRenderer extends DefaultTableCellRenderer {
        
        
        private final Color COLUMN_SHADING_COLOR = new Color(232, 232, 232);                
        
        public CustomTableCellRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(null);
        }
    
        public final Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Set the text to empty otherwise there will be a big blank space
            // on the table
            setText("");

            if (isSelected) {
            
                // If this is a column (such as permissions columns) check that the value 
                // is not NONE, because for this value we do not
                // want to draw the selection
                boolean validTreeTableValue = false;
                // Cells in column 0, and cells holding the NONE value, get no selection highlight:
                // validTreeTableValue stays false.
                if ((column > 0) && (value != null) && (value instanceof GroupPermissionsTreeTableValue)) {

                    GroupPermissionsTreeTableValue treeTableValue = (GroupPermissionsTreeTableValue) value;
                    validTreeTableValue = !treeTableValue.getValue().equals(GroupPermissionsTreeTableValueEnum.NONE);                    
                }
                
                if (validTreeTableValue) {
                 
                    // When the highlight applies, the selection shows as a border while the
                    // background keeps the table colour, so the icon stays readable.
                    setBackground(table.getBackground());

                    if (hasFocus) {

                        setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createLineBorder(getSelectionBackground(), 1),
                                BorderFactory.createLineBorder(Color.yellow, 1)));
                    }
                    else {
                        setBorder(BorderFactory.createLineBorder(
                            getSelectionBackground(), 2));
                    }
                }
            }
            else {
            
                // Shade alternate columns with a background otherwise just
                // set to table background
                if ((column + 1) % 2 == 0) {

                    setBackground(COLUMN_SHADING_COLOR);
                }
                else {
                    setBackground(table.getBackground());
                }
            }
            
            // Set correct icon, this icon depends on the content of the object
            if ((value != null) && (value instanceof GroupPermissionsTreeTableValue)) {
    
                GroupPermissionsTreeTableValue treeTableValue = (GroupPermissionsTreeTableValue) value;
                GroupPermissionsTreeTableValueEnum permissionTreeValue = treeTableValue.getValue();
                boolean inherited = treeTableValue.isInherited();

                // Set according to value
                if ((permissionTreeValue == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) ||
                    (permissionTreeValue == GroupPermissionsTreeTableValueEnum.SET_BY_CHILD_NODE)) {
                    
                    setIcon(ImageManager.getInstance().getSmallIcon(
                        inherited ? ImageManager.ICON_PERMISSIONS_INHERITED_ALL :
                        ImageManager.ICON_PERMISSIONS_ALL));
                }
                else if (permissionTreeValue == GroupPermissionsTreeTableValueEnum.SOME_SET_BY_CHILD_NODE) {
                    
                    setIcon(ImageManager.getInstance().getSmallIcon(
                        inherited ? ImageManager.ICON_PERMISSIONS_INHERITED_SOME :
                        ImageManager.ICON_PERMISSIONS_SOME));
                }
                else {
                    
                    setIcon(ImageManager.getInstance().getSmallIcon(
                        inherited ? ImageManager.ICON_PERMISSIONS_INHERITED_NONE : 
                        ImageManager.ICON_PERMISSIONS_NONE));
                }                
            }
            else {
                
                // Values that are not tree table values get no icon, so a reused renderer shows
                // nothing stale.
                setIcon(null);
            }

            return this;
        }
    }
}
