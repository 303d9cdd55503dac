package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.entity.SensorInfo;

/**
 * Renders an agent by its best host name, with the icon of its type.
 */
public class SensorInfoTableCellRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof SensorInfo) {
            SensorInfo sensorInfo = (SensorInfo) value;
            setText(sensorInfo.getLabel());
            setIcon(sensorInfo.getIcon());
        } else {
            setIcon(null);
        }
        return this;
    }
}
