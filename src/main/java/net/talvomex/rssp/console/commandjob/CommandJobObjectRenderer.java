package net.talvomex.rssp.console.commandjob;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;

/**
 * Renders the object column of the command job table: the text and icon of a CommandJobObject.
 */
public class CommandJobObjectRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof CommandJobObject) {
            setIcon(((CommandJobObject) value).getIcon());
        } else {
            setIcon(null);
        }
        return this;
    }
}
