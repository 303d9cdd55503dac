package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;

/**
 * Renders a vulnerability status, as the database names it, with its localized name and icon.
 */
public class StatusCellRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        StatusFilterNameIconMap statusMap = StatusFilterNameIconMap.getInstance();
        if (value != null && statusMap != null) {
            setText(statusMap.getI18n(value.toString()));
            setIcon(statusMap.getImageIcon(value.toString()));
        } else {
            setIcon(null);
        }
        return this;
    }
}
