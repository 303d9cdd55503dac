/*
 * Extends the grid popup so the table's sort state and filter actions reach the analysis
 * controller. After the base handling of each click, it copies the table's sorted-column list into
 * each column's sort order and position and hands that list to the persistence view. Each header
 * menu gets the filter and clear-filter actions at its top.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GridPopupMenu;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.FilterGridTable;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class FilterGridPopupMenu extends GridPopupMenu {
	private AnalysisContentController controller;
	
	public FilterGridPopupMenu(FilterGridTable theTable, AnalysisContentController controller) {
		super(theTable);
		this.controller = controller;
	}
	
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		List<ObservanceColumn> sortedColumns = new ArrayList<ObservanceColumn>();
		List sortableTableColumns = table.getSortableTableModel().getSortedColumns();
		// The position follows the model's sorted-column order, so the first sorted column gets
		// position 0.
		for (int i=0;i<sortableTableColumns.size();i++) {
			SortableTableColumn sortedColumn = (SortableTableColumn)sortableTableColumns.get(i);
			ObservanceColumn observanceColumn = (ObservanceColumn)sortedColumn.getIdentifier();
			DelegateToggableComparator comparator = (DelegateToggableComparator)sortedColumn.getComparator();
			// 0 = ascending, 1 = descending
			observanceColumn.setSortOrder(comparator.isAscending() ? 0 : 1);
			observanceColumn.setSortPosition(i);
			sortedColumns.add(observanceColumn);
		}
		controller.getPersistenceView().setSortedColumns(sortedColumns);
	}
	
	protected void createPopupMenu(Integer colIntegerIndex) {
		super.createPopupMenu(colIntegerIndex);
		// Both actions must be registered in the table's action map under these keys; a missing
		// key returns null and this line throws.
		table.getActionMap().get("FilterAction").setEnabled(true);
		table.getActionMap().get("ClearFilterAction").setEnabled(true);
		headerMenu.insert(table.getActionMap().get("FilterAction"), 0);
		headerMenu.insert(table.getActionMap().get("ClearFilterAction"), 1);
		headerMenu.insert(new JPopupMenu.Separator(), 2);
	}
}
