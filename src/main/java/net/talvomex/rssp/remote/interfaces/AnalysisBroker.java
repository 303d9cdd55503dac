/*
 * Remote contract for analysis data: reading analysis views for a host under several option sets,
 * reading sensor data and events and clearing events and observances, maintaining exception site
 * filters, computing group metrics and summaries, purging data by date, saving analysis views and
 * running scheduled data exports. Several methods return raw Map or ArrayList types, so their
 * element types are set by the implementation, not by this interface.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupMetricsInput;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;

public interface AnalysisBroker extends Remote {	
	
	/**
	 * Four readAnalysisData overloads share a persistence view, host id and history-only flag; the
	 * others add a user, an expansion id, and a name or a sort key, in differing combinations.
	 */
	public AnalysisViewResult readAnalysisData(PersistenceView aView,
			Integer aHost,
			Boolean histOnly) throws ServiceException;

	public AnalysisViewResult readAnalysisData(PersistenceView aView, Integer aHost, User aUser,
			Boolean histOnly, Integer expansionID, String name) throws ServiceException;
	
	
	public AnalysisViewResult readAnalysisData(PersistenceView aView, Integer aHost, User aUser, Boolean histOnly) throws ServiceException;
	
	public AnalysisViewResult readAnalysisData(PersistenceView aView, Integer aHost, Boolean histonly, Integer expansionId, String sortKey ) throws ServiceException;
	
	public ArrayList<AnalysisDimensionInfo> readValuesByDimension(String scope, Integer repeaterId) throws ServiceException;
	
	public String[] getVulnStatusStringsForCodes(String codes) throws ServiceException;

	public Map readProductCheckNames() throws ServiceException;
	
	/**
	 * Filters are passed as a two-dimensional Filter array; a sort field name and a Boolean sort
	 * order select the ordering, with a repeater id and a URL string passed alongside.
	 */
	public ArrayList readSensorData(PersistenceView aView, Filter[][] aFilter,
			Integer repeaterId, String sortField, Boolean sortOrder,
			String URLString) throws ServiceException;
	
	public ArrayList readEventParams(Long anArrayCount) throws ServiceException;
	/**
	 * An event is cleared by its Long id; clearObservance instead clears by a Filter array within
	 * a persistence view context, and both take the removeCorr flag.
	 */
	public void clearEvent(Long an, Boolean removeCorr) throws ServiceException;
	
	public void clearObservance(Filter[][] observances,
			PersistenceView filterContext, Boolean removeCorr, Boolean inclObfus)
			throws ServiceException;
	
	public Map readExceptionFilters(Timestamp aFilterDateTime,
			Timestamp expirationDate, Integer aUser, Boolean showCertified,
			Boolean showPending, Boolean showRejected) throws ServiceException;

	/**
	 * Site filters can be fetched by name, added (returning a SiteFilter), updated in two ways, or
	 * deleted.
	 */
	public SiteFilter getNamedSiteFilter(String name) throws ServiceException;
	public SiteFilter addExceptionFilter(SiteFilter filter) throws ServiceException;
	public void updateExceptionFilter(SiteFilter filter) throws ServiceException;
	public void simpleUpdateExceptionFilter(SiteFilter filter) throws ServiceException;
	public void deleteExceptionFilter(SiteFilter filter) throws ServiceException;
	
	
	public Map readGroupMetrics(GroupMetricsInput aGroup, String URLString) throws ServiceException;	
		
	
	public Map readGroupSensorStatusMetrics() throws ServiceException;

	/**
	 * Purging takes explicit dates: a from/to range for analysis data, and for sensor data a
	 * sensor expiration date plus a separate shunnedASExpiration date.
	 */
	public void purgeAnalysisData(Date fromDate, Date toDate) throws ServiceException;
	
	
	public void purgeSensorData(Date sensorExpiration, Date shunnedASExpiration) throws ServiceException;


	
	public byte[] getBinaryData(Long anID, String scope) throws ServiceException;


	public VulnDetailInfo readVulnerabilityDetails(String vulnID) throws ServiceException;


	public AnalysisSummary getAnalysisSummary(Group selectedGroup, Boolean aVuln, String scope, String[] criteria) throws ServiceException;
	
	/**
	 * Declares no checked exception, unlike most methods here.
	 */
	public void shutdown(); 

	public AnalysisCache getAnalysisCache() throws ServiceException;

	public AnalysisView saveAnalysisView(AnalysisView deviceAnalysisView, PersistenceView sensorAnalysisView) throws ServiceException;

	public void deleteAnalysisView(AnalysisView aSaveView) throws ServiceException;

	public Collection<SensorInfo> getAgentsBySensorDataRowID(String rowID, Collection<AgentVersionAndMode> criteria) throws ServiceException;

	/**
	 * Export schedules are created one at a time and returned, while deletion and cancellation
	 * each take a whole list of schedules.
	 */
	public AnalysisDataExportSchedule createAnalysisDataExportSchedule(AnalysisDataExportSchedule schedule) throws ServiceException;

	/**
	 * The only method here declaring Throwable, so a caller must catch or propagate Throwable,
	 * which covers Error as well as ServiceException.
	 */
	public void processExecuteAnalysisDataExport(AnalysisDataExportSchedule scheduleNeedToExecuted) throws Throwable;
	
	public void deleteSchedules(List<AnalysisDataExportSchedule> schedules) throws ServiceException;

	public void cancelSchedules(List<AnalysisDataExportSchedule> schedules) throws ServiceException;

}
