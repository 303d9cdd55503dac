/*
 * Filter editor for a severity column: a checkbox list holds the fixed values "1", "2" and "3" as
 * strings. Its check states are kept in listModel, and every method reads or writes them there.
 * Both load methods set checks, from a saved view's first FilterData or from a "filter" element's
 * comma-separated value. updateElement and getFilter turn the checks back into an IN filter
 * element or Filter. filter(values, isIN) narrows the checks using an outside set of Integer
 * values.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JList;
import javax.swing.JScrollPane;

import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.rssp.console.renderers.SeverityCellRenderer;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

public class SeverityFactory extends AbstractFilterFactory
{

	/**
	 * The JList only displays the items; listModel owns which items are checked.
	 */
	JList severityList;
	CheckBoxListDataModel listModel;

	public SeverityFactory(ObservanceColumn column, FilterBuilderStrategy strategy)
	{
		super(column, strategy);

		createComponent();
	}

	/**
	 * Only the first FilterData is used. Each id is turned into a string to match the "1" to "3"
	 * items, and ids that are not found are skipped by the bounds check. Any
	 * IndexOutOfBoundsException clears all checks.
	 */
	public void load(PersistenceView view)
	{
		Filter filter = view.getFilter(observanceColumn.getDatabaseName());
		if (filter == null)
		{
			return;		
		}
		List<FilterData> dataList = filter.getFilterData();
		
		if(dataList == null || dataList.size() == 0)
		{
			return;     
		}
		
		FilterData data = dataList.get(0);
		List<AnalysisDimensionInfo> list = data.getDataList();
		try
		{
			for(AnalysisDimensionInfo info : list)
			{
				String value = String.valueOf(info.getId());
				int selectionIndex = listModel.indexOf(value);
				
				if(selectionIndex >= 0 && selectionIndex < listModel.getSize())
				{
					listModel.setSelected(selectionIndex, true);
				}
			}
			// Mirrors the checked items into the JList's selected indices so the display matches
			// the model.
			List selections = listModel.getSelected();
			int[] indices = new int[selections.size()];
			int count = 0;
			
			for(Object selection : selections)
			{
				indices[count++] = listModel.indexOf(selection);
			}
			
			severityList.setSelectedIndices(indices);
		}
		catch(IndexOutOfBoundsException e)
		{
			listModel.clearSelections();
		}
	}

	/**
	 * The value attribute is split on commas; for example, "1,3" checks the first and third items.
	 * The operator attribute is not read here.
	 */
	public void load(Element columnElement) throws Exception
	{
		Element filter = columnElement.getChild("filter", columnElement
				.getNamespace());
		if (filter != null) {
			String value = filter.getAttributeValue("value");
			StringTokenizer tokenizer = new StringTokenizer(value, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				int index = listModel.indexOf(token);
				listModel.setSelected(index, true);
			}
		}

	}

	/**
	 * Joins the checks in list order; for example, checks on 1 and 3 give "1,3", and no checks
	 * give "". A newly created element gets operator IN, while an existing element keeps its
	 * operator.
	 */
	public void updateElement(Element columnElement) 
	{
		List selections = listModel.getSelected();
		StringBuilder builder = new StringBuilder();
		for(Object selection : selections)
		{
			if(builder.length() > 0)
			{
				builder.append(",");
			}
			builder.append(selection);
		}
		
		Element filter = columnElement.getChild("filter", columnElement.getNamespace());
		if(filter == null)
		{
			filter = new Element("filter", columnElement.getNamespace());
			filter.setAttribute("operator","IN");
			columnElement.addContent(filter);
		}
		filter.setAttribute("value",builder.toString());
	}

	public void validateElement(Element columnElement) throws Exception
	{
		validateOperator("IN", columnElement);
	}
	
	/**
	 * Each checked string is parsed into an integer id. With nothing checked, the Filter is
	 * returned without any filter data set.
	 */
	public Filter getFilter(PersistenceView persistenceView)
	{
		Filter filter = new Filter(observanceColumn);
		
		List selections = listModel.getSelected();
		
		ArrayList<AnalysisDimensionInfo> adiList = new ArrayList<AnalysisDimensionInfo>();
		for(Object selection: selections)
		{
			int id = new Integer((String)selection);
			AnalysisDimensionInfo adi = new AnalysisDimensionInfo(id);
			adiList.add(adi);
		}
		
		if (adiList.size() > 0)
		{
			FilterData filterData = new FilterData("IN", adiList);
			ArrayList<FilterData> filterDataList = new ArrayList<FilterData>();
			filterDataList.add(filterData);
			filter.setFilterData(filterDataList);
		}
		
		return filter;

	}
	
	/**
	 * If one pass leaves nothing checked, the filter is rerun as if starting from all checked. For
	 * example, with only 1 checked and a filter-out of {1}, the first pass unchecks 1; the second
	 * checks all and unchecks 1, leaving 2 and 3.
	 */
	public void filter(Set values, boolean isIN)
	{
		boolean previouslyFiltered = listModel.getSelected().size() > 0;
		setFilterValues(listModel, values, isIN, previouslyFiltered);
		
		// If nothing is left selected, "reset" the filter by re-filtering from a full selection
		if (listModel.getSelected().size() == 0) {
			setFilterValues(listModel, values, isIN, false);
		}
	}	
			
	/**
	 * Items are compared as Integers parsed from their strings. With no prior checks, matching
	 * items are set to isIN and the rest to !isIN. With prior checks, only matching items change.
	 * For example, isIN true with values {2} and nothing checked leaves only 2 checked.
	 */
	private void setFilterValues(CheckBoxListDataModel listModel, Set values, boolean isIN, boolean previouslyFiltered)
	{
		for(int i=0; i<listModel.size(); i++)
		{
			if(!previouslyFiltered) 
				listModel.setSelected(i, true);			
			
			Object value = listModel.get(i);
			boolean containsValue = values.contains(Integer.parseInt(value.toString()));
			
			// if this listData element is contained in the selected rows, 
			// select or unselect it depending on the filter operator
			if(containsValue) 	  		
			{
				listModel.setSelected(i, isIN);  				
			}
			// if the filter does not contain this element and nothing was filtered before:
			// - if the filter isIN then set the selection false
			// - if the filter isOut then set the selection true
			// otherwise, do nothing
			else if(!previouslyFiltered)
			{	  
				listModel.setSelected(i, !isIN); 
			}                                    
		}
	}
	
	public boolean supportsFilterOutAndIn()
	{
		return true;
	}

	/**
	 * mainPanel comes from the base class. Clicks are handled by CheckBoxListCellEditor, and
	 * drawing is delegated to SeverityCellRenderer inside the checkbox renderer.
	 */
	protected void createComponent()
	{
		listModel = new CheckBoxListDataModel();
		severityList = new JList( listModel );
		severityList.setCellRenderer( new CheckBoxListCellRenderer() );
		severityList.addMouseListener( new CheckBoxListCellEditor( severityList ) );
		( (CheckBoxListCellRenderer) severityList.getCellRenderer() ).setDelegate( new SeverityCellRenderer() );
		
		ArrayList dataList = new ArrayList(); 
		dataList.add("1");
		dataList.add("2");
		dataList.add("3");
		listModel.addAll(dataList);

		JScrollPane severityListScrollPane = new JScrollPane(severityList);
		Dimension dim = new Dimension(100, 150);
		severityListScrollPane.setPreferredSize(dim);
		severityListScrollPane.setMinimumSize(dim);		
		severityListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(severityListScrollPane, BorderLayout.CENTER);
	}
}
