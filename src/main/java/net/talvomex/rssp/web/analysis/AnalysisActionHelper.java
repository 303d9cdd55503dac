package net.talvomex.rssp.web.analysis;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.console.analysis.AnalysisViewLoadWorker;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.rssp.web.actions.AnalysisAction;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Contains functionality shared by the various Analysis Action Forward classes.
 */
public class AnalysisActionHelper {

	  /**
	   * Maps view names to the analysis file names.
	   */
	  public static HashMap<String,String> fileNameMap = new HashMap();
	  /**
	   * Filled in on the first call to isValidAnalysisMode and kept for the life of this helper
	   * instance.
	   */
	  private ArrayList modeList;
	  
	  static {
		  fileNameMap.put("eventdetails", "Event Analysis - Details.analysis");
		  fileNameMap.put("eventdetailtime", "Event Analysis - Detail Time.analysis");
		  fileNameMap.put("eventattacker", "Event Analysis - Attacker.analysis");
		  fileNameMap.put("eventincidents", "Event Analysis - Incidents.analysis");
		  fileNameMap.put("eventname", "Event Analysis - Event Name.analysis");
		  fileNameMap.put("eventos", "Event Analysis - OS Analysis.analysis");
		  fileNameMap.put("eventsensor", "Event Analysis - Agent.analysis");
		  fileNameMap.put("eventobject", "Event Analysis - Target Object.analysis");
		  fileNameMap.put("eventtarget", "Event Analysis - Target.analysis");
		  fileNameMap.put("vulndetails", "Vuln Analysis - Detail.analysis");
		  fileNameMap.put("vulnhost", "Vuln Analysis - Asset.analysis");
		  fileNameMap.put("vulnname", "Vuln Analysis - Vuln Name.analysis");
		  fileNameMap.put("vulnobject", "Vuln Analysis - Object.analysis");
		  fileNameMap.put("vulntargetos", "Vuln Analysis - Target OS.analysis");
		  fileNameMap.put("appdetail", "Application Monitoring - Application Detail.analysis");
		  fileNameMap.put("appsummary", "Application Monitoring - Summary.analysis");
		  fileNameMap.put("apptarget", "Application Monitoring - Target.analysis");
		  fileNameMap.put("appuser", "Application Monitoring - User.analysis");
		  fileNameMap.put("filesummary", "File Integrity - Summary.analysis");
		  fileNameMap.put("filetarget", "File Integrity - Target.analysis");
		  fileNameMap.put("fileDetail", "File Integrity - Detail.analysis");
		  
		  // Application security views
		  fileNameMap.put("appscanIssueSummary", "AppScan - Security Issue Summary.analysis");
		  fileNameMap.put("appscanIssueDetail", "AppScan - Security Issue Detail.analysis");
			
		  // Virtual infrastructure views
		  fileNameMap.put("viSummary", "Virtual Infrastructure - Summary.analysis");
		  fileNameMap.put("viDetails", "Virtual Infrastructure - Details.analysis");

	  }
	  
	  /**
	   * Convenience method that gets a view name from a defined file name.
	   * 
	   * @param fileName The file to get the view name for.
	   * 
	   * @return The view if found, otherwise null.
	   */
	  public static String getViewNameFor(String fileName){
	    
	    // Reverse lookup by linear scan over all entries. If two views ever map to the same file,
	    // which view is returned depends on HashMap iteration order. A null fileName throws
	    // NullPointerException on the first entry.
	    Iterator iter = fileNameMap.keySet().iterator();
	    
	    while (iter.hasNext()){
	      String viewName = (String)iter.next();
	      if (fileName.equals(fileNameMap.get(viewName))){
	        return viewName;
	      }
	    }
	    return null;
	  }
	  
	  
	  /**
	   * Function to convert a view name to a WebPersistenceView.
	   * 
	   * Example view name: eventdetails
	   * 
	   * @param view The view name.
	   * @param request The request.
	   * 
	   * @return The WebPersistenceView, or null if the view could not be loaded.
	   */
	  public WebPersistenceView getWebPersistenceViewFromFile(String view, HttpServletRequest request){
	    
	    // Throws IllegalArgumentException for a view with no entry in fileNameMap. That exception
	    // is not caught here, so a null return means only that the file could not be translated.
	    String file = getViewFileName(view, request);
	    
	    PersistenceView pv = null;
	    WebPersistenceView webPersistenceView = null;
	    
	    try {
	      // If loading throws PersistenceViewTranslationException, no view is built and setGroup
	      // is skipped, so the caller receives null.
	      pv = AnalysisViewLoadWorker.forceLoad(file, 
	                                            AnalysisAction.getObservanceColumns());
	      
	      webPersistenceView = new WebPersistenceView(pv, view);
	      
	      // The group is applied after construction, so every view returned here already carries a
	      // managed object.
	      setGroup(request, webPersistenceView);
	    }
	    catch(PersistenceViewTranslationException e) {
	      e.printStackTrace();
	    }
	    
	    return webPersistenceView;
	  }
	  
	  /**
	   * Sets the group on the Managed Object of the Persistence View
	   * from the group in the current session.  If no group exists,
	   * a root group is used.
	   * 
	   * @param request The request.
	   * @param webPersistenceView The Web Persistence View
	   */
	  public void setGroup(HttpServletRequest request, 
	                       WebPersistenceView webPersistenceView){
	    
	    // Add any groups from the group display
	    Group group = (Group)request.getSession().getAttribute("currentGroup");

	    // With no "currentGroup" in the session, the view is attached to a fresh group named
	    // "Root".
	    if (group == null) {
	      Group root = new Group("Root");
	      root.setId(1); //HACK
	      webPersistenceView.getPersistenceView()
	                        .setManagedObject(new GroupNode(root));
	    }
	    else {
	      webPersistenceView.getPersistenceView()
	                        .setManagedObject(new GroupNode(group));
	    }
	    
	  }
	  
	  /**
	   * Converts a view name to a file name.
	   * 
	   * Example: eventdetails...
	   * 
	   * @param view The name of the view.
	   * @param request To get the servlet context.
	   * 
	   * @return The absolute path of the analysis file.
	   */
	  public String getViewFileName(String view, HttpServletRequest request){
	    // Analysis files are read from the "analysis" directory under the web application's real
	    // root path. The name is appended directly, so that path is expected to end in a
	    // separator.
	    ServletContext context = request.getSession().getServletContext();
		String reportsPath =  context.getRealPath("/") + "analysis";
	    String fileName = fileNameMap.get(view);
	    
	    // Fails fast for unknown views instead of building a path that cannot exist.
	    if (fileName == null) {
	      throw new IllegalArgumentException("Could not find file name for view '" + view + "'");
	    }
	    
	    // For example "eventdetails" resolves to <root>/analysis/Event Analysis -
	    // Details.analysis.
	    return new File(reportsPath, fileName).getAbsolutePath();

	  }

	  /**
	   * Returns Content Page, which contains the analysis page
	   * JSP, and the mapping to the analysis action class.
	   * 
	   * @param view The view for the analysis name.
	   * @return The content page, or null for an unknown view.
	   */
	  public ContentPage getContentPage(String view, 
	                                    HttpServletRequest request){
	    
	    ContentPage contentPage = null;
	    
	    Map parameterMap = new HashMap();
	    // Values are String arrays, matching the shape of servlet request parameter maps. Every
	    // page built below shares this reload=true parameter.
	    parameterMap.put("reload", new String[] {"true"});
	    
	    // A null view throws NullPointerException. The names tested here must stay in step with
	    // the keys of fileNameMap. Every page posts back to /analysis.do.
	    if(view.equals("eventdetails")) {
	      contentPage = new ContentPage("analysisEventDetail.jsp", "/analysis.do", parameterMap);
	    }
	    else if (view.equals("eventattacker")) {
	      contentPage = new ContentPage("analysisEventAttacker.jsp", "/analysis.do", parameterMap);
	    }   
	    else if(view.equals("eventincidents")) {
	      contentPage = new ContentPage("analysisEventIncidents.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventname")) {
	      contentPage = new ContentPage("analysisEventName.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventsensor")) {
	      contentPage = new ContentPage("analysisEventSensor.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventobject")) {
	      contentPage = new ContentPage("analysisEventTargetObject.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventtarget")) {
	      contentPage = new ContentPage("analysisEventTarget.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("vulndetails")) {
	      contentPage = new ContentPage("analysisVulnDetail.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("vulnhost")) {
	      contentPage = new ContentPage("analysisVulnHost.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("vulnname")) {
	      contentPage = new ContentPage("analysisVulnName.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("vulntargetos")) {
	      contentPage = new ContentPage("analysisVulnName.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("vulnobject")) {
	      contentPage = new ContentPage("analysisVulnObject.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventdetailtime")) {
	       contentPage = new ContentPage("anlysEvtDtlTime.jsp", "/analysis.do", parameterMap);
	    }
	    else if(view.equals("eventos")) {
	       contentPage = new ContentPage("analysisEventOS.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("appdetail")) {
	       contentPage = new ContentPage("analysisAppDetail.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("appsummary")) {
	       contentPage = new ContentPage("analysisAppSummary.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("apptarget")) {
	       contentPage = new ContentPage("analysisAppTarget.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("appuser")) {
	       contentPage = new ContentPage("analysisAppUser.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("filesummary")) {
	       contentPage = new ContentPage("analysisFileSummary.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("filetarget")) {
	       contentPage = new ContentPage("analysisFileTarget.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("fileDetail")) {
	       contentPage = new ContentPage("analysisFileDetail.jsp","/analysis.do",parameterMap);
	    }
	    else if(view.equals("appscanIssueSummary")) {
		       contentPage = new ContentPage("analysisSecurityIssueSummary.jsp","/analysis.do",parameterMap);
		    }
	    else if(view.equals("appscanIssueDetail")) {
		       contentPage = new ContentPage("analysisSecurityIssueDetail.jsp","/analysis.do",parameterMap);
		    }
	    else if(view.equals("viSummary")) {
		       contentPage = new ContentPage("analysisVirtualInfrastructureSummary.jsp","/analysis.do",parameterMap);
		    }
	    else if(view.equals("viDetails")) {
		       contentPage = new ContentPage("analysisVirtualInfrastructureDetail.jsp","/analysis.do",parameterMap);
		    }
	    else {
	      // Views without a page mapping yield null, even if they have an analysis file.
	      return null;
	    }
	    
	    return contentPage;
	  }
 
	  /**
	   * Replaces the view's filters with those described by the request parameters. The collection
	   * reference is taken first and set back at the end, so the same collection, with its managed
	   * object reference, stays on the view.
	   */
	  public void addFiltersFromForm(
	      HttpServletRequest request, WebPersistenceView webPersistenceView)
	      throws Exception {

	    // PersistenceView has reference to Managed Object we want to keep.
	    FilterCollection filterCollection = webPersistenceView.getPersistenceView().getFilters();

	    // Clear the time filter; start and end date come from the request.
	    webPersistenceView.getPersistenceView().clearFilter("Time");
	    
	    overrideMergedFiltersWithRequestFilters(webPersistenceView.getPersistenceView(), 
	                                            request,
	                                            webPersistenceView.getTimeZoneObject());
	    
	    // Set FilterCollection back to the web persistence view.
	    webPersistenceView.getPersistenceView().setFilters(filterCollection);
	 
    }

    /**
    * This drudge function extracts filter-related parameters from the given HttpServletRequest. 
    * It then creates Filter objects to represent them and adds the Filter objects to the given PersistenceView. 
    * 
    * @param  persistenceView     a PersistenceView to build Filters for and add Filters to
    * @param  request             a HttpServletRequest listing filter-related parameters
    * @param  timeZone            the time zone used for date filters
    */
    private void overrideMergedFiltersWithRequestFilters(PersistenceView persistenceView, 
                                                         HttpServletRequest request,
                                                         TimeZone timeZone) throws Exception {
        // Every request parameter is passed to addFilter, and unrecognised names are ignored. Each
        // key is handled on its own, so the undefined iteration order of the map does not matter.
        Map parametersMap = request.getParameterMap();

        for (Iterator i = parametersMap.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();

                        String[] statelessParameter = (String[])parametersMap.get(key);                        
                        addFilter(persistenceView, key, statelessParameter,timeZone);
        }
    }
   
    /**
    * This helper function extracts parameters to be set as a flag from the given HttpServletRequest. 
    * It then sets the flag fields as given in the HttpServletRequest.
    * 
    * @param  webPersistenceView    a WebPersistenceView to place flags on
    * @param  request               a HttpServletRequest listing flags
    */
    public static void setFlags(WebPersistenceView webPersistenceView, HttpServletRequest request) {
        Logger logCategory = Logger.getLogger("AnalysisActionHelper");
        
        // Flags are reset first because unchecked HTML checkboxes are not submitted at all. Any
        // flag absent from the request therefore stays false.
        falseOutFlags(webPersistenceView.getPersistenceView());
       
        for (Iterator i = request.getParameterMap().keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            // Only the first value of each parameter is used.
            String value = ((String[])((Map)request.getParameterMap()).get(key))[0];
            
            if (key.equals("showIncidents") || key.equals("showExceptions") ||
                key.equals("showAttackPatterns") || key.equals("showUncategorized")) {
                    setFlag(webPersistenceView.getPersistenceView(), key, value);

                    logCategory.debug("Set flag " + key  + " to " + value);
            }
        }
    }
    
    /**
    * This helper function sets all flag fields associated with a PersistenceView to false.
    * It is called before setFlags(); then, flags that are not present in the given 
    * HttpServletRequest are assumed to be false.
    * 
    * @param view       a PersistenceView that should have its flags turned false
    */
    private static void falseOutFlags(PersistenceView view) {
       // These indexes must match the ones in setFlag: 3 showIncidents, 4 showExceptions, 7
       // showAttackPatterns, 6 showUncategorized.
       view.setFlag(PersistenceView.INCIDENT_FLAG, false);
       view.setFlag(PersistenceView.EXCEPTION_FLAG, false);
       view.setFlag(PersistenceView.ATTACK_FLAG, false);
       view.setFlag(PersistenceView.UNCATEGORIZED_FLAG, false);
    }
    
    /**
    * This helper function interprets a single request parameter and adds the
    * resulting Filter to the view's FilterCollection.
    *
    * @param persistenceView     a PersistenceView to build Filters for
    * @param key                 the request parameter name
    * @param values              the request parameter values
    * @param timeZone            the time zone used for date filters
    */
    private void addFilter(PersistenceView persistenceView, String key, String[] values, TimeZone timeZone) throws Exception{ 
        Filter f = null;          
        FilterCollection filterCollection = persistenceView.getFilters();
        // Only the first value counts. Servlet parameter maps hold at least one value per key.
        String value = values[0];
     
        if (key.equals("sourceIp"))
        {
            // The old filter is cleared before the empty check, so an empty parameter removes a
            // previously set IP filter.
            persistenceView.clearFilter("Source IP");
            if (StringUtil.isNullOrEmpty(value))
                return;
                
            f = createIPFilter(filterCollection, value, "Source IP");
                
        }
        else if (key.equals("targetIp"))
        {
            persistenceView.clearFilter("Target IP");
            if (StringUtil.isNullOrEmpty(value))
                return;
            
            f = createIPFilter(filterCollection, value, "Target IP");
        
        }
        else if (key.equals("tagName")) {
            persistenceView.clearFilter("Tag Name");
            if (StringUtil.isNullOrEmpty(value))
                return;
              
            f = createWildCardStringFilter(value, persistenceView.getAllColumnsMap().get("Tag Name"));
        }
        else if (key.equals("objectName")) {
            persistenceView.clearFilter("Object Name");
            
            if (StringUtil.isNullOrEmpty(value))
               return;
               
            f = createWildCardStringFilter(value, persistenceView.getAllColumnsMap().get("Object Name"));
        }
        else if (key.equals("startDate")) { 
            // Date parameters clear nothing here, because the time filter was already cleared once
            // in addFiltersFromForm.
            if (StringUtil.isNullOrEmpty(value))
                // value from request is null or an empty string 
                return;
                
            f = FilterUtils.createDateFilter(filterCollection, value, true, timeZone);
        }
        else if (key.equals("endDate")) {
            if (StringUtil.isNullOrEmpty(value))
                // value from request is null or an empty string.
                return;
                
            f = FilterUtils.createDateFilter(filterCollection, value, false, timeZone);
        }
		else if(key.equals("dnsName")) {
			// No empty check is made here. The value is passed through as is.
			f = FilterUtils.createDnsFilter(value);
		}
		else if(key.equals("netBiosName")) {
			f = FilterUtils.createNetBiosFilter(value);
		}
		else if (key.equals("summaryViewDrillDown")) {
			// Note that we return here, because we may create two filters.
			f = FilterUtils.createVulnFilterForUrl(value);
			// Up to two filters come from one parameter. Each is added only when it could be
			// built.
			if(f != null) {
				filterCollection.setFilter(f);
			}
			f = FilterUtils.createSeverityFilterForUrl(value);
			if(f != null) {
				filterCollection.setFilter(f);
			}
			return;
		}
        
        // createIPFilter may return the collection's existing filter unchanged when the address
        // cannot be parsed. It is set back as is.
        if (f != null)
            filterCollection.setFilter(f);
    }
    
    /**
    * This helper function sets the given flag field with the given boolean value. 
    * 
    * @param persistenceView     a PersistenceView to modify flags
    * @param flag                flag to set
    * @param valueString         "on" or "true" sets the flag, anything else clears it
    */
    private static void setFlag(PersistenceView persistenceView, String flag, String valueString) {
        boolean value = false; 
        
        // Matching is case-insensitive. "on" is the value a browser sends for a checked checkbox
        // with no value attribute.
        if (valueString.equalsIgnoreCase("on") || valueString.equalsIgnoreCase("true")) {
            value = true;
        }

        if (flag.equals("showIncidents")) {
            persistenceView.setFlag(PersistenceView.INCIDENT_FLAG, value);
        }
        else if (flag.equals("showExceptions")) {
            persistenceView.setFlag(PersistenceView.EXCEPTION_FLAG, value);
        }
        else if (flag.equals("showAttackPatterns")) {
            persistenceView.setFlag(PersistenceView.ATTACK_FLAG, value);
        }
        else if (flag.equals("showUncategorized")) {
            persistenceView.setFlag(PersistenceView.UNCATEGORIZED_FLAG, value);
        }
    }

    /**
    * This helper function constructs a LIKE filter using a string filter dimension.
    * 
    * @param value                String value to create the filter for
    * @param column               ObservanceColumn corresponding to value's field value 
    * @return Filter              a Filter object with a FilterData with the correct operator
    *
    * Example:
    * 
    * "text*" will create a LIKE filter using operand "text%"
    * "text" will create an IN filter using operand "text" 
    *
    * @see Filter
    * @see FilterData
    */
    private Filter createWildCardStringFilter(String value, ObservanceColumn column) {

        String operation = "IN";

        // Only a trailing '*' switches to LIKE, but then every '*' becomes '%'. So "a*b*" gives
        // LIKE "a%b%", while "*ab" stays IN with the literal "*ab".
        if (value.endsWith("*")) {
            value = value.replace('*', '%');
            operation = "LIKE";
        }
        
        ArrayList list = new ArrayList();
        Filter filter = new Filter(column);
        list.add(new AnalysisDimensionInfo(value));
        FilterData filterData = new FilterData(operation, list);
		filter.addFilterData(filterData);
        
        return filter;
    }

    /**
    * This helper function constructs a Filter using an IP address reference. 
    * Returns a Filter object with a FilterData with the correct operator.
    * 
    * @param filterCollection        a FilterCollection to associate new FilterData with.
    * @param value                   the IP address or IP address range
    * @param filterName              Name of filter being created (necessary to distinguish 
    *                                the Filter fields for Source IP's vs Target IP's)
    * @return Filter                 the Filter from the collection for the column
    *
    * Example:
    * Suppose the request parameter contains the range "10.1.1.1 - 10.1.2.2".  A FilterData
    * will be added with operator BETWEEN, and operands 10.1.1.1 and 10.1.2.2.
    *
    */
    private Filter createIPFilter(FilterCollection filterCollection, String value, String filterName) {
   
        // The filter name doubles as the key into the observance column map, so it must be exactly
        // "Source IP" or "Target IP".
        ObservanceColumn column = AnalysisAction.getObservanceColumnsMap().get(filterName);
        Filter filter = filterCollection.getFilter(column);
        InetAddress[] arr;
                 
        try {
            arr = IpConversion.getIPAddressRange(value);
        }
        catch (Exception e) {
            // An unparsable address adds no filter data and returns the filter already held by the
            // collection.
            return filter;
        }
        
        if (arr == null)
            return filter;
            
        // The range is read as a two-element array: start first, end second.
        String operator = getOperator(arr[0], arr[1]); 
        ArrayList filterDataList = createFilterDataList(operator,arr[0],arr[1]);

		filter.addFilterData(new FilterData(operator, filterDataList));
		
		return filter;

    }

    /**
    * Constructs a list of filter operands with one or two elements.
    * 
    * @param   operator   operator of filter
    * @param   startIp    beginning ip address
    * @param   endIp      last ip address 
    * @return  list of AnalysisDimensionInfo operands
    *
    */
    private ArrayList createFilterDataList(String operator, InetAddress startIp, InetAddress endIp) {
        ArrayList list = new ArrayList();

        // If either address is missing, the list is empty.
        if (! ((startIp == null) || (endIp == null))) {   
            if (operator.equals("IN")) {
                list.add(new AnalysisDimensionInfo(startIp));
            }
            else {
                list.add(new AnalysisDimensionInfo(startIp));
                list.add(new AnalysisDimensionInfo(endIp));
            }
        }
        return list;
    }

    /**
    * Decides which operator is appropriate for the filter relative to a start IP and end IP.
    * 
    * @param   startIp   beginning IP address
    * @param   endIp     last IP address in a range (can be equal to start)
    * @return  operation   a String representing the correct operator
    */
    private String getOperator(InetAddress startIp, InetAddress endIp) {
        if ((startIp == null) && (endIp == null)) {
            return "IN";    
        }

        if (startIp.equals(endIp)) {
            return "IN";
        }
        else {
            return "BETWEEN";
        }
    }
    
    public boolean isValidAnalysisMode(String analysisMode, HttpServletRequest request) {
		Locale browserLocal = null;

		browserLocal = request.getLocale();
		ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources",browserLocal);

        // Accepted analysis modes are the integers 1 through 7.
        if (modeList==null) {
            modeList = new ArrayList();
            modeList.add(Integer.valueOf(PersistenceView.SOURCE_ANALYSIS));
            modeList.add(Integer.valueOf(PersistenceView.SENSOR_ANALYSIS));
            modeList.add(Integer.valueOf(PersistenceView.TARGET_ANALYSIS));
            modeList.add(Integer.valueOf(PersistenceView.TARGET_SOURCE_ANALYSIS));
            modeList.add(Integer.valueOf(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS));
            modeList.add(Integer.valueOf(PersistenceView.SOURCE_SENSOR_ANALYSIS));
			modeList.add(Integer.valueOf(PersistenceView.TARGET_SENSOR_ANALYSIS));
        }

        try {
            // "8" returns false. A null or non-numeric value such as "abc" throws
            // IllegalArgumentException rather than returning false.
            Integer mode = Integer.parseInt(analysisMode);
            return modeList.contains(mode);
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid analysis mode");
        }
    }
}
