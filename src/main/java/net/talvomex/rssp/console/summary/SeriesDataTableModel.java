/*
 * Table model over a list of SeriesData rows: column 0 shows each row's series value, and each
 * later column shows the category value stored under that column's key, while headers show the
 * keys translated through I18n.
 */
package net.talvomex.rssp.console.summary;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.SeriesData;

public class SeriesDataTableModel extends AbstractTableModel {
	List columns = new ArrayList();
	List<SeriesData> data = new ArrayList<SeriesData>();
	
	public void addColumn(String aName) {
		columns.add(aName);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) {
		return I18n.getInstance().getI18n((String)columns.get(column));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex ==0) {
			return data.get(rowIndex).getSeriesValue();
		}
		return data.get(rowIndex).getCategoryValue((String)columns.get(columnIndex));
	}
	
	public void setData(List<SeriesData> someData){
		// Keeps the caller's list itself and fires a full data change so views re-read every row.
		data = someData;
		fireTableDataChanged();
	}

}
