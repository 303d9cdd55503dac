/*
 * Base table model for the single-ticket tables: it holds the ticket, the column names and a
 * vector of row vectors, and leaves row building to placeDataInRows in each subclass. Cells are
 * never editable. Out-of-range or missing cells read as null.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;

public abstract class SingleTicketDataTableModel extends AbstractTableModel {
	protected TicketDetail ticket;
	protected Vector data;
	protected Vector columnNames;

	public SingleTicketDataTableModel(Vector columnNames) {
		this.columnNames = columnNames;
		data = new Vector();
	}

	/**
	 * Called by setData with the ticket's appended data. Implementations add rows through addRow
	 * with the flag false.
	 */
	abstract protected void placeDataInRows(Vector<TicketAppendedData> data);

	public void setData(TicketDetail ticket) {
		// The ticket is stored before placeDataInRows runs, because subclasses read it (for
		// example, isVulTicket). New rows are added after any rows data already holds. Null
		// appended data adds no rows and fires no event.
		this.ticket = ticket;
		Vector<TicketAppendedData> ticketAppendedData = ticket.getAppendedData();
		if (null != ticketAppendedData) {
			placeDataInRows(ticketAppendedData);
			fireTableDataChanged();
		}
	}

	/**
	 * Passing false lets callers add many rows and fire a single change event afterwards.
	 */
	public void addRow(Vector row, boolean isToFireDataChanged) {
		data.add(row);
		if (isToFireDataChanged)
			fireTableDataChanged();
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * Returns null instead of throwing when either index is past the end, including rows shorter
	 * than the column list.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= data.size()) {
			return null;
		}
		if (columnIndex >= getColumnCount()) {
			return null;
		}

		Vector aRow = (Vector) data.get(rowIndex);
		if (columnIndex >= aRow.size()) {
			return null;
		}

		return aRow.get(columnIndex);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public String getColumnName(int col) {
		return (String) columnNames.get(col);
	}
}
