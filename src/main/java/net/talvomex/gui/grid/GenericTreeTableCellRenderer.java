package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.CloneableTableCellRenderer;

/**
 * This is a Generic CellRenderer that can wrap another Cell Render and deal
 * with Group nodes as well.
 * 
 * This class will determine if the node being rendered is a Group node or not and 
 * if it is not the cell renderer will get the actual wrapped value out of the node
 * and delegate the rendering to the configured cell rendered, 
 * passing it that rendered value and allowing that renderer to decide
 * how to represent that object as a string. The object will be provided in whatever
 * format the model defines.
 */
public class GenericTreeTableCellRenderer extends CloneableTableCellRenderer
{
	TableCellRenderer leafRenderer;
	
	
    /**
     * Construct a GenericTreeTableCellRenderer that will defer rendering to the provided
     * TableCellRender.
     */
	public GenericTreeTableCellRenderer(TableCellRenderer aLeafRenderer)
	{
		this.leafRenderer = aLeafRenderer;
	}

    /**
     * If rendering a Group node, the default renderer for TreeTableModel will be used.
     * Otherwise the call to get the renderer will be delegated to the configured 
     * TableCellRenderer
     * 
     */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cast assumes this renderer is only ever installed on a GenericTreeTable; any other
		// JTable throws ClassCastException here.
		GenericTreeTable treeTable = (GenericTreeTable)table;
		
		if (value instanceof GenericTreeTableModel.GroupingNode)
		{
            // The value is a group node, render it with the tree renderer
            TableCellRenderer groupRenderer = treeTable.getDefaultRenderer(TreeTableModel.class);
            return groupRenderer.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
		}
		else
		{
            // There is a chance that the leaf node is a wrapper around some other
            // node, if this is true, get to the underlying object and extract the 
            // value intended for the row. Otherwise, just use the value as is.
            Object underlyingValue = getUnderlyingValue(value,treeTable,column);
            // The leaf renderer receives the extracted cell value, not the node, so it needs no
            // knowledge of the tree.
            return leafRenderer.getTableCellRendererComponent(table,underlyingValue,isSelected,hasFocus,row,column);
		}
	}

        private Object getUnderlyingValue(Object value, GenericTreeTable treeTable, int column) {
            // We have to look at the value in a generic way here, because
            // we are not dealing directly with the TreeTableModel, but rather
            // a decorated version of it. There are several versions of these
            // decorators but it's not worth it build up a "standard" interface
            // that can be passed all the way up the chain. So some basic
            // type checking is necessary with this cell render.
            if(value instanceof GenericTreeTableModel.LeafNode)
            {
                GenericTreeTableModel.LeafNode leaf = (GenericTreeTableModel.LeafNode)value;
                // The display index is turned into its TableColumn first, because columns can be
                // reordered or hidden and the display position need not match the model index.
                return leaf.getUserObject(treeTable.getTheModel().convertDisplayIndexToTableColumn(column));
            }
            else
            {
                // Values that are not LeafNodes, including null, pass through unchanged.
                return value;
            }
        }

        /**
         * Exposes the wrapped renderer so callers can reach the delegate.
         */
        public TableCellRenderer getLeafRenderer() {
            return leafRenderer;
        }
}
