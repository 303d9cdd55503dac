package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.util.StringUtil;

/**
 * Renders event tag names without the part from the first tilde on, the form in which tag
 * names are looked up. HTML in tag names is not interpreted.
 */
public class TagNameCellRenderer extends RowHighlightDisableHTMLCellRenderer {

    /**
     * @param context the context of the table; may be null.
     */
    public TagNameCellRenderer(TabContext context) {
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value != null) {
            setText(StringUtil.stripTilde(value.toString()));
        }
        return this;
    }
}
