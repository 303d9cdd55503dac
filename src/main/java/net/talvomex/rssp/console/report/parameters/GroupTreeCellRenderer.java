/*
 * Renders group tree rows by wrapping a DefaultTreeCellRenderer in a panel, with a check box on
 * its left when multiple selections are allowed. For GroupNode values it swaps the icon for an
 * open or closed folder image, choosing a separate pair when isActiveDirGroup is true. In
 * multi-select mode it ticks the box when the node id is in the selectedGroups list. The same
 * panel is returned for every row, so each call overwrites what the previous row set.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;

public class GroupTreeCellRenderer extends RowHighlightCellRenderer implements TreeCellRenderer {
    private JPanel panel;
    private JCheckBox checkBox;
    private DefaultTreeCellRenderer treeRenderer;
    /**
     * The caller's list is kept and read on every paint, so changes the caller makes show on the
     * next repaint; it is read only in multi-select mode and may be null otherwise.
     */
    private List<Integer> selectedGroups;
    private boolean allowMultipleSelections;

    public GroupTreeCellRenderer(List<Integer> selectedGroups, boolean allowMultipleSelections){
        this.selectedGroups = selectedGroups;
        this.allowMultipleSelections = allowMultipleSelections;

        treeRenderer = new DefaultTreeCellRenderer();
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The check box exists only in multi-select mode; it stays null otherwise, and its only
        // other use is guarded by the same flag.
        if(allowMultipleSelections){
            checkBox = new JCheckBox();
            panel.add(checkBox, BorderLayout.WEST);
            checkBox.setOpaque(false);
        }
        panel.add(treeRenderer, BorderLayout.CENTER);
        panel.setOpaque(false);
    }

    /**
     * Set the display value for each tree node
     */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Runs first so the delegate sets text, colours and its default icon; the icon override
        // below has to come after it.
        treeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus );
        if (value instanceof GroupNode) {
        	GroupNode node = (GroupNode) value;
        	Group group = node.getGroup();
                // The icon pair depends on the group kind, and the expanded flag picks the open or
                // closed image.
                if ( group.isActiveDirGroup() ) {
                    if ( expanded )
                    	treeRenderer.setIcon( ImageManager.getInstance().getSmallIcon(ImageManager.ACTIVE_DIRECTORY_FODLER_EXPANDED) );
                    else
                        treeRenderer.setIcon( ImageManager.getInstance().getSmallIcon(ImageManager.ACTIVE_DIRECTORY_FOLDER_CLOSED) );
                } else {
                    if ( expanded )
                        treeRenderer.setIcon( ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE_OPEN) );
                    else
                        treeRenderer.setIcon( ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE) );
                }
                if(allowMultipleSelections){
                    // contains compares Integer ids by equality, so a node is ticked exactly when
                    // its id appears in the shared list.
                    checkBox.setSelected(selectedGroups.contains(node.getId()));
                }
        }
        // Revalidated so the panel lays out again for this row's text.
        panel.revalidate();
        return panel;
    }
}
