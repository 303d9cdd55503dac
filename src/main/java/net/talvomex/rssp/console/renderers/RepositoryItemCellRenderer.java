package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Renders a repository item by its display name, with its description as tool tip, in tables
 * and in lists.
 */
public class RepositoryItemCellRenderer extends RowHighlightCellRenderer implements ListCellRenderer {

    private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof RepositoryItem) {
            RepositoryItem item = (RepositoryItem) value;
            setText(item.getDisplayName());
            setToolTipText(item.getDescription());
        } else {
            setToolTipText(null);
        }
        return this;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Object shown = value instanceof RepositoryItem ? ((RepositoryItem) value).getDisplayName() : value;
        listRenderer.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        if (value instanceof RepositoryItem) {
            listRenderer.setToolTipText(((RepositoryItem) value).getDescription());
        }
        return listRenderer;
    }
}
