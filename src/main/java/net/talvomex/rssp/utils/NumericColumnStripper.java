/*
 * Holds one flag per entry of AnalysisFilterConstants.RESTRICTED_COLUMNS, matched by position, and
 * removes restricted columns whose flag is false from column lists and views. Flags start false
 * and become true through setExclusionOnColumn. Names are compared exactly against the column's
 * database name.
 */
package net.talvomex.rssp.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.constants.AnalysisFilterConstants;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Utility for stripping out restricted columns from observance column lists
 * Filters already have a similar class for themselves, so this is to assist in the same purpose
 * so we can turn off/on certain fields/columns    
 */
public class NumericColumnStripper {
	
	/**
	 * Index i belongs to RESTRICTED_COLUMNS[i]; true keeps that column even though it is
	 * restricted.
	 */
	private boolean[] allowedColumns = new boolean[AnalysisFilterConstants.RESTRICTED_COLUMNS.length];
	
	/**
	 * Resets every flag to false when called.
	 */
	public void NumericColumnStriper(){
		for (int i =0; i<allowedColumns.length; i++){
			allowedColumns[i] = false;
		}
	}
	
	/**
	 * Names that are not in the restricted list are ignored, because the search returns -1 for
	 * them.
	 */
	public void setExclusionOnColumn(String analysisFilterConstantDBType){
		int locationInArray = searchRestrictedColumns(analysisFilterConstantDBType);
    	if(locationInArray >= 0){
    		allowedColumns[locationInArray] = true;
    	}
	}
	
	public boolean isExclusionOnColumn(String analysisFilterConstantDBType){
		int locationInArray = searchRestrictedColumns(analysisFilterConstantDBType);
		if(locationInArray >= 0){
			return allowedColumns[locationInArray];
		}
		else{
			return false;
		}
	}
	
	/**
	 * Linear search that returns the first matching position, or -1 when nothing matches.
	 */
	private int searchRestrictedColumns(String analysisFilterConstantDBType){
		for (int i =0; i<AnalysisFilterConstants.RESTRICTED_COLUMNS.length; i++){
			if (AnalysisFilterConstants.RESTRICTED_COLUMNS[i].equals(analysisFilterConstantDBType)){
				return i;
			}
		}
		return -1;
	}
	
	public List<ObservanceColumn> strip(List<ObservanceColumn> columns){
	
		
		// Removal goes through the iterator, so the list is changed in place and must support
		// remove; the same list is returned.
		for(Iterator<ObservanceColumn> iter = columns.iterator(); iter.hasNext();){
			ObservanceColumn column = iter.next();
			for(int j=0; j< AnalysisFilterConstants.RESTRICTED_COLUMNS.length; j++){
				if(column.getDatabaseName().equals(AnalysisFilterConstants.RESTRICTED_COLUMNS[j])){
					if(! allowedColumns[j]){
						iter.remove();
					}
				}
			}
		}
		
		return columns;
		
	}
	
	public String[] getRestricted(){
		return AnalysisFilterConstants.RESTRICTED_COLUMNS;
	}
	
	public PersistenceView removeNumericColumnsAndSorts(PersistenceView view){
		List restrictedColumns = Arrays.asList(AnalysisFilterConstants.RESTRICTED_COLUMNS);
		// A copy is filtered so that removal does not disturb the loop over the view's own list.
		List<ObservanceColumn> visibleColumns = new ArrayList<ObservanceColumn>(view.getColumns());
		for(ObservanceColumn observanceColumn: view.getColumns()){
			// For example, a restricted column with an unset flag is removed, while an
			// unrestricted column is always kept.
			if(restrictedColumns.contains(observanceColumn.getDatabaseName()) && !isExclusionOnColumn(observanceColumn.getDatabaseName())){
				visibleColumns.remove(observanceColumn);
			}
		}
		view.setColumns(visibleColumns);
		return view;
	}
	

}
