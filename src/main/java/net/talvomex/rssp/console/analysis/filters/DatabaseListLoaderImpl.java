/*
 * Fills a multi-choice filter's check-box list with values fetched through the strategy, then
 * checks boxes from either a saved XML column element or the view's persisted filter. The
 * multiChoiceUI must be set before any load call, since every path reads its model. The column
 * element, set by the element-based load or the setter, is what later makes lazilyLoad apply saved
 * selections. Values are added to the model only while it is empty, so repeated loads only
 * recompute which boxes are checked.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.db.HostOSTypeI18nConverter;

import org.jdom.Element;

public class DatabaseListLoaderImpl implements DatabaseListLoader {

	protected MultiChoiceFilterUI multiChoiceUI;
	private Element columnElement;

	/**
	 * @see net.talvomex.rssp.console.analysis.filters.DatabaseListLoader#load(net.talvomex.rssp.entity.PersistenceView, net.talvomex.rssp.entity.analysis.ObservanceColumn, net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy, javax.swing.JPanel)
	 */
	public void load(PersistenceView view, ObservanceColumn observanceColumn,
			FilterBuilderStrategy strategy, JPanel mainPanel) {
		// With a column element set, its saved selections are applied, but only if the model is
		// still empty; otherwise the list is just populated.
		if (columnElement != null)
		{
			lazilyLoad(observanceColumn, strategy, mainPanel);
		}
		else
		{		
			populateListModel(observanceColumn, strategy, mainPanel);
		}
		// The persisted filter then overrides any earlier checks. For example, with operation NOT
		// IN, a list of [A] and a model of [A, B], A is unchecked and B is checked.
		FilterData filterData = getFilterList(view, observanceColumn);
		CheckBoxListDataModel listModel = multiChoiceUI.getModel();
		ArrayList<AnalysisDimensionInfo> filterList = (ArrayList<AnalysisDimensionInfo>) filterData.getDataList();
		for (int i = 0; i < listModel.size(); i++) {
			AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);
			if(filterData.getOperation().equals("NOT IN"))
			{
				boolean containsValue = filterList.contains(dimensionInfo);
				
				listModel.setSelected(i, !containsValue);
			}
			else
			{
				listModel.setSelected(i, filterList.contains(dimensionInfo));				
			}
		}
	}

	/**
	 * @see net.talvomex.rssp.console.analysis.filters.DatabaseListLoader#load(org.jdom.Element, net.talvomex.rssp.entity.analysis.ObservanceColumn, net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy, javax.swing.JPanel)
	 */
	public void load(Element columnElement, ObservanceColumn observanceColumn,
			FilterBuilderStrategy strategy, JPanel mainPanel) throws Exception {
		this.columnElement = columnElement;
		// Only a "filter" child in the element's own namespace triggers loading; without one, the
		// element is just stored.
		Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());
		if (filterElement != null) 
		{
			lazilyLoad(observanceColumn, strategy, mainPanel);
		}
	}

	
	/**
	 * Returns the first FilterData of the column's filter. With no filter or no data it returns an
	 * empty IN list, which makes load uncheck every row.
	 */
	private FilterData getFilterList(PersistenceView view, ObservanceColumn observanceColumn)
	{
		FilterCollection fc = view.getFilters();
		Filter filter = fc.getFilter(observanceColumn);
		if (filter != null) 
		{
			List<FilterData> dataList = filter.getFilterData();
			if (dataList != null && dataList.size() > 0)
				return dataList.get(0);
		}
		return new FilterData("IN", new ArrayList<AnalysisDimensionInfo>());
	}


	private void lazilyLoad(ObservanceColumn observanceColumn,
			FilterBuilderStrategy strategy, JPanel mainPanel) {
		if (!hasBeenLoaded())
		{
			populateListModel(observanceColumn, strategy, mainPanel);
			CheckBoxListDataModel listModel = multiChoiceUI.getModel();
			Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());
			if(filterElement != null)
			{
				String value = filterElement.getAttributeValue("value");
				String isId = filterElement.getAttributeValue("isId");
				// The value attribute is comma-separated. A missing isId parses as false, so
				// tokens are matched as values. With isId true, each token must parse as an int,
				// or a NumberFormatException is thrown, and every row with that id is checked.
				// Otherwise the token is wrapped and only the first equal row found by indexOf is
				// checked.
				StringTokenizer tokenizer = new StringTokenizer(value, ",");
				while(tokenizer.hasMoreTokens())
				{
					String token = tokenizer.nextToken();
					if(Boolean.parseBoolean(isId))
					{
						int id = Integer.parseInt(token);
						for(int i = 0; i < listModel.size(); ++i)
						{
							AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);
							if(dimensionInfo.getId() == id)
								listModel.setSelected(i, true);
						}
					}
					else
					{
						AnalysisDimensionInfo dimensionInfo = new AnalysisDimensionInfo(token);
						int index = listModel.indexOf(dimensionInfo);
						if (index > -1)
							listModel.setSelected(index, true);
					}
				}
			}
		}		
	}

	@SuppressWarnings("unchecked")
	private void populateListModel(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel)
	{
		if (!hasBeenLoaded())
		{
			ArrayList<AnalysisDimensionInfo> allValues = strategy.loadDatabaseValues(observanceColumn, mainPanel);
			allValues = HostOSTypeI18nConverter.filter(allValues, observanceColumn.getDatabaseName());
			CheckBoxListDataModel listModel = multiChoiceUI.getModel();
			
			// Sorts case-insensitively on toString, with entries whose text is null placed first.
			// For example, "beta" and "Alpha" sort as Alpha, beta. Only the sign of the returned
			// number matters.
			Comparator<AnalysisDimensionInfo> comparator = new Comparator<AnalysisDimensionInfo> ()
			{
				public int compare(AnalysisDimensionInfo obj1,
						AnalysisDimensionInfo obj2) {
					if(obj1.toString() == null && obj2.toString() == null)
					{
						return 0;
					}
					if(obj1.toString() == null)
					{
						return -999;
					}
					if(obj2.toString() == null)
					{
						return 999;
					}
					return obj1.toString().toLowerCase().compareTo(obj2.toString().toLowerCase());
				}
			};
			
			if (allValues != null) 
			{
				Collections.sort(allValues, comparator);
				listModel.addAll(allValues);
			}
			
			// For columns outside the VulnStatus category and the three named columns, one
			// null-valued entry is moved or added to the end of the sorted list. Removing it first
			// prevents a duplicate.
			if (!(observanceColumn.getFilterCategory() == FilterCategory.VulnStatus) && !(observanceColumn.getDatabaseName().equals("Observance Type")) && !observanceColumn.getDatabaseName().equals("Object Type") && !observanceColumn.getDatabaseName().equals("Sensor Name"))
			{
				if(listModel.contains(new AnalysisDimensionInfo(null)))
				{
					listModel.remove(new AnalysisDimensionInfo(null));
				}
				listModel.add(new AnalysisDimensionInfo(null));
			}
		}		
	}
	
	/**
	 * Checks the size of the CheckBoxListDataModel to see if we've loaded
	 * data yet.
	 * @return true if we've loaded data, false otherwise.
	 */
	private boolean hasBeenLoaded()
	{
		// An empty model is the only "not loaded" signal. So a column whose strategy returns
		// nothing, and that gets no null entry, is queried again on the next load.
		return multiChoiceUI.getModel().size() > 0;
	}

	/*
	 *  Convenience Getters & Setters
	 */
	public Element getColumnElement() {
		return columnElement;
	}

	public void setColumnElement(Element colElement) {
		columnElement = colElement;
	}

	/**
	 * @return the multi-choice filter UI.
	 */
	public MultiChoiceFilterUI getMultiChoiceFilterUI() {
		return multiChoiceUI;
	}

	/**
	 * @param mcfUI The multi-choice filter UI to set.
	 */
	public void setMultiChoiceFilterUI(MultiChoiceFilterUI mcfUI) {
		this.multiChoiceUI = mcfUI;
	}
}
