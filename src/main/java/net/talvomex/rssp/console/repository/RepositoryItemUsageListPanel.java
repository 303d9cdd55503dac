/*
 * Shows a non-selectable, sortable two-column table of the objects that use a repository item,
 * between a top label and an optional bottom label. The usages are copied into a list for
 * RepositoryItemUsageTableModel and wrapped in a SortedTableModel. Both columns are drawn by a
 * renderer that picks a cell renderer from CmdTableCellRendererFactory by each value's class.
 */
package net.talvomex.rssp.console.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.CmdTableCellRendererFactory;
import net.talvomex.util.SortedTableModel;

public class RepositoryItemUsageListPanel extends JPanel {
	private TabContext context;

	public RepositoryItemUsageListPanel(
		TabContext context,
		Collection usages,
		String topLabel) {
		// Delegates with a null bottom label, so no south label is added.
		this(context, usages, topLabel, null);
	}

	public RepositoryItemUsageListPanel(
		TabContext context,
		Collection usages,
		String topLabel,
		String bottomLabel) {
			
		this.context = context;
		setLayout(new BorderLayout(5, 5));
		add(new JLabel(topLabel), BorderLayout.NORTH);

		RepositoryItemUsageTableModel policyUsageTableModel =
			new RepositoryItemUsageTableModel(Arrays.asList(usages.toArray()));
		SortedTableModel sortedTableModel =
			new SortedTableModel(policyUsageTableModel);
		JTable usageTable = new JTable(sortedTableModel);
		usageTable.setRowSelectionAllowed(false);
		usageTable.setColumnSelectionAllowed(false);
		// Registers the table with the sorted model so that the model receives the table's mouse
		// events.
		sortedTableModel.addMouseListener(usageTable);
		usageTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		TableCellRenderer renderer =
			new RepositoryItemUsageListPanel.DelegatingPolicyUsageTableCellRenderer();
		usageTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		usageTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		Dimension prefSize = usageTable.getPreferredSize();
		// The viewport height is fixed at eight rows, for example 16-pixel rows give a 128-pixel
		// view, while the width stays the table's preferred width.
		prefSize.height = usageTable.getRowHeight() * 8;
		usageTable.setPreferredScrollableViewportSize(prefSize);
		JScrollPane scrollPane =
			new JScrollPane(
				usageTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);
		if (bottomLabel != null)
			add(new JLabel(bottomLabel), BorderLayout.SOUTH);
	}

	/**
	 * Reads context from the enclosing panel; instances are built in the constructor after that
	 * field is set.
	 */
	private class DelegatingPolicyUsageTableCellRenderer
		implements TableCellRenderer {
		private CmdTableCellRendererFactory tableCellRendererFactory;

		public DelegatingPolicyUsageTableCellRenderer() {
			tableCellRendererFactory =
				new CmdTableCellRendererFactory(context);
		}
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
			// Picks a renderer by the value's runtime class, so type labels and usage objects can
			// render differently; getClass is called on the value, so cells are expected to be
			// non-null.
			TableCellRenderer renderer =
				tableCellRendererFactory.getCellRenderer(value.getClass());
			return renderer.getTableCellRendererComponent(
				table,
				value,
				isSelected,
				hasFocus,
				row,
				column);

		}

	}
}
