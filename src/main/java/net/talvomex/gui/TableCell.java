package net.talvomex.gui;

/**
 * The view row and column of a table cell.
 */
public class TableCell {

	private final int row;

	private final int column;

	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
