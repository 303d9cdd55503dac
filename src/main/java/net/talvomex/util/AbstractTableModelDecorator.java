package net.talvomex.util;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectionTrackable;

/**
 * A TableModelDecorator that wraps an existing TableModel and delegates
 * TableModel functionality to it. Clients can override this class to add
 * functionality to a TableModel. For convenience, the model underlying
 * the decorator is made available as a protected instance variable for use
 * by clients.
 *
 */
public abstract class AbstractTableModelDecorator extends AbstractTableModel implements TableModelDecorator, SelectionTrackable {
	/** The TableModel that will be wrapped by this decorator */
	protected TableModel delegateModel;

	/**
	 * Creates a decorator that wraps the provided table model
	 *
	 * @param decoratedTableModel The TableModel to be wrapped by this instance
	 */
	protected AbstractTableModelDecorator(TableModel decoratedTableModel) {
		super();
		delegateModel = decoratedTableModel;
	}

	/**
	 * {@inheritDoc}
	 */
	public TableModel getDelegateModel() {
		return delegateModel;
	}

	/**
	 * @return true if the underling model supports the SelectionTrackable
	 * interface and selection tracking is supported
	 */
	public boolean isSelectionTrackingSupported() {
		// Both tests are needed, since a delegate can implement SelectionTrackable and still
		// report tracking as unsupported.
		return (delegateModel instanceof SelectionTrackable)
				&& (((SelectionTrackable)delegateModel).isSelectionTrackingSupported());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getPrimaryKey(int row) {
		// The cast throws ClassCastException unless the delegate is SelectionTrackable, so check
		// isSelectionTrackingSupported first. A -1 from getModelIndex is passed on untranslated.
		return ((SelectionTrackable)delegateModel).getPrimaryKey(getModelIndex(row));
	}
	
	
	//TableModel implementation methods
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// A -1 from getModelIndex marks a view row with no model row. Such a cell is never
		// editable, reads as null and ignores writes.
		int modelIndex = getModelIndex(rowIndex);
		return (modelIndex != -1) && delegateModel.isCellEditable(modelIndex, columnIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		int modelIndex = getModelIndex(rowIndex);
		return (modelIndex == -1) ? null : delegateModel.getValueAt(modelIndex, columnIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		int modelIndex = getModelIndex(rowIndex);
		if (modelIndex != -1){
			delegateModel.setValueAt(aValue, modelIndex, columnIndex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount() {
		// The delegate's count is passed on as is. A subclass whose getModelIndex hides or adds
		// rows needs to override this to match.
		return delegateModel.getRowCount();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount() {
		return delegateModel.getColumnCount();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getColumnName(int column) {
		return delegateModel.getColumnName(column);
	}

	/**
	 * {@inheritDoc}
	 */
	public Class getColumnClass(int column) {
		return delegateModel.getColumnClass(column);
	}
	
	/**
	 * Translates the row of a JTable to a row index in the <code>delegateModel</code>.
	 * @param row The row of the JTable
	 * @return The row index in <code>delegateModel</code> or -1 if the row is invalid
	 */
	public abstract int getModelIndex(int row);

	/**
	   * Translates an index in the <code>delegateModel</code> to an index in the view.
	   *
	   * @param row A modelIndex in the <code>delegateModel</code>
	   * @return A visibleIndex in the table's view of this model
	   */
	public abstract int getVisibleIndex(int row);
	
	/**
	 * {@inheritDoc}
	 */
	public int getInnermostModelIndex(int row) {
		// Negative rows are returned untranslated, so a -1 passes through every layer.
		if (row < 0) {
			return row;
		}
		int modelIndex = getModelIndex(row);
		// Recurses through nested decorators down to the innermost model. For example, view row 3
		// may map to 5 here and then to 2 in the decorator below.
		if (delegateModel instanceof TableModelDecorator) {
			modelIndex = ((TableModelDecorator)delegateModel).getInnermostModelIndex(modelIndex);
		}
		return modelIndex;
	}

}
