package net.talvomex.rssp.console.health;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.SiteNotificationSeverity;

/**
 * Renders a notification severity as its icon and localized name.
 */
public class HealthSeverityCellRenderer extends RowHighlightCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof SiteNotificationSeverity) {
			SiteNotificationSeverity severity = (SiteNotificationSeverity) value;
			setIcon(HealthImageUtil.getIconForSeverity(severity));
			setText(getSeverityText(severity));
		}
		return this;
	}

	/**
	 * The localized name of a severity; Unclassified has none and is shown blank.
	 */
	public static String getSeverityText(SiteNotificationSeverity severity) {
		if (severity == SiteNotificationSeverity.Unclassified) {
			return "";
		}
		return I18n.getInstance().getI18n("iss.config.notifications.severity." + severity.name().toLowerCase());
	}
}
