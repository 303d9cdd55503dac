package net.talvomex.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer showing each line of the header text (lines split at "\n") centred under
 * the one before.
 */
public class MultiLineHeaderRenderer extends JLabel implements TableCellRenderer {

	public MultiLineHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JTableHeader header = (table == null) ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		String text = (value == null) ? "" : value.toString();
		if (text.indexOf('\n') >= 0) {
			StringBuffer html = new StringBuffer("<html><center>");
			String[] lines = text.split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					html.append("<br>");
				}
				html.append(escape(lines[i]));
			}
			text = html.append("</center></html>").toString();
		}
		setText(text);
		return this;
	}

	private static String escape(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
