package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Renders Boolean cells as a check box in the console's alternating row colours.
 */
public class RowHighlightCheckCellRenderer extends JCheckBox implements TableCellRenderer {

    public RowHighlightCheckCellRenderer() {
        setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(Boolean.TRUE.equals(value));
        RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
        return this;
    }
}
