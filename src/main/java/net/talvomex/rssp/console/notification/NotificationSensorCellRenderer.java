/*
 * Draws a notification table cell. The parent renderer prepares the label first. A SensorInfo
 * value then has its text replaced with the localized format, filled with the sensor name and best
 * host name, and its icon taken from the sensor type. The static text helper is shared, so other
 * code, such as the open action's dialog title, builds the same text.
 */
package net.talvomex.rssp.console.notification;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Table cell renderer for notifications sensor information
 */
public class NotificationSensorCellRenderer extends NotificationCellRenderer {
    /**
     * Internationalized message for sensor info
     */
    public static final String MSG_FORMAT = I18n.getInstance().getI18n("iss.notification.column.appliesTo.msgFormat");
	//  Default constructor
	public NotificationSensorCellRenderer() {
        super();
    }

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(final JTable table,
												   final Object value,
												   final boolean isSelected, 
												   final boolean hasFocus, 
												   final int row, 
												   final int column) {
        // Called first so that whatever the parent sets is overridden for sensor values only; any
        // other value keeps the parent's rendering.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof SensorInfo) {
			SensorInfo sensorInfo = (SensorInfo) value;
            setText(getSensorText(sensorInfo));
			Sensor sensorType = sensorInfo.getSensorType();
			// A sensor info without a type clears the icon, so the reused label does not keep an
			// icon from a previously drawn cell.
			setIcon(sensorType != null ? sensorType.getIcon() : null);
        }
		return this;
    }

	public static String getSensorText(final Object o) {
		if (o instanceof SensorInfo) {
			SensorInfo sensorInfo = (SensorInfo) o;
			// Argument 0 is the sensor name and argument 1 the best host name; any object that is
			// not a SensorInfo falls back to its toString.
			return MessageFormat.format(MSG_FORMAT,
										sensorInfo.getSensorName(), 
										sensorInfo.getBestHostName());
		} else {
			return o.toString();
		}
	}
}
