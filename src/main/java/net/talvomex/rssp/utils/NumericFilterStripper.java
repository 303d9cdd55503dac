/*
 * Drops every filter whose name exactly matches one of eleven restricted names and returns a new
 * FilterCollection built from the filters that remain. Nothing in the input list is modified.
 */
package net.talvomex.rssp.utils;

import java.util.ArrayList;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;

/**
 * Utility for stripping out restricted columns and filters from filter collections
 */
public class NumericFilterStripper {
    protected String[] restrictedColumns = {
		"Cleared Count",
		"Count",
		"Attacking Hosts",
		"Targeted Hosts",
		"Object Count",
		"Tag Count",
		"High Count",
		"Medium Count",
		"Low Count",
		"Min Observance Date",
		"Max Observance Date"
    };
    
	public FilterCollection strip(FilterCollection activeFilters){
		
		
		ArrayList output = new ArrayList();
		boolean passed = true;
		// The cast requires asList to return an ArrayList; any other List type throws
		// ClassCastException.
		ArrayList filtersList = (ArrayList)activeFilters.asList();
		for(int i=0; i<filtersList.size(); i++){
			passed = true;
			Filter f = (Filter)filtersList.get(i);
			for(int j=0; j<restrictedColumns.length; j++){
				// compareTo returning 0 means an exact, case-sensitive match, so a filter named
				// "count" is kept.
				if (f.getName().compareTo(restrictedColumns[j]) == 0){
					passed = false;	
				}
			}
			if (passed){
				output.add(f);
			}
		}
		// need to return a new Filter Collection
		FilterCollection outputFilterCol = new FilterCollection(output);
		return outputFilterCol;
	}
	
	public String[] getRestricted(){
		// This is the array itself, so a caller that changes it also changes what later strip
		// calls remove.
		return restrictedColumns;
	}

}
