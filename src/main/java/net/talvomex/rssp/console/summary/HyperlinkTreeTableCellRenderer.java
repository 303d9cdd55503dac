/*
 * Draws table cells as a HyperlinkLabel that shows the value's text, and tree cells as default
 * tree labels with the icon removed. The constructor enlarges the table's row height once per
 * table, using a client property keyed by this class as the marker.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.grid.JTreeTable;

/**
 * A class responsible for behaving like a hyperlink
 */
public class HyperlinkTreeTableCellRenderer extends DefaultTreeCellRenderer implements TableCellRenderer {

    HyperlinkLabel hyperlink = new HyperlinkLabel();
    int column;
    JTreeTable table;

    public void HyperlinkTreeTableCellRenderer(JTreeTable table, int column) {
        setLabelFor(table);
    }

    public HyperlinkTreeTableCellRenderer(JTreeTable table, int column) {

        hyperlink.setOpaque(true);
        hyperlink.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        this.column = column;
        this.table = table;

        // The marker stops a second renderer on the same table from adding height again, so a row
        // height of 16 becomes 19 once.
        if (table.getClientProperty(getClass()) == null) {
            table.setRowHeight(table.getRowHeight() + 3);
            table.putClientProperty(getClass(), true);
        }
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        hyperlink.setText(getLabel(value));

        // Only unselected cells are reset to the default link color; a selected cell keeps the
        // label's current foreground.
        if (!isSelected) {
            hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
        }

        return hyperlink;
    }

    /**
     * A null value renders as an empty string; subclasses can override this to change the shown
     * text.
     */
    protected String getLabel(Object value) {
        if (value != null) {
            return value.toString();
        } else {
            return "";
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, selected,
                expanded, leaf, row, hasFocus);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

        // The icon set by the superclass is cleared so the tree column shows text only.
        setIcon(null);

        return this;

    }


}
