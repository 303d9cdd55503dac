/*
 * Renders notification date cells through the row-highlighting date renderer, then switches to a
 * bold font when the notification table model flags the row as highlighted.
 */
package net.talvomex.rssp.console.notification;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import net.talvomex.gui.grid.GridTable;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.DateTableCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;

public class NotificationDateCellRenderer extends RowHighlightDateCellRenderer {
    public NotificationDateCellRenderer(TabContext context) {
        super(context);
    }

    public NotificationDateCellRenderer(TabContext context, DateTableCellRenderer rendererToUse) {
        super(context, rendererToUse);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The table must be a GridTable whose data model is a NotificationTableModel; any other
        // table fails these casts.
        GridTable t = (GridTable)table;
        NotificationTableModel model = (NotificationTableModel)t.getGridTableModel().getDataModel();
        // The view row is converted to a model row so the highlight flag still matches the right
        // notification after sorting or grouping.
        if (model.getHighlight(t.getModelRowIndex(row))) {
            Font oldFont = table.getFont();
            // Bold is derived from the table's font rather than the renderer's own.
            setFont(oldFont.deriveFont(Font.BOLD));
        }
        return this;
    }
}
