package net.talvomex.util;

import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectionTrackable;

/**
 * A table model that wraps a delegate and maps its own row positions to the delegate's rows.
 */
public interface TableModelDecorator extends SelectionTrackable {
    /** Returns the delegate model. */
    public TableModel getDelegateModel();
    
    /** 
     * Returns true if this class supports tracking of selected
     * rows, by returning implementation of <code>getPrimaryKey(int)</code>
     * @return boolean state of support
     */
    public boolean isSelectionTrackingSupported();
    
    
    /**
     * Returns a primary key for this Object.  This can be used
     * as a unique identifier for this row.
     */
    public Object getPrimaryKey(int row);

    public boolean isCellEditable (int row, int column);

    /** Returns the value of a cell in the underlying delegateModel */
    public Object getValueAt (int row, int column);

    /** Set the value of an object in the underlying delegateModel */
    public void setValueAt (Object value, int row, int column);
    /** Returns the row count of the delegateModel */
    public int getRowCount ();
    /** Returns the column count of the delegateModel */
    public int getColumnCount ();
    /** Returns the column name of the column in the delegateModel */
    public String getColumnName (int column);
    /** Returns the column class of the object in the delegateModel */
    public Class getColumnClass (int column);

    /**
     * Maps a visible row to the row in the delegate one level down.
     */
    public int getModelIndex(int row);

    public int getVisibleIndex(int index);

    /**
     * Presumably maps through every nested decorator down to the innermost model.
     */
    public int getInnermostModelIndex(int row);


}
