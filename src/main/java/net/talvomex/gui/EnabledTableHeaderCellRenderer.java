package net.talvomex.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer of the look and feel that shows the headers disabled (greyed) while the
 * table is disabled.
 */
public class EnabledTableHeaderCellRenderer implements TableCellRenderer {

	private final TableCellRenderer renderer = new JTableHeader().getDefaultRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		comp.setEnabled(table == null || table.isEnabled());
		return comp;
	}
}
