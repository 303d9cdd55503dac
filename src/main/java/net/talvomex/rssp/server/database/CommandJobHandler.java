package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.AbstractCommandFactory;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

/**
 * This class is responsible for:
 *  - Retrieves information related to command job(s) from database
 */
public class CommandJobHandler extends DatabaseObjectHandlerBase {

    // ##########################################################################
    // # DATA
    // ##########################################################################
    protected static final int MAX_INPUT_STRING = 8000;
    /**
     * Separator placed between ids by buildIdString; the stored procedures receive the ids as one
     * delimited string, so this must match what they split on.
     */
    protected static final String LIST_SEPARATOR_CHAR = ",";

    // Database Queries and Stored Procedures
    protected static final String QUERY_ALL_JOBS =
        "{call iss_ActionJobs_GetAll(?, ?, ?, ?, ?, ?)}";
    protected static final String QUERY_REPOSITORY_ITEM_JOBS =
        "{call iss_ActionJobs_ByItem_Get(?, ?, ?)}";
    protected static final String QUERY_BYACTION_JOBS =
    	"{call iss_ActionJobs_Get(?)}";
    protected static final String SP_GET_SCANCOUNT_GROUP =
        "iss_GroupSummary_ScanCount_Get";
    protected static final String SP_GET_SCANCOUNT_SITERANGE =
        "iss_SiteRangeSummary_ScanCount_Get";

    /**
     * Comma-delimited action types passed to iss_ActionJobs_ByItem_Get for a Policy; the string is
     * sent as is, so its format must match what the procedure parses.
     */
    protected static final String POLICY_ACTION_TYPES_PARAM = "6,1";
    protected static final String RESPONSE_ACTION_TYPES_PARAM = "10";
    
    // ##########################################################################
    // # CONSTRUCTOR
    // ##########################################################################
    public CommandJobHandler(String username, String password) {
        super(Logger.getLogger(CommandJobHandler.class.getName()),
             username, password);
    }

    // ##########################################################################
    // # PUBLIC METHODS
    // ##########################################################################
    /**
     * Will bring back asset specific scans only
     */
    public List getAssetCommandJobs(Date begin,
        List groups, List siteRanges, List hosts)
        throws DataAccessException, CommandJobException {

        // Passes null for sensors so only asset-related filters reach the stored procedure.
        return getCommandJobs(begin, groups, siteRanges, null, hosts,
                   excludeReportsFromCommandJobs());

    }

    /**
     * Will bring back agent specific data based on what is passed in
     */
    public List getAgentCommandJobs(Date begin, List agents)
        throws DataAccessException, CommandJobException {

        // Only the sensor filter is set; group, site range and host filters are sent as null.
        return getCommandJobs(begin, null, null, agents, null,
                   excludeReportsFromCommandJobs());

    }

    /**
     * Will bring back jobs based on what is passed in
     */
    public List getGroupCommandJobs(Date begin, List groups)
        throws DataAccessException, CommandJobException {

        List commandJobs = getCommandJobs(begin, groups, null, null, null,
            excludeReportsFromCommandJobs());
        return commandJobs;

    }

    public List getSiteCommandJobs(Date begin)
        throws DataAccessException, CommandJobException {

        List groupTreeList = new ArrayList();

        try {
            // Only groups the current user has permission on are included, so the site view is
            // limited to that user's tree.
            Tree groupTree = LocalServiceFacade.getServiceFacade().getGroupBroker()
                .getGroupTreeWithPermission(User.getCurrentUser());
            for (Iterator iter = groupTree.iterator(); iter.hasNext();) {
                groupTreeList.add(iter.next());
            }
        } catch (Exception e) {
            // Any failure while loading the group tree, including a missing service, is reported
            // as a group-not-found error.
            throw new CommandJobException(
                new LocalizedMessage("GroupHandler.GroupNotFound"), e);
        }

        // We will obtain the Site's scan jobs by retrieving all of the jobs
        // associated with all of the groups
        List commandJobs = getCommandJobs(begin,
                                          buildIdString(groupTreeList),
                                          (String) null,
                                          (String) null,
                                          (String) null,
                                          excludeReportsFromCommandJobs());

         return commandJobs;

    }

    /**
     * Each non-null list becomes a comma-separated id string; a null list is sent as SQL null,
     * while an empty list is sent as "", which the procedure may treat differently.
     */
    public List getCommandJobs(Date begin,
        List groupIDList, List siteRangeIDList, List sensorIDList, List hostIDList,
        String excludeActionTypes)
        throws DataAccessException, CommandJobException {

        String idStringGroups = groupIDList == null ? null : buildIdString(groupIDList);
        String idStringSiteRanges = siteRangeIDList ==
            null ? null : buildIdString(siteRangeIDList);
        String idStringSensors = sensorIDList ==
            null ? null : buildIdString(sensorIDList);
        String idStringHosts = hostIDList == null ? null : buildIdString(hostIDList);
        if (logCategory.isDebugEnabled()) {
            logCategory.debug("getCommandJobs(), "
                + (groupIDList == null ? 0 : groupIDList.size()) + ","
                + (siteRangeIDList == null ? 0 : siteRangeIDList.size()) + ","
                + (sensorIDList == null ? 0 : sensorIDList.size()) + ","
                + (hostIDList == null ? 0 : hostIDList.size()));
        }
        return
            getCommandJobs(begin, idStringGroups, idStringSiteRanges,
                           idStringSensors, idStringHosts,
                           excludeActionTypes);
    }

    /**
     * This method returns a list of CommandJobs.
     * @param begin defines the beginning of time for data to be retrieved
     * @param excludeActionTypes A comma delimited String list of ActionTypes to be
     * excluded in the return list of CommandJob objects.
     * @return a populated list of Command Jobs
     */
    protected List getCommandJobs(Date begin,
        String groupIDs, String siteRangesIDs, String sensorIDs, String hostIDs,
        String excludeActionTypes)
        throws DataAccessException, CommandJobException {

        List listCommandJobs = new ArrayList();

        // Declare used database variables
        Connection conn = null;
        CallableStatement callable = null;
        ResultSet rs = null;

        try {

            conn = DBSManager.getConnection(user, passwd);
            // Get a list of all Command Jobs
            callable = conn.prepareCall(QUERY_ALL_JOBS);
            // The begin time is bound against a GMT calendar so the value stored procedures
            // compare is independent of the server's default time zone; begin must not be null.
            TimestampUtil.setTimestamp(callable, 1,
                new Timestamp(begin.getTime()),
                Calendar.getInstance(TimeZone.getTimeZone("GMT")));
            // Parameter positions 2-6 follow the order of iss_ActionJobs_GetAll: excluded types,
            // groups, site ranges, sensors, hosts.
            callable.setString(2, excludeActionTypes);
            callable.setString(3, groupIDs);
            callable.setString(4, siteRangesIDs);
            callable.setString(5, sensorIDs);
            callable.setString(6, hostIDs);

            rs = callable.executeQuery();

            //Populate the List with CommandJob objects
            AbstractCommandFactory factory = new AbstractCommandFactory();
            while (rs.next()) {
                AbstractCommand abstractCommand = factory.manufactureAbstractCommand(rs);
                // The factory may return null for rows it cannot map; those rows are dropped
                // instead of added to the result.
                addNonNullCommandsOnly(listCommandJobs, abstractCommand);
            }

            // Debug
            if (logCategory.isDebugEnabled()) {
                logCategory.debug("commandJobCount=" + listCommandJobs.size());
            }

            return listCommandJobs;

        } catch (SQLException sqle) {
            // All failures are rethrown through the base class handlers; the finally block still
            // closes the result set, statement and connection.
            throw handleSQLException(sqle);
        } catch (ServiceException e) {
            throw handleUnknownException(e);
        } catch (Exception e) {
            throw handleUnknownException(e);
        } finally {
            closeDatabaseObjects(rs, callable, conn);
        }

     }

    /**
     * This method returns a single CommandJob.
     * @param actionJobId ID to grab one single command
     */
    public AbstractCommand getCommandJobs(Integer actionJobId)
        throws DataAccessException, CommandJobException {

        AbstractCommand abstractCommand = null;
        // Declare used database variables
        Connection conn = null;
        CallableStatement callable = null;
        ResultSet rs = null;

        try {

            conn = DBSManager.getConnection(user, passwd);
            // Get a single Command Job
            callable = conn.prepareCall(QUERY_BYACTION_JOBS);
            // actionJobId must not be null, since it is unboxed here.
            callable.setInt(1, actionJobId.intValue());
            rs = callable.executeQuery();

            // Build the CommandJob object from the result
            AbstractCommandFactory factory = new AbstractCommandFactory();
            // If several rows come back, the last one wins; with no rows, null is returned.
            while (rs.next()) {
                abstractCommand = factory.manufactureAbstractCommand(rs);
            }

            return abstractCommand;

        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (ServiceException e) {
            throw handleUnknownException(e);
        } catch (Exception e) {
            throw handleUnknownException(e);
        } finally {
            closeDatabaseObjects(rs, callable, conn);
        }

     }

     /**
      * This method retrieves one or more command jobs found in the
      * database using the information contained in the RepositoryItem
      * parameter.   Given that multiple jobs may exist for a single
      * RepositoryItem object, this method will always return a List
      * of command jobs to the caller.
      */
     public List getRepositoryItemCommands(RepositoryItem repositoryItem)
         throws DataAccessException, CommandJobException {

         String jobTypeString = null;
         int itemId;

         // Distinguish whether this is a Policy or a Response entity and
         // retrieve the necessary parameters
         if (repositoryItem instanceof Policy) {
             // The subtype decides both the action types filter and which id is sent; any other
             // RepositoryItem is rejected before a connection is opened.
             jobTypeString = POLICY_ACTION_TYPES_PARAM;
             itemId = ((Policy) repositoryItem).getPolicyId();
         } else if (repositoryItem instanceof Response) {
             jobTypeString = RESPONSE_ACTION_TYPES_PARAM;
             itemId = ((Response) repositoryItem).getResponseId();
         } else {
             throw new CommandJobException(
                 new LocalizedMessage(
                    "CommandJobHandler.InvalidRepositoryItemError",
                    repositoryItem.getClass().getName()));
         }

         Connection conn = null;
         CallableStatement callable = null;
         ResultSet rs = null;
         String query = QUERY_REPOSITORY_ITEM_JOBS;
         List listCommandJobs = new ArrayList();

         try {
             conn = DBSManager.getConnection(user, passwd);
             // Get the Command Jobs of the repository item
             callable = conn.prepareCall(query);

             // Define stored procedure parameters
             callable.setInt(1, itemId);
             callable.setString(2, jobTypeString);
             // Third stored procedure argument is fixed at 6 for every call.
             callable.setInt(3, 6);

             // Execute the query
             rs = callable.executeQuery();

             // Populate the List with CommandJob objects
             AbstractCommandFactory factory = new AbstractCommandFactory();
             while (rs.next()) {
                 // Unlike getCommandJobs, null commands from the factory are added to the list as
                 // they are.
                 listCommandJobs.add(
                     factory.manufactureAbstractCommand(rs));
             }

             return listCommandJobs;
         } catch (SQLException sqle) {
             throw handleSQLException(sqle);
         } catch (Exception e) {
             throw handleUnknownException(e);
         } finally {
             closeDatabaseObjects(rs, callable, conn);
         }
     }

    /**
     * Returns the number of scans in progress for the given group, or null
     * if no result was returned.
     */
    public Integer getScansInProgress(Group group, Boolean recurse, User currentUser) throws DataAccessException, CommandJobException, EntityNotFoundException{
        ArrayList args = new ArrayList();
        // Argument order must match iss_GroupSummary_ScanCount_Get: group id, the user's groups
        // string, then the Y/N recurse flag.
        args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
        args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));

        // recurse is unboxed, so a null Boolean throws here.
        if( recurse ) {
            args.add(new CallableStatementArgument(Types.VARCHAR, "Y"));
        } else {
            args.add(new CallableStatementArgument(Types.VARCHAR, "N"));
        }

        DBResultSet dbrs = null;
        CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_SCANCOUNT_GROUP);
        csoGetTicketing.setArgs(args);

        dbrs = DBAccessManager.executeQuery(csoGetTicketing);

        if(dbrs != null) {
        	// Only the first column of the result is read and is expected to be an Integer.
        	return (Integer) dbrs.getObject(1);
        }
        return null;
    }

    /**
     * Returns the number of scans in progress for the given site range.
     */
    public Integer getScansInProgress(SiteRangeItem siteRange) throws DataAccessException, CommandJobException, EntityNotFoundException{
        ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(Types.INTEGER, siteRange.getId()));

        DBResultSet dbrs = null;
        CallableStatementOption csoGetTicketing = new CallableStatementOption(SP_GET_SCANCOUNT_SITERANGE);
        csoGetTicketing.setArgs(args);

        dbrs = DBAccessManager.executeQuery(csoGetTicketing);

        // Unlike the group overload, this does not check for a null result before reading it.
        return (Integer) dbrs.getObject(1);
    }

    // ##########################################################################
    // # PRIVATE METHODS
    // ##########################################################################

    private void addNonNullCommandsOnly(List list, AbstractCommand command) {
        if (command != null){
            list.add(command);

        }
    }

    /**
     * This utility method takes a List of entities as input and creates a
     * String of comma separated ID set if List is not empty else empty String.
     * @param list List
     */
    protected String buildIdString(List list) {
        String idString = "";

        // Create listIterator to iterate list
        for (Iterator it = list.listIterator(); it.hasNext();) {
            // Each element contributes one id: a Host gives its NIC id and a SensorInfo its
            // component id. Any type other than those listed falls through to the SensorInfo cast
            // and fails with ClassCastException.
            int id = -1;
            Object object = it.next();
            if (object instanceof Group) {
                id = ((Group) object).getId();
            } else if (object instanceof Host) {
                id = ((Host) object).getNicId();
            } else if (object instanceof SiteRangeItem) {
                id = ((SiteRangeItem) object).getId();
            } else if (object instanceof SensorInfo) {
                id = ((SensorInfo) object).getComponentId();
            } else { // A List of SensorInfo was passed in.
                id = ((SensorInfo) object).getComponentId();
            }

            // Example: groups with ids 3, 7 and 12 give "3,7,12"; an empty list gives "".
            idString = idString + id;

            if (it.hasNext()) {
                idString = idString + LIST_SEPARATOR_CHAR;
            }
        }
        return idString;
    }

    private String excludeReportsFromCommandJobs() {
        return "";
    }

    /**
     * Ensures that the specified input string does not exceed the maximum
     * size permitted by the stored procedures used to retrieve information
     * from the RSS repository.
     */
    protected void checkStoredProcInputSize(String input)
        throws CommandJobException {

        if (input == null) {
            return;
        }

        // Calculate the length of the specified input string
        int size = input.getBytes().length;

        // Size is counted in bytes of the platform default encoding, not characters, so multi-byte
        // text reaches the 8000 limit sooner; null is accepted without error.
        if (size > MAX_INPUT_STRING) {

            Object args[] = { new Integer(size) };
            LocalizedMessage msg = new LocalizedMessage(
                "CommandJobHandler.InputStringTooLarge", args);
            throw new CommandJobException(msg);
        }
    }

    /**
     * Closes the Database Objects used to submit database queries to the RSS
     * Repository.
     */
    protected void closeDatabaseObjects(
        ResultSet rs,
        CallableStatement callable,
        Connection conn)
        throws DataAccessException {

        try {

            // First, close the Result Set object
            if (rs != null) {
                // Result set and statement close errors are only logged, so the connection is
                // still closed afterwards.
                rs.close();
            }

        } catch (SQLException e) {
            logCategory.error(e.getMessage(), e);
        }

        try {

            // Next, close the Callable Statement object
            if (callable != null) {
                callable.close();
            }

        } catch (SQLException e) {
            logCategory.debug(e.getMessage(), e);
        }

        // Lastly, close the Connection object
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException sqle) {
            // Only a failure closing the connection is rethrown to the caller.
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }

}
