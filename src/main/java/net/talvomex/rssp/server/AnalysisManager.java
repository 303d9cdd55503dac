package net.talvomex.rssp.server;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.analysis.PersistenceViewDefaults;
import net.talvomex.rssp.console.analysis.io.MixedPersistenceViewTranslator;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.db.AnalysisViewDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.db.ReportTemplateDao;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.AnalysisViewMessage;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AnalysisDataNotFoundException;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.entity.exceptions.DimensionDataNotFoundException;
import net.talvomex.rssp.entity.exceptions.SiteRuleException;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.reporting.ServerFilterBuilderStrategy;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclFactory;
import net.talvomex.rssp.server.database.DatabaseAnalysisReader;
import net.talvomex.rssp.server.database.DatabaseEventClearer;
import net.talvomex.rssp.server.database.DatabaseSensorDataReader;
import net.talvomex.rssp.server.database.DetailsEventDataRetriever;
import net.talvomex.rssp.server.database.ObservanceEventDataRetriever;
import net.talvomex.rssp.server.database.SiteFilterHandler;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

/********************************************
 * Provides access to analysis database
 * so analysis data can easily be saved and
 * loaded from a persistent source
 *******************************************/
public class AnalysisManager {

	/*****************************************************
	 * Class member variables
	 ****************************************************/
    /**
     * standard log4j log
     */
	private final static Logger log = Logger.getLogger(AnalysisManager.class);

	String userid = null;
	String passwd = null;
	String dsName = null;
	DatabaseAnalysisReader  reader;
	ObservanceEventDataRetriever observances;
	DetailsEventDataRetriever details;
	DatabaseEventClearer clearer;
	DatabaseSensorDataReader sensorDataReader;
	SiteFilterHandler siteFilterHandler;

    /**********************************************
     * Constructor
     *
     * @exception AnalysisDataStoreException in case something goes
     *            wrong while trying to obtain db credentials
     *********************************************/
	public AnalysisManager() throws AnalysisDataStoreException {
		// Credentials must be loaded before init, because every reader is built with them.
		try {
        	// Get db credentials from the secure properties file
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
			this.userid = secureBundle.getConfigProperty("db.user");
			this.passwd = secureBundle.getConfigProperty("db.password");
            init();
		} catch (ConfigBundleException exp) {
        	// The message names the secure properties file that could not be found.
        	Object[] arr = new Object[]{ PropertyBundleConstants.getSecurePropertiesFileName()};
        	LocalizedMessage msg =
            	 new LocalizedMessage("AnalysisManager.BundleNotFoundException", arr);
            AnalysisDataStoreException adse =
                new AnalysisDataStoreException(msg, exp);
            Logger logCategory = Logger.getLogger(this.getClass().getName());
            logCategory.error(adse.toString());
            throw adse;
        }
	}

	/**
	 * Builds every data accessor with the same credentials; calling it again replaces all of them.
	 */
	public void init() {
        	reader = new DatabaseAnalysisReader(this.userid, this.passwd);
        	observances = new ObservanceEventDataRetriever(this.userid, this.passwd);
  		details = new DetailsEventDataRetriever(this.userid, this.passwd);
		clearer = new DatabaseEventClearer(this.userid, this.passwd);
		sensorDataReader = new DatabaseSensorDataReader(this.userid, this.passwd);
		siteFilterHandler = new SiteFilterHandler(this.userid, this.passwd);
	}

        /**************************************************************
        * Reads the analysis data for the given view. Depending on the
	* view flags and the filter on the event details column, the
	* data is read from the observance or the details retriever.
        * 
        *   @param view                 the table view to append
        *                               search criteria to
        *   @param:  maxCount The maximum number of rows that should be 
        *            read at one time.
        *	@param:  userIdList,  list of users for search criteria (if any)
        *            null otherwise
        *   @param:  recursive,  boolean if the groupList is recursive
        *   @param:  timeZoneOffset,  the time zone in offset from GMT 
        *             to set the calendar
        *   @param timeZoneID: the time zone id used by the client to modify the timestamps
        *   @return  AnalysisViewResult      The result, which is a list of 
        *              lists, where each sublist is the columns for one entry.
        *   @exception  AnalysisDataStoreException  If there is a problem
        *                                talking to the database
        ***************************************************************/
	public AnalysisViewResult readAnalysisData (
	            PersistenceView view, Integer maxCount, String userIdList, boolean recursive,
	            int timeZoneOffset, String timeZoneId)
	                   throws AnalysisDataStoreException {
	        try {
		AnalysisViewResult tableData = null;

		//the rows are limited to the max from the client;
		//a full result is flagged as exceeding the max
		int clientMax = maxCount.intValue();
		// Post-increment leaves testmax equal to the client's maxCount, so the query is capped at
		// exactly that many rows; e.g. maxCount 500 asks for 500 rows, and 500 returned marks the
		// result as exceeding the max.
		int testmax = clientMax++;

		//Check the filter on avp type column, determine from which database query
		//we should bring the rows
		ServerFilterBuilderStrategy serverStrategy = new ServerFilterBuilderStrategy();
		ObservanceColumn avpColumn = serverStrategy.getEventDetailsColumn();

		// Flag 5 or a filter on the event details column sends the query to the details retriever;
		// every other view uses observances.
		if ( view.getFlag(5) || view.isFiltered(avpColumn) ) {
			//the details view is used or the event details column is filtered
			tableData = this.details.retrieveData(view, testmax, userIdList, recursive, timeZoneOffset, timeZoneId);
		} else {
			//it's a normal observance view, or other combination
			tableData = this.observances.retrieveData(view, testmax, userIdList, recursive, timeZoneOffset, timeZoneId);
		}

		// A null result is passed through unchanged, without the exceeded flag.
		if ( tableData == null )
		    return null;

		int dataLength = tableData.getViewRows().size();
		//do a check for size limit of retruned data
		if ( dataLength == testmax ) {
		    tableData.setExceededMax(true);
		}
		return tableData;
	        } catch (AnalysisDataNotFoundException exp) {
				Object[] arr = new Object[]{"readAnalysisData"};
				LocalizedMessage msg =
					new LocalizedMessage("AnalysisManager.AnalysisDataNotFoundException", arr);
				throw new AnalysisDataStoreException(msg, exp);
	        } catch (DataAccessException dae) {
	            	Object[] arr = new Object[]{"readAnalysisData"};
            		LocalizedMessage msg =
                	new LocalizedMessage("AnalysisManager.DataAccessException", arr);
	            	throw new AnalysisDataStoreException(msg, dae);
	        }
	}

    /**************************************************************
     * Reads the analysis data for the given view with a
     * recursive search.
     *
     *   @param view                 the table view to append
     *                               search criteria to
     *   @param:  maxCount The maximum number of rows that should be
     *            read at one time.
     *   @param:  userIdList,  list of users for search criteria (if any)
     *            null otherwise
     *   @return   AnalysisViewResult      The result, which is a list of
     *              lists, where each sublist is the columns for one entry.
     *
     *   @exception  AnalysisDataStoreException  If there is a problem
     *                                talking to the database
     ***************************************************************/
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount,
            String userIdList)
        throws AnalysisDataStoreException {
        // This overload always searches recursively.
        return readAnalysisData(view, maxCount, userIdList, true);
    }
	
	/**************************************************************
        * Reads the analysis data for the given view. Depending on the
        * view flags and the filter on the event details column, the
        * data is read from the observance or the details retriever.
        *
        *   @param view                 the table view to append
        *                               search criteria to
        *   @param:  maxCount The maximum number of rows that should be
        *            read at one time.
        *   @param:  userIdList,  list of users for search criteria (if any)
        *            null otherwise
        *   @param:  recursive,  flag for searching recursive
	* 
        *   @return   AnalysisViewResult      The result, which is a list of
        *              lists, where each sublist is the columns for one entry.
        *
        *   @exception  AnalysisDataStoreException  If there is a problem
        *                                talking to the database
        ***************************************************************/
	public AnalysisViewResult readAnalysisData (
            PersistenceView view, Integer maxCount, String userIdList, boolean recursive)
                   throws AnalysisDataStoreException {
	        try {
		        AnalysisViewResult tableData = null;

		        //the rows are limited to the max from the client;
		        //a full result is flagged as exceeding the max
		        int clientMax = maxCount.intValue();
		        // As in the time-zone overload, testmax equals maxCount; maxCount must not be
		        // null, because intValue is called on it.
		        int testmax = clientMax++;

		        //Check the filter on avp type column, determine from which database query
		        //we should bring the rows
		        ServerFilterBuilderStrategy serverStrategy = new ServerFilterBuilderStrategy();
		        ObservanceColumn avpColumn = serverStrategy.getEventDetailsColumn();

		        // Same routing as the time-zone overload: flag 5 or a filtered event details
		        // column picks the details retriever.
		        if ( view.getFlag(5) || view.isFiltered(avpColumn) ) {
			        //the details view is used or the event details column is filtered
			        tableData = this.details.retrieveData(view, testmax, userIdList, recursive);
		        } else {
			        //it's a normal observance view, or other combination
			        tableData = this.observances.retrieveData(view, testmax, userIdList, recursive);
		        }

		        if ( tableData == null )
		            return null;

		        int dataLength = tableData.getViewRows().size();
		        //do a check for size limit of retruned data
		        if ( dataLength == testmax ) {
		            tableData.setExceededMax(true);
		        }
		        return tableData;
	        } catch (AnalysisDataNotFoundException exp) {
				Object[] arr = new Object[]{"readAnalysisData"};
				LocalizedMessage msg =
					new LocalizedMessage("AnalysisManager.AnalysisDataNotFoundException", arr);
				throw new AnalysisDataStoreException(msg, exp);
	        } catch (DataAccessException dae) {
	            	Object[] arr = new Object[]{"readAnalysisData"};
            		LocalizedMessage msg =
                	new LocalizedMessage("AnalysisManager.DataAccessException", arr);
	            	throw new AnalysisDataStoreException(msg, dae);
	        }
	}

	/**************************************************************
        * Calls the getAnalysisSummary method of ObservanceEventDataRetriever
        *   @param: the Group to search against (null if not needed)
        *   @param: the recursive to search against (true if needed recursive search)
        *   @return, AnalysisSummary the class containing the
        *             results
        ****************************************************************/
	public AnalysisSummary getAnalysisSummary(Group group, boolean recursive, String afterTime, User user, String[] successfulAttackStrings)
			throws AnalysisDataStoreException {
		try {
			return this.observances.getAnalysisSummary(group, recursive, afterTime, user, successfulAttackStrings);
		} catch (DataAccessException dae) {
            Object[] arr = new Object[]{"getSummaryAnalysis"};
            LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
            throw new AnalysisDataStoreException(msg, dae);
		}
	}

	/**************************************************************
        * Calls the getVulnStatusStringsForCodes method of ObservanceEventDataRetriever
        *   @param: the vulnerability status codes
        *   @return, string array of vulnerability status values 
        *             corresponding to the codes
        ****************************************************************/
	public String[] getVulnStatusStringsForCodes(String vulnStatusCodes)
		throws AnalysisDataStoreException {
		try {
				return this.observances.getVulnStatusStringsForCodes(vulnStatusCodes);	
		} catch (DataAccessException dae) {
            Object[] arr = new Object[]{"getVulnStatusStringsForCodes"};
            LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
            throw new AnalysisDataStoreException(msg, dae);
		}
	}

	/*************************************************************************
	 * Class methods
	 ************************************************************************/

        /** Observance column info is not read here.
         *  @return ArrayList       always null
         *  @throws AnalysisDataStoreException  if there is a problem reading
         *                                      from the database
         */
        public ArrayList readObservanceColumnInfo()
				throws AnalysisDataStoreException {
        // Always returns null; nothing is read from the database.
        return null;
	}

	/***************************************************************************
	 * Method here calls the related method of DatabaseAnalysisReader.
	 * @return Map A map containing the readable and internal names of all
         *                  the product checks
	 * @throws AnalysisDataStoreException in case something goes wrong
	 **************************************************************************/
	public Map readProductCheckNames()
		throws AnalysisDataStoreException {
		try {
			Map map = this.reader.readProductCheckNames();
            return map;
		} catch (DataAccessException dae) {
                        Object[] arr = new Object[]{"readProductCheckNames"};
                        LocalizedMessage exp =
                                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                        throw new AnalysisDataStoreException(exp, dae);
                }

	}

	public VulnDetailInfo readVulnerabilityDetails(String tagName)
		throws AnalysisDataStoreException {
		try {
			VulnDetailInfo info = this.reader.readVulnerabilityDetails(tagName);
            return info;
		} catch (DataAccessException dae) {
                    Object[] arr = new Object[]{"readVulnerabilityDetails"};
                    LocalizedMessage exp = 
                        new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                    throw new AnalysisDataStoreException(exp, dae);
                }

	}

	/**************************************************************************
	 *  Reads all the values in a particular column, may have to limit number. 
	 * 
	 *  @param columnName The name of the column to get values from
	 *  @return ArrayList An array of AnalysisDimensionsInfo objects.
	 *  @throws AnalysisDataStoreException in case something goes wrong
	 *  reading from the database.
	 *************************************************************************/
	public ArrayList<AnalysisDimensionInfo> 
		readValuesByDimension ( String columnName, Integer expectedValues )
			throws AnalysisDataStoreException {
                try {
			return this.reader.readValuesByDimension ( columnName, expectedValues );
		} catch (DimensionDataNotFoundException exp) {
                        // The column name goes into the message so the missing dimension can be
                        // identified.
                        Object[] arr = new Object[]{"readAllValuesForColumn", columnName};
                        LocalizedMessage msg = 
                            new LocalizedMessage("AnalysisManager.DimensionDataNotFoundException", arr);
                        throw new AnalysisDataStoreException(msg, exp);
                } catch (DataAccessException dae) {
                        Object[] arr = new Object[]{"readAllValuesForColumn"};
                        LocalizedMessage msg =
                                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                        throw new AnalysisDataStoreException(msg, dae);
                }
	}

	/*************************************************************************
	 * Method here calls the related method of DatabaseSensorDataReader.
	 * @param view the table view containing information from user
	 * @param maxCount the maximum number of rows to return
	 * @return ArrayList       An ArrayList of the raw sensor data
	 * @throws AnalysisDataStoreException in case something goes wrong 
	 ************************************************************************/
	public ArrayList readSensorData ( 
										PersistenceView view, 
										Filter[][] selectionFilters, 
										Integer maxCount, 
										String clearedFlag, boolean recursive, String detailFilter )
											throws AnalysisDataStoreException
	{
		try {
			// Reads are limited to what the current user may see.
			User user = User.getCurrentUser();
			ArrayList formData = this.sensorDataReader.readRawSensorData ( view, selectionFilters, maxCount.intValue(), clearedFlag, user, recursive, detailFilter );
	  		return formData;
		} catch (DataAccessException dae) {
			Object[] arr = new Object[]{"readRawSensorData"};
			LocalizedMessage msg =
				new LocalizedMessage("AnalysisManager.DataAccessException", arr);
			throw new AnalysisDataStoreException(msg, dae);
		}
	 }

	
	public ArrayList readEventParams(long sensorDataId)
		throws AnalysisDataStoreException
	{
		try {
			ArrayList eventParamsList = this.sensorDataReader.readEventParams(sensorDataId);
	 		return eventParamsList;
		} catch (DataAccessException dae) {
				Object[] arr = new Object[]{"readEventParameters"};
				LocalizedMessage msg = 
					new LocalizedMessage("AnalysisManager.DataAccessException", arr);
				throw new AnalysisDataStoreException(msg, dae);
		}
	}

	public void clearEvent(long sensorDataId, boolean flag)
		throws AnalysisDataStoreException
	 {
		try {
			this.clearer.clearEvent(sensorDataId, flag);
		} catch (DataAccessException dae) {
                        Object[] arr = new Object[]{"clearEvent"};
                        LocalizedMessage msg =
                        new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                        throw new AnalysisDataStoreException(msg, dae);
                }
	}

	public void clearObservance ( Filter[][] selFilters, 
									PersistenceView pv, 
									Boolean flag, 
									Boolean recurse )
										throws AnalysisDataStoreException {
		try {
			// The clear is applied on behalf of the current user.
			User user = User.getCurrentUser();
			this.clearer.clearObservance ( 
											selFilters, 
											pv, 
											flag, 
											user, 
											recurse);
		} catch (DataAccessException dae) {
                        Object[] arr = new Object[]{"clearSelectedEvents"};
                        LocalizedMessage msg =
                        new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                        throw new AnalysisDataStoreException(msg, dae);
                }
	}

    //reads the site filters in the given date range; the flags tell which kinds
    //(incidents, exceptions, attack patterns) are included
    public Map readExceptionFilters(Timestamp startDate, Timestamp endDate, Integer maxRows, Boolean includeIncidents, Boolean includeExceptions, Boolean includeAttackPatterns)
        throws SiteRuleException
    {
        try {
            // The three flags choose which site filter kinds are returned; errors are raised as
            // SiteRuleException, not AnalysisDataStoreException.
            Map allExceptionFilters = this.siteFilterHandler.readSiteFilters(startDate, endDate, maxRows, includeIncidents, includeExceptions, includeAttackPatterns);
            return allExceptionFilters;
        } catch (DataAccessException dae) {
            Object[] arr = new Object[]{"readAllSiteRules"};
            LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
            throw new SiteRuleException(msg, dae);
        }
    }

    //returns a filter that fits a given site filter name that matches the one given
    //this can be exception or incident
    public SiteFilter getNamedSiteFilter(String siteFilterName)
        throws SiteRuleException
    {
        try {
            SiteFilter theNamedFilter = this.siteFilterHandler.getNamedSiteFilter(siteFilterName);    
            return theNamedFilter;
        } catch (DataAccessException dae) {
            Object[] arr = new Object[]{ "getNamedSiteFilter" };
            LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
            throw new SiteRuleException( msg, dae );
        }
    }

    public SiteFilter addExceptionFilter(SiteFilter addFilter)
        throws SiteRuleException
    {
            try {
                // The audit entry is written only after the write succeeds; a failed write leaves
                // no audit record.
                this.siteFilterHandler.write(addFilter);

                addAuditEntry(addFilter, "auditActionCreate");

                return addFilter;
            } catch (DataAccessException dae) {
                Object[] arr = new Object[]{"createNewSiteRule"};
                LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                throw new SiteRuleException(msg, dae);
            }

    }

    public void updateExceptionFilter(SiteFilter updateFilter)
        throws SiteRuleException
    {
            try {
                // The audit entry follows only a successful update.
                this.siteFilterHandler.update(updateFilter);

                addAuditEntry(updateFilter, "auditActionUpdate");

            } catch (DataAccessException dae) {
                Object[] arr = new Object[]{"editSiteRule"};
                LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                throw new SiteRuleException(msg, dae);
            }

    }
    
    public void simpleUpdateExceptionFilter(SiteFilter updateFilter)
    throws SiteRuleException
        {
            try {
                // Audited as an ordinary update, so the audit log does not tell the two update
                // paths apart.
                this.siteFilterHandler.simpleUpdate(updateFilter);
    
                addAuditEntry(updateFilter, "auditActionUpdate");
    
            } catch (DataAccessException dae) {
                Object[] arr = new Object[]{"editSiteRule"};
                LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                throw new SiteRuleException(msg, dae);
            }  
        }

    public void deleteExceptionFilter(SiteFilter deleteFilter)
        throws SiteRuleException
    {
            try {
                // The audit entry is added after the delete and still uses the filter passed in.
                this.siteFilterHandler.delete(deleteFilter);

                addAuditEntry(deleteFilter, "auditActionDelete");  

            } catch (DataAccessException dae) {
                Object[] arr = new Object[]{"deleteSiteRule"};
                LocalizedMessage msg =
                new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                throw new SiteRuleException(msg, dae);
            }
    }

    /**
     * Builds the audit map from localized server message keys for a site filter change.
     */
    private void addAuditEntry(SiteFilter deleteFilter, String typeOfAction) {

        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString(typeOfAction));
        auditMap.put(bundle.getString("Audit.IncidentExceptionName"), deleteFilter.getSiteFilterName());  
          
        // When a filter is both an exception and an incident, the incident type put below
        // overwrites this one; when it is neither, no operation type is recorded.
        if (deleteFilter.isException()) {
            auditMap.put(bundle.getString("Audit.OperationType"), bundle.getString("Audit.ExceptionType"));
        }
        
        if (deleteFilter.isIncident()) {
            auditMap.put(bundle.getString("Audit.OperationType"), bundle.getString("Audit.IncidentType"));
        }

        AuditManager.addAuditEntry(AuditConstant.INCIDENT_EXCEPTION, auditMap);
        
    }
    
    
    /**
     * Records a view create, update or delete under the analysis save view audit category.
     */
    private void addAuditEntry(AnalysisView view, String typeOfAction) {

        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString(typeOfAction));
        auditMap.put(bundle.getString("Audit.AnalysisViewName"), view.getName());

        AuditManager.addAuditEntry(AuditConstant.ANALYSIS_SAVE_VIEW, auditMap);
        
    }

    public void purgeAnalysisData(Date scheduleDate, Date beforeEventDate)
	throws AnalysisDataStoreException {
            try {
                this.reader.purgeAnalysisData(scheduleDate, beforeEventDate);
            }  catch (DataAccessException dae) {
                    Object[] arr = new Object[]{"purgeAnalysisData"};
                    LocalizedMessage msg =
                        new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                    throw new AnalysisDataStoreException(msg, dae);
            }
	}

    public Map readGroupSensorStatusMetrics() throws AnalysisDataStoreException {
        try {
            // Metrics are limited to the groups the current user can see.
            User user = User.getCurrentUser();
            Map map = this.sensorDataReader.readGroupSensorStatusMetrics(user);
            return map;
        } catch (DataAccessException dae) {
                Object[] arr = new Object[]{"readProductCheckNames"};
                LocalizedMessage exp =
                    new LocalizedMessage("AnalysisManager.DataAccessException", arr);
                throw new AnalysisDataStoreException(exp, dae);
        }
    }

    public void purgeSensorData(Date scheduleDate, Date beforeEventDate)
	throws AnalysisDataStoreException {
    	try {
            this.sensorDataReader.purgeSensorData(scheduleDate, beforeEventDate);
    	} catch (DataAccessException dae) {
    		// Unlike the other wrappers, this message has no operation name argument.
    		LocalizedMessage msg = new LocalizedMessage("AnalysisManager.DataAccessException");
    		throw  new AnalysisDataStoreException(msg, dae);
    	}
	}

    public byte[] getBinaryData(Long sensorDataId, String attributeName) throws AnalysisDataStoreException {
    	try {
    		return this.sensorDataReader.getBinaryData(sensorDataId, attributeName);
    	} catch (DataAccessException dae) {
    		LocalizedMessage msg = new LocalizedMessage("AnalysisManager.DataAccessException");
    		throw  new AnalysisDataStoreException(msg, dae);
    	}
    }
    
    /*******************
     * 
     * These methods sync analysis data between the database and the file system.  When an analysis view
     * is saved, we get the list of all analysis views from the database and delete any "orphaned"
     * analysis view files that have no corresponding row.
     * 
     ******************/
    
    /**
     * Returns the observance columns and the analysis views the current user may read.
     */
	public AnalysisCache getAnalysisCache() throws ServiceException {

		ObservanceColumnDAO observanceColumnDAO = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());

		List<ObservanceColumn> observanceColumns = observanceColumnDAO.findAll();
		List<AnalysisView> analysisViews = new AnalysisViewDAO(JpaSessionManager.getEntityManager()).getAllAnalysisViews();
        List<AnalysisView> list = new ArrayList<AnalysisView>();
        for (AnalysisView view : analysisViews) {
            // System views are always returned; other views need REPORT_READ on their ACL for the
            // owner.
            if (view.isSystem()) {
                list.add(view);
            } else if (PermissionUtil.checkPermission(PermissionUtil.REPORT_READ, 
                    AclFactory.create(view.getAclId()), view.getAclId().getOwner()))
            {
                list.add(view);
            }
        }
		AnalysisCache analysisCache = new AnalysisCache(observanceColumns, list);
		// The event details column is stored separately so callers can tell when a view filters on
		// it.
		analysisCache.setEventDetailsColumn(observanceColumnDAO.getEventDetailsObservanceColumn());
		return analysisCache;
	}

	/**
	 * Saves an analysis view entity to the database and persists the entity's associated
	 * PersistenceView to disk.  As well, an analysis view message is sent to all connected
	 * clients in order to keep them in sync. 
	 * 
	 * @param analysisView The entity detailing the analysis view
	 * @param persistenceView The analysis view object to be persisted to disk
	 * @return The saved entity
	 * @throws ServiceException
	 */
	public AnalysisView saveAnalysisView(AnalysisView analysisView, PersistenceView persistenceView) throws ServiceException {
		AnalysisViewDAO dao = new AnalysisViewDAO(JpaSessionManager.getEntityManager());
		JpaSessionManager.manageTransaction();
		try {
			JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
			
			// Distinguish whether the view is new or an update, for client sync purposes
			String messageType = analysisView.getId() != null && analysisView.getId().intValue() > -1 ? "updated" : "added";
			if (messageType.equals("added")) {
			    // The new view gets the stored ACL looked up by id instead of the one sent in the
			    // request.
			    analysisView.setAclId(ACLDAO.get(analysisView.getAclId().getID()));
			    analysisView = dao.save(analysisView);
			    
			    addAuditEntry(analysisView, "auditActionCreate");
			} else {
			    // Only updates check REPORT_WRITE; a view with no id goes down the add branch
			    // without this check.
			    if (PermissionUtil.checkPermission(PermissionUtil.REPORT_WRITE, 
                        AclFactory.create(analysisView.getAclId()), analysisView.getAclId().getOwner()))
			    {
                    analysisView = dao.save(analysisView);
                    
                    // keep report templates up-to-date by renaming templates that are tightly coupled to this view
                    ReportTemplateDao reportTemplateDao = new ReportTemplateDao(JpaSessionManager.getEntityManager());
                    // A template tied to this view is renamed in the same transaction, so a
                    // failure rolls back both changes.
                    ReportTemplate reportTemplate = reportTemplateDao.find(analysisView);
                    if (reportTemplate!=null)
                    {
                        // update the report template name to match the name on the analysis view
                        reportTemplate.setTemplateName(analysisView.getName());
                        reportTemplateDao.save(reportTemplate);
                    }
                    
                    addAuditEntry(analysisView, "auditActionUpdate");
			    } else {
                    throw PermissionUtil.constructPermissionException(PermissionUtil.REPORT_WRITE, analysisView);
			    }
			}

			// The file is written before the commit, so a failed write rolls back the database
			// change and leaves no row without a file.
			File analysisFile = getAnalysisViewFile(analysisView);
			persistenceView.write(analysisFile.getAbsolutePath(), new MixedPersistenceViewTranslator());

			// Committing before the orphan sweep means the saved view's row is in the list, so its
			// own file is kept.
			JpaSessionManager.commitTransaction();

			deleteOrphanedAnalysisViews();
			
			// send to clients to sync all open consoles
            jmsSender.sendObjectMessage("topic/GenericNotification", new AnalysisViewMessage(analysisView, messageType));
		} catch (Exception e) {
			// Any failure, including a permission refusal, rolls back and is rethrown as
			// ServiceException.
			log.error(e);
			JpaSessionManager.rollbackTransaction();
			throw new ServiceException(e);
		}
		return analysisView;
	}

	/**
	 * Deletes an analysis view entity and its associated persistence view from disk.
	 * @param analysisView
	 * @throws ServiceException
	 */
	public void deleteAnalysisView(AnalysisView analysisView) throws ServiceException {
		JpaSessionManager.manageTransaction();

		try {
		    List<File> filesToDelete = new ArrayList<File>();

			AnalysisViewDAO dao = new AnalysisViewDAO(JpaSessionManager.getEntityManager());

			if (PermissionUtil.checkPermission(PermissionUtil.REPORT_WRITE, 
                    AclFactory.create(analysisView.getAclId()), analysisView.getAclId().getOwner()))
			{
				// Refreshing reads the stored system flag, so a request cannot clear the flag to
				// delete a system view.
				analysisView = JpaUtil.refresh(analysisView);
				if (analysisView.isSystem()) {
					throw new ServiceException("iss.analysis.view.error.deleteSystemView");
				}
				
				// The file is collected before the row is deleted but removed only after the
				// commit, so a rollback leaves the file in place.
				filesToDelete.add(getAnalysisViewFile(analysisView));
				dao.delete(analysisView);
				
                addAuditEntry(analysisView, "auditActionDelete");
			} else {
                throw PermissionUtil.constructPermissionException(PermissionUtil.REPORT_WRITE, analysisView);
			}

			JpaSessionManager.commitTransaction();

			for (File file : filesToDelete) {
			    file.delete();
			}

			JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
			// The "deleted" message is sent after the commit and after the files are removed.
			jmsSender.sendObjectMessage("topic/GenericNotification", new AnalysisViewMessage(analysisView, "deleted"));
		} catch (Exception e) {
		    log.error(e.getMessage(), e);
			JpaSessionManager.rollbackTransaction();
			throw new ServiceException(e);
		}
	}

	/**
	 * Removes any file with the view extension whose name matches no row; files with other
	 * extensions are never touched.
	 */
	private void deleteOrphanedAnalysisViews() throws ConfigBundleException {
		List<AnalysisView> analysisViews = new AnalysisViewDAO(JpaSessionManager.getEntityManager()).getAllAnalysisViews();
		List<String> analysisViewFilenames = new ArrayList<String>();
		for (AnalysisView analysisView : analysisViews) {
			analysisViewFilenames.add(analysisView.getFilename());
		}
	
		File analysisViewsDir = getAnalysisViewsDirectory();
		File[] analysisViewFiles = analysisViewsDir.listFiles(new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	            return name.endsWith(PersistenceViewDefaults.getExtension());
	        }
		});

		for (File analysisViewFile : analysisViewFiles) {
			// Names are compared exactly against the stored filenames, so a case difference counts
			// as an orphan.
			if (!analysisViewFilenames.contains(analysisViewFile.getName())) {
				analysisViewFile.delete();
			}
		}
	}

	private File getAnalysisViewFile(AnalysisView analysisView) throws ConfigBundleException {
		File analysisViewsDir = getAnalysisViewsDirectory();
		File analysisViewFile = new File(analysisViewsDir, analysisView.getFilename());
		try {
			String dirPath = analysisViewsDir.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/views2/x" from passing a
			// prefix check against "/data/views".
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			// Rejects a filename that resolves outside the analysis views directory, e.g. one
			// containing "../", so writes and deletes stay inside it.
			if (!analysisViewFile.getCanonicalPath().startsWith(dirPath)) {
				throw new IllegalArgumentException("Invalid analysis view file name: " + analysisView.getFilename());
			}
		} catch (IOException e) {
			// A path that cannot be resolved canonically is treated the same as one outside the
			// directory.
			throw new IllegalArgumentException("Invalid analysis view file name: " + analysisView.getFilename(), e);
		}
		return analysisViewFile;
	}

	/**
	 * The directory comes from the "iss.sync.root.analysis" property and is read again on every
	 * call.
	 */
	private File getAnalysisViewsDirectory() throws ConfigBundleException {
        String config = PropertyBundleConstants.getConfigPropertiesFileName();
        String analysisDir = ConfigFinderFactory.getConfigFinder().find(config).getConfigProperty("iss.sync.root.analysis");
		return new File(analysisDir);
	}

	/***
	 * Returns the agents for the given sensor data rows.
	 * 
	 * @param strRowIDs
	 *            the sensor data row IDs
	 * @param requirements
	 *            the requirements that the returned results must satisfy
	 * @return a collection of {@link net.talvomex.rssp.entity.SensorInfo} for
	 *            the specified requirements and rows
	 */
	public Collection<SensorInfo> getAgentsBySensorDataRowID(String strRowIDs, Collection<AgentVersionAndMode> requirements) {
        // Delegates to the details retriever; exceptions it throws are not wrapped here.
        return details.getAgentsBySensorDataRowID(strRowIDs, requirements);
    }
}
