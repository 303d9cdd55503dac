/*
 * Runs the dashboard portlet stored procedures through DBAccessManager and turns their result sets
 * into chart and summary objects. Each public method builds its argument list, runs the call and
 * hands the DBResultSet to a private process method. Group queries pass the group id and the
 * user's groups string, and some also pass a Y/N subtree flag; site range queries pass only the
 * range id. A null result from DBAccessManager makes the public method return null. The loops read
 * the row the result set is already positioned on, then advance with next() until hasNext() is
 * false, so the cursor must not be moved before they run.
 */
package net.talvomex.rssp.db;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.entity.SeriesData;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.entity.XPUState;
import net.talvomex.rssp.entity.XpuStateSummary;
import net.talvomex.rssp.entity.dash.User;

import org.apache.log4j.Logger;

public class PortletHandler {
	
	/**
	 * The GroupSummary XPU state, ticket status and summary procedures take group id, groups
	 * string and a Y/N flag. The offline procedure omits the flag, the SiteRange procedures take
	 * only the range id, SystemState takes nothing and XPUStateSummary takes a day count.
	 */
	private static final String SP_GET_SYSTEM_HEALTH = "iss_GroupSummary_SystemState_Get";
	private static final String SP_GET_XPU_STATE = "iss_GroupSummary_XPUState_Get";
	private static final String SP_GET_XPU_STATE_SITERANGE = "iss_SiteRangeSummary_XPUState_Get";
	private static final String SP_GET_TICKETING = "iss_GroupSummary_TicketStatus_Get";
	private static final String SP_GET_TICKETING_SITERANGE = "iss_SiteRangeSummary_TicketStatus_Get";
	private static final String SP_GET_GROUPSUMMARY = "iss_GroupSummary_Get";
	private static final String SP_GET_SITERANGESUMMARY = "iss_SiteRangeSummary_Get";
	private static final String SP_GET_OFFLINE_AGENTS = "iss_GroupSummary_Offline_Get";
	private static final String SP_GET_XPU_STATE_SUMMARY = "iss_GroupSummary_XPUStateSummary_Get";
	
	private static final Logger log = Logger.getLogger(PortletHandler.class);
	
	public PortletHandler() {		
	}
	
	/**
	 * Reads column 1 of the row the result set starts on, without checking hasNext(), and casts it
	 * to Integer.
	 */
	public Integer getHealthStatus()
	throws EntityNotFoundException, DataAccessException {
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetAllAssetFunctions = new CallableStatementOption(SP_GET_SYSTEM_HEALTH);
		dbrs = DBAccessManager.executeQuery( csoGetAllAssetFunctions );
		if ( dbrs != null ) {			
			// StoredProc returns status
			return (Integer)dbrs.getObject(1);			
		}
		return null;
	}

	/**
	 * Maps each row's five columns in order (version, last installed XPU, role id, up-to-date
	 * count, out-of-date count) to an XPUState; an empty result yields an empty list, not null.
	 */
	private List<XPUState> processXPUState(DBResultSet dbrs) {
		
		List<XPUState> xpuStates = new ArrayList<XPUState>();
		while (dbrs.hasNext()) {
			String version = dbrs.getString(1);
			String  lastInstalledXPU = dbrs.getString(2);
			int roleID = dbrs.getInt(3);
			int upToDate = dbrs.getInt(4);
			int outOfDate = dbrs.getInt(5);
			xpuStates.add(new XPUState(version,lastInstalledXPU,roleID,upToDate,outOfDate));
			dbrs.next();
		}
		return xpuStates;
		
	}
	public List<XPUState> getXPUState(SiteRangeItem siteRange) 
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, siteRange.getId() ));
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetXPU = new CallableStatementOption(SP_GET_XPU_STATE_SITERANGE);
		csoGetXPU.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetXPU );
		if ( dbrs != null ) {			
			return processXPUState(dbrs);			
		}		
		return null;
	}
	
	public List<XPUState> getXPUState(Group group, Boolean recurse, User user) 
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId() ));
		args.add(new CallableStatementArgument(Types.VARCHAR, user.getGroupsString() ));
		// recurse is unboxed here, so a null value throws NullPointerException; true sends "Y" and
		// false sends "N" as the third argument.
		if(recurse)
			args.add(new CallableStatementArgument(Types.VARCHAR, "Y" ));
		else
			args.add(new CallableStatementArgument(Types.VARCHAR, "N" ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetXPU = new CallableStatementOption(SP_GET_XPU_STATE);
		csoGetXPU.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetXPU );
		if ( dbrs != null ) {			
			return processXPUState(dbrs);			
		}
		
		return null;
	}
	
	/**
	 * Builds one SeriesData per row: column 1 becomes the series key, and each later column i is
	 * added under categories.get(i-2). Columns beyond the category list are dropped, and if a row
	 * has fewer columns than there are categories, the remaining categories are simply absent.
	 * Example: categories [Low, High] with 4 columns gives key=col1, Low=col2, High=col3, and col4
	 * is ignored.
	 */
	private List<SeriesData> processSeriesDataSetResult(DBResultSet dbrs,List<String> categories) {
		
		List<SeriesData> dataSet = new ArrayList<SeriesData>();
		while (dbrs.hasNext()) {
			int cols = dbrs.numFields();			
			SeriesData data = null;
			
			for(int i = 1; i<= cols;i++ ) { // rs index is one based.
				// Column 1 must hold a Comparable value; data is created at i==1, so columns 2
				// onward always have a non-null target.
				if(i==1)
					data = new SeriesData((Comparable)dbrs.getObject(i));
				else { // category values start at column 2
					if((i-2) < categories.size())
						data.addCategory(categories.get(i-2), dbrs.getObject(i));
				}
			}
			dataSet.add(data);		
			dbrs.next();
			
		}
		
		return dataSet;
	}
	
	public List<SeriesData> getSeriesDataSet(PortletStoredProcedure storedProc, Group group, Boolean showSubtree, User currentUser, List<String> categories) 
	throws EntityNotFoundException, DataAccessException {	
		DBResultSet dbrs = null;
	  
		// The stored-procedure entity supplies the call name and its arguments for this group,
		// user and subtree flag; this method only logs them.
		CallableStatementOption cso = storedProc.getCallableStatement(group, currentUser, showSubtree);
		ArrayList args = cso.getArgs();
		log.debug("Stored Procedure: "+cso.getName());
		if(args != null){
			for(int i=0;i<args.size();i++){
				log.debug("StoredProc Arugument "+i+": "+cso.getArgs().get(i));
			}
		}
		// A GMT TimeZone is passed along with the call, unlike the other queries in this class.
		dbrs = DBAccessManager.executeQuery( cso, TimeZone.getTimeZone("GMT") );
		if ( dbrs != null )			
			return processSeriesDataSetResult(dbrs, categories);								
		return null;
	}

	public List<SeriesData> getSeriesDataSet(PortletStoredProcedure storedProc, SiteRangeItem siteRange,List<String> categories)
	throws EntityNotFoundException, DataAccessException {
		DBResultSet dbrs = null;
		// Same flow as the group form, except the call is built from the site range alone and
		// nothing is logged.
		CallableStatementOption cso = storedProc.getCallableStatement(siteRange);
		dbrs = DBAccessManager.executeQuery( cso, TimeZone.getTimeZone("GMT") );
		if ( dbrs != null ) 			
			return processSeriesDataSetResult(dbrs, categories);								
		return null;
	}
	
		
	/**
	 * Groups rows by column 1 into one SeriesData per distinct value, adding column 2 as the
	 * category with column 4 as its value. Column 3 of every row goes into a shared PSO series,
	 * which is appended last and only when at least one row was read, so an empty result gives an
	 * empty list. Example: rows (A,open,5,2), (B,open,5,3), (A,closed,1,4) give A{open:2,
	 * closed:4} and B{open:3}. PSO is then fed open:5 twice and closed:1, and how the repeated key
	 * is stored depends on SeriesData.addCategory.
	 */
	private List<SeriesData> processTicketingInfo(DBResultSet dbrs) {
		SeriesData pso = new SeriesData("PSO");
		List<SeriesData> sdList = new ArrayList<SeriesData>(); 
		
		while (dbrs.hasNext()) {
			String seriesValue = dbrs.getString(1);
			SeriesData sd = null;
			int i=0;
			// Linear search for an existing series with this value. On a match the loop breaks
			// with i at its index; otherwise sd ends null and i equals the list size.
			for(i=0;i<sdList.size();i++){
				sd = sdList.get(i);
				if(sd.getSeriesValue().equals(seriesValue))
					break;
				else
					sd = null;
			}
			boolean added=false;
			if (sd == null) {
				sd = new SeriesData(seriesValue);
				added = true;
			}
			String category = dbrs.getString(2);
			Number num = (Number) dbrs.getObject(4);
			pso.addCategory(category, (Number)dbrs.getObject(3));
			sd.addCategory(category,num);
			
			// A new series is appended; an existing one is written back at the index left by the
			// search.
			if(added)
				sdList.add(sd);
			else
				sdList.set(i, sd);
						
			dbrs.next();
		}
		
		if(sdList.size() > 0)
			sdList.add(pso);
		return sdList;
	}
	
	public List<SeriesData> getTicketingInfo(Group group, Boolean showSubtree, User currentUser) 
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId() ));
		args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString() ));
		if(showSubtree)
			args.add(new CallableStatementArgument(Types.VARCHAR, "Y" ));
		else
			args.add(new CallableStatementArgument(Types.VARCHAR, "N" ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_TICKETING);
		csoGetTicketing.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetTicketing );
		if ( dbrs != null ) {			
			return processTicketingInfo(dbrs);			
		}		
		return null;
	}
	
	public List<SeriesData> getTicketingInfo(SiteRangeItem siteRange)
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, siteRange.getId() ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_TICKETING_SITERANGE);
		csoGetTicketing.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetTicketing );
		if ( dbrs != null ) {			
			return processTicketingInfo(dbrs);			
		}		
		return null;
		
	}
	
	public GroupSummaryMemento getGroupSummary(Group group, Boolean showSubtree, User currentUser)
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId() ));
		args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString() ));
		if(showSubtree)
			args.add(new CallableStatementArgument(Types.VARCHAR, "Y" ));
		else
			args.add(new CallableStatementArgument(Types.VARCHAR, "N" ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_GROUPSUMMARY);
		csoGetTicketing.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetTicketing );
		if ( dbrs != null ) {			
			// Reads only the first row: columns 2 and 3 as strings and columns 4 to 6 as ints.
			// Column 1 is ignored, and null is passed as the last memento argument.
			return new GroupSummaryMemento(dbrs.getString(2),dbrs.getString(3),dbrs.getInt(4),dbrs.getInt(5),dbrs.getInt(6),null);		
		}		
		return null;
	}
	
	public SiteRangeSummaryInfo getSiteRangeSummary(SiteRangeItem siteRange)
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, siteRange.getId() ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_SITERANGESUMMARY);
		csoGetTicketing.setArgs(args);		
		dbrs = DBAccessManager.executeQuery( csoGetTicketing );
		// The address label does not depend on the query result: the IPv6 CIDR string is used when
		// set, otherwise the start and end addresses are joined as "start - end".
		String strAddresses;
		if(siteRange.getCIDRforIPv6()!=null)
			strAddresses = siteRange.getCIDRforIPv6();
		else
			strAddresses = siteRange.getStartIpAddress().toString()+" - "+siteRange.getEndIpAddress().toString();
		
		if ( dbrs != null ) 
			return new SiteRangeSummaryInfo(strAddresses,dbrs.getInt(1),dbrs.getInt(2),dbrs.getInt(3));
		return null;
	}
	
	/**
	 * Unlike the other group queries, this one sends no subtree flag, only the group id and the
	 * user's groups string.
	 */
	public HashMap getOfflineAgentDataSet(Group group, User currentUser) 
	throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId() ));
		args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString() ));
			
		DBResultSet dbrs = null;
		// The stored procedure we are going to call.
		CallableStatementOption csoGetOfflineAgents = new CallableStatementOption(SP_GET_OFFLINE_AGENTS);
		csoGetOfflineAgents.setArgs(args);
		dbrs = DBAccessManager.executeQuery( csoGetOfflineAgents);
		if ( dbrs != null )			
			return processOfflineAgentsDataSetResult(dbrs);						
		return null;
	}
	
	/**
	 * Returns a map from group id (column 1, boxed to Integer) to the HashSet of component ids
	 * (column 2) seen for it; a component listed twice for one group is kept once. Example: rows
	 * (7,100), (7,101), (9,100) give {7=[100,101], 9=[100]}.
	 */
	private HashMap processOfflineAgentsDataSetResult(DBResultSet dbrs){
		HashMap oaMap = new HashMap();
		while (dbrs.hasNext()) {
			int groupId = dbrs.getInt(1);
			int compId = dbrs.getInt(2);
			if(oaMap.containsKey(groupId)) {
				HashSet s = (HashSet)oaMap.get(groupId);
				s.add(compId);
				oaMap.remove(groupId);
				oaMap.put(groupId, s);
			} else {
				HashSet s = new HashSet();
				s.add(compId);
				oaMap.put(groupId, s);
			}
			dbrs.next();
		}
		return oaMap;
	}

	/**
	 * days is unboxed, so a null value throws NullPointerException. DBAccessManager.execute
	 * returns all result sets of the call as a list, and an SQLException raised while reading them
	 * is rethrown as DataAccessException.
	 */
	public XpuStateSummary getXpuStateSummary(Integer days) 
	throws EntityNotFoundException, DataAccessException {
		ArrayList args = new ArrayList();		
		args.add(new CallableStatementArgument(Types.INTEGER, days.intValue() ));
			
		
		// The stored procedure we are going to call.
		CallableStatementOption csoGetXpuSummary = new CallableStatementOption(SP_GET_XPU_STATE_SUMMARY);
		csoGetXpuSummary.setArgs(args);
		
		List dbrsList = DBAccessManager.execute( csoGetXpuSummary );
		if ( dbrsList != null ) {
			try {
				return processXPUStateSummary(dbrsList);
			} catch (SQLException sqle) {
				throw new DataAccessException(sqle);
			}
		}
		return null;
	}
	
	/*
	 * The first result set holds the counts; the following six hold the component ids of each category.
	 */
	private XpuStateSummary processXPUStateSummary(List dbrsList) 
	throws SQLException {
		// The list must hold at least seven result sets or get() throws IndexOutOfBoundsException.
		// If the counts set has no row, the six counts keep XpuStateSummary's defaults. Count
		// columns run site protector features, maintenance, content, then agent features,
		// maintenance, content, matching the order of the six id lists below.
		XpuStateSummary xpuSummary = new XpuStateSummary();
		DBResultSet dbrs = (DBResultSet)dbrsList.get(0);		
		if(dbrs.hasNext()) {
			xpuSummary.setSiteProtectorFeatures(dbrs.getInt(1));
			xpuSummary.setSiteProtectorMaintenace(dbrs.getInt(2));
			xpuSummary.setSiteProtectorContent(dbrs.getInt(3));
			xpuSummary.setAgentFeatures(dbrs.getInt(4));
			xpuSummary.setAgentMaintenance(dbrs.getInt(5));
			xpuSummary.setAgentContent(dbrs.getInt(6));
		}
		xpuSummary.setSiteProtectorFeaturesList(createComponentIdList((DBResultSet)dbrsList.get(1)));
		xpuSummary.setSiteProtectorMaintenaceList(createComponentIdList((DBResultSet)dbrsList.get(2)));
		xpuSummary.setSiteProtectorContentList(createComponentIdList((DBResultSet)dbrsList.get(3)));
		xpuSummary.setAgentFeaturesList(createComponentIdList((DBResultSet)dbrsList.get(4)));
		xpuSummary.setAgentMaintenanceList(createComponentIdList((DBResultSet)dbrsList.get(5)));
		xpuSummary.setAgentContentList(createComponentIdList((DBResultSet)dbrsList.get(6)));
		
		return xpuSummary;
	}
	
	/**
	 * A missing result set yields null rather than an empty list, while a set with no rows yields
	 * an empty list; only column 1 is read, as an int.
	 */
	private List<Integer> createComponentIdList(DBResultSet rs) throws SQLException{
		if(rs==null)
			return null;
		List<Integer> list = new ArrayList<Integer>();
		while(rs.hasNext()){
			list.add(new Integer(rs.getInt(1)));
			rs.next();
		}
		return list;
	}
	
}
