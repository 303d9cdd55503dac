package net.talvomex.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A heading over several columns of a table, shown by a {@link GroupableTableHeader} above the
 * headers of its columns.
 */
public class ColumnGroup {

	private Object headerValue;

	private List columns = new ArrayList();

	public ColumnGroup(Object headerValue) {
		this.headerValue = headerValue;
	}

	public void add(TableColumn column) {
		columns.add(column);
	}

	public boolean contains(TableColumn column) {
		return columns.contains(column);
	}

	public Object getHeaderValue() {
		return headerValue;
	}
}
