package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;

/**
 * Renders a vulnerability status in a list, with its localized name and icon.
 */
public class StatusListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        StatusFilterNameIconMap statusMap = StatusFilterNameIconMap.getInstance();
        if (value != null && statusMap != null) {
            setText(statusMap.getI18n(value.toString()));
            setIcon(statusMap.getImageIcon(value.toString()));
        }
        return this;
    }
}
