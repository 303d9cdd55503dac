package net.talvomex.rssp.console.renderers;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

import net.talvomex.rssp.console.TabContext;

/**
 * Row highlighting renderer for date cells. The dates are formatted by the given
 * DateTableCellRenderer, or else by one that follows the console's date format and time zone.
 */
public class RowHighlightDateCellRenderer extends RowHighlightCellRenderer {

    private TabContext context;
    private DateTableCellRenderer dateRenderer;
    /** True when the date renderer follows the console settings, false when it was given. */
    private boolean followSettings;

    /**
     * @param context the context whose date format and time zone are used; may be null for the
     *        defaults.
     */
    public RowHighlightDateCellRenderer(TabContext context) {
        this.context = context;
        this.followSettings = true;
        updateRenderer();
    }

    public RowHighlightDateCellRenderer(TabContext context, DateTableCellRenderer rendererToUse) {
        this.context = context;
        this.dateRenderer = rendererToUse;
    }

    /**
     * Takes up a changed date format or time zone of the console.
     */
    public void updateRenderer() {
        if (followSettings) {
            if (context == null) {
                dateRenderer = new DateTableCellRenderer(null, null);
            } else {
                dateRenderer = new DateTableCellRenderer(context.getCurrentDateFormat(), context.getCurrentTimeZone());
            }
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Date) {
            setText(dateRenderer.formatDate((Date) value));
            setToolTipText(dateRenderer.getToolTip((Date) value));
        } else {
            setToolTipText(null);
        }
        return this;
    }
}
