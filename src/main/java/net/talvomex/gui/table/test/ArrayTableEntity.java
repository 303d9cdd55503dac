package net.talvomex.gui.table.test;

import net.talvomex.gui.table.TableEntity;

/**
 * Table row backed by an array, one element per column; used by the table examples.
 */
public class ArrayTableEntity implements TableEntity {

	private Object[] values;

	public ArrayTableEntity(Object[] values) {
		this.values = values;
	}

	public Object getValue(int column) {
		return values[column];
	}

	public void setValue(int column, Object obj) {
		values[column] = obj;
	}

	public int getColumnCount() {
		return values.length;
	}
}
