package net.talvomex.rssp.console.document;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;

/**
 * Renders the agent modes a policy can be deployed to. The cell holds the mode labels; an empty
 * text means every mode and is shown as such.
 */
public class AgentModeCellRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value == null || value.toString().length() == 0) {
            setText(I18n.getInstance().getI18n("iss.document.compatibleModes.all"));
        }
        return this;
    }
}
