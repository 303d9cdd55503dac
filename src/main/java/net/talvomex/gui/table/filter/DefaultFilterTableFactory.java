package net.talvomex.gui.table.filter;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.util.Sortable;
import net.talvomex.util.SortedTableModel;

/**
 * The default factory class used to instantiate <code>FilterTable</code>s.
 * 
 */
public class DefaultFilterTableFactory implements FilterTableFactory {


	private AbstractTableModel model;
	private EnhancedTable table;
	/**
	 * Creates a new instance.
	 * 
	 * @param model
	 *            the underlying table model (that is sorted and filtered by the
	 *            <code>FilterTable</code>)
	 */
	public DefaultFilterTableFactory(final AbstractTableModel model) {
		this.model = model;
	}

	/**
	 * Returns a new instance of <code>FilterTable</code> with the given filter
	 * model and table model.
	 */
	public EnhancedTable createTable(final FilterModel filterModel) {
		// Layers the models in order: the raw model is filtered first, then sorted, so sorting
		// only ever sees rows that passed the filters.
		final FilterTableModel filterTableModel = new FilterTableModel(filterModel, this.model);
		SortedTableModel tableModel = new SortedTableModel(filterTableModel, true);
		// The column model is built from the unfiltered model so all columns stay selectable.
		table =  new EnhancedTable(tableModel, new SelectableTableColumnModel(this.model));
		// The table is registered on the sorted model so header clicks can reach sorting.
		tableModel.addMouseListener(table);
		return table;
	}
	
	/**
	 * Valid only after createTable, and relies on the layering built there.
	 */
	public FilterTableModel getFilterTableModel() {
		SortedTableModel stm = (SortedTableModel)this.table.getModel();
		return (FilterTableModel)stm.getDelegateModel();
	}
	
	public Sortable getSortable() {
		return (Sortable)this.table.getModel();
	}
	
   
}
