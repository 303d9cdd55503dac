package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell, usually a column header, with a fixed border.
 */
public class BorderedTableCellRenderer extends DefaultTableCellRenderer {

    private Border border;

    public BorderedTableCellRenderer(Border border) {
        this.border = border;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setBorder(border);
        return this;
    }
}
