/*
 * Carries analysis filter criteria into the response rule transformation as static state. The
 * instance setters write static fields, so every instance and the static getFilterName see the
 * values set last. The tag and severity lists hold AnalysisDimensionInfo entries, and the IP lists
 * hold address strings. All indexed getters take 1-based positions.
 */
package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;

public class ResponseRuleParamObject {
	
	

	public static String filterName;
	
	public static List tagNameList = new ArrayList();
	public static List severityList = new ArrayList();
	public static List sourceIPList = new ArrayList();
	public static List targetIPList = new ArrayList();
	public static List avpNameList = new ArrayList();	
	public static Map avpMap = new HashMap();
	
	public ResponseRuleParamObject(){
		
	}
	
	public static String getFilterName(){
		return filterName;
	}
	
	public void setFilterName( String filterNamePassed){
		filterName = filterNamePassed;
	}
	
	public void setTagNameList(List list){
		tagNameList = list;
	}
	public int getTagNameListSize(){
		return tagNameList.size();
	}

	/**
	 * Positions are 1-based: i = 1 reads element 0, and i = 0 or i greater than the size throws
	 * IndexOutOfBoundsException.
	 */
	public String getTagName(int i) {
		return (String)( (AnalysisDimensionInfo) tagNameList.get(i - 1)).getValue();
	}	
	
	
	public void setSeverityList(List list){
		severityList = list;
	}
	public int getSeverityListSize(){
		return severityList.size();
	}
	
	public String getSeverity(int i) {
		// Unlike getTagName, the value is turned into text with toString instead of being cast to
		// String.
		return ( (AnalysisDimensionInfo) severityList.get(i - 1)).getValue().toString();
	}	
	
    
	
	public void setSourceIPList(List list){
		sourceIPList = list;
	}
	public int getSourceIPListSize(){
		return sourceIPList.size();
	}
	
	public String getSourceIP(int i) {
		return (String) sourceIPList.get(i - 1);
	}
	
	public void setTargetIPList(List list){
		targetIPList = list;
	}
	public int getTargetIPListSize(){
		return targetIPList.size();
	}
	public String getTargetIP(int i) {
		return (String) targetIPList.get(i - 1);
	}

	/**
	 * Setting the map also rebuilds avpNameList from its keys, so getAvpName positions follow the
	 * map's key iteration order and stay in step with the map just set.
	 */
	public void setAvpMap(Map map){
		avpMap = map;
		setAvpNameList();
	}

	private void setAvpNameList() {
        
		Set keys = avpMap.keySet();
		avpNameList = new ArrayList(keys.size());
		
		for (Iterator i = keys.iterator(); i.hasNext();) {
        	String name = (String) i.next();
        	avpNameList.add(name);
        }		
	}
	public int getAVPListSize(){
		return avpNameList.size();
	}
	
	public String getAvpName(int i) {
		return (String) avpNameList.get(i - 1);
	}

	public String getAvpValue(String name){
        // Looked up by key, so it pairs with a name from getAvpName(i); with a HashMap an unknown
        // name gives null.
        return (String) avpMap.get(name);
	}
	 
}
