package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.entity.Role;

/**
 * Renders a role with its name and icon.
 */
public class RoleTableCellRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Role) {
            Role role = (Role) value;
            setText(role.getName());
            setIcon(role.getIcon());
        } else {
            setIcon(null);
        }
        return this;
    }
}
