package net.talvomex.gui.grid;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.FilterModel;
import net.talvomex.gui.table.filter.FilterTableFactory;
import net.talvomex.gui.table.filter.FilterTableModel;
import net.talvomex.util.Sortable;

/**
 * <code>FilterTableFactory</code> of a sortable tree table: the data model is filtered by a
 * <code>FilterTableModel</code>, which the tree table model made by
 * {@link #createTreeTableModel(FilterTableModel)} arranges in a tree.
 */
public abstract class TreeFilterTableFactory implements FilterTableFactory {

	protected AbstractTableModel model;

	protected SortableTreeTable table;

	public TreeFilterTableFactory(AbstractTableModel model) {
		this.model = model;
	}

	/**
	 * Creates the tree table model over the filtered rows.
	 */
	protected abstract SortableTreeTableModel createTreeTableModel(FilterTableModel tableModel);

	public EnhancedTable createTable(FilterModel filterModel) {
		FilterTableModel filterTableModel = new FilterTableModel(filterModel, model);
		table = new SortableTreeTable(createTreeTableModel(filterTableModel));
		return table;
	}

	/**
	 * Valid only after createTable.
	 */
	public FilterTableModel getFilterTableModel() {
		return (FilterTableModel) table.getTheModel().getDataModel();
	}

	public Sortable getSortable() {
		return table.getSortableTableModel();
	}
}
