package net.talvomex.rssp.console.health;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;

/**
 * Renders a health event message on one line; the whole message is the cell's tooltip.
 */
public class HealthMessageCellRenderer extends RowHighlightCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String message = (value == null) ? "" : value.toString();
		int lineEnd = message.indexOf('\n');
		setText(lineEnd >= 0 ? message.substring(0, lineEnd) : message);
		setToolTipText(message.length() > 0 ? message : null);
		return this;
	}
}
