/*
 * Serves the analysis remote interface by checking permissions, timing calls and handing the work
 * to one AnalysisManager created in the constructor. Reads of analysis data, filters, metrics and
 * sensor rows pass through to that manager, most of them wrapped in paired checkPerformance calls
 * that share a single start-time field on this instance. Clearing events and observances is queued
 * onto a background queue, so the caller returns, and the audit entry is written, before the
 * clearing runs; shutdown stops that queue. Export schedules are stored in a JPA transaction,
 * audited, and then scheduled, deleted or cancelled through the JobBroker obtained at
 * construction.
 */
package net.talvomex.rssp.remote.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.console.export.AnalysisExportProcessor;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.AnalysisDataExportScheduleDao;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupMetricsInput;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.rssp.server.ProducerConsumerQueue;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SessionManagedFacade;
import net.talvomex.rssp.server.commands.QuartzJobDao;

public class AnalysisBrokerImpl implements AnalysisBroker {
	/**
	 * Single delegate for data access; most public methods here only forward their arguments to
	 * it.
	 */
	private AnalysisManager analysisManager;
    /**
     * Start time in milliseconds, set by checkPerformance(name, false) and read by
     * checkPerformance(name, true); one field serves all methods, so an elapsed time is measured
     * from the latest start mark taken on this instance.
     */
    private long lBeginTime = 0;
    /**
     * Timing is logged only when this is true; it is set only in the constructor and never changed
     * afterwards.
     */
    private boolean bPerfTrace = false;
    private org.apache.log4j.Logger trace = org.apache.log4j.Logger.getLogger(AnalysisBrokerImpl.class.getName());
    /**
     * Holds the Runnables added by runInBackground; shutdown stops it.
     */
    private ProducerConsumerQueue backgroundQueue;
    /**
     * Used to schedule, delete and cancel export jobs; createAnalysisDataExportSchedule checks it
     * for null, while the delete and cancel paths call it directly.
     */
    private JobBroker jobBroker;

	/**
	 * The manager, job broker and queue are built before configuration is read, so a failure while
	 * reading configuration only leaves timing off instead of failing construction.
	 */
	public AnalysisBrokerImpl(UserSecurityManager userSecurityManager, ServiceFacade facade) throws AnalysisDataStoreException {
		analysisManager = new AnalysisManager();
        jobBroker = new SessionManagedFacade(facade).getJobBroker();
        backgroundQueue = new ProducerConsumerQueue("Event Clearing Thread", 4,userSecurityManager);

        try {
            ConfigBundleFinder configFinder = ConfigFinderFactory.getConfigFinder();
            ConfigBundle configBundle = configFinder.find(PropertyBundleConstants.getConfigPropertiesFileName());
            String sPerfTrace = configBundle.getConfigProperty("iss.analysis.perftrace");
            if (sPerfTrace != null) {
                try {
                    // Boolean parsing yields true only for the text true in any letter case; any
                    // other value, such as yes or 1, leaves timing off.
                    bPerfTrace = (new Boolean(sPerfTrace)).booleanValue();
                }
                catch (Exception e) {
                    // stays at false
                }
            }
        }
        catch (Exception e) {
            // stays at false
        }
	}

    /**
    *  Reads analysis data for the given view after checking that the current user
    *  may read the group (or the ungrouped agents) the view refers to.
    *  @param view the view to read
    *  @param maxCount maximum number of records
    *  @param recursive whether child groups are included
    *  @return AnalysisViewResult
    *  @throws ServiceException When a serious error occurs
    */
     public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, Boolean recursive) throws ServiceException {
        
    	// The start mark comes before the permission check, so if the check throws, the end mark
    	// is never reached and no time is logged.
    	checkPerformance("readAnalsysisData", false);
    	// The view's managed object decides which permission applies: type G, in any letter case,
    	// needs read access to that node ID as a group; any other type needs MANAGE_UNGROUPED.
    	ManagedObjectDescriptor descriptor = new ManagedObjectDescriptor(view.getManagedObject());
		if (descriptor.getType().equalsIgnoreCase("G")) {
			PermissionUtil.checkPermission(
					PermissionUtil.READ_GROUP,
					new Integer(descriptor.getNodeID()));
		} else {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_UNGROUPED);
		}
		User user = User.getCurrentUser();

		// recursive is unboxed here, so a null recursive flag throws NullPointerException before
		// the manager runs.
		AnalysisViewResult tableData = analysisManager.readAnalysisData(view,
				maxCount, user.getGroupsString(),recursive.booleanValue());
		checkPerformance("readAnalsysisData", true);
		return tableData;
    }

    /**
     * Unlike the overload without a user, this one makes no permission check and reads with the
     * groups of the user passed in rather than the current user.
     */
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, User user, Boolean recursive) throws ServiceException {
    	checkPerformance("readAnalsysisData", false);
		AnalysisViewResult tableData = analysisManager.readAnalysisData(view,
				maxCount, user.getGroupsString(),recursive.booleanValue());
		checkPerformance("readAnalsysisData", true);
		return tableData;
    }

    /**
     * Same as the overload above plus a time zone; timeZoneOffset is unboxed, so it must not be
     * null.
     */
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, User user, Boolean recursive,
			Integer timeZoneOffset, String timeZoneId) throws ServiceException {
    	checkPerformance("readAnalsysisData", false);
		AnalysisViewResult tableData = analysisManager.readAnalysisData(view,
				maxCount, user.getGroupsString(),recursive.booleanValue(),
				timeZoneOffset.intValue(), timeZoneId );
		checkPerformance("readAnalsysisData", true);
		return tableData;
    }
    
    /**
     * Checks permissions exactly as the first overload does, then reads with the current user's
     * groups and the given time zone offset and ID.
     */
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, Boolean recursive,
			Integer timeZoneOffset, String timeZoneId) throws ServiceException {
    	checkPerformance("readAnalsysisData", false);
        ManagedObjectDescriptor descriptor = new ManagedObjectDescriptor(view.getManagedObject());
		if (descriptor.getType().equalsIgnoreCase("G")) {
			PermissionUtil.checkPermission(
					PermissionUtil.READ_GROUP,
					new Integer(descriptor.getNodeID()));
		} else {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_UNGROUPED);
		}
		User user = User.getCurrentUser();

		
		AnalysisViewResult tableData = analysisManager.readAnalysisData(view,
				maxCount, user.getGroupsString(),recursive.booleanValue(),
				timeZoneOffset.intValue(), timeZoneId );
		checkPerformance("readAnalsysisData", true);
		return tableData;
    }
   
    /**
    *  Gets the analysis summary for a group on behalf of the current user.
    *
    * @param group
    * @param recursive
    * @param afterTime
    * @param successfulAttackStrings
    * @return AnalysisSummary
    * @exception AnalysisDataStoreException
    */
    public AnalysisSummary getAnalysisSummary(Group group, Boolean recursive, String afterTime, String[] successfulAttackStrings) throws AnalysisDataStoreException {
		// Only the current user is added to the arguments; no permission check is made here and
		// recursive is passed on still boxed.
		User user = User.getCurrentUser();
		return analysisManager.getAnalysisSummary(group, recursive, afterTime, user, successfulAttackStrings);
    }
    
    /**
     * Converts vulnerability status codes to the status strings used for comparison,
     * e.g. when calling getAnalysisSummary()
     * 
     * @param vulnStatusCodes - string representing vulnerabilityStatus codes separated by commas
     * @return String[] of strings that represent vulnerability status
     * @throws AnalysisDataStoreException
     */
    public String[] getVulnStatusStringsForCodes(String vulnStatusCodes) throws AnalysisDataStoreException {
    	return analysisManager.getVulnStatusStringsForCodes(vulnStatusCodes);
    }
    
	 /**
	 * Reads the product check names.
	 *
	 * @return Map of product check names
	 * @throws AnalysisDataStoreException
	 */
	public Map readProductCheckNames() throws AnalysisDataStoreException {
		// Timing wraps the call; neither this read nor readValuesByDimension below makes a
		// permission check.
		checkPerformance("readProductCheckNames", false);
         Map map = analysisManager.readProductCheckNames();
         checkPerformance("readProductCheckNames", true);
         return map;
	}

    /**
     *  Reads the values of one of the summary dimensions.
     *
     *  @param columnName Name of the dimension column.
     *  @param expectedValues Number of expected values
     *  @return ArrayList of AnalysisDimensionInfo objects.
     */
     public ArrayList<AnalysisDimensionInfo> readValuesByDimension(String columnName, Integer expectedValues) throws AnalysisDataStoreException {
         checkPerformance("readValuesByDimension", false);
         ArrayList<AnalysisDimensionInfo> newDimensionData = analysisManager.readValuesByDimension(columnName, expectedValues);
         checkPerformance("readValuesByDimension", true);
         return newDimensionData;
     }
    
    /**
    *  Reads sensor data for the given view and selection filters.
    *
    * @param view PersistenceView - tells where in the trees or if ungrouped agents,
    *               where to begin reading from
    * @param selectionFilters
    * @param maxCount
    * @param clearedFlag
    * @param recursive
    * @param detailFilter
    * @return ArrayList of sensor data
    * @exception AnalysisDataStoreException
    */
	public ArrayList readSensorData(PersistenceView view,
			Filter[][] selectionFilters, Integer maxCount,
			String clearedFlag, Boolean recursive,
			String detailFilter) throws AnalysisDataStoreException {
		// No permission check here; the view, filters and flags reach the manager unchanged, and
		// recursive is not unboxed on this path.
		checkPerformance("readSensorData", false);
		ArrayList formData = analysisManager.readSensorData(view,
				selectionFilters, maxCount, clearedFlag,
				recursive, detailFilter);
         checkPerformance("readSensorData", true);
        return formData;
    }
   
   /**
    *  Reads the event parameters of a sensor data row.
    *
    * @param sensorDataId - the sensor_data.row_id we are interested in
    * @return ArrayList of event parameters
    * @exception AnalysisDataStoreException
    */
     public ArrayList readEventParams(Long sensorDataId) throws AnalysisDataStoreException {
         checkPerformance("readEventParams", false);
         // Unboxing here means a null sensorDataId throws NullPointerException before the manager
         // is called.
         long sensorId = sensorDataId.longValue();
         ArrayList avpData = analysisManager.readEventParams(sensorId);
         checkPerformance("readEventParams", true);
         return avpData;
     }
    
   /**
    *  Clears the event for the specified sensor data row in the background.
    *
    * @param sensorDataId - SensorData row_ID
    * @param flag
    * @throws OperationFailedException
    */
     public void clearEvent(Long sensorDataId, Boolean flag) throws OperationFailedException, PermissionSecurityException {
         checkPerformance("clearEvent", false);
         // The permission is checked on the calling thread because the clearing itself runs later
         // on the background queue, where a failure can only be logged.
         PermissionUtil.checkPermission(PermissionUtil.CLEAR_EVENT);
         clearEventsInBackground(sensorDataId,flag);
         checkPerformance("clearEvent", true);
         // The audit entry is written as soon as the task is queued, whether or not the clearing
         // later succeeds.
         AuditManager.addAuditEntry(AuditConstant.ANALYSIS_CLEAR_EVENTS);
     }

	/**
	 * Wraps one clear request as a Runnable; the Long and Boolean are unboxed inside run, so a
	 * null argument fails on the background side, not in clearEvent.
	 */
	private void clearEventsInBackground(final Long sensorDataId, final Boolean flag) {
		Runnable runnable = new Runnable() {
			public void run() {
            long sensorId = sensorDataId.longValue();
            boolean boolFlag = flag.booleanValue();
			try {
                trace.debug("Clearing Events....");
                analysisManager.clearEvent(sensorId, boolFlag);
                trace.debug("Done Clearing Events.");
            }
            catch (AnalysisDataStoreException e) {
                trace.error("Exception while clearing events.", e);
            }
            }
		};
		runInBackground(runnable);
	}

	private void runInBackground(Runnable runnable) {
		// Only adds the task and returns; the clearing runs later when the queue takes it.
		backgroundQueue.add(runnable);
	}
    public void shutdown() {
        // Stops the queue shared by clearEvent and clearObservance.
        backgroundQueue.stop();
    }

     /**
      * The arguments are final so the Runnable can capture them; the manager receives the caller's
      * filter array and view objects as they are when the task runs.
      */
     public void clearObservance(final Filter[][] selFilters, final PersistenceView pv, final Boolean flag, final Boolean recurse) throws OperationFailedException, PermissionSecurityException {
         checkPerformance("clearObservance", false);
         PermissionUtil.checkPermission(PermissionUtil.CLEAR_EVENT);
         Runnable run = new Runnable() {
             public void run() {
                try {
                    analysisManager.clearObservance(selFilters,pv,flag,recurse);
                }
                catch (AnalysisDataStoreException e) {
                    trace.error("Exception while clearing observances.", e);
                }
             }
         };
        runInBackground(run);
         // The end mark follows the queueing, so the logged time covers the permission check and
         // the add, not the clearing.
         checkPerformance("clearObservance", true);
         AuditManager.addAuditEntry(AuditConstant.ANALYSIS_CLEAR_EVENTS);
     }


     /**
      * Here the permission is checked before the start mark, so a denied call does not move the
      * shared start time.
      */
     public Map readExceptionFilters(Timestamp startDate, Timestamp endDate, Integer maxRows, Boolean includeIncidents, Boolean includeExceptions, Boolean includeAttackPatterns) throws OperationFailedException, PermissionSecurityException {
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
         checkPerformance("readExceptionFilters", false);
         Map exceptionFilters = analysisManager.readExceptionFilters(startDate,endDate,maxRows,includeIncidents,includeExceptions,includeAttackPatterns);
         checkPerformance("readExceptionFilters", true);
         return exceptionFilters;
     }


     /**
      * Same permission as readExceptionFilters, also checked before timing begins.
      */
     public SiteFilter getNamedSiteFilter(String siteFilterName) throws OperationFailedException, PermissionSecurityException {
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
         checkPerformance("getNamedSiteFilter", false);
         SiteFilter theNamedFilter =  analysisManager.getNamedSiteFilter(siteFilterName);
         checkPerformance("getNamedSiteFilter", true);
         return theNamedFilter;
     }


     /**
      * From here on the start mark comes first and the permission check second.
      */
     public SiteFilter addExceptionFilter(SiteFilter addFilter) throws OperationFailedException, PermissionSecurityException {
         checkPerformance("addExceptionFilter", false);
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
         SiteFilter siteFilter = analysisManager.addExceptionFilter(addFilter);
         checkPerformance("addExceptionFilter", true);
         return  siteFilter;
     }


     public void updateExceptionFilter(SiteFilter updateFilter) throws OperationFailedException, PermissionSecurityException {
         checkPerformance("updateExceptionFilter", false);
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
         analysisManager.updateExceptionFilter(updateFilter);
         checkPerformance("updateExceptionFilter", true);
     }

	/**
	 * Same permission and timing as updateExceptionFilter, but calls the manager's simple update
	 * instead.
	 */
	public void simpleUpdateExceptionFilter(SiteFilter updateFilter)
			throws OperationFailedException, PermissionSecurityException {
		checkPerformance("simpleUpdateExceptionFilter", false);
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
		analysisManager.simpleUpdateExceptionFilter(updateFilter);
		checkPerformance("simpleUpdateExceptionFilter", true);

	}

     /**
      * The filter reaches the manager only once MANAGE_INCIDENTS_EXCEPTIONS is granted.
      */
     public void deleteExceptionFilter(SiteFilter deleteFilter) throws OperationFailedException, PermissionSecurityException {
         checkPerformance("deleteExceptionFilter", false);
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
         analysisManager.deleteExceptionFilter(deleteFilter);
         checkPerformance("deleteExceptionFilter", true);
     }

    /**
	 *  Not implemented; always throws.
	 *
	 * @param groupInfo
	 * @param filters
	 * @throws AnalysisDataStoreException always
	 **/
    public Map readGroupMetrics(GroupMetricsInput groupInfo, String filters) throws AnalysisDataStoreException {
        throw new AnalysisDataStoreException(new net.talvomex.rssp.i18n.LocalizedMessage("serviceException"), new Exception("not implemented"));
    }

	/**
	 * Reads the sensor status metrics of the groups.
	 *
	 * @return Map of group sensor status metrics
	 * @throws AnalysisDataStoreException
	 */
	public Map readGroupSensorStatusMetrics() throws AnalysisDataStoreException {
        // Timed pass-through with no permission check, like readVulnerabilityDetails below.
        checkPerformance("readGroupSensorStatusMetrics", false);
        Map metrics = analysisManager.readGroupSensorStatusMetrics();
        checkPerformance("readGroupSensorStatusMetrics", true);
        return metrics;
	}
	
	/**
	 * Retrieves the vulnerability details for the specified tag.
	 * @param tagName
	 * @return VulnDetailInfo
	 * @throws AnalysisDataStoreException
	 */
	public VulnDetailInfo readVulnerabilityDetails(String tagName) throws AnalysisDataStoreException {
        checkPerformance("readVulnerabilityDetails", false);
        VulnDetailInfo info = analysisManager.readVulnerabilityDetails(tagName);
        checkPerformance("readVulnerabilityDetails", true);
        return info;
		
	}

    /**
     * Deletes sensor data from the database.
     *
     * @param scheduleDate - Date when deletion is scheduled
     * @param beforeEventDate - events before this date are deleted
     */
       public void purgeSensorData(Date scheduleDate, Date beforeEventDate) throws OperationFailedException, PermissionSecurityException {
           checkPerformance("purgeSensorData", false);
           // Needs DATABASE_MAINTENANCE; both dates go to the manager as given, with no check here
           // of how they relate.
           PermissionUtil.checkPermission(PermissionUtil.DATABASE_MAINTENANCE);
           analysisManager.purgeSensorData(scheduleDate, beforeEventDate);
           checkPerformance("purgeSensorData", true);
       }

     /**
         * Deletes analysis data from the database.
         *
         * @param scheduleDate - Date when deletion is scheduled
         * @param beforeEventDate - events before this date are deleted
         */
           public void purgeAnalysisData(Date scheduleDate, Date beforeEventDate) throws OperationFailedException, PermissionSecurityException {
               checkPerformance("purgeAnalysisData", false);
               PermissionUtil.checkPermission(PermissionUtil.DATABASE_MAINTENANCE);
               analysisManager.purgeAnalysisData(scheduleDate, beforeEventDate);
               checkPerformance("purgeAnalysisData", true);
           }

	/**
	 * No permission check; both arguments go to the manager unchanged.
	 */
	public byte[] getBinaryData(Long sensorDataId, String attributeName) throws AnalysisDataStoreException {
         checkPerformance("getBinaryData", false);
         byte[] data = analysisManager.getBinaryData(sensorDataId, attributeName);
         checkPerformance("getBinaryData", true);
         return data;
	}
	
	  /**
     * Method to time performance methods
     * @param sMethodName
     */
   private void checkPerformance(String sMethodName, boolean bAtEnd) {
        // With tracing off both marks return at once, so a call costs one field test.
        if (bPerfTrace == false) {
            return;
        }
        long lCurrentTime = System.currentTimeMillis();

        // Example: a start mark at 1000 ms and an end mark at 1250 ms log readSensorData elapsed
        // time (ms): 250, at error level.
        if (bAtEnd) {
            String sMessage = sMethodName + " elapsed time (ms): ";
            trace.error(sMessage + new Long(lCurrentTime - lBeginTime));
        }
        else {
            // A start mark only records the time; nothing is logged until the matching end mark.
            lBeginTime = lCurrentTime;
        }
    }

	/**
	 * This and the next three methods pass straight through with no permission check or timing.
	 */
	public AnalysisCache getAnalysisCache() throws ServiceException {
		return analysisManager.getAnalysisCache();
	}

	public AnalysisView saveAnalysisView(AnalysisView analysisView, PersistenceView persistenceView) throws ServiceException {
		return analysisManager.saveAnalysisView(analysisView, persistenceView);
	}

	public void deleteAnalysisView(AnalysisView analysisView) throws ServiceException {
		analysisManager.deleteAnalysisView(analysisView);
	}

    public Collection<SensorInfo> getAgentsBySensorDataRowID(String strRowIDs, Collection<AgentVersionAndMode> agentVersionAndModes) throws ServiceException {
        return analysisManager.getAgentsBySensorDataRowID(strRowIDs, agentVersionAndModes);
    }

    public AnalysisDataExportSchedule createAnalysisDataExportSchedule(AnalysisDataExportSchedule exportSchedule) throws ServiceException {
        // The permission is taken from the schedule itself, and the schedule audit entry is
        // written before anything is stored, so it is logged even if the save below fails.
        PermissionUtil.checkPermission(exportSchedule.getPermission());
        addAuditEntry(exportSchedule,"auditActionSchedule",User.getCurrentUser());

        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        AnalysisDataExportScheduleDao analysisDataExportScheduleDao = new AnalysisDataExportScheduleDao(entityManager);

        // A null ID marks a new schedule to create; any other ID saves over the stored one, and
        // each branch adds its own audit action.
        if (exportSchedule.getId() == null) {
            analysisDataExportScheduleDao.create(exportSchedule);
            addAuditEntry(exportSchedule,"auditActionCreate",User.getCurrentUser());
        } else {
            analysisDataExportScheduleDao.save(exportSchedule);
            addAuditEntry(exportSchedule,"auditActionUpdate",User.getCurrentUser());
        }
        // The commit comes before scheduling, so if jobBroker is null the exception below is
        // thrown after the schedule row is already stored.
        JpaSessionManager.commitTransaction();

        if (jobBroker != null) {
            jobBroker.schedule(exportSchedule);
        } else {
            throw new IllegalArgumentException("JobBroker was not instantiated correctly");
        }

        // Returns the same object passed in, after create or save has acted on it.
        return exportSchedule;
    }

    /**
     * Runs the export on the calling thread; any error from the processor reaches the caller as a
     * Throwable.
     */
    public void processExecuteAnalysisDataExport(AnalysisDataExportSchedule exportSchedule) throws Throwable {
        AnalysisExportProcessor processor = new AnalysisExportProcessor(exportSchedule);
        processor.processExport();
    }

    public void deleteSchedules(List<AnalysisDataExportSchedule> exportSchedules) throws ServiceException {
        // All deletions share one transaction, committed only after the loop.
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        AnalysisDataExportScheduleDao analysisDataExportScheduleDao = new AnalysisDataExportScheduleDao(entityManager);
        for (AnalysisDataExportSchedule exportSchedule : exportSchedules) {
            // Each schedule is checked on its own; if one check throws, the loop stops and the
            // commit below is not reached.
            PermissionUtil.checkPermission(exportSchedule.getPermission());
            // Only the ID of the passed schedule is used; a reference from this entity manager
            // replaces it, and the job broker, DAO and audit all receive that reference.
            exportSchedule =
                    JpaSessionManager.getEntityManager().getReference(AnalysisDataExportSchedule.class, exportSchedule.getId());
            // Delete the job before the schedule
            jobBroker.delete(exportSchedule);
            analysisDataExportScheduleDao.delete(exportSchedule);
            addAuditEntry(exportSchedule,"auditActionDelete",User.getCurrentUser());
        }
        JpaSessionManager.commitTransaction();
    }

    public void cancelSchedules(List<AnalysisDataExportSchedule> exportSchedules) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        AnalysisDataExportScheduleDao analysisDataExportScheduleDao = new AnalysisDataExportScheduleDao(entityManager);
        // The Quartz job DAO shares this entity manager, so the cancel below runs inside the same
        // transaction.
        QuartzJobDao quartzJobDao = new QuartzJobDao(entityManager);
        for (AnalysisDataExportSchedule exportSchedule : exportSchedules) {
            PermissionUtil.checkPermission(exportSchedule.getPermission());
            analysisDataExportScheduleDao.cancel(exportSchedule,quartzJobDao);
            addAuditEntry(exportSchedule,"auditActionCancel",User.getCurrentUser());
            // The job broker is told only after the schedule has been cancelled and audited, one
            // schedule at a time.
            jobBroker.cancel(exportSchedule);
        }
        JpaSessionManager.commitTransaction();
    }

    private void addAuditEntry(AnalysisDataExportSchedule exportSchedule, String action, User user) {
        // The map keys and the action text come from the server message bundle, so the audit
        // record holds localized wording; a missing key makes getString throw
        // MissingResourceException.
        HashMap map = new HashMap();
        ResourceBundle serverBundle = ResourceManager.getInstance().getServerMessage();
        map.put(serverBundle.getString("Audit.ScheduleName"),exportSchedule.getUniqueIdentifier());
        map.put(serverBundle.getString("Audit.ActionType"),serverBundle.getString(action));
        AuditManager.addAuditEntry(AuditConstant.ANALYSIS_EXPORT_DATA,user.getName(),map);
    }
}
