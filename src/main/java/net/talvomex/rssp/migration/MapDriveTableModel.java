/*
 * Table model that maps paths on the database host to remote paths. Each row is a List of cell
 * values kept in a Vector; the first column is read-only and the second editable. Column count and
 * headers both come from names, so setNames changes the shape of the table. An inner tracker
 * records an edit's before and after values and reports whether they differ.
 */
package net.talvomex.rssp.migration;

import java.util.List;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MapDriveTableModel extends AbstractTableModel
        implements TableModel, CellEditorListener
{
    protected ConfigTableCellEditTracker cellEditTracker =
                                          new ConfigTableCellEditTracker();
    /**
     * Holds the caller's row List objects, not copies, so setValueAt writes through into them.
     */
    protected Vector tableData;
    protected String[] names = { "Path on the database box", "Remote path to" };
    
    public MapDriveTableModel()
    {
        tableData = new Vector();
    }
    
    public Object getValueAt(int row, int col)
    {
        // Indexes at or past the end give null rather than throwing.
        if (row >= getRowCount())
        {
            return null;
        }
        if (col >= getColumnCount())
        {
            return null;
        }
        return ((List) tableData.get(row)).get(col);
    }    

    
    public void setValueAt(Object aValue, int row, int column)
    {
        ((List) tableData.elementAt(row)).set(column, aValue);
        fireTableCellUpdated(row, column);
    }
    
            
    public void setTableData(List list)
    {
        // Clears first, so a null or empty list leaves the table with no rows.
        tableData.clear();
        if (list != null)
        {
            if (list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    this.tableData.add(list.get(i));
                }
            }
        }
        
    }

    public List getTableData()
    {
        // Returns the live Vector, so changes made to it alter the model directly.
        return tableData;
    }

    public int getColumnCount()
    {
        return getNames().length;
    }
    
    public int getRowCount()
    {
        return tableData.size();
    }
    
    public void setNames(String[] names)
    {
        this.names = names;
    }
    
    public String[] getNames()
    {
        return names;
    }

    
    public String getColumnName(int column)
    {
        return getNames()[column];
    }

    public Class getColumnClass(int c)
    {
        return String.class;
    }
    
    
    public boolean isCellEditable(int row, int col)
    {
        // Column 0, the database-box path, is fixed; every other column can be edited.
        if (col == 0)
        {
            return false;
        }
        else 
        {
            return true;
        }
    }
    
    public void editingStopped(ChangeEvent e)
    {
         
    }    
    
    public void editingCanceled(ChangeEvent e)
    {
        cellEditTracker.cancelChange();
    }    
       
    
    /**
     * Records one cell edit: init stores the position and old value, and commitChange stores the
     * new value.
     */
    class ConfigTableCellEditTracker
    {    
        protected int row;
        protected int column;
        protected Object valueBefore;
        protected Object valueAfter;

        public ConfigTableCellEditTracker()
        {
        }
        
        public boolean isBeforeAndAfterEditObjectSameValue()
        {
            // Two nulls count as equal; a null after-value with a non-null before-value does not.
            if (valueAfter == null)
            {
                if (valueBefore == null)
                {
                    return true;
                }
                else 
                {
                    return false;
                }
            }
            else 
            {
                // Otherwise equality is decided by the new value's equals.
                return valueAfter.equals(valueBefore);
            }
        }
    
        public void cancelChange()
        {
            
        }
        
        public void init(int row, int column, Object value)
        {
            this.row = row;
            this.column = column;
            this.valueBefore = value;
        }
    
        public int getEditRow()
        {
            return row;
        }
        
        public int getEditColumn()
        {
            return column;
        }
        
        public Object getValueBefore()
        {
            return valueBefore;
        }
        
        public void setValueBefore(Object valueBefore)
        {
            this.valueBefore = valueBefore;
        }
        
        public Object getValueAfter()
        {
            return valueAfter;
        }
        
        public void setValueAfter(Object valueAfter)
        {
            this.valueAfter = valueAfter;
        } 
        
        public boolean commitChange(Object value)
        {
            this.valueAfter = value;
            // Returns true when the value did not change: before "D:" and committed "D:" gives
            // true, while committing "E:" gives false.
            return isBeforeAndAfterEditObjectSameValue();
        }
        
        
    }
    
}
