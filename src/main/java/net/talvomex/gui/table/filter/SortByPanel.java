package net.talvomex.gui.table.filter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import info.clearthought.layout.TableLayout;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.Sortable;

/**
 * Lets the user choose the columns to sort by, in order, each ascending or descending: a row per
 * sort key, a column to choose (or none) and a direction. It starts with the current sort of the
 * <code>Sortable</code>.
 */
public class SortByPanel extends JPanel {

	private static final int MIN_SORT_KEYS = 3;

	private List columnCombos = new ArrayList();

	private List directionCombos = new ArrayList();

	public SortByPanel(TableColumnModel columnModel, Sortable sortable) {
		List columns = new ArrayList();
		columns.add(null);
		for (Enumeration e = columnModel.getColumns(); e.hasMoreElements();) {
			TableColumn column = (TableColumn) e.nextElement();
			if (!(column instanceof SortableTableColumn) || ((SortableTableColumn) column).isSortable()) {
				columns.add(column);
			}
		}
		List sorted = sortable.getSortedColumns();
		int rows = Math.min(Math.max(MIN_SORT_KEYS, sorted.size()), columns.size() - 1);

		double[] rowSizes = new double[Math.max(0, rows * 2 - 1)];
		for (int i = 0; i < rowSizes.length; i++) {
			rowSizes[i] = (i % 2 == 0) ? TableLayout.PREFERRED : 5;
		}
		double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, rowSizes };
		setLayout(new TableLayout(sizes));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		String ascending = I18n.getInstance().getString("SortAscending");
		String descending = I18n.getInstance().getString("SortDescending");
		for (int row = 0; row < rows; row++) {
			JComboBox columnCombo = new JComboBox(columns.toArray());
			columnCombo.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					Object text = (value == null) ? "" : ((TableColumn) value).getHeaderValue();
					return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				}
			});
			JComboBox directionCombo = new JComboBox(new String[] { ascending, descending });
			if (row < sorted.size()) {
				TableColumn column = (TableColumn) sorted.get(row);
				columnCombo.setSelectedItem(column);
				directionCombo.setSelectedIndex(sortable.isSortedAscending(column.getModelIndex()) ? 0 : 1);
			}
			JLabel label = new JLabel(I18n.getInstance().getString(row == 0 ? "SortByPanel.sortBy" : "SortByPanel.thenBy"));
			label.setLabelFor(columnCombo);
			add(label, "0 " + (row * 2));
			add(columnCombo, "2 " + (row * 2));
			add(directionCombo, "4 " + (row * 2));
			columnCombos.add(columnCombo);
			directionCombos.add(directionCombo);
		}
	}

	/**
	 * Returns the chosen sort, first key first: for each key an array of the column and a
	 * <code>Boolean</code>, true for ascending. A column chosen twice counts once.
	 */
	public List getSortedColumns() {
		List result = new ArrayList();
		List seen = new ArrayList();
		for (int row = 0; row < columnCombos.size(); row++) {
			TableColumn column = (TableColumn) ((JComboBox) columnCombos.get(row)).getSelectedItem();
			if (column != null && !seen.contains(column)) {
				seen.add(column);
				boolean ascending = ((JComboBox) directionCombos.get(row)).getSelectedIndex() == 0;
				result.add(new Object[] { column, Boolean.valueOf(ascending) });
			}
		}
		return result;
	}
}
