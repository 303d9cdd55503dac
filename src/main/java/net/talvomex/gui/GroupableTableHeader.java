package net.talvomex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that can show, above the headers of some neighbouring columns, a common heading (a
 * {@link ColumnGroup}). Columns can't be dragged to other places, as that would tear the groups.
 */
public class GroupableTableHeader extends JTableHeader {

	private List columnGroups;

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
		columnGroups = new ArrayList();
		setReorderingAllowed(false);
	}

	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
	}

	public void setReorderingAllowed(boolean allowed) {
		super.setReorderingAllowed(false);
	}

	public void addColumnGroup(ColumnGroup group) {
		columnGroups.add(group);
		resizeAndRepaint();
	}

	/**
	 * Returns the group of the column, or null.
	 */
	ColumnGroup getColumnGroup(TableColumn column) {
		if (columnGroups != null) {
			for (Iterator it = columnGroups.iterator(); it.hasNext();) {
				ColumnGroup group = (ColumnGroup) it.next();
				if (group.contains(column)) {
					return group;
				}
			}
		}
		return null;
	}

	boolean hasColumnGroups() {
		return columnGroups != null && !columnGroups.isEmpty();
	}

	/**
	 * Paints the group headings over the top part of the header, the column headers under them
	 * (or over the whole height for columns in no group).
	 */
	static class GroupableTableHeaderUI extends BasicTableHeaderUI {

		public void paint(Graphics g, JComponent c) {
			GroupableTableHeader groupHeader = (GroupableTableHeader) header;
			TableColumnModel columnModel = header.getColumnModel();
			int groupHeight = getGroupHeight();
			Rectangle clip = g.getClipBounds();
			int x = 0;
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				int width = column.getWidth();
				ColumnGroup group = groupHeader.getColumnGroup(column);
				Rectangle cell = new Rectangle(x, 0, width, header.getHeight());
				if (group != null) {
					// the group heading is painted once, over its columns from its first one on
					if (i == 0 || groupHeader.getColumnGroup(columnModel.getColumn(i - 1)) != group) {
						int groupWidth = 0;
						for (int j = i; j < columnModel.getColumnCount()
								&& groupHeader.getColumnGroup(columnModel.getColumn(j)) == group; j++) {
							groupWidth += columnModel.getColumn(j).getWidth();
						}
						paintCell(g, group.getHeaderValue(), -1, new Rectangle(x, 0, groupWidth, groupHeight));
					}
					cell.y = groupHeight;
					cell.height -= groupHeight;
				}
				if (clip == null || cell.intersects(clip)) {
					paintCell(g, column.getHeaderValue(), i, cell);
				}
				x += width;
			}
			rendererPane.removeAll();
		}

		private void paintCell(Graphics g, Object value, int columnIndex, Rectangle cell) {
			Component component = getRenderer(columnIndex).getTableCellRendererComponent(header.getTable(), value,
					false, false, -1, Math.max(columnIndex, 0));
			rendererPane.paintComponent(g, component, header, cell.x, cell.y, cell.width, cell.height, true);
		}

		private TableCellRenderer getRenderer(int columnIndex) {
			if (columnIndex >= 0) {
				TableCellRenderer renderer = header.getColumnModel().getColumn(columnIndex).getHeaderRenderer();
				if (renderer != null) {
					return renderer;
				}
			}
			return header.getDefaultRenderer();
		}

		private int getGroupHeight() {
			if (!((GroupableTableHeader) header).hasColumnGroups()) {
				return 0;
			}
			Component component = header.getDefaultRenderer().getTableCellRendererComponent(header.getTable(), "X",
					false, false, -1, 0);
			return component.getPreferredSize().height;
		}

		private int getColumnHeight() {
			int height = 0;
			TableColumnModel columnModel = header.getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				Component component = getRenderer(i).getTableCellRendererComponent(header.getTable(),
						column.getHeaderValue(), false, false, -1, i);
				height = Math.max(height, component.getPreferredSize().height);
			}
			return height;
		}

		public Dimension getPreferredSize(JComponent c) {
			long width = 0;
			TableColumnModel columnModel = header.getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				width += columnModel.getColumn(i).getPreferredWidth();
			}
			return new Dimension((int) Math.min(width, Integer.MAX_VALUE), getGroupHeight() + getColumnHeight());
		}
	}
}
