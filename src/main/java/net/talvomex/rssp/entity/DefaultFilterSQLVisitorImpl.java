/*
 * Turns filters into SQL-like condition text. generateSQL(PersistenceView, FilterCollection)
 * builds a category filter from the view's flags, merges the view's filters with the row filters,
 * and joins the parts. Each filter goes either to an IP or date visitor or, through
 * Filter.getSQL(this), to generateSQL(Filter), which orders its FilterData entries and renders
 * each one with generateSQL(FilterData, String). That method picks a helper by the operation
 * string to build IN, NOT IN, BETWEEN, comparison and LIKE clauses. The text uses "* " and "| " as
 * joiner tokens and "( | " … " | )" as group brackets, and removeSeparator strips "|" from clause
 * and value text.
 */
package net.talvomex.rssp.entity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.analysis.FilterMergeUtil;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.StringUtil;

public class DefaultFilterSQLVisitorImpl implements FilterSQLVisitor {
    
    /**
     * Handed to each IP and date visitor this class creates; the shown code reads it nowhere else.
     */
    private Map<String, ObservanceColumn> allColumnsMap;

    public DefaultFilterSQLVisitorImpl(Map<String, ObservanceColumn> allColumnsMap) {
        this.allColumnsMap = allColumnsMap;
    }
    /**
     * Generates SQL-string from given filter and all existing filterdata objects
     * 
     * @param f filter
     * @return SQL-query string
     */
    public String generateSQL(Filter f){
        
        // A filter named "AVPFilter" produces no SQL here.
        if(f.getName().equals("AVPFilter")){
            return "";
        }
        
        // specific handling for IP filters
        if(f.getName().contains("IP") && f.getValues() != null){
            // The IP visitor is chosen as soon as any one value is an InetAddress; an IP-named
            // filter with no InetAddress value falls through to the steps below.
            for(Object o : f.getValues()){
                if(o instanceof InetAddress){
                    return f.getSQL(new IPFilterSQLVisitorImpl(allColumnsMap));
                }
            }
        }
        
        // check for DateTime filters
        if(f.getColumn().getFilterCategory() == FilterCategory.DateTime){
            return f.getSQL(new DateFilterSQLVisitorImpl(allColumnsMap));
        }
        
        StringBuffer strbf = new StringBuffer();
        List<FilterData> filterData = f.getFilterData();
        if(!filterData.isEmpty()){
            // Reorders the list returned by getFilterData in place: entries with NOT LIKE, NOT IN,
            // BETWEEN and NOT NULL go last, in that order, after all other entries.
            sortFilterData(filterData);
            
            //Creates one filterdata object in sql
            for(int i = 0; i < filterData.size(); i++){
                
                FilterData temp = filterData.get(i);
    
                if(i == 0){
                    // The opening "( | " is written only when the first entry's operation is one
                    // that getOperator treats as the first-argument kind; otherwise nothing is
                    // written.
                    strbf.append(getOperator(temp.getOperation(), "( | ", ""));
                }
    
                // Add operator for all but first SQL statement, closing an open group first if needed
                if(i > 0){
                    // Example: an IN 'a' entry then a NOT IN 'b' entry on column col give "( | col
                    // IN ('a')  | )| col NOT IN ('b') ". At the NOT IN entry the group is still
                    // open, so " | )" closes it before the "| " joiner, and the indexOf checks let
                    // it close only once.
                    if(getOperator(temp.getOperation(), "* ", "| ").equals("| ") && strbf.indexOf("( | ") != -1 && strbf.indexOf(" | )") == -1){
                        strbf.append(" | )");
                    }
                    strbf.append(getOperator(temp.getOperation(), "* ", "| "));
                }
    
                // Add column name to SQL, if it has any values associated
                if(temp.getDataList().size() > 0){
                    strbf.append(f.getDBName(temp));
                    strbf.append(" ");
                }
                
                // append SQL code to the existing SQL statement
                strbf.append(generateSQL(temp, f.getDBName(temp)));
                
                // The closing " | )" is written at the last entry only when that entry is of the
                // first-argument kind.
                if(i == (filterData.size()-1)){                
                    strbf.append(getOperator(temp.getOperation(), " | )", ""));
                }            
            }
            return strbf.toString();
        }
        
        return strbf.toString();                
    }    
    
    /**
     * Returns the first argument for LIKE, IN, >, >=, <, <= and IS NULL, and the second for every
     * other operation string, including null.
     */
    private String getOperator(String operation, String or, String and) {
        if("LIKE".equals(operation) || 
                "IN".equals(operation) ||
                ">".equals(operation) ||
                ">=".equals(operation) ||
                "<".equals(operation) ||
                "<=".equals(operation) ||                
                "IS NULL".equals(operation)){
            return or;
        } else {
            return and;
        }        
    }

    /**
     * Sorts the filter data so that objects with the operations "NOT LIKE", "NOT IN",
     * "BETWEEN" and "NOT NULL" are moved to the end, in that order.
     * 
     * @param filterData
     */
    private void sortFilterData(List<FilterData> filterData) {
        // Each call moves its matches behind everything already in the list, so the later calls'
        // entries end up last.
        moveToEnd(filterData, "NOT LIKE");
        moveToEnd(filterData, "NOT IN");        
        moveToEnd(filterData, "BETWEEN");
        moveToEnd(filterData, "NOT NULL");            
    }

    /**
     * Moves all filter data objects that contain the defined operation to the end of the filterData
     *  list.
     * 
     * @param filterData
     * @param operation
     */
    private void moveToEnd(List<FilterData> filterData, final String operation) {
        if(filterData == null){
            return;
        }
        // Matches are removed through the iterator and re-appended together, so they keep their
        // relative order; the list must support remove and addAll.
        ArrayList stuffToMove = new ArrayList();
        Iterator it = filterData.iterator();
        while(it.hasNext()){
            FilterData fd = (FilterData) it.next();
            if(fd.getOperation().equals(operation)){
                stuffToMove.add(fd);
                it.remove();
            }
        }
        filterData.addAll(stuffToMove);
    }
    
    /**
     * 
     * Generates SQL code for a peristence view
     * 
     * @param pv
     * @return SQL string
     */
    public String generateSQL(PersistenceView pv) {
        
        // Same as the two-argument form with no row filters.
        return generateSQL(pv,null); 
     
    } // END public String generateSQL(PersistenceView pv)
    
    // rowFilterCollection holds additional row filters that are merged with the view's own filters
    public String generateSQL(PersistenceView pv, FilterCollection rowFilterCollection){
        
        boolean incFlag = pv.getFlag(PersistenceView.INCIDENT_FLAG);
        boolean excFlag = pv.getFlag(PersistenceView.EXCEPTION_FLAG);
        boolean atkFlag = pv.getFlag(PersistenceView.ATTACK_FLAG);
        boolean uncFlag = pv.getFlag(PersistenceView.UNCATEGORIZED_FLAG);

        StringBuffer buffer = new StringBuffer();
        ObservanceColumn categoryTypeColumn = pv.getAllColumnsMap().get("Category Type");
        // Setting all four flags, or none, yields an empty filter, so no category clause is
        // written.
        Filter generatedForCategory = generateFilterForCategory(categoryTypeColumn, incFlag, excFlag, uncFlag, atkFlag);
        if(!generatedForCategory.isEmpty()){
            buffer.append(generateSQL(generatedForCategory)).append(" ");
        }

        // merge rowFilterCollection and pv.getFilters()
        FilterCollection mergedFilterCollection = FilterMergeUtil.merge(pv.getFilters(), rowFilterCollection,false);

        // generateSQL(FilterCollection) returns null when no filter is active, and this check
        // keeps that null out of the buffer.
        if(mergedFilterCollection != null && mergedFilterCollection.size() > 0) {
            String fcSQL = "";
            fcSQL = generateSQL(mergedFilterCollection);
            if(fcSQL != null && !fcSQL.isEmpty()) {
                if(buffer.length() == 0){
                    buffer.append(fcSQL);
                }else{
                    // After a category clause, which already ends in a space, the result reads
                    // "<category> | <filters>".
                    buffer.append("| ").append(fcSQL);
                }
            }
        }
        return buffer.toString();
        
    } // END public String generateSQL(PersistenceView pv, FilterCollection rowFilterCollection)

    public String generateSQL(FilterCollection fc) {

        // AVPFilter entries are removed from the list that asList returns.
        List activeFilters = fc.getActive().asList();
        if(activeFilters.size() == 0){
            return null;
        }
                        
        for(int i=0; i < activeFilters.size(); i++){
            Filter f = (Filter) activeFilters.get(i); 
            if(f.getName().equals("AVPFilter")){
                activeFilters.remove(f);
                // Stepping back after a removal re-checks the index that the next filter has
                // shifted into, so adjacent AVPFilter entries are all removed.
                i--;
            }
        }
        // The array is sized after the removals, so each remaining filter has one slot.
        String[] sqlElements = new String[activeFilters.size()];
                                
        for(int i=0; i < activeFilters.size(); i++){
            Filter f = (Filter) activeFilters.get(i); 
                        
            // specific handling for IP filters
            if(f.getName().contains("IP")){
                // Each value overwrites sqlElements[i], so the last value decides whether the IP
                // visitor or this visitor renders the filter.
                for(Object o : f.getValues()){
                    if(o instanceof InetAddress){
                        sqlElements[i] = f.getSQL(new IPFilterSQLVisitorImpl(allColumnsMap));
                    } else {
                        sqlElements[i] = f.getSQL(this);
                    }
                }                
            } else { 
                // check for DateTime filters
                if(f.getColumn().getFilterCategory() == FilterCategory.DateTime){
                    sqlElements[i] = f.getSQL(new DateFilterSQLVisitorImpl(allColumnsMap));
                } else {
                    sqlElements[i] = f.getSQL(this);
                }
            }
            
        }                
        
        // The per-filter SQL parts are joined with "| ".
        return StringUtil.join(sqlElements,"| ");                            
    }
        
    /**
     * Generate SQL-code for a certain filterData object
     * 
     * @param fd filterData
     * @return SQL as string, or null in case of error
     */
    public String generateSQL(FilterData fd, String dbColumnName) {

        String outString = null;
        List dataList = fd.getDataList();

        if(!dataList.isEmpty()){
            
            // The first entry alone decides byID, and that choice applies to every entry.
            boolean byID = fd.hasID((AnalysisDimensionInfo)dataList.get(0));
            if(fd.getOperation().compareTo("IN") == 0){
                outString = dispatchIN(dataList, byID, dbColumnName);
            }
            else if(fd.getOperation().compareTo("BETWEEN") == 0){
                outString = dispatchBETWEEN(dataList, byID);
            }
            else if(fd.getOperation().compareTo("NOT IN") == 0){
                outString = dispatchNOTIN(dataList, byID);                
            }
            else if(fd.getOperation().compareTo(">") == 0){
                outString = dispatchGREATERTHAN(dataList, byID);
            }
            else if(fd.getOperation().compareTo("<") == 0){
                outString = dispatchLESSTHAN(dataList, byID);
            }
            else if(fd.getOperation().compareTo(">=") == 0){
                outString = dispatchGREATERTHANOREQUAL(dataList, byID);                
            }
            else if(fd.getOperation().compareTo("<=") == 0){
                outString = dispatchLESSTHANOREQUAL(dataList, byID);
            }
            else if(fd.getOperation().compareTo("LIKE") == 0){
                outString = dispatchLIKE(dataList, byID, dbColumnName);
            }
            else if(fd.getOperation().compareTo("NOT LIKE") == 0){
                outString = dispatchNOTLIKE(dataList, byID, dbColumnName);
            }
            else if(fd.getOperation().compareTo("IS NULL") == 0){
                outString = dispatchISNULL(dbColumnName);
            }
            else if(fd.getOperation().compareTo("NOT NULL") == 0){
                outString = dispatchNOTNULL();
            }else{
                // An operation not listed here returns "" rather than null. Null results come from
                // an empty data list or from a helper that rejects its entry count.
                return "";
            }
        }

        if(outString != null){
            // The regex \" matches a literal double quote, so every double quote is removed from
            // the clause.
            outString = outString.replaceAll("\\\"", "");
        }

        return outString;
    }
                    
    private String dispatchISNULL(String dbColumnName) {
        // Creates special filter to fetch all null values and nothing else        
        List l = new ArrayList(1);
        // A one-entry list built from null goes through dispatchIN. It takes the null branch there
        // when get yields null, or when the entry's id is -1 and its value is null.
        l.add(new AnalysisDimensionInfo(null));
        return dispatchIN(l, false, dbColumnName);                
    }        
    
    private String dispatchNOTNULL() {        
        // The same as IS NULL (see dispatchISNULL method), with the exception that 
        // the NOT IN query is used instead of IN
        List l = new ArrayList(1);
        l.add(new AnalysisDimensionInfo(null));
        return dispatchNOTIN(l, false);        
    }
            
    /**
     * Example: values a and b give "NOT IN ('a', 'b') ". A value that is null, or the text "null",
     * is written unquoted by handleNULL.
     */
    private String dispatchNOTIN(List dataList, boolean byID ) {
        // returns null in case of error
        String outString = null;
        
        if( !dataList.isEmpty() ){

            outString = "NOT IN ";

            Iterator colIter = dataList.iterator();                        
            outString += "(";
            while(colIter.hasNext()){
                outString += handleNULL(((AnalysisDimensionInfo)colIter.next()).get(byID));
                if(colIter.hasNext()){
                    outString += ", ";
                }
            }
            outString += ") ";
        }
        return removeSeparator(outString);
    }
		
    private String dispatchIN(List dataList, boolean byID, String dbColumnName ) {
    	// returns null in case of error
    	String outString = null;
        boolean hasNull = false;    	
    	    	
        if( !dataList.isEmpty() ) {
            
            outString = "IN ";
            outString += "(";
            for(int i = 0; i < dataList.size(); i++){
            	            	
            	Object value = ((AnalysisDimensionInfo)dataList.get(i)).get(byID);
            	// An entry counts as null when get yields null, or when its id is -1 and its value
            	// is null. Such entries add no item to the list.
            	if(value == null || 
                        (!(((AnalysisDimensionInfo)dataList.get(i)).getId() != -1) && 
                        !(((AnalysisDimensionInfo)dataList.get(i)).getValue() != null))){
                    hasNull = true;
            	} else {
                    // The endsWith("(") check stops a leading comma when the entries before this
                    // one were null.
                    if(i != 0 && !outString.endsWith("(")){
                        outString += ", ";                    	
                    }
                    outString += quote(value);
            	}
                        			              
            }
            outString += ") ";
        }
        
        // A null value among the values is handled as a special case: a separate
        // IN ( null ) clause for the column is appended to the other values, or used
        // alone if null is the only value.
        if(hasNull){
            // Example with column col and values a and null: "IN ('a') * col IN ( null )". When
            // null is the only entry, the text is reset and becomes just "IN ( null )".
            if(dataList.size() > 1){
                outString += "* ";
                outString += dbColumnName + " ";
            } else {
                outString = "";
            }            
            outString += "IN ";
            outString += "(";            
            outString += " null ";                            
            outString += ")";            
        }        
        
        return removeSeparator(outString);
	}
	
	private String dispatchBETWEEN(List dataList, boolean byID ) {
       
        // At least two entries are needed. The first two give the bounds, e.g. "BETWEEN '1' AND
        // '5' ", and any further entries are ignored; with fewer, the result is null.
        if( !dataList.isEmpty() && dataList.size() > 1) {

            String outString = "BETWEEN ";                

            outString += quote(((AnalysisDimensionInfo)dataList.get(0)).get(byID));
            outString += " AND ";
            outString += quote(((AnalysisDimensionInfo)dataList.get(1)).get(byID)) + " ";

            return removeSeparator(outString);
        }

        return null;
	}
	
    private String dispatchGREATERTHAN(List dataList, boolean byID ) {        
        return analysisDimToString(dataList, ">", byID);        
	}
	
    private String dispatchGREATERTHANOREQUAL(List dataList, boolean byID ) {
        return analysisDimToString(dataList, ">=", byID);        
	}
	
    private String dispatchLESSTHANOREQUAL(List dataList, boolean byID) {
        return analysisDimToString(dataList, "<=", byID);        
	}
	
    private String dispatchLESSTHAN(List dataList, boolean byID) {        
        return analysisDimToString(dataList, "<", byID);        
	}
	
    private String dispatchLIKE(List dataList, boolean byID, String dbColumnName) {
        return analysisDimToString(dataList, "LIKE", dbColumnName, byID);        
	}
	
    private String dispatchNOTLIKE(List dataList, boolean byID, String dbColumnName) {
        return analysisDimToString(dataList, "NOT LIKE", dbColumnName, byID);        
	}

	//////////////////////////// Helper functions //////////////////////////////
	    
    private String analysisDimToString(List<AnalysisDimensionInfo> dataList, String operation, boolean byID) {
       
        // Exactly one entry is required, e.g. "> '10' "; zero or several entries give null.
        if( !dataList.isEmpty() && dataList.size() == 1) {

            String outString =  operation + " ";

            outString += quote(dataList.get(0).get(byID)) + " ";

            return removeSeparator(outString);
        }

        return null;
	}
    
    /**
     * Example for LIKE on column col with values ab* and c: "LIKE 'ab%' * col LIKE 'c' ". NOT LIKE
     * joins with "| " instead, and these joiners stay in the output because removeSeparator runs
     * only on the values here.
     */
    private String analysisDimToString(List<AnalysisDimensionInfo> dataList, String operator, String dbColumnName, boolean byID) {

        if(!dataList.isEmpty()){
            
            // every further value repeats the column name and operator; '*' wildcards become '%'
            StringBuffer out = new StringBuffer();
            for(int i=0; i < dataList.size(); i++){
                if(i > 0){
                    out.append(getOperator(operator, "* ", "| ")).append(dbColumnName).append(" ");
                }
                out.append(operator).append(" ");
                String tempVal = (dataList.get(i)).get(byID);
                tempVal = tempVal.replace('*', '%');            
                // removeSeparator drops "|" from each value before it is quoted, so a value never
                // adds a separator token to the output.
                out.append(quote(this.removeSeparator(tempVal))).append(" ");
            }
            
            return out.toString();        
        }
        
        return null;
    }

	/**
	 * Checks if given value is null or string "null" (case insensitive). If true, returns the value 
	 * without the quotation marks. Otherwise returns the value surrounded with apostrophes ('value').
	 *  
	 * @param value
	 * @return object.toString()
	 */
    private String handleNULL(Object value) {
        // A Java null and any text equal to "null" ignoring case are both written unquoted,
        // followed by a space; for example "NULL" becomes "NULL ".
        if(value == null){
            value = "null";
        }
        if(value.toString().equalsIgnoreCase("null")){
            
            return value.toString() + " ";
            
        } else {
            
            return quote(value);
        
        }
    }

    /**
     * Returns the value as an SQL string literal. The values come from AnalysisDimensionInfo.get,
     * which has already doubled their apostrophes ('O''Neil'). A null value becomes 'null'.
     */
    private String quote(Object value) {
        return "'" + String.valueOf(value) + "'";
    }
    
    public Filter generateFilterForCategory(ObservanceColumn categoryColumn, boolean incFlag, 
            boolean excFlag, boolean uncFlag, boolean atkFlag) {

        ArrayList adiList = new ArrayList(3);
        boolean e = excFlag;
        boolean a = atkFlag;
        boolean i = incFlag;
        FilterData fData;
       
        // Example: incFlag and uncFlag set with the others clear flips e and a to true and i to
        // false, giving NOT IN with entries E and A. Only excFlag set gives IN with entry E.
        if ((incFlag && excFlag && uncFlag && atkFlag) ||
                !incFlag && !excFlag && !uncFlag && !atkFlag) {
            Filter empty = new Filter(categoryColumn);
            // The cleared filter is what makes isEmpty true in generateSQL(PersistenceView,
            // FilterCollection), so no category clause is written.
            empty.clear();
            return empty;
        } else {
            if (uncFlag) {
                fData = new FilterData("NOT IN", adiList);
                e = !e;
                a = !a;
                i = !i;
            } else {
                fData = new FilterData("IN", adiList);
            }
            
            if (e) {
                adiList.add(makeADIForFlag("E"));
            }
            if (a) {
                adiList.add(makeADIForFlag("A"));
            }
            if (i) {
                adiList.add(makeADIForFlag("I"));
            }
            Filter filter = new Filter(categoryColumn);
            ArrayList filterDataList = new ArrayList(1);
            filterDataList.add(fData);
            filter.setFilterData(filterDataList);
            return filter; 
        }
        
    }
    
    private static AnalysisDimensionInfo makeADIForFlag(String adiString) {
        return new AnalysisDimensionInfo(adiString);
    }
    
    /**
     * Strips every "|" character; null passes through unchanged.
     */
    private String removeSeparator(String in) {

        if(in == null){
            return null;
        }
        return in.replaceAll("\\|","");
    }

}
