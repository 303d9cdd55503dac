/*
 * Turns the values in an AnalysisData record into filters over the view's visible non-numeric
 * columns. For each column it wraps the record's value in an AnalysisDimensionInfo, with special
 * handling for time, object type and severity, and adds it as an "IN" FilterData on that column's
 * Filter. getFiltersFromSelectionAsCollection merges the per-row filter arrays into one
 * FilterCollection.
 */
package net.talvomex.rssp.console.analysis;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.exceptions.NoRowSelectedException;
import net.talvomex.rssp.console.renderers.ObjectTypeCellRenderer;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.NumericColumnStripper;
import net.talvomex.rssp.web.beans.AnalysisData;

public class SelectionFilterBuilder {

	protected PersistenceView view;
	
	protected AnalysisData analysisData;
	
	private String TIME = null;

	public SelectionFilterBuilder(AnalysisData analysisData, PersistenceView view) {
		this.analysisData = analysisData;
		this.view = view;
		
		// TIME is resolved once here, so the localized column name stays fixed for the life of the
		// builder.
		init();
	}
	
	private void init() {
		TIME = I18n.getInstance().getI18n("iss.analysis.column.Time");
	}

	/**
	 * The first row's filters create the collection and later rows are merged in; with the single
	 * row built below, the result is the collection from that row.
	 */
	public FilterCollection getFiltersFromSelectionAsCollection() throws NoRowSelectedException {

		FilterCollection filters = null;
		Filter[][] selectedFilters = getFiltersFromSelection(true);
		for(int i = 0; i < selectedFilters.length; i += 1){

			if (filters == null){
				filters = new FilterCollection(selectedFilters[i]);
			} 
			else {
				filters.merge(new FilterCollection(selectedFilters[i]));
			}
		}
		
		return filters;
	}
	
	/**
	 * The value is read from analysisData by the column's database name; row and excludeAvps do
	 * not affect the lookup.
	 */
	private Object getColumnValueByStrategy(ObservanceColumn column, int row, boolean excludeAvps) {
		
		return analysisData.getObjectByName(column.getDatabaseName());
	}

	public Filter[][] getFiltersFromSelection(boolean excludeAvps) throws NoRowSelectedException {

		NumericColumnStripper processor = new NumericColumnStripper();
		// Numeric columns are stripped, so only the remaining visible columns get a filter slot.
		List<ObservanceColumn> columns = processor.strip(view
				.getVisibleColumns(excludeAvps));
		
		// Exactly one row, index 0, is processed, so filterList is 1 by the number of columns.
		int[] rows = new int[]{0};

		Filter[][] filterList = new Filter[rows.length][columns.size()];

		if (rows.length == 0) {
			LocalizedMessage msg = new LocalizedMessage(
					"AnalysisTable.NoRowSelectedException");
			throw new NoRowSelectedException(msg);
		}

		// Generate the Filter Collection based on Rows and Columns Selected
		for (int row = 0; row < rows.length; row += 1) {

			generateRowSelection(filterList, columns, row,
					rows[row], excludeAvps);
		}

		return filterList;
	}

	private void generateRowSelection(Filter[][] filterList,
			List<ObservanceColumn> columns, int rowIndex,
			int selectedRowIndex, boolean excludeAvps) {
		for (int col = 0; col < columns.size(); col++) {

			ArrayList tempList = new ArrayList();
			// Every column gets a Filter, even one whose value turns out null; such a filter
			// simply carries no data.
			filterList[rowIndex][col] = new Filter(columns.get(col));

			Object value = getColumnValueByStrategy(columns.get(col), selectedRowIndex, excludeAvps);

			if (value != null) {
				AnalysisDimensionInfo adi;

				if (columns.get(col).equals(TIME)) {

					// The Timestamp is formatted in GMT, for example 0 ms becomes "1970-01-01
					// 00:00:00" whatever the local zone.
					long time = ((Timestamp) value).getTime();
					Date date = new Date(time);

					// We expect to display the time zone string in GMT
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

					String strValue = formatter.format(date);

					adi = new AnalysisDimensionInfo(strValue);
				}
				else if (columns.get(col).equals("Object Type")) {
					adi = new AnalysisDimensionInfo(
							ObjectTypeCellRenderer
									.getObjectTypeFromText(value.toString()));
				} else if (columns.get(col).equals("Severity")) {
					// Severity values must be Integers; the id and the original value both go into
					// the dimension info.
					int id = ((Integer) value).intValue();
					adi = new AnalysisDimensionInfo(id, value);
				} else if (columns.get(col).getDatabaseName().contains("IP")) {
					adi = new AnalysisDimensionInfo(value);
				} else {
					adi = new AnalysisDimensionInfo(value);
				}

				// adi was already built from the original object; this step only turns an
				// empty-text GlobalFilterCreator into null, so the null branch below adds an
				// AnalysisDimensionInfo of null instead.
				if (value instanceof GlobalFilterCreator) {
					if (value.toString().equals("")) {
						value = null;
					} else {
						value = value.toString();
					}
				}

				if (adi != null) {
					if (value != null) {
						tempList.add(adi);
					} else {
						tempList.add(new AnalysisDimensionInfo(value));
					}
				}


				// Only a non-empty list becomes an "IN" FilterData attached to the column's
				// filter.
				if (tempList.size() != 0){
				FilterData fd = new FilterData("IN", tempList);

				filterList[rowIndex][col].addFilterData(fd);
				}
			}
		}
	}
}
