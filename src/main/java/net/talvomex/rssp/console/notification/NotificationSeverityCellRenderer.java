package net.talvomex.rssp.console.notification;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.health.HealthImageUtil;
import net.talvomex.rssp.console.health.HealthSeverityCellRenderer;
import net.talvomex.rssp.entity.SiteNotificationSeverity;

/**
 * Renders a notification's severity as its icon and localized name, in bold for highlighted rows.
 */
public class NotificationSeverityCellRenderer extends NotificationCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof SiteNotificationSeverity)
		{
			SiteNotificationSeverity severity = (SiteNotificationSeverity) value;
			setIcon(HealthImageUtil.getIconForSeverity(severity));
			setText(HealthSeverityCellRenderer.getSeverityText(severity));
		}
		return this;
	}
}
