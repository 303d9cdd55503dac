package net.talvomex.rssp.console.properties.autoticketing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;

/**
 * Table model that is also a List of TableEntity rows. List mutators fire matching table events so
 * the JTable stays in step with the list.
 */
public class AutoTicketTableModel extends AbstractTableModel implements List, SelectionTrackable
{
    /** The list of {@link TableEntity}s managed by the model.  */
    protected List entityList;

    /** The list of <code>String</code> column headings, one per column.  */
    protected List columnList;

    /** Editable status of columns, one per column.  */
    protected boolean[] isEditable;
    private TabContext tabContext;
    private Group group;

    /** 
     * Constructs a new <code>AutoTicketTableModel</code> using the specified
     * heading list, 
     * with the specified default column editable status, 
     * TabContext
     * and Group Details
     */
    public AutoTicketTableModel(List columnList, boolean canEdit, TabContext tabContext, Group group)
    {
        super();

        this.columnList = columnList;
        this.tabContext = tabContext;
        this.group = group;

        entityList = new ArrayList();

        isEditable = new boolean[columnList.size()];
        for (int i = 0; i < isEditable.length; i++)
        {
            isEditable[i] = canEdit;
        }               
    }

    /**
     * Return the {@link TableEntity}
     * at supplied row.
     */
    public TableEntity getEntity(int row)
    {
        return (TableEntity) entityList.get(row);
    }

    /** Set the editable status of the specified column.
     * @param col The index of the column
     * @param canEdit <code>true</code> if the column should be editable
     */
    public void setColumnEditable(int col, boolean canEdit)
    {
        isEditable[col] = canEdit;
    }

    /**
     * Sets the list of entities for this model.
     */
    public void setList(List anEntityList)
    {
        entityList = anEntityList;
        this.fireTableDataChanged();
    }

    /** Returns the number of entities in this model 
     * (same as {@link #size}).
     */
    public int getRowCount()
    {
        return entityList.size();
    }

    /**
     * Returns the number of columns.
     */
    public int getColumnCount()
    {
        return columnList.size();
    }

    /**
     * Returns the name of the specified column.
     */
    public String getColumnName(int columnIndex)
    {
        return (String) columnList.get(columnIndex);
    }

    /**
     * Returns the class of the {@link TableEntity} managed
     * by this model, or Object while the model is empty.
     */
    public Class getColumnClass(int columnIndex)
    {
        // Every column reports the class of the entity in row 0.
        if (entityList.isEmpty())
        {
            return Object.class;
        }
        return getEntity(0).getClass();
    }

    /**
     * Returns whether the given cell is editable. This is 
     * based on the editability of the column containing the
     * cell.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return isEditable[columnIndex];
    }

    /**
     * Returns the value of the {@link TableEntity} at
     * a particular row and column.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        TableEntity entity = getEntity(rowIndex);
        return entity.getValue(columnIndex);
    }

    /**
     * Sets the value of the {@link TableEntity} at
     * a particular row and column.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        TableEntity entity = getEntity(rowIndex);
        // Every edit is treated as the enabled checkbox. A non-Boolean value throws
        // ClassCastException, and a null one throws NullPointerException on unboxing.
        Boolean b =(Boolean)aValue;
        Integer value = 0;
        if(b)
        value = 1;

        // Store the rule's enabled state on the server, then reload the tree.
        try
        {
            TicketingBroker ticketingBroker = (TicketingBroker)tabContext.getRemoteObject(TicketingBroker.class);
            // Column 2 holds the rule name, which the broker uses to identify the rule within the
            // group.
            ticketingBroker.enabledDisableRule(group, (String)entity.getValue(2), value);
            tabContext.getAppBusinessModel().loadTreeFromServerAndNotifyTreeChanged(tabContext.getCurrentSite(), null, "treeChanged", tabContext.getBlockableWindow());
        }
        catch (RemoteSiteException e)
        {
            // On a failure the error is shown and the local row is left as it was, so the table
            // does not show a state the server never stored.
            tabContext.showError(e);
            return;
        }
        catch (ServiceException e)
        {
            tabContext.showError(e);
            return;
        }

        entity.setValue(columnIndex, aValue);
        this.fireTableCellUpdated(rowIndex, columnIndex);                
        // A second, single-cell event for the same change, sent after fireTableCellUpdated.
        TableModelEvent evt = new TableModelEvent(this, rowIndex, rowIndex, columnIndex);                
        this.fireTableChanged(evt);  
    }

    /**
     * Returns the number of elements in this collection.
     */
    public int size()
    {
        return entityList.size();
    }

    /**
     * Returns <code>true</code> if this collection contains no elements.
     */
    public boolean isEmpty()
    {
        return entityList.isEmpty();
    }

    /**
     * Returns <code>true</code> if this table contains the specified 
     * element.
     */
    public boolean contains(Object o)
    {
        return entityList.contains(o);
    }

    /**
     * Returns an iterator over the elements in this table.
     */
    public Iterator iterator()
    {
        return entityList.iterator();
    }

    /**
     * Returns an array containing all of the elements in this 
     * table.
     */
    public Object[] toArray()
    {
        return entityList.toArray();
    }

    /**
     * Returns an array containing all of the elements in this 
     * table.
     */
    public Object[] toArray(Object[] ts)
    {
        return entityList.toArray(ts);
    }

    /**
     * Appends the  specified  entity to the  end  of this 
     * model.
     */
    public boolean add(Object o)
    {
        boolean isAdded = entityList.add(o);
        if (isAdded)
        {
            fireTableRowsInserted(entityList.size() - 1, entityList.size() - 1);
        }
        return isAdded;
    }

    /**
     * Removes the first occurrence in this table of the specified  entity. 
     * If the entity is present, it is removed.
     */
    public boolean remove(Object o)
    {
        // The index is taken before removal because it is gone afterwards and is needed for the
        // deleted-rows event.
        int index = entityList.indexOf(o);
        boolean isRemoved = entityList.remove(o);
        if (isRemoved)
        {
            fireTableRowsDeleted(index, index);
        }
        return isRemoved;
    }

    /**
     * Returns <code>true</code> if this table contains all of the 
     * elements in the collection.
     */
    public boolean containsAll(Collection c)
    {
        return entityList.containsAll(c);
    }

    /**
     * Appends  all  of the elements in the  specified  collection 
     * to the end of this table, in the order that they are returned 
     * by the specified collection's iterator.
     */
    public boolean addAll(Collection collection)
    {
        int first = entityList.size();
        boolean isAdded = entityList.addAll(collection);
        if (isAdded)
        {
            // For a collection of 3 added to 5 rows, this fires rows 5 to 7 inserted.
            fireTableRowsInserted(first, entityList.size() - 1);
        }
        return isAdded;
    }

    public boolean addAll(int index, Collection collection)
    {
        boolean isAdded = entityList.addAll(index, collection);
        if (isAdded)
        {
            fireTableRowsInserted(index, index + collection.size() - 1);
        }
        return isAdded;
    }

    /**
     * Removes from this set all the elements that are contained in
     * the specified collection.
     */
    public boolean removeAll(Collection c)
    {
        boolean isRemoved = entityList.removeAll(c);
        if (isRemoved)
        {
            fireTableDataChanged();
        }
        return isRemoved;
    }

    /**
     * Retains only the elements that are contained in the
     * specified collection.
     */
    public boolean retainAll(Collection c)
    {
        boolean isRetained = entityList.retainAll(c);
        if (isRetained)
        {
            fireTableDataChanged();
        }
        return isRetained;
    }

    /** Removes all of the elements from this collection.  The collection 
     * will be empty after this method is called.
     */
    public void clear()
    {
        entityList.clear();
        fireTableDataChanged();
    }

    public Object get(int index)
    {
        return entityList.get(index);
    }

    public Object set(int index, Object o)
    {
        Object oldValue = entityList.set(index, o);
        // Fired even when the new element equals the old one.
        fireTableRowsUpdated(index, index);
        return oldValue;
    }

    public void add(int index, Object o)
    {
        entityList.add(index, o);
        fireTableRowsInserted(index, index);
    }

    public Object remove(int index)
    {
        Object oldValue = entityList.remove(index);
        fireTableRowsDeleted(index, index);
        return oldValue;
    }

    public int indexOf(Object o)
    {
        return entityList.indexOf(o);
    }

    public int lastIndexOf(Object o)
    {
        return entityList.lastIndexOf(o);
    }

    public ListIterator listIterator()
    {
        return entityList.listIterator();
    }

    public ListIterator listIterator(int index)
    {
        return entityList.listIterator(index);
    }

    public List subList(int fromIndex, int toIndex)
    {
        return entityList.subList(fromIndex, toIndex);
    }

    //------------------------------------------------------------------------
    // Interface SelectionTrackable
    //------------------------------------------------------------------------

    /**
     * Returns <code>true</code>.
     */
    public boolean isSelectionTrackingSupported()
    {
        return true;
    }

    /**
     * Returns the "primary key" of the {@link TableEntity}
     * at the specified row.  In an AutoTicketTableModel, this is
     * simply the entity itself.
     */
    public Object getPrimaryKey(int row)
    {
        // The entity itself serves as the selection key, so selection tracking across reloads
        // depends on the entity's equals.
        return get(row);
    }

    /**
     * Replaces the contents in place, keeping the same backing list object, unlike setList which
     * swaps the list.
     */
    public void setCollection(Collection entities)
    {
        entityList.clear();
        entityList.addAll(entities);               
        this.fireTableDataChanged();

    }

}
