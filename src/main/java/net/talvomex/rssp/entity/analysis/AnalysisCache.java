/*
 * Holds observance columns and analysis views, handing columns out as clone() results through
 * lists and two lookup maps keyed by database name and i18n name. The maps are built on first
 * request and then reused, while the list getters build a new list on each call. The event details
 * column is set separately after construction.
 */
package net.talvomex.rssp.entity.analysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisCache implements Serializable{
	private List<ObservanceColumn> observanceColumns;
	private List<AnalysisView> analysisViews;
	private ObservanceColumn eventDetailsColumn;
	
	Map<String,ObservanceColumn> databaseNameMap;
	Map<String,ObservanceColumn> i18nNameMap;

	public AnalysisCache(List<ObservanceColumn> observanceColumns,
			List<AnalysisView> analysisViews){
		this.observanceColumns = observanceColumns;
		this.analysisViews = analysisViews;
	}
	
	public Map<String,ObservanceColumn> getDatabaseNameMap(){
		// Built once, so later calls return the same map holding the same column objects.
		if(databaseNameMap==null){
			databaseNameMap = new HashMap<String, ObservanceColumn>();
			for(ObservanceColumn observanceColumn : this.observanceColumns){
				// A later column with the same database name replaces an earlier one.
				databaseNameMap.put(observanceColumn.getDatabaseName(), (ObservanceColumn)observanceColumn.clone());
			}		
		}
		return databaseNameMap;
	}
	
	public Map<String,ObservanceColumn> getI18nNameMap(){
		if(i18nNameMap==null){
			i18nNameMap = new HashMap<String, ObservanceColumn>();
			for(ObservanceColumn observanceColumn : this.observanceColumns){
				i18nNameMap.put(observanceColumn.getI18nName(), (ObservanceColumn)observanceColumn.clone());
			}		
		}
		return i18nNameMap;
	}
	
	public List<ObservanceColumn> getObservanceColumns(){
		List<ObservanceColumn> clonedColumns = new ArrayList<ObservanceColumn>();
		for(ObservanceColumn observanceColumn : this.observanceColumns){
			clonedColumns.add((ObservanceColumn)observanceColumn.clone());
		}
		return clonedColumns;
	}
	
	public List<ObservanceColumn> getDisplayableObservanceColumns(){
		List<ObservanceColumn> displayableColumns = new ArrayList<ObservanceColumn>();
		for(ObservanceColumn observanceColumn : this.observanceColumns){
			// Non-displayable columns are skipped, so the result may be empty.
			if(observanceColumn.isDisplayable()){
				displayableColumns.add((ObservanceColumn)observanceColumn.clone());
			}
		}
		return displayableColumns;
	}

	public List<AnalysisView> getAnalysisViews() {
		// Unlike the column getters, returns the stored list itself.
		return analysisViews;
	}

	public void setEventDetailsColumn(ObservanceColumn details) {
		this.eventDetailsColumn = details;
	}

	public ObservanceColumn getEventDetailsColumn() {
		return eventDetailsColumn;
	}
	
}
