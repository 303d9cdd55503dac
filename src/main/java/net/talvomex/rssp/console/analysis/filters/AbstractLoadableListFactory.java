/*
 * Keeps a column's filter elements in a list model and converts them to and from two stored forms:
 * the Filter and FilterData objects of a persistence view, and the filter children of a JDOM
 * column element. Range elements (BETWEEN, NOT BETWEEN) carry a start and an end value; all others
 * carry a single start value. Loading from a view replaces the list, loading from XML appends to
 * it, updateElement writes the list back into XML, and getFilter builds the query-side Filter.
 * filter merges a set of chosen values into the list as IN or NOT IN elements. Subclasses supply
 * the conversion between stored values and strings.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

public abstract class AbstractLoadableListFactory extends AbstractFilterFactory {
	
	/**
	 * Holds AbstractFilterListDataElement objects. Subclasses may replace it, and every method
	 * here reads the current field.
	 */
	protected DefaultListModel listModel = new DefaultListModel();
	
	protected AbstractLoadableListFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy){
		super(observanceColumn, strategy);
	}
	
	@SuppressWarnings("unchecked")
	public void load(PersistenceView view) {
		// Cleared first, so a view without a filter or filter data for this column leaves an empty
		// list.
		listModel.removeAllElements();

		FilterCollection fc = view.getFilters();
		Filter filter = fc.getFilter(observanceColumn);

		if(filter == null) return;

		List<FilterData> dataList = filter.getFilterData();

		if ((dataList == null) || (dataList.size() == 0)) {	
			return;
		}

		for (FilterData data : dataList) {	
			List<AnalysisDimensionInfo> list = data.getDataList();
			String operation = data.getOperation();
	
			// A range with exactly two values becomes one element, and a null value becomes an
			// empty string instead of going through getFilterValue. A range with any other count
			// falls to the per-value branch below.
			if (isBetweenOperator(operation) && (list.size() == 2)) {
				AnalysisDimensionInfo info = list.get(0);
				String startValue = info.getValue() != null ? 
										this.getFilterValue(info)	
										: "";
				AnalysisDimensionInfo info1= list.get(1);
				String endValue = info1.getValue() != null ?
									this.getFilterValue(info1)			
								: "";
	
				AbstractFilterListDataElement element = 
					AbstractFilterListDataElement.create(startValue, endValue, operation, observanceColumn.getDatabaseName());
				listModel.addElement(element);
			}
			else {
				// Each value becomes its own element with an empty end. For example, an IN
				// FilterData with values 1, 2 and 3 yields three IN elements.
				for (AnalysisDimensionInfo analysisDimensionInfo : list) {	
					String startValue = this.getFilterValue(analysisDimensionInfo);
					AbstractFilterListDataElement element = 
						AbstractFilterListDataElement.create(startValue, "", operation, observanceColumn.getDatabaseName());
					listModel.addElement(element);
				}
			}
		} 
	}

	@SuppressWarnings("unchecked")
	public void load(Element columnElement) throws Exception {
		// Unlike load(PersistenceView), this does not clear the list, so elements are appended to
		// what it already holds.
		List filterElements = columnElement.getChildren("filter", columnElement.getNamespace());
		for (Object object : filterElements) {
			Element filterElement = (Element)object;
			String operator = filterElement.getAttributeValue("operator");
			if(isBetweenOperator(operator)) {
				String start = filterElement.getAttributeValue("start");
				String end = filterElement.getAttributeValue("end");
				AbstractFilterListDataElement element = 
					AbstractFilterListDataElement.create(start, end, operator, observanceColumn.getDatabaseName());
				listModel.addElement(element);
			}
			else{
				String value = filterElement.getAttributeValue("value");
				// StringTokenizer splits on commas and skips empty tokens. For example, value
				// "a,,b" with operator IN gives two IN elements, a and b.
				StringTokenizer tokenizer = new StringTokenizer(value, ",");
				while(tokenizer.hasMoreTokens()){
					AbstractFilterListDataElement element = 
						AbstractFilterListDataElement.create(tokenizer.nextToken(), "", operator, observanceColumn.getDatabaseName());
					listModel.addElement(element);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateElement(Element columnElement) {
			List filterElements = columnElement.getChildren("filter", columnElement.getNamespace());
			// Iterates backwards because removeContent shrinks the live children list, and forward
			// iteration would skip the child after each removal. Only children with hidden="true"
			// are kept; a missing attribute parses as false, so such children are removed.
			for (int i = filterElements.size() - 1; i >= 0; i--) {
				Element filterElement = (Element)filterElements.get(i);
				boolean hidden = Boolean.parseBoolean(filterElement.getAttributeValue("hidden"));
				if(!hidden){
					columnElement.removeContent(filterElement);
				}
			}
	
			// Each list element then becomes one new filter child, placed after the kept hidden
			// ones. Single-value elements get one child each, which load(Element) reads back as
			// one token.
			Enumeration enumeration = this.listModel.elements();
			while(enumeration.hasMoreElements()){
				AbstractFilterListDataElement element = (AbstractFilterListDataElement) enumeration.nextElement();
				Element filterElement = new Element("filter",columnElement.getNamespace());
				filterElement.setAttribute("operator", element.getOperation());
				if(isBetweenOperator(element.getOperation())) {
					filterElement.setAttribute("start", element.getStartValue());
					filterElement.setAttribute("end", element.getEndValue());
				}
				else{
					filterElement.setAttribute("value", element.getStartValue());
				}
				columnElement.addContent(filterElement);
			}
	}

	@SuppressWarnings("unchecked")
	public Filter getFilter(PersistenceView persistenceView) {
		// For an empty list, the Filter is returned without filter data being set here.
		Filter filter = new Filter(observanceColumn);
		if(!this.listModel.isEmpty()){
			Enumeration enumeration = this.listModel.elements();
			List<FilterData> filterDataList = new ArrayList<FilterData>();
			Map<String, List<AnalysisDimensionInfo>> analysisDimensionInfoMap = new HashMap<String, List<AnalysisDimensionInfo>>();
			while(enumeration.hasMoreElements()){
				AbstractFilterListDataElement element = (AbstractFilterListDataElement) enumeration.nextElement();
				// Range and null-check elements each become their own FilterData in list order;
				// all others are grouped by operation.
				if(isBetweenOperator(element.getOperation())){
					filterDataList.add(createBetweenFilterData(element));
				}else if(isNullOperator(element.getOperation())){
					filterDataList.add(createNullFilterData(element));
				}else{
					addAnalysisDimensionInfo(element, analysisDimensionInfoMap);
				}
			}

			// Grouped entries follow HashMap order, not list order, and come after all range and
			// null entries. For example, elements IN a, > 5, IN b give FilterData("IN", [a, b])
			// and FilterData(">", [5]).
			for(String operation: analysisDimensionInfoMap.keySet()){
				List<AnalysisDimensionInfo> dimensionInfo = analysisDimensionInfoMap.get(operation);
				FilterData filterData = new FilterData(operation, dimensionInfo);
				filterDataList.add(filterData);
			}

			filter.setFilterData(filterDataList);
		}

		return filter;
	}
	
	/**
	 * Case-insensitive, so a stored "between" is also treated as a range.
	 */
	private boolean isBetweenOperator(String operator){
		return "BETWEEN".equalsIgnoreCase(operator) ||
			"NOT BETWEEN".equalsIgnoreCase(operator);
	}
	
	private boolean isNullOperator(String operator){
		return "IS NULL".equalsIgnoreCase(operator) ||
			"NOT NULL".equalsIgnoreCase(operator);
	}
	
	protected void addAnalysisDimensionInfo(AbstractFilterListDataElement element, Map<String, List<AnalysisDimensionInfo>> analysisDimensionInfoMap){
		AnalysisDimensionInfo dimensionInfo = createDimensionInfo(element.getStartValue());
		// One list is created per operation on first use; the put re-stores the same list and only
		// matters that first time.
		List<AnalysisDimensionInfo> dimensionInfoList = analysisDimensionInfoMap.get(element.getOperation());
		if(dimensionInfoList == null){
			dimensionInfoList = new ArrayList<AnalysisDimensionInfo>();
		}
		dimensionInfoList.add(dimensionInfo);
		analysisDimensionInfoMap.put(element.getOperation(), dimensionInfoList);
	}
	
	private FilterData createNullFilterData(AbstractFilterListDataElement element){
		
		assert (element != null);

		// A null check carries one AnalysisDimensionInfo with a null value. The assert only runs
		// when assertions are enabled.
		return new FilterData(element.getOperation(), new AnalysisDimensionInfo(null));
	}
	
	private FilterData createBetweenFilterData(AbstractFilterListDataElement element){
		// Start goes in first and end second; load(PersistenceView) reads them back from index 0
		// and 1. A null element yields null.
		if(element != null){
			ArrayList<AnalysisDimensionInfo> dimensionInfoList = new ArrayList<AnalysisDimensionInfo>();
			String operationName = element.getOperation();
			AnalysisDimensionInfo dimensionInfo = createDimensionInfo(element.getStartValue());
			dimensionInfoList.add(dimensionInfo);
			dimensionInfo = createDimensionInfo(element.getEndValue());
			dimensionInfoList.add(dimensionInfo);
			return new FilterData(operationName, dimensionInfoList);
		}	
		return null;
	}
	
	protected abstract String getFilterValue(AnalysisDimensionInfo dimensionInfo);

	protected abstract AnalysisDimensionInfo createDimensionInfo(String value);
	
	/**
	 * Matches are collected into a separate list using an exact, case-sensitive contains test, so
	 * callers can remove them from the model without disturbing an enumeration.
	 */
	protected List<AbstractFilterListDataElement> getFilterElements(List<String> operations){
		List<AbstractFilterListDataElement> filterElements = new ArrayList<AbstractFilterListDataElement>();
		Enumeration e = this.listModel.elements();
		while(e.hasMoreElements()){
			AbstractFilterListDataElement element = (AbstractFilterListDataElement) e.nextElement();
			
			if(operations.contains(element.getOperation())){
				filterElements.add(element);
			}
		}
		
		return filterElements;
	}
	
    @Override
    public void filter(Set values, boolean isIN)
    {
    	// isIN chooses the operations of the added elements: IN with IS NULL, or NOT IN with NOT
    	// NULL.
    	String instantiatedValueOperation = isIN ? "IN" : "NOT IN";
    	String nullValueOperation = isIN ? "IS NULL": "NOT NULL";

    	List<String> operations = new ArrayList<String>(2);
    	operations.add("IN");
    	operations.add("NOT IN");
    	// Existing IN and NOT IN elements are both candidates for removal, whatever isIN is.
    	List<AbstractFilterListDataElement> matchingFilterElements = getFilterElements(operations);
    	for(AbstractFilterListDataElement matchingFilterElement: matchingFilterElements){
    		boolean remove = false;
    		try {
    			// if we don't get a number format exception, 
    			// remove the element if its value is contained
    			// in the filtered-in/out set.
    			int num = Integer.parseInt(matchingFilterElement.getStartValue());
            	if(values.contains(num)){
            		remove = true;
            	}
            } catch (NumberFormatException nfe) {
            	if(values.contains(matchingFilterElement.getStartValue())){
            		remove = true;
            	}
            }
    		if(remove){
    			listModel.removeElement(matchingFilterElement);
    		}
    	}

    	// Every non-null value is then added with the requested operation, so a matched element
    	// removed above returns once, with that operation.
    	Iterator iterator = values.iterator();
        while(iterator.hasNext()) {
           Object value = iterator.next();
           if(value != null) {
              listModel.addElement(AbstractFilterListDataElement.create(value.toString(), "", instantiatedValueOperation, observanceColumn.getDatabaseName()));
           }
        }
        
        // Existing null checks are replaced only when the set contains null; otherwise they are
        // left untouched.
        boolean hasNull = values.contains(null);
        if(hasNull){
        	// null value filter elements currently in the filter
        	// element list are replaced by a single new one.
        	List<String> operations1 = new ArrayList<String>(2);
        	operations1.add("IS NULL");
        	operations1.add("NOT NULL");
        	List<AbstractFilterListDataElement> matchingFilterElements1 = getFilterElements(operations1);
        	for(AbstractFilterListDataElement matchingFilterElement: matchingFilterElements1){
        			listModel.removeElement(matchingFilterElement);
        	}
        	listModel.addElement(AbstractFilterListDataElement.create("", "", nullValueOperation, observanceColumn.getDatabaseName()));
        }
    }

}
