package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/********************************************************************
CLASS NAME: SensorControllerTableModel
PURPOSE: Table model where each row is a Vector of column values.
     *********************************************************************/

class SensorControllerTableModel extends AbstractTableModel {

/**
 * Column headers are expected to be Strings; rows are Vectors indexed by column.
 */
Vector m_vecColumnHeader = new Vector();
Vector m_vecRows = new Vector();

// GetValueAt uses [row,col] to index, where a vector of columns is kept for each row of data points in vecData
SensorControllerTableModel(Vector vecCol, Vector vecData) {
	// Keeps the caller's Vectors rather than copying, so outside changes show up without a change
	// event.
	m_vecColumnHeader = vecCol;
	m_vecRows = vecData;
}

public void setData(Vector vecData) {
	m_vecRows = vecData;
	fireTableDataChanged();
}
public Vector getData() {
	return m_vecRows;
}
public void addRow(Vector oneRow) {
        m_vecRows.addElement(oneRow);
        // Fires a full data change rather than a row insert, so the whole table repaints.
        fireTableDataChanged();
}
public int getColumnCount() {
	return m_vecColumnHeader.size();
}
public int getRowCount() {
	return m_vecRows.size();
}
public String getColumnName(int col) {
	// Report column headers that are not Strings
	Object theColumn = m_vecColumnHeader.elementAt(col);
	// A null header causes a NullPointerException here, and a non-String one fails the cast below
	// after being logged.
	if (!theColumn.getClass().equals(String.class) )	{
		System.err.println("SensorControllerTableModel:getColumnName(): Expected String, but found " + theColumn.getClass());
		System.err.println("Value is: " + theColumn);
	}
	return (String)m_vecColumnHeader.elementAt(col);
}

public Object getValueAt(int row, int col) {
        // Short rows throw ArrayIndexOutOfBoundsException when a column past their end is read.
        Object objClass = ((Vector)m_vecRows.elementAt(row)).elementAt(col);
        return objClass;
}

public boolean isCellEditable(int row, int col) {
        return false;
}

public void setValueAt(Object value, int row, int col) {
        ((Vector)m_vecRows.elementAt(row)).setElementAt(value,col);
		fireTableCellUpdated(row,col);
}
}
