package net.talvomex.rssp.console.agent;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.entity.SensorInfo;

/**
 * Renders an agent in a list or combo box by its best host name, with the icon of its type; an item
 * without a host (the "none" item of SelectAgentPanel) by its name.
 */
public class SensorInfoListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof SensorInfo) {
            SensorInfo sensorInfo = (SensorInfo) value;
            setText(sensorInfo.getNic() != null ? sensorInfo.getLabel() : sensorInfo.getSensorName());
            setIcon(sensorInfo.getIcon());
        }
        return this;
    }
}
