package net.talvomex.gui.table;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.ListDataModel;

/**
 * Shows a cell whose value is a collection as a list, one entry a line.
 */
public class ListTableCellRenderer implements TableCellRenderer {

	private final ListDataModel dataModel = new ListDataModel();

	private final JList list = new JList(dataModel);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		dataModel.clear();
		if (value instanceof Collection) {
			dataModel.addAll((Collection) value);
		} else if (value != null) {
			dataModel.add(value);
		}
		list.setFont(table.getFont());
		list.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		list.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return list;
	}

	public JList getList() {
		return list;
	}

	public ListDataModel getDataModel() {
		return dataModel;
	}
}
