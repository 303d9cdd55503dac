package net.talvomex.rssp.console.analysis.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.I18nIpr;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * Loads the IP location choices into a multi-choice UI and checks the ones selected by the view's
 * filter or by a cml column element.
 */
public class IpLocationListLoaderImpl implements DatabaseListLoader {

	protected MultiChoiceFilterUI multiChoiceUI;
	
	private Element columnElement;
	
	private I18nIpr i18nIpr = null;
	
	private WindowContext context = null;
	
	/**
	 * Returns true if the UI element has been loaded with a list of values.
	 * @return true if loaded
	 */
	private boolean hasBeenLoaded(){
		// The list counts as loaded once it has any items, so an empty result is fetched again on
		// the next load.
		return multiChoiceUI.getModel().size() > 0;
	}
	
	public void load(PersistenceView view, ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel) {
		
		// Get a WindowContext reference; only available from a client strategy.
		if ( strategy instanceof ClientFilterBuilderStrategy ) {
			context = ((ClientFilterBuilderStrategy)strategy).getContext().getWindowContext();
		}
		
		// A stored column element means the column came from a cml file, whose selections are read
		// from that element.
		if (columnElement != null){	//we were created from a cml file; format is slightly different
			lazilyLoad( observanceColumn, strategy, mainPanel);
		} else {
			populateListModel( observanceColumn, strategy, mainPanel);
		}
		
		FilterData filterData = this.getFilterList(view, observanceColumn);
		
		//Set appropriate checkboxes.
		CheckBoxListDataModel listModel = multiChoiceUI.getModel();
		ArrayList<AnalysisDimensionInfo> filterList = (ArrayList<AnalysisDimensionInfo>)filterData.getDataList();
		
		//loop through all possible items
		for (int i = 0; i < listModel.size(); i++){	
			AnalysisDimensionInfo dim = (AnalysisDimensionInfo)listModel.get(i);
			
			// NOT IN filters are shown by checking every item that is absent from the filter list,
			// so the checked set always shows what is included.
			if (filterData.getOperation().equals("NOT IN")){
				//if operation is NOT IN, then select the items that are NOT in the filterList.
				boolean containsValue = filterList.contains(dim);
				listModel.setSelected(i, (containsValue == false) ? true : false);
			}
			else listModel.setSelected(i, filterList.contains(dim)); //for "IN" operations, just select what is in the filterList.
		}
	}
	
	public void load( Element columnElement, ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel) throws Exception{
		this.columnElement = columnElement;	//needed later to populate the list
		
		//does this column actually have values listed in it?
		Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());
		// Without a filter child the list is left unfilled here and filled later by load with a
		// view.
		if (filterElement != null) lazilyLoad( observanceColumn, strategy, mainPanel);
		
	}
	/**
	 * Only the first filter data entry is used; with no filter, an empty IN filter leaves every
	 * item unchecked.
	 */
	private FilterData getFilterList(PersistenceView view, ObservanceColumn observanceColumn){
        FilterCollection fc = view.getFilters();
        
        Filter filter = fc.getFilter(observanceColumn);
        
        if (filter != null){
        	List<FilterData> dataList = filter.getFilterData();
        	if (dataList != null && dataList.size() > 0)
        		return dataList.get(0);
        }
        
        //If there currently isn't a filter, then initialize a FilterData object.
        return new FilterData("IN", new ArrayList());
    }
	
	/**
	 * We were loaded from the cml file. Populate the UI element from the columnElement
	 * @param observanceColumn
	 * @param strategy
	 * @param mainPanel
	 */
	private void lazilyLoad( ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel) {
		// Cml selections are applied only on the first fill, so later calls do not overwrite what
		// the user changed.
		if( !hasBeenLoaded()){
			populateListModel( observanceColumn, strategy, mainPanel );
			
			CheckBoxListDataModel listModel = multiChoiceUI.getModel();
			Element filterElement = columnElement.getChild( "filter", columnElement.getNamespace());
			if( filterElement != null){
				String value = filterElement.getAttributeValue( "value");
				String isId = filterElement.getAttributeValue( "isId");
				// The value attribute is a comma-separated list, such as "3,7", matched by id when
				// isId is true and by value otherwise; a missing value attribute throws.
				StringTokenizer tokenizer = new StringTokenizer( value, ",");
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if( Boolean.parseBoolean( isId)) {
						// A token that is not an integer throws NumberFormatException.
						int id = Integer.parseInt( token);
					
						for( int i=0; i<listModel.size(); i++) {
							AnalysisDimensionInfo dimension = (AnalysisDimensionInfo)listModel.get(i);
							if( dimension.getId() == id) {
								listModel.setSelected(i, true);
							}
						}
					}
					else {
						AnalysisDimensionInfo dimension = new AnalysisDimensionInfo(token);
						int index = listModel.indexOf(dimension);	//this will match based on value inside dimension
						if (index > -1)
							listModel.setSelected(index, true);
					}
				}
			}
		}
	}
	
	/**
	 * Populate the UI element with the list of IP location values.
	 * @param observanceColumn
	 * @param strategy
	 * @param mainPanel
	 */
	private void populateListModel( ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel ) {
		if (!hasBeenLoaded()){
			ArrayList<AnalysisDimensionInfo> allValues = loadIpLocationValues( observanceColumn );
			
			CheckBoxListDataModel listModel = multiChoiceUI.getModel();
			if ( allValues != null && !allValues.isEmpty() ) {
				listModel.addAll( allValues );
			}
		}
	}
	
	/**
	 * @param column ObservanceColumn
	 */
	private ArrayList<AnalysisDimensionInfo> loadIpLocationValues(ObservanceColumn column) {
		
		// Any failure while reading the enum ids yields whatever was collected so far, possibly an
		// empty list, and never an exception.
		ArrayList<AnalysisDimensionInfo> returnArray = new ArrayList<AnalysisDimensionInfo>(300);
		try {
			if (i18nIpr == null) {
				i18nIpr = I18nIpr.getInstance(column.getSiteCmlDir());
			}
			int[] eIds = i18nIpr.getIprEnumIdList();
			
			for (int i = 0; i < eIds.length; i++) {
				returnArray.add(new AnalysisDimensionInfo(Integer.valueOf(eIds[i])));
			}
		} catch (Exception e) {
			// Do nothing here.
		}
		
		return returnArray;
	}
	
	public Element getColumnElement(){
		return columnElement;
	}
	
	public void setColumnElement(Element colElement){
		columnElement = colElement;
	}
	
	public MultiChoiceFilterUI getMultiChoiceFilterUI() {
		return this.multiChoiceUI;
	}
	
	public void setMultiChoiceFilterUI(MultiChoiceFilterUI mcfUI) {
		multiChoiceUI = mcfUI;
	}
}
