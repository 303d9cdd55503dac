package net.talvomex.gui.grid;

import javax.swing.table.TableModel;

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
