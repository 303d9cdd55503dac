package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.entity.Role;

/**
 * Renders a role in a list or combo box with its name and icon.
 */
public class RoleListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Role) {
            Role role = (Role) value;
            setText(role.getName());
            setIcon(role.getIcon());
        }
        return this;
    }
}
