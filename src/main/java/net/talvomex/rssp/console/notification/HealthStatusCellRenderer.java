package net.talvomex.rssp.console.notification;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.health.HealthImageUtil;
import net.talvomex.rssp.entity.health.HealthStatusState;

/**
 * Renders an agent's health status (healthy, degenerated, unhealthy) as its icon and localized
 * name.
 */
public class HealthStatusCellRenderer extends NotificationCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof HealthStatusState)
		{
			setIcon(HealthImageUtil.getIconForHealthStatus((HealthStatusState) value));
		}
		return this;
	}
}
