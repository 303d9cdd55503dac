package net.talvomex.gui.grid;

import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.util.TableModelDecorator;

public class GenericTreeTableModelAdapter extends TreeTableModelAdapter implements TableModelDecorator
{
    public GenericTreeTableModelAdapter(GenericTreeTable aTreeTable)
	{
		super(aTreeTable);
	}


	public TableModel getDelegateModel()
	{
		// The delegate is the raw data model beneath the tree model, not the tree model itself.
		return getTreeTable().getTheModel().getDataModel();
	}

	/**
	 * Rows are tracked by the primary keys of the data model's rows. While the table is being
	 * built it has no model yet, and nothing is tracked.
	 */
	public boolean isSelectionTrackingSupported()
	{
		if (getTreeTable().getTheModel() == null)
		{
			return false;
		}
		TableModel delegateModel = getDelegateModel();
		return (delegateModel instanceof SelectionTrackable)
				&& ((SelectionTrackable)delegateModel).isSelectionTrackingSupported();
	}

	/**
	 * A group row is known by its group node, so that it stays selected when rows are added or
	 * removed above it.
	 */
	public Object getPrimaryKey(int row)
	{
		Object node = nodeForRow(row);
		if (node instanceof GenericTreeTableModel.GroupingNode)
		{
			return node;
		}
		return getTreeTable().getTheModel().getPrimaryKey(node);
	}

	public int getModelIndex(int row)
	{
		return getTreeTable().getModelRowIndex(row);
	}

	public int getVisibleIndex(int row)
	{
		return getTreeTable().getVisualIndex(row);
	}


	public int getInnermostModelIndex(int row)
	{
		// Negative rows, such as -1 for no selection, are passed through unchanged.
		if (row < 0)
		{
			return row;
		}
		int modelIndex = getModelIndex(row);
		TableModel delegateModel = getDelegateModel();
		if (delegateModel instanceof TableModelDecorator)
		{
			// Decorators are unwrapped step by step until the row index of the innermost model is
			// reached.
			modelIndex = ((TableModelDecorator)delegateModel).getInnermostModelIndex(modelIndex);
		}
		return modelIndex;
	}
	
	private GenericTreeTable getTreeTable()
	{
		return (GenericTreeTable)treeTable;
	}
}
