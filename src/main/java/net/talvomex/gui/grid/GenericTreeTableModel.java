package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.util.Expression;

/**
 * This class serves as a TreeTableModel that can deal with Groups and
 * sortable columns
 *
 * This model organizes all of it's nodes in a tree. Only nodes that hold the actual
 * values to be displayed and grouping nodes that allow the grouping to be displayed
 * as a tree (hence the tree part of the term TreeTableModel) Of course this 
 * model can be used like a regular flat (non-hierarchical) table
 * but this class was designed to support grouping functionality as well.
 *
 * In order to support grouping the following strategy is used. Both the nodes
 * in the tree and the columns in the table can be manipulate to reflect the
 * grouping but indepedently. The trickiest part is getting from the table model
 * to the tree node. A task that is still not trivial but has been made easier.
 * 
 * In attempting to solve this problem TableColumns were used along with
 * TreeNodes. Hopefully these two concepts when combined will be able to represent 
 * a table with grouping capabilities reasonable. You should be able to have
 * a TreeNode that represents the TableColumn and the Table model can be used
 * with the column.
 *
 * Now for the regrouping strategy...
 * The regrouping should be performed in a smart way (which is more difficult to implement
 * but more transparent to grid). It should recognize what needs to be regrouped
 * and generate and notify the quickly generate and notify the tree model to update. The notifications should be 
 * granular enough to know what has been regrouped. The fireTreeStructuredChanged()
 * event should preferably only be fired if necessary and if possible only for the
 * grouping node that actually changed with the proper firing method so that only
 * subtrees need to be recreated. See the JTree docs for a description of what
 * fireTreeStructureChanged() means.
 *
 * Implementation is a matter of removing any redundancies.
 *
 * An important point about TableColumnModel that manifests itself within the context of this
 * class is that the columns in the model are given an order. There can be no more than one column
 * in a model with the same index. But there are really two "possibly different" indexes.
 *     1) The order of the column in the table. I point out possibly different because
 *         the TableColumnModel may need to reorder the column after a column has been
 *        dragged. When this happens the order of the columns change.
 *     2) The order of the column in thier own respective models. Each column is associated
 *        with a value. This is the index of that value in the model. This index CAN NOT change
 *        (i am guessing it can be changed when the model structure is being altered but the model
 *        is responsible for propogating those changes, to the JTable.
 *        
 * Collisions may occur when trying to shoehorn this table to work with an existing
 * model. Counts will match up and indicies will become more complex. In the end,
 * a process is needed to convert the index from the model to a location on the
 * table and vice versa. In addiion there will be some indexing at the time a
 * column is added. It will be important to keep track of columns that don't exist
 * as far as the JTable is concerned. Keep in mind that the index of columns should
 * be number based and should be based at 0.
 * Thus assuming the proper mapping is kept between table index and column name,
 * if you add a column by name, you will find out what the model index is and 
 * keep track of the shoehorned table index. In fact the shoehorned table
 * index should be the value of the model index + 1
 *  
 */
public abstract class GenericTreeTableModel extends AbstractTreeTableModel implements TableModelListener
{
	/**
	 * Identifier given to the extra tree column so it can be told apart from data columns, whose
	 * identifiers default to the column name.
	 */
	public final static String TREE_COLUMN_IDENTIFIER = "GenericTreeTableModel.treeColumn";
        public final static Expression ALL_COLUMNS = new Expression()
        {
            public boolean evaluate(Object col)
            {
                return true;
            }
        };
        public final static Expression REMOVABLE_COLUMNS = new Expression()
        {
            public boolean evaluate(Object col)
            {
                // These filters cast without checking, so every column they see must be a
                // SortableTableColumn; createColumn guarantees this for columns built here.
                return ((SortableTableColumn)col).isRemovable();
            }
        };
        public final static Expression GROUPABLE_COLUMNS = new Expression()
        {
            public boolean evaluate(Object col)
            {
                return ((SortableTableColumn)col).isGroupable();
            }
        };
        public final static Expression NON_HIDDEN_COLUMNS = new Expression()
        {
            public boolean evaluate(Object col)
            {
                return ! ((SortableTableColumn)col).isHidden();
            }
        };
	protected TableModel tableModel;
    protected SelectableTableColumnModel columnModel;

    /**
	 * Since this constructor only requires a Table model it should be possible to
	 * retrofit this TreeTableModel onto any existing model. You just need a model
	 * that implements the methods to check and set cell editability, columnName, etc...
	 */
	public GenericTreeTableModel(TableModel model, boolean shouldRegisterWithTableModel)
	{
	    super();

        // The root must exist before initializeRoot runs, since that method clears it and fills it
        // with leaves.
        setRoot(createRootNode("The Root"));
		tableModel = model;
        // The column model must be built after tableModel is set, because initializeColumnModel
        // reads the column count and names from it.
        columnModel = createColumnModel();

        initializeColumnModel();
	    initializeRoot();
	    // Registration is optional so a caller that forwards table events itself does not receive
	    // each one twice.
	    if ( shouldRegisterWithTableModel ) tableModel.addTableModelListener(this);
        }

    private SelectableTableColumnModel createColumnModel()
        {
        return new SelectableTableColumnModel()
        {
            protected boolean shouldRemoveColumn(TableColumn stc)
            {
                // The displayed set only drops columns flagged removable, so the tree column,
                // marked non-removable, is kept.
                return ((SortableTableColumn)stc).isRemovable();
            }
        };
    }

    protected abstract GroupingNode createRootNode( String rootName);

    public void clearDisplayedColumns()
            {
                columnModel.clearDisplayedColumns();
            }

    /**
     * Construct the list of nodes based on table rows.
     * The GenericTreeTableModel needs the complete table to do 
     * the grouping.
     */
	private void initializeRoot()
	{
		((GroupingNode)root).removeAllChildren();

		// One leaf per table row, in row order; with zero rows the root is left empty.
		for(int i=0; i < tableModel.getRowCount(); i++)
		{
			((GroupingNode)root).add(new LeafNode(i));
		}
	}

	/**
	 * Construct the Columns based on the 
	 * table model.
	 */
	protected void initializeColumnModel()
	{
        columnModel.removeAllColumns();
		// Don't forget the Tree TableColumn. It represents the Tree.
                SortableTableColumn treeColumn = createColumn(getTreeColumnIndex());
		treeColumn.setHeaderValue("");
		treeColumn.setIdentifier(TREE_COLUMN_IDENTIFIER);
		// Hidden keeps the tree column out of the NON_HIDDEN_COLUMNS listing used for column
		// choosers.
		treeColumn.setHidden(true);
		
		// I think the Column Index is the same as the model index.
		for (int i = 0; i < tableModel.getColumnCount(); i++)
		{
            // SelectableTableColumn is a very specific table column,
            // subclasses or wrappers may actually set the table column 
            // in a whole lot of way, however this does provide a decent
            // default.
            TableColumn col = createColumn(i);
			// This will set the Column header.
			col.setHeaderValue(tableModel.getColumnName(i));
                        col.setIdentifier(getColumnIdentifier(i));
            columnModel.addToAllColumns(col);
            columnModel.addToDisplay(col);
		}
        // The tree column is added to all columns but not displayed; regroupAndFire shows it only
        // while groups exist.
        columnModel.addToAllColumns(treeColumn);
			treeColumn.setRemovable(false);
		}

    protected Object getColumnIdentifier(int modelIndex)
    {
        return tableModel.getColumnName(modelIndex);
    }

    protected SortableTableColumn createColumn(int columnIndex)
        {
        return new SortableTableColumn(columnIndex);
        }

    /**
	 * Returns the type of the column with the given model index.
	 * The tree column reports TreeTableModel as its class.
	 */
	public Class getColumnClass(int modelIndex)
	{
	    // The tree column is checked first because its index is beyond the table model's range and
	    // would be out of bounds there.
	    if (isTreeColumn(modelIndex))
	    {
	        return TreeTableModel.class;
	    }
	    else if (modelIndex > -1)
	    {
	        return tableModel.getColumnClass(modelIndex);
	    }
	    else
	    {
	        // Negative indexes fall back to the superclass.
	        return super.getColumnClass(modelIndex);
	    }
	}
	
    /**
     * Leaf cells defer to the table model. Group nodes and the
     * tree column are always reported as editable.
     */
	public boolean isCellEditable(Object node, int modelIndex)
	{
		// Any node other than a leaf, and the tree column itself, report editable, presumably so
		// the tree cell can take clicks for expanding.
		if (node instanceof LeafNode && !isTreeColumn(modelIndex))
		{
			return tableModel.isCellEditable(((LeafNode)node).getTableRowIndex(), modelIndex);
		}
		else
		{
			return true;
		}
	}
		
	// The contract used is 0 to the number of columns in the
    // original table model is the range for normal columns.
    // One additional column is used to represent the expansion
    // column.
    private boolean isTreeColumn(int modelIndex) {
        return getTreeColumnIndex() == modelIndex;
    }

    private int getTreeColumnIndex() {
        return tableModel.getColumnCount();
    }

    public void setValueAt(Object aValue, Object node, int column)
	{
		if (node instanceof LeafNode && !isTreeColumn(column))
		{
			// The leaf's stored table row is used, not its visible row, so edits land in the right
			// model row after grouping or sorting.
			int row = getModelIndexFor(node);
	    	tableModel.setValueAt(aValue, row, column);
		}
	}
    
	/**
	 * Returns the number of displayed columns.
	 */
	public int getColumnCount()
	{
		// This counts displayed columns only, not every column in the model.
		return columnModel.getColumnCount();
	}

	/**
	 * Returns the Name of the given column, taken from the
	 * underlying table model. The tree column has an empty name.
	 */
	public String getColumnName(int modelIndex)
	{
		if (isTreeColumn(modelIndex))
		{
			return "";
		}
		else
		{
			return tableModel.getColumnName(modelIndex);
		}
	}
	
	public SortableTableColumn convertModelIndexToTableColumn(int modelIndex)
	{
            return (SortableTableColumn)columnModel.getColumnByModelIndex(modelIndex);
	}

	public SortableTableColumn convertDisplayIndexToTableColumn(int displayedColumnIndex)
        {
            return (SortableTableColumn)columnModel.getColumn(displayedColumnIndex);
        }

    /**
     * Returns all of the non-hidden columns associated with this model.
     * This is most useful when you want to know all the possible columns
     * but you don't care or didn't know which are displayed and
     * which aren't.
     *
     * The returned list is model order.
     */
    public List getAllColumns()
        {
            return getAllColumns( NON_HIDDEN_COLUMNS );
        }

    /**
     * Returns all of the columns associated with this model
     * that match the given filter.
     *
     * The returned list is model order.
     */
    public List getAllColumns( Expression columnFilter)
    {
        // Walks model indexes 0 to the full count, which includes the tree column at the last
        // index, so the result is in model order.
        List copy = new ArrayList(columnModel.getAllColumCount());
        for (int i = 0; i < columnModel.getAllColumCount(); i++)
        {
            SortableTableColumn col = (SortableTableColumn)columnModel.getColumnByModelIndex(i);
            if ( columnFilter.evaluate(col) ) copy.add(col);
        }

        return copy;
    }

        public List getDisplayedColumns(boolean includeHidden)
        {
            return getDisplayedColumns( (new Expression()
            {
                public boolean evaluate(Object col)
                {
                    SortableTableColumn column = (SortableTableColumn)col;
                    // includeHidden must be effectively final to be captured by the anonymous
                    // class.
                    return includeHidden || ! column.isHidden();
                }
            }) );
        }

    /**
     * The returned list is display order.
     */
    public List getDisplayedColumns() {

            return getDisplayedColumns( ALL_COLUMNS );
        }

    /**
     * The returned list is display order.
     */
    public List getDisplayedColumns( Expression columnFilter )
        {
            List displayed = new ArrayList();
        // getColumns enumerates displayed columns in view order, so drag reordering shows up in
        // this result.
        Enumeration columns = columnModel.getColumns();
        while ( columns.hasMoreElements() )
            {
            SortableTableColumn col = (SortableTableColumn) columns.nextElement();
            if ( columnFilter.evaluate(col) ) displayed.add(col);
            }

        return displayed;
        }

	public void hideColumnFromColumnSelection(int modelIndex)
	{
		SortableTableColumn col = convertModelIndexToTableColumn(modelIndex);
		col.setHidden(true);
	}

    /**
     * If false, the specified column should no longer be
     * available for use as one of the group levels.
     *
     * @param groupable
     */
    public void setGroupable(int modelIndex, boolean groupable)
    {
        convertModelIndexToTableColumn(modelIndex).setGroupable(groupable);
    }

    /**
     * If false, the specified column should no longer be allowed
     * to be removed from the list of displayed columns.
     *
     * By default the column should be removable.
     *
     * @param removable
     */
    public void setRemovable(int modelIndex, boolean removable)
    {
        convertModelIndexToTableColumn(modelIndex).setRemovable(removable);
    }

    /**
     * If false, the columns should not be sortable. It can still be used for grouping.
     *
     * @param sortable
     */
    public void setSortable(int modelIndex, boolean sortable)
    {
        convertModelIndexToTableColumn(modelIndex).setSortable(sortable);
    }

	public boolean isColumnDisplayed(SortableTableColumn column) 
    {
        return columnModel.isColumnDisplayed(column);
    }

	public void addColumnToDisplay(SortableTableColumn column)
	{
		doAddColumnToDisplay(column);
	}

        protected void doAddColumnToDisplay(TableColumn column)
        {
        columnModel.addColumn(column);   
        }

	/**
	 * This will remove a column from the chosen list of columns.
	 * @param displayedColumnIndex The column index as appears on the screen (0 based)
	 */
	public void removeColumnFromDisplay(int displayedColumnIndex)
	{
		doRemoveColumnFromDisplay(convertDisplayIndexToTableColumn(displayedColumnIndex));
	}

        protected void doRemoveColumnFromDisplay(TableColumn column)
        {
        columnModel.removeColumn(column);
        }

	public Object getValueAt(Object node, int modelIndex)
	{
		if (node == null)
		{
			// This can happen during initialization I believe
			return null;
		}
		else if (node.equals(root))
		{
			return ((GroupingNode)root).getUserObject();
		}
		else if (isTreeColumn(modelIndex))
		{
			return "";
		}
		else if (node instanceof LeafNode)
		{
			return getValueAt((LeafNode)node, columnModel.getColumnByModelIndex(modelIndex));
		}
		else if (node instanceof GroupingNode)
		{
			// this is not a leaf node
			return node;
		}
		else
		{
			// The node is not bound to this table. 
			// This occurs when cleaning out grouping.
			return node;

		}
	}

	public Object getChild(Object parent, int rowIndex)
	{
		if (parent instanceof GroupingNode)
		{
			GroupingNode node = (GroupingNode)parent;
			return node.getChildAt(rowIndex);
		}
		else
		{
			return null;
		}
	}

	public int getChildCount(Object parent)
	{
		return ((MutableTreeNode)parent).getChildCount();
	}

	public void tableChanged(TableModelEvent e)
	{
		// The non-short-circuit | evaluates all three tests; any full refresh, insert or delete
		// rebuilds the grouping, since row indexes stored in leaves may shift.
		if (allRowsChanged(e) | (e.getType() == TableModelEvent.DELETE) | (e.getType() == TableModelEvent.INSERT))
		{
			handleAllRowsChanged();
		}
		else if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW && doGroupsExist())
		{
			handleUpdateWhenGrouped(e);
		}
		else if (e.getType() == TableModelEvent.UPDATE)
		{
			// A HEADER_ROW update means the structure changed, so columns are rebuilt instead of
			// rows refreshed.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			{
				// The columns have been changed
				initializeColumnModel();
			}
			else
			{
				handleUpdateWhenUngrouped(e);
			}
		}
	}

	
	/**
	 * Handle all rows changed.
	 *
	 * This will regroup the rows based on their values and 
	 * then fire a TreeStructureChanged().
	 */
	protected void handleAllRowsChanged()
	{
		regroupAndFire();
	}

	/**
	 * Handle update when grouped 
	 */
	protected void handleUpdateWhenGrouped(TableModelEvent e)

	{
		int first = e.getFirstRow();
		int last = e.getLastRow();
		// Number of rows in the range, e.g. rows 3 to 5 give 3; the scan stops once that many
		// leaves are found.
		int length = e.getLastRow()-e.getFirstRow()+1;
		Map changedNodes = new HashMap();
		int found = 0;
		
		// Look for all of the nodes that correspond to the row that has changed.
		for (Enumeration en = ((DefaultMutableTreeNode)root).depthFirstEnumeration(); en.hasMoreElements() && found < length; )
		{
			Object node = en.nextElement();
			if (node instanceof LeafNode)
			{
				LeafNode leaf = (LeafNode)node;
				if (leaf.getTableRowIndex() >= first && leaf.getTableRowIndex() <= last)
				{
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)leaf.getParent();
					addChangedNode(changedNodes, parent, leaf);
					found++;
				}
			}
		}
		
		// Now tell the model the children have changed.
		// One event is fired for every parent that has a child that has changed.
		for (Iterator it = changedNodes.keySet().iterator(); it.hasNext();)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)it.next();
			List nodesForParent = (List)changedNodes.get(parent);
			// Changed leaves are batched per parent so each affected parent gets a single
			// nodes-changed event carrying its child indexes.
			fireTreeNodesChanged(this, parent.getPath(), getChildIndicies(parent, nodesForParent), nodesForParent.toArray());	
		}
	}

	private void addChangedNode(Map changedNodes, DefaultMutableTreeNode parent, LeafNode leaf)
	{
		List childNodes = (List)changedNodes.get(parent);
		if (childNodes == null)
		{
			childNodes = new ArrayList();
			changedNodes.put(parent, childNodes);
		}
		childNodes.add(leaf);
	}

	private int[] getChildIndicies(DefaultMutableTreeNode parent, List childNodes)
	{
		int[] indicies = new int[childNodes.size()];
		for (int i = 0; i < childNodes.size(); i++)
		{
			TreeNode childNode = (TreeNode)childNodes.get(i); 
			// getIndex gives the child's position under this parent as the tree event expects, not
			// the table row.
			indicies[i] = parent.getIndex(childNode);
		}
		return indicies;
	}
	
	/**
	 * Handle update when ungrouped 
	 */
	protected void handleUpdateWhenUngrouped(TableModelEvent e)
	{
		// No grouping is in place, so the whole tree is simply refreshed.
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
	}

	public abstract boolean doGroupsExist();

	protected boolean allRowsChanged(TableModelEvent e)
	{
		// Matches the event a TableModel sends for a full data change: rows 0 to Integer.MAX_VALUE
		// across all columns.
		return (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE && e.getColumn() == -1);
	}
	
    /**
     * This will reset the Grouping and clear out
     * any grouping information provided by the user.
     */
	public void resetGrouping()
	{
		// The tree column is hidden before the leaves are rebuilt flat, since no groups remain to
		// expand.
		removeTreeColumnFromDisplay();
		internalResetGrouping();
		initializeRoot();
		// Listeners are told of the structure change before the grouping reset notice, so they
		// already see the flat tree.
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
		fireGroupingReset();
	}
	
	protected abstract void internalResetGrouping();
		

	/**
	 * This will perform a recalculation of the grouping based on the current settings
	 * of the columns, firing the appropriate change.
	 *
	 */
	public void regroupAndFire()
	{
		if (doGroupsExist())
		{
			// The tree column is shown only while grouping exists; without groups the table
			// displays as a flat list.
			addTreeColumnToDisplay();
		}
		else
		{
			removeTreeColumnFromDisplay();
		}
		regroup();
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
	}

	public SortableTableColumn getTreeTableColumn()
	{
		int index =  getTreeColumnIndex();
		return (SortableTableColumn) columnModel.getColumnByModelIndex(index);
	}
	
	private void removeTreeColumnFromDisplay()
	{
		columnModel.removeColumn(getTreeTableColumn());
	}

	protected void addTreeColumnToDisplay()
	{
		SortableTableColumn col = getTreeTableColumn();
		if (! columnModel.isColumnDisplayed(col))
		{
			// Insert the new column in the first (view position).
			columnModel.addToDisplay(0, col);
		}
	}

	public abstract void regroup();
	
	public boolean isLeaf(Object node)
	{
		return node instanceof LeafNode;
	}

    protected Object getValueAt(LeafNode child, TableColumn col)
    {
    	// Reads by the leaf's stored row and the column's model index, so display order never
    	// affects the lookup.
    	return tableModel.getValueAt(child.getTableRowIndex(), col.getModelIndex());
    } 

    /**
     * Hook for subclasses to present a converted value; by default it returns the raw cell value.
     */
    protected Object getTransformedValueAt(LeafNode child, TableColumn col)
    {
    	return getValueAt(child, col);
    }

    protected void fireGroupingReset()
    {
	    EventListener[] listeners = this.listenerList.getListeners(GenericGroupingListener.class);
	    for (int i = 0; i < listeners.length; i++)
	    {
	    	((GenericGroupingListener)listeners[i]).groupsReset();
	    }    	
    }

    public void updateDisplayedColumns(ColumnSelectionModel model)
    {
        for (int i = 0; i < model.getSize(); i++)
		{
			SortableTableColumn col = (SortableTableColumn)model.getElementAt(i);
			// Only differences are applied, so columns already in the wanted state keep their
			// place, and one structure event follows.
			if (model.isColumnDisplayed(col) && ! this.isColumnDisplayed(col))
			{
                doAddColumnToDisplay(col);
			}
			else if (! model.isColumnDisplayed(col) && this.isColumnDisplayed(col))
			{
                doRemoveColumnFromDisplay(col);
			}
		}
		
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
    }
	
	public int getModelIndexFor(Object node)
	{
		if (node instanceof LeafNode)
		{
			return ((LeafNode)node).getTableRowIndex();
		}
		else
		{
			// Returns -1 for grouping nodes, which map to no table row.
			return -1;
		}
	}
	
	public Object getNodeForModelIndex(int modelIndex)
	{
		if (root instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode theRoot = (DefaultMutableTreeNode)root;
			for (Enumeration enumeration = theRoot.depthFirstEnumeration(); enumeration.hasMoreElements();)
			{
				Object node = enumeration.nextElement();
				if ( node instanceof LeafNode && ((LeafNode)node).getTableRowIndex() == modelIndex )
				{
					return node;
				}
			}
		}
		return null;
	}


	public int[] getModelIndexForChildren(Object node)
	{
		if (node instanceof GroupingNode)
		{
			GroupingNode group = (GroupingNode)node;
			return group.getModelIndexForChildren();
		}
		else if (node instanceof LeafNode)
		{
			return new int[] { ((LeafNode)node).getTableRowIndex() };
		}
		else
		{
			// Nodes that are neither kind map to no rows and give an empty array.
			return new int[] { };
		}	
	}

	protected List copyList(List src)
	{
		ArrayList dest = new ArrayList(src.size());
		for( int i=0; i<src.size(); i++)
		{
			dest.add( src.get(i) );
		}
		return dest;
	}

	public TableModel getDataModel()
	{
		return tableModel;
	}

	public Object getPrimaryKey(Object node)
	{
		if ((tableModel instanceof SelectionTrackable) && (node instanceof LeafNode))
		{
			int modelIndex = ((LeafNode)node).getTableRowIndex();
			return((SelectionTrackable)tableModel).getPrimaryKey(modelIndex);
		}
		// Null unless the data model tracks selection and the node is a leaf.
		return null;
	}

    public TableColumnModel getColumnModel()
        {
        return columnModel;
        }

    public class LeafNode extends DefaultMutableTreeNode
	{
		private int tableRowIndex;
		
		public LeafNode(int tableRowIndex)
		{
			// The label only names the node; getUserObject is overridden to return an empty
			// string.
			super("LeafNode-" + tableRowIndex);
			// Leaves never accept children, so grouping must always happen through GroupingNodes.
			this.setAllowsChildren(false);
			this.tableRowIndex = tableRowIndex;
		}

		public int getTableRowIndex()
		{
			return tableRowIndex;
		}
		
		public boolean isLeaf()
		{
			return true;
		}
		
		public Object getUserObject()
		{
			return "";
		}
		
		public String toString()
		{
			Object obj = this.getUserObject();
			return (obj != null)? obj.toString(): "null";
		}
		
		/**
		 * Get the User Object aka value associated with the column,
		 * or the row index when no column is given.
		 */
		public Object getUserObject(TableColumn col)
		{
			if (col == null)
			{
				// With no column the row index is returned boxed, so callers can still identify
				// the row.
				return new Integer(tableRowIndex);
			}
			return getTransformedValueAt(this, col);
		}

		/**
		 * Lets the stored row be reassigned when rows move without building new leaves.
		 */
		public void updateRowIndex( int rowIndex)
		{
			tableRowIndex = rowIndex;
		}
	}

	public abstract class GroupingNode extends DefaultMutableTreeNode 
	{
	    public GroupingNode( Object userObject ) 
            {
	        super( userObject );
	    }

	    public String toString()
	    {
			Object obj = getUserObject();
			return (obj != null)? obj.toString(): "null";
	    }

		public int[] getModelIndexForChildren()
		{
			ArrayList list = new ArrayList();
			// Collects the row of every leaf under this group at any depth, in depth-first order.
			for (Enumeration e = this.depthFirstEnumeration(); e.hasMoreElements();)
			{
				Object i = e.nextElement();
				if (i instanceof LeafNode)
				{
					LeafNode leaf = (LeafNode)i;
					int index = leaf.getTableRowIndex();
					list.add(new Integer(index));
				}
			}
			
			int[] arr = new int[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				arr[i] =  ((Integer)list.get(i)).intValue();
			}
			return arr;
		}

		public void sortChildren(Comparator comparator)
		{
			// Sorts the children list in place; DefaultMutableTreeNode keeps children null until
			// one is added, so calling this on a node with no children would fail.
			Collections.sort(children, comparator);
		}
	}	
}
