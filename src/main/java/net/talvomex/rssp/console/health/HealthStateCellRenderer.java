package net.talvomex.rssp.console.health;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.health.HealthCheckState;

/**
 * Renders a health check state as its icon and the health status it stands for (healthy,
 * degenerated, unhealthy).
 */
public class HealthStateCellRenderer extends RowHighlightCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof HealthCheckState) {
			HealthCheckState state = (HealthCheckState) value;
			setIcon(HealthImageUtil.getIconForState(state));
			setText(state.getStatusState().toString());
		}
		return this;
	}
}
