package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.gui.table.CloneableTableCellRenderer;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Table cell renderer that paints the rows in the console's alternating row colours, with the
 * row border and selection colours of RowHighlightColorHandler.
 */
public class RowHighlightCellRenderer extends CloneableTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (table != null) {
            RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
        }
        return this;
    }
}
