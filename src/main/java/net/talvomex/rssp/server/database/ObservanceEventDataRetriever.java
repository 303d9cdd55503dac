/*
 * Reads observance data for the analysis views by calling the iss_fastobssqlbuilder stored
 * procedure over JDBC and turning what it returns into an AnalysisSummary, a list of status
 * descriptions or table rows. Each public method opens its own connection with the inherited user
 * and passwd, registers its statement with DAOCommon under the current tab and query id, executes
 * it, then unregisters it and closes the result set, statement and connection in a finally block.
 * A run that fails with SQL state HY008 returns null. Other SQL errors and any other exception are
 * converted by the inherited handlers. The two retrieveData overloads share one row-decoding
 * scheme that merges paired and IPv6 helper columns into single cells.
 */
package net.talvomex.rssp.server.database;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.db.CancellableStatementObject;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.StatusSort;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AnalysisDataNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Observance-specific subclass of EventDataRetriever; it uses the inherited fields user, passwd
 * and logCategory and the inherited helpers getAllColumns, getObservanceColumn,
 * collapseReferences, handleSQLException and handleUnknownException.
 */
public class ObservanceEventDataRetriever extends EventDataRetriever {

    public final static int VIEW_ID = -1;
    /**
     * Parameter names of iss_fastobssqlbuilder, used only by the retrieveData overload that takes
     * a time zone, which binds all 17 parameters by name; each name must match the procedure's
     * parameter name exactly, including the @ prefix.
     */
    public static final String SP_ColList = "@ColList";
    public static final String SP_FilterList = "@FilterList";
    public static final String SP_Delimiter = "@Delimiter";
    public static final String SP_NodeList = "@NodeList";
    public static final String SP_NodeType = "@NodeType";
    public static final String SP_NodeSourceFlag = "@NodeSourceFlag";
    public static final String SP_NodeTargetFlag = "@NodeTargetFlag";
    public static final String SP_NodeSensorFlag = "@NodeSensorFlag";
    public static final String SP_GroupViewID = "@GroupViewID";
    public static final String SP_TopN = "@TopN";
    public static final String SP_NumRows = "@NumRows";
    public static final String SP_PrincipalID = "@PrincipalID";
    public static final String SP_SDFlag = "@SDFlag";
    public static final String SP_ClearedFilter = "@ClearedFilter";
    public static final String SP_Recursive = "@Recursive";
    public static final String SP_ResultsTable = "@ResultsTable";
    public static final String SP_AVPFilterList = "@AVPFilterList";
    public static final String SP_TZOffset = "@TZOffset";
    public static final String SP_TZLabel = "@TZLabel";


    /**
     * Hands a logger named after this class and the database credentials to the superclass, which
     * keeps them for the later getConnection calls.
     */
    public ObservanceEventDataRetriever(String userid, String passwd) {
        super(Logger.getLogger(ObservanceEventDataRetriever.class.getName()), userid, passwd);
    }

    /**
     * Aggregates a summary of the observances for this group since the given date
     * @param afterTime Date string of point after which we want to report on
     * @throws net.talvomex.rssp.db.DataAccessException
     */
    public AnalysisSummary getAnalysisSummary(Group group,
                                              boolean recursive, 
                                              String afterTime, 
                                              User userLoggedIn, 
                                              String[] successfulAttackStrings) throws DataAccessException {

        // These start as null so the finally block can pass whatever was opened before a failure
        // to DAOCommon.close.
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // The inner try/finally releases the statement registration and JDBC resources first, and
        // only then do the outer catches translate the exception.
        try {
            ArrayList<AnalysisTableRow> tableData = new ArrayList<AnalysisTableRow>();
            try {
                conn = DBSManager.getConnection(user, passwd);

                // Seventeen placeholders, bound below in the order given by the per-parameter
                // comments, from @ColList (1) to @TZLabel (17).
                String query = "{call iss_fastobssqlbuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
                stmt = conn.prepareCall(query);

                //get the group id into a node list string
                String nodeList = "(" + group.getId().intValue() + ")";
                // The node list wraps the group id in parentheses (id 42 gives "(42)"), so group
                // and its id must be non-null. The three column names are separated by "|", the
                // same character bound as @Delimiter, and the read loop expects the columns back
                // as count, status string and severity.
                String colNames = "Count|Vulnerability Status|Severity";
                // Three filter conditions joined by the "|" delimiter; afterTime is placed between
                // single quotes, so it must be a date string the database can compare with
                // ObservanceTime.
                String filter = "ObservanceSiteFiltersView.SiteFilterType NOT IN ('E', 'A', 'I')   | " +
                        "Observances.ObservanceType NOT IN (2)  | " +
                        "Observances.ObservanceTime >= '" + afterTime + "'";

                StringBuffer debugStr = new StringBuffer("call iss_fastobssqlbuilder(" + colNames + ", ");

                //@ColList 
                stmt.setString(1, colNames);

                //@FilterList 
                if (filter != null && !filter.equals("")) {
                    stmt.setString(2, filter);
                    debugStr.append(filter + ",");
                } else {
                    stmt.setNull(2, Types.VARCHAR);
                    debugStr.append("null, ");
                }

                //@Delimiter
                stmt.setString(3, "|");
                //@NodeList
                stmt.setString(4, nodeList);
                //@NodeType
                stmt.setString(5, "G");
                //@NodeSourceFlag
                stmt.setString(6, "N");
                //@NodeTargetFlag
                stmt.setString(7, "N");
                //@NodeSensorFlag
                stmt.setString(8, "Y");

                //@GroupViewID
                stmt.setString(9, "1");

                //@TopN
                stmt.setInt(10, 500);
                //@NumRows
                stmt.registerOutParameter(11, java.sql.Types.INTEGER);
                // @NumRows is registered as an INTEGER output and also given 0 as input, so it is
                // bound as an in/out parameter; this method never reads it back.
                int totalRowCount = 0;
                stmt.setInt(11, totalRowCount);
                //@PrincipalID
                if (userLoggedIn != null) {
                    // The principal id is the logged-in user's groups string, or SQL NULL when no
                    // user is given.
                    stmt.setString(12, userLoggedIn.getGroupsString());
                }else{
                    stmt.setNull(12, Types.VARCHAR);
                }
                //@SDFlag
                stmt.setNull(13, Types.INTEGER);
                //@ClearedFilter
                stmt.setNull(14, Types.VARCHAR);
                //@Recursive
                if (recursive) {
                    // @Recursive takes "Y" or "N" from the recursive flag.
                    stmt.setString(15, "Y");
                } else {
                    stmt.setString(15, "N");
                }
                //@TZOffset, @TZLabel
                stmt.setInt(16, 0);
                // The summary passes a time zone offset of 0 and a null label.
                stmt.setNull(17, Types.VARCHAR);
                // Registering before execute makes the running statement reachable through
                // DAOCommon under the current tab and query id until it is removed.
                CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
                DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
                stmt.execute();

                String[] retreivedCols = new String[1];
                // Only the first result set is read here, unlike retrieveData, which walks every
                // result.
                rs = stmt.getResultSet();
                AnalysisSummary analysisSummary = new AnalysisSummary();
                // Each row adds to the summary: for example a row (12, status, 3) calls
                // aggregateDetails(12, true or false, 3), where the boolean says whether the
                // status text is one of successfulAttackStrings.
                while (rs.next()) {
                    analysisSummary.aggregateDetails(rs.getInt(1), wasAttackSuccesful(rs.getString(2), successfulAttackStrings), rs.getInt(3));
                }
                // Removal happens here on success and again in the finally block, which is the one
                // that also covers exceptions and the early null return.
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                return analysisSummary;

            } finally {
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            // HY008 is the standard SQL state for a cancelled operation; such a run returns null
            // instead of throwing, so callers must allow for a null summary.
            if ("HY008".equals(sqle.getSQLState())) {
                return null;
            } else {
                // For other SQL errors, the message and every message chained through
                // getNextException are printed to standard output before handleSQLException
                // converts the first exception into the one thrown.
                String thisMsg = sqle.getMessage();
                System.out.println("thisMsg = " + thisMsg);
                SQLException nextexception = sqle.getNextException();
                while (nextexception != null) {
                    String nextMsg = nextexception.getMessage();
                    System.out.println("nextMsg = " + nextMsg);
                    nextexception = nextexception.getNextException();
                }
                throw handleSQLException(sqle);
            }
        } catch (Exception e) {
            // Any non-SQL exception, such as a NullPointerException from a null group, is
            // converted by handleUnknownException and the result thrown.
            throw handleUnknownException(e);
        }
    }

    /**
     * Gets the vulnstatus string descriptions given a list of codes
     */
    public String[] getVulnStatusStringsForCodes(String vulnStatusCodes) throws DataAccessException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            ArrayList<AnalysisTableRow> tableData = new ArrayList<AnalysisTableRow>();
            try {
                conn = DBSManager.getConnection(user, passwd);

                // Codes arrive as one comma-separated string; they are split and bound as separate
                // parameters instead of being pasted into the SQL.
                List<String> codes = splitCodes(vulnStatusCodes);
                // One "?" per code joined by ", ": three codes give "?, ?, ?".
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < codes.size(); i++) {
                    if (i > 0) {
                        placeholders.append(", ");
                    }
                    placeholders.append("?");
                }
                // With no codes the list becomes "null", which keeps the SQL valid; "in (null)"
                // matches no row, so the result is an empty array.
                if (codes.isEmpty()) {
                    placeholders.append("null");
                }
                String query = "select vulnstatusdesc from vulnstatus where vulnstatus in (" + placeholders + ")";
                stmt = conn.prepareStatement(query);
                // JDBC parameters are 1-based, so code i goes to index i + 1.
                for (int i = 0; i < codes.size(); i++) {
                    stmt.setString(i + 1, codes.get(i));
                }

                CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
                DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
                stmt.execute();

                rs = stmt.getResultSet();
                // The query has no ORDER BY, so descriptions come back in whatever order the
                // database returns, not necessarily the order of the codes.
                ArrayList vulnStatusStringsList = new ArrayList();
                while (rs.next()) {
                    vulnStatusStringsList.add(rs.getString(1));
                }
                // Copies the raw list into a String array; every element is the first column read
                // with getString.
                String[] results = new String[vulnStatusStringsList.size()];
                for (int i = 0; i < vulnStatusStringsList.size(); i++) {
                    results[i] = (String) vulnStatusStringsList.get(i);
                }
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                return results;
            } finally {
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            // A cancelled query (HY008) returns null instead of an array.
            if ("HY008".equals(sqle.getSQLState())) {
                return null;
            } else {
                throw handleSQLException(sqle);
            }
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }

    /**
     * Turns a list such as "'A', 'B''C', D" into A, B'C and D: each part is trimmed, and a part
     * wrapped in single quotes loses them and has doubled quotes collapsed to one.
     */
    private static List<String> splitCodes(String codes) {
        List<String> result = new ArrayList<String>();
        // A null input yields an empty list, which the caller turns into a query matching nothing.
        if (codes == null) {
            return result;
        }
        // String.split drops trailing empty parts ("A," gives one code) but an empty input gives
        // one empty code. A comma inside quotes still splits, so "'A,B'" gives "'A" and "B'", and
        // neither is unquoted.
        for (String part : codes.split(",")) {
            String value = part.trim();
            // The length check keeps a lone "'" as it is, since it both starts and ends with a
            // quote but has nothing between them.
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            result.add(value);
        }
        return result;
    }

    /**
     * Exact, case-sensitive match of the status text against each successful string; a null
     * attackString never matches and gives false. The array must be non-null, and a null element
     * reached before a match throws NullPointerException.
     */
    private boolean wasAttackSuccesful(String attackString, String[] succesfulAttackStrings) {
        
        for (int i = 0; i < succesfulAttackStrings.length; i++) {
            if (succesfulAttackStrings[i].equals(attackString)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Builds all parameters from the view, runs the procedure once, and decodes every returned
     * result set into AnalysisTableRow objects. Rows from all result sets are collected, but the
     * returned column list describes the last result set read. No time zone is passed: the offset
     * is 0 and the label is null.
     */
    @Override
    public AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList, boolean recursive)
            throws DataAccessException, AnalysisDataNotFoundException {
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            ArrayList<AnalysisTableRow> tableData = new ArrayList<AnalysisTableRow>();
            try {
                conn = DBSManager.getConnection(user, passwd);

                String query = "{call iss_fastobssqlbuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
                stmt = conn.prepareCall(query);

                //set the fetchsize to control the number of rows returned
                //as well as memory overhead
                stmt.setFetchSize(Math.min(maxCount, 10000));

                // The fetch size set above is capped at 10000: maxCount 250 gives 250, 50000 gives
                // 10000. A negative maxCount makes setFetchSize throw an SQLException.
                FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(view.getAllColumnsMap());
                // Visible column names become the @ColList string; a null result is rejected
                // further down, after the debug output.
                String colNames = PersistenceViewHandler.buildStringFromArray(view.getVisibleColumns(true));
                // Only the first element, the SQL generated from the view's filters, is used as
                // @FilterList.
                String[] filters = {sqlVisitor.generateSQL(view), "| "};
                String filter = null;
                if (filters != null) {
                    filter = filters[0];
                }
                // A node id of -1 leaves nodeList null, and null is then bound as @NodeList;
                // otherwise id 17 gives "(17)".
                String nodeList = null;
                ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());
                if (desc.getNodeID() != -1) {
                    nodeList = "(" + desc.getNodeID() + ")";
                }

                if (logCategory.isDebugEnabled()) {
                    Object[] nodeArgs = {nodeList, desc.getType()};
                    LocalizedMessage analysisData = new LocalizedMessage("DatabaseAnalysisReader.AnalysisData", nodeArgs);
                    logCategory.debug(analysisData.renderMessage());
                    Object[] args = {filter, colNames};
                    LocalizedMessage filterAndCols = new LocalizedMessage("DatabaseAnalysisReader.FilterAndColumns", args);
                    logCategory.debug(filterAndCols.renderMessage());

                }

                // Without column names there is nothing to query, so the error is logged and
                // AnalysisDataNotFoundException is thrown before any parameter is bound.
                if (colNames == null) {
                    Object[] args = {new Integer(0)};
                    LocalizedMessage msg =
                            new LocalizedMessage("DatabaseAnalysisReader.InvalidNumberOfColumns", args);
                    AnalysisDataNotFoundException adne = new AnalysisDataNotFoundException(msg);
                    logCategory.error(adne.toString());
                    throw adne;
                }

                // Builds a readable form of the call for the debug log only; parameters are bound
                // separately, so editing this text does not change the query.
                StringBuffer debugStr = new StringBuffer("call iss_fastobssqlbuilder('" + colNames + "', ");

                //@ColList 
                stmt.setString(1, colNames);

                //@FilterList 
                if (filter != null && !filter.equals("")) {
                    // A null or empty generated filter is sent as SQL NULL instead of an empty
                    // string.
                    stmt.setString(2, filter);
                    debugStr.append(filter + ",");
                } else {
                    stmt.setNull(2, Types.VARCHAR);
                    debugStr.append("null, ");
                }
                //@Delimiter
                stmt.setString(3, "|");
                //@NodeList
                stmt.setString(4, nodeList);
                //@NodeType
                stmt.setString(5, desc.getType());
                //@NodeSourceFlag
                stmt.setString(6, PersistenceViewHandler.getString(view.getFlag(0)));
                //@NodeTargetFlag
                stmt.setString(7, PersistenceViewHandler.getString(view.getFlag(1)));
                //@NodeSensorFlag
                stmt.setString(8, PersistenceViewHandler.getString(view.getFlag(2)));
                //@GroupViewID
                stmt.setString(9, "-1");
                //@TopN
                stmt.setInt(10, maxCount);
                //@NumRows
                stmt.registerOutParameter(11, java.sql.Types.INTEGER);
                // As in the summary, @NumRows is an in/out parameter starting at 0; its final
                // value is read once all results have been processed.
                int totalRowCount = 0;
                stmt.setInt(11, totalRowCount);

                // The logged text shows VIEW_ID in the @GroupViewID slot and @P1 for the output
                // parameter.
                debugStr.append("'|', '" + nodeList + "', '" + desc.getType() + "', '" + PersistenceViewHandler.getString(view.getFlag(0)) + "', '" + PersistenceViewHandler.getString(view.getFlag(1)) + "', '" + PersistenceViewHandler.getString(view.getFlag(2)) + "', '" + VIEW_ID + "', " + maxCount + ", @P1, ");

                //@PrincipalID
                stmt.setString(12, userIdList);
                //@SDFlag
                stmt.setNull(13, Types.INTEGER);
                //@ClearedFilter
                stmt.setNull(14, Types.VARCHAR);
                //@Recursive
                if (recursive) {
                    stmt.setString(15, "Y");
                    debugStr.append(", null, null, 'Y')");
                } else {
                    stmt.setString(15, "N");
                    debugStr.append(", null, null, 'N')");
                }
                //@TZOffset, @TZLabel
                stmt.setInt(16, 0);
                // This overload always sends offset 0 and a null time zone label.
                stmt.setNull(17, Types.VARCHAR);

                if (logCategory.isDebugEnabled()) {
                    logCategory.debug("ANALYSIS QUERY: " + debugStr);
                }

                CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
                DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
                // execute returns true when the first result is a result set and false when it is
                // an update count or there are no results.
                boolean returnedResultSet = stmt.execute();
                // The full column catalogue is fetched once and used to map every result column
                // name to an ObservanceColumn.
                List<ObservanceColumn> allObservanceColumns = getAllColumns();
                List<ObservanceColumn> retreivedCols = new ArrayList<ObservanceColumn>();
                // Standard JDBC multiple-results loop: it keeps going while the current result is
                // a result set or an update count (>= 0), and ends when getMoreResults is false
                // and getUpdateCount returns -1. Update counts are skipped.
                int upd_count = stmt.getUpdateCount();
                while (returnedResultSet || upd_count >= 0) {
                    if (returnedResultSet) {
                        // The column list is rebuilt for each result set, so after the loop it
                        // holds only the last set's columns while tableData holds rows from all of
                        // them.
                        retreivedCols = new ArrayList<ObservanceColumn>();
                        rs = stmt.getResultSet();

                        //get the number of columns in the result set
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int numCols = rsmd.getColumnCount();

                        //get column headings for the result set
                        for (int i = 0; i < numCols; i++) {
                            // Helper columns are left out of the header: "VulnStatus Sort",
                            // "Category CreatedBy" and any name containing "v6". The row loop
                            // below must consume exactly these columns without giving them a slot,
                            // or rows and headers fall out of step.
                            String name = rsmd.getColumnName(i + 1).trim();
                            if (name.equals("VulnStatus Sort") || name.equals("Category CreatedBy") || name.contains("v6")) {
                                continue;
                            }
                            // The lookup uses the untrimmed metadata name, while the skip test
                            // above uses the trimmed one.
                            retreivedCols.add(getObservanceColumn(rsmd.getColumnName(i + 1), allObservanceColumns));
                        }

                        if (logCategory.isDebugEnabled()) {
                            Object[] args = {new Integer(numCols)};
                            LocalizedMessage numOfCols =
                                    new LocalizedMessage("DatabaseAnalysisReader.NumOfColumns", args);
                            logCategory.debug(numOfCols.renderMessage());
                        }

                        // Created fresh for each result set and passed to every collapseReferences
                        // call for its rows; the initial capacity uses the same 10000 cap, and a
                        // negative maxCount throws IllegalArgumentException here.
                        Map sharedData = new HashMap(Math.min(maxCount, 10000));
                        //for each row in the result set
                        while (rs.next()) {
                            // One slot per kept column: j indexes the slots, while i walks the raw
                            // result columns and may jump ahead past helper columns.
                            Object[] data = new Object[retreivedCols.size()];
                            int j = 0;
                            //get the data value for each column
                            for (int i = 0; i < numCols; i++) {
                                String name = rsmd.getColumnName(i + 1).trim();
                                int type = rsmd.getColumnType(i + 1);
                                // The JDBC codes for NCHAR (-15), NVARCHAR (-9), LONGNVARCHAR
                                // (-16) and ROWID (-8) are all below BIT (-7), so this test
                                // catches them.
                                if (type < Types.BIT) { // national character and row id types are returned as strings
                                    data[j] = collapseReferences(sharedData, rs.getString(i + 1));
                                } else if (type == Types.TIMESTAMP) {
                                    data[j] = TimestampUtil.getTimestamp(rs, i + 1);
                                } else if (name.equals("Vulnerability Status") ||
                                        name.equals("Last Vulnerability Status")) {
                                    // The status text and the integer in the next column form one
                                    // StatusSort cell; i++ consumes that next column, which
                                    // therefore must directly follow the status column.
                                    StatusSort sort = new StatusSort(rs.getString(i + 1), rs.getInt(i + 2));
                                    data[j] = sort;
                                    i++;
                                } else if (name.equals("Category Name")) {
                                    // The category name and the string in the next column form one
                                    // GlobalFilterCreator cell; i++ consumes the partner column,
                                    // for example "Category CreatedBy", which the header loop also
                                    // skips.
                                    GlobalFilterCreator gfc = new GlobalFilterCreator(rs.getString(i + 1), rs.getString(i + 2));
                                    data[j] = gfc;
                                    i++;
                                } else if (name.contains("IP")) {
                                    if (name.contains("v6")) {
                                        //we can skip these columns.  We don't need to show the two ipv6 columns in the input table.
                                    } else {
                                        // The casts require these columns to come back as Long or
                                        // null; any other Java type throws ClassCastException.
                                        Long v6High = (Long) rs.getObject(name + "v6 High");
                                        Long v6Low = (Long) rs.getObject(name + "v6 Low");
                                        InetAddress inetAddress = IpConversion.toInetAddress(v6High, v6Low);
                                        if (inetAddress == null) {
                                            inetAddress = IpConversion.toInetAddress(rs.getBigDecimal(name));
                                        }
                                        data[j] = collapseReferences(sharedData, inetAddress);
                                        i += 2;
                                    }
                                } else {
                                    // All remaining types keep the driver's default Java object
                                    // for the column.
                                    data[j] = collapseReferences(sharedData, rs.getObject(i + 1));
                                }

                                j++;
                            }
                            AnalysisTableRow row = new AnalysisTableRow(data);
                            tableData.add(row);
                        }
                        // Each result set is closed before moving to the next; rs still refers to
                        // the last one, which the finally block closes as well.
                        rs.close();
                    }  // end - if (returned result set)
                    returnedResultSet = stmt.getMoreResults();
                    upd_count = stmt.getUpdateCount();
                }  // end - while (stmt.hasmoreresults)

                // The output parameter is read only after every result has been consumed, which
                // the JDBC CallableStatement contract recommends for portability.
                totalRowCount = stmt.getInt(11);

                if (logCategory.isDebugEnabled()) {
                    Object[] args = {new Integer(totalRowCount)};
                    LocalizedMessage numOfRows = new LocalizedMessage("DatabaseAnalysisReader.NumOfRows", args);
                    logCategory.debug(numOfRows.renderMessage());
                }

                if (logCategory.isInfoEnabled()) {
                    // When the reported total equals maxCount, a maxRowCountReached message is
                    // logged at info level.
                    if (totalRowCount == maxCount) {
                        Object[] args = {new Integer(totalRowCount)};
                        LocalizedMessage maxRowCountReached =
                                new LocalizedMessage("DatabaseAnalysisReader.maxRowCountReached", args);
                        logCategory.info(maxRowCountReached.renderMessage());
                    }
                }

                // The third argument is an empty list.
                AnalysisViewResult results = new AnalysisViewResult(tableData, retreivedCols, Collections.EMPTY_LIST);
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                return results;
            } finally {
                // The finally block always removes the registration and closes the resources,
                // whether the method returns, throws or returns null.
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            // A cancelled run (HY008) returns null instead of a result.
            if ("HY008".equals(sqle.getSQLState())) {
                return null;
            } else {
                throw handleSQLException(sqle);
            }
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }

    @Override
    public AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList, boolean recursive, int timeZoneOffset, String timeZoneId)
            throws DataAccessException, AnalysisDataNotFoundException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            ArrayList<AnalysisTableRow> tableData = new ArrayList<AnalysisTableRow>();
            try {
                conn = DBSManager.getConnection(user, passwd);

                //                                                1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17
                String query = "{call iss_fastobssqlbuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
                stmt = conn.prepareCall(query);

                //set the fetchsize to control the number of rows returned
                //as well as memory overhead
                stmt.setFetchSize(Math.min(maxCount, 10000));

                // The filter SQL, column list and node list are built exactly as in the other
                // overload, including the 10000 cap on the fetch size set above.
                FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(view.getAllColumnsMap());

                String colNames = PersistenceViewHandler.buildStringFromArray(view.getVisibleColumns(true));
                String[] filters = {sqlVisitor.generateSQL(view), "| "};
                String filter = null;
                if (filters != null) {
                    filter = filters[0];
                }
                String nodeList = null;
                ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());
                if (desc.getNodeID() != -1) {
                    nodeList = "(" + desc.getNodeID() + ")";
                }

                if (logCategory.isDebugEnabled()) {
                    Object[] nodeArgs = {nodeList, desc.getType()};
                    LocalizedMessage analysisData = new LocalizedMessage("DatabaseAnalysisReader.AnalysisData", nodeArgs);
                    logCategory.debug(analysisData.renderMessage());
                    Object[] args = {filter, colNames};
                    LocalizedMessage filterAndCols = new LocalizedMessage("DatabaseAnalysisReader.FilterAndColumns", args);
                    logCategory.debug(filterAndCols.renderMessage());

                }

                // A null column list throws AnalysisDataNotFoundException before any parameter is
                // bound.
                if (colNames == null) {
                    Object[] args = {new Integer(0)};
                    LocalizedMessage msg =
                            new LocalizedMessage("DatabaseAnalysisReader.InvalidNumberOfColumns", args);
                    AnalysisDataNotFoundException adne = new AnalysisDataNotFoundException(msg);
                    logCategory.error(adne.toString());
                    throw adne;
                }

                // Debug-only text of the call; editing it does not affect the parameters sent.
                StringBuffer debugStr = new StringBuffer("call iss_fastobssqlbuilder('" + colNames + "', ");

                //@ColList 
                stmt.setString(SP_ColList, colNames);

                //@FilterList 
                if (filter != null && !filter.equals("")) {
                    // Named binding: each SP_ constant must match the procedure's declared
                    // parameter name, so renaming a parameter in the database requires changing
                    // the constant.
                    stmt.setString(SP_FilterList, filter);
                    debugStr.append(filter + ",");
                } else {
                    // A null or empty filter goes to @FilterList as SQL NULL.
                    stmt.setNull(SP_FilterList, Types.VARCHAR);
                    debugStr.append("null, ");
                }
                //@Delimiter
                stmt.setString(SP_Delimiter, "|");
                //@NodeList
                stmt.setString(SP_NodeList, nodeList);
                //@NodeType
                stmt.setString(SP_NodeType, desc.getType());
                //@NodeSourceFlag
                stmt.setString(SP_NodeSourceFlag, PersistenceViewHandler.getString(view.getFlag(0)));
                //@NodeTargetFlag
                stmt.setString(SP_NodeTargetFlag, PersistenceViewHandler.getString(view.getFlag(1)));
                //@NodeSensorFlag
                stmt.setString(SP_NodeSensorFlag, PersistenceViewHandler.getString(view.getFlag(2)));
                //@GroupViewID
                stmt.setString(SP_GroupViewID, "-1");
                //@TopN
                stmt.setInt(SP_TopN, maxCount);
                //@NumRows
                stmt.registerOutParameter(SP_NumRows, java.sql.Types.INTEGER);
                // @NumRows is bound as in/out with an initial 0 and read by name after the results
                // loop.
                int totalRowCount = 0;
                stmt.setInt(SP_NumRows, totalRowCount);

                // The logged text shows VIEW_ID in the @GroupViewID slot and @P1 for the output
                // parameter.
                debugStr.append("'|', '" + nodeList + "', '" + desc.getType() + "', '"
                        + PersistenceViewHandler.getString(view.getFlag(0)) + "', '"
                        + PersistenceViewHandler.getString(view.getFlag(1)) + "', '"
                        + PersistenceViewHandler.getString(view.getFlag(2)) + "', '"
                        + VIEW_ID + "', " + maxCount + ", @P1, ");

                //@PrincipalID
                stmt.setString(SP_PrincipalID, userIdList);
                //@SDFlag
                stmt.setNull(SP_SDFlag, Types.INTEGER);
                //@ClearedFilter
                stmt.setNull(SP_ClearedFilter, Types.VARCHAR);
                //@Recursive
                if (recursive) {
                    // Unlike the other overload, the recursive fragment leaves the parenthesis
                    // open, because the time zone values and the closing parenthesis are appended
                    // next.
                    stmt.setString(SP_Recursive, "Y");
                    debugStr.append(", null, null, 'Y'");
                } else {
                    stmt.setString(SP_Recursive, "N");
                    debugStr.append(", null, null, 'N'");
                }

                // The offset is sent unchanged, and a null timeZoneId is sent as SQL NULL; both
                // are also appended to the debug text.
                stmt.setInt(SP_TZOffset, timeZoneOffset);
                debugStr.append(", " + timeZoneOffset);
                if (timeZoneId != null) {
                    stmt.setString(SP_TZLabel, timeZoneId);
                    debugStr.append(", " + timeZoneId + ")");
                } else {
                    stmt.setNull(SP_TZLabel, Types.VARCHAR);
                    debugStr.append(", null )");
                }

                if (logCategory.isDebugEnabled()) {
                    logCategory.debug("ANALYSIS QUERY: " + debugStr);
                }

                // Registration under the current tab and query id, removed again on success and in
                // the finally block.
                CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
                DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
                boolean returnedResultSet = stmt.execute();
                List<ObservanceColumn> allObservanceColumns = getAllColumns();
                List<ObservanceColumn> retrievedCols = new ArrayList<ObservanceColumn>();
                int upd_count = stmt.getUpdateCount();
                // Consumes every result until getMoreResults is false and the update count is -1;
                // only result sets add rows.
                while (returnedResultSet || upd_count >= 0) {
                    if (returnedResultSet) {
                        // Rebuilt per result set, so the returned columns describe the last result
                        // set while rows accumulate from all of them.
                        retrievedCols = new ArrayList<ObservanceColumn>();
                        rs = stmt.getResultSet();

                        // get the number of columns in the result set
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int numCols = rsmd.getColumnCount();

                        // get column headings for the result set
                        for (int i = 0; i < numCols; i++) {
                            // The same helper columns as in the other overload are left out of the
                            // header; the row loop must skip exactly these.
                            String name = rsmd.getColumnName(i + 1).trim();
                            if (name.equals("VulnStatus Sort") || name.equals("Category CreatedBy") || name.contains("v6")) {
                                continue;
                            }
                            retrievedCols.add(getObservanceColumn(rsmd.getColumnName(i + 1), allObservanceColumns));
                        }

                        if (logCategory.isDebugEnabled()) {
                            Object[] args = {new Integer(numCols)};
                            LocalizedMessage numOfCols =
                                    new LocalizedMessage("DatabaseAnalysisReader.NumOfColumns", args);
                            logCategory.debug(numOfCols.renderMessage());
                        }

                        // A fresh map for each result set, with the same 10000 cap on its initial
                        // capacity.
                        Map sharedData = new HashMap(Math.min(maxCount, 10000));
                        //for each row in the result set
                        while (rs.next()) {
                            // Sized to the kept columns; j advances once per output cell, i once
                            // per raw column plus any skipped partners.
                            Object rowData[] = new Object[retrievedCols.size()];
                            int j = 0;
                            //get the data value for each column
                            for (int i = 0; i < numCols; i++) {
                                String name = rsmd.getColumnName(i + 1).trim();
                                int type = rsmd.getColumnType(i + 1);
                                // Codes below BIT (-7), such as NVARCHAR (-9), are the national
                                // character and row id types.
                                if (type < Types.BIT) { // national character and row id types are returned as strings
                                    rowData[j] = collapseReferences(sharedData, rs.getString(i + 1));
                                } else if (type == Types.TIMESTAMP) {
                                    rowData[j] = TimestampUtil.getTimestamp(rs, i + 1);
                                } else if (name.equals("Vulnerability Status") ||
                                        name.equals("Last Vulnerability Status")) {
                                    // Status and its following integer column form one StatusSort;
                                    // i++ consumes the integer column.
                                    StatusSort sort = new StatusSort(rs.getString(i + 1), rs.getInt(i + 2));
                                    rowData[j] = sort;
                                    i++;
                                } else if (name.equals("Category Name")) {
                                    // Category name and the following column form one
                                    // GlobalFilterCreator; i++ consumes the partner column.
                                    GlobalFilterCreator gfc = new GlobalFilterCreator(rs.getString(i + 1), rs.getString(i + 2));
                                    rowData[j] = gfc;
                                    i++;
                                } else if (name.contains("IP")) {
                                    if (name.contains("v6")) {
                                        //we can skip these columns.  We don't need to show the two ipv6 columns in the input table.
                                    } else {
                                        // The IPv6 high and low parts are looked up by label and
                                        // must be Long or null. If they give no address, the base
                                        // column's decimal form is used. i += 2 then skips both
                                        // parts, so they must follow the base column directly.
                                        Long v6High = (Long) rs.getObject(name + "v6 High");
                                        Long v6Low = (Long) rs.getObject(name + "v6 Low");
                                        InetAddress inetAddress = IpConversion.toInetAddress(v6High, v6Low);
                                        if (inetAddress == null) {
                                            inetAddress = IpConversion.toInetAddress(rs.getBigDecimal(name));
                                        }
                                        rowData[j] = collapseReferences(sharedData, inetAddress);
                                        i += 2;
                                    }
                                } else {
                                    rowData[j] = collapseReferences(sharedData, rs.getObject(i + 1));
                                }

                                j++;
                            }
                            AnalysisTableRow row = new AnalysisTableRow(rowData);
                            tableData.add(row);
                        }
                        // Closed before advancing to the next result, and closed again by the
                        // finally block.
                        rs.close();
                    }  // end - if (returned result set)
                    returnedResultSet = stmt.getMoreResults();
                    upd_count = stmt.getUpdateCount();
                }  // end - while (stmt.hasmoreresults)

                // Read after all results are consumed, this time by parameter name.
                totalRowCount = stmt.getInt(SP_NumRows);

                if (logCategory.isDebugEnabled()) {
                    Object[] args = {new Integer(totalRowCount)};
                    LocalizedMessage numOfRows = new LocalizedMessage("DatabaseAnalysisReader.NumOfRows", args);
                    logCategory.debug(numOfRows.renderMessage());
                }

                if (logCategory.isInfoEnabled()) {
                    // An info message is logged when the total reported by the procedure equals
                    // maxCount.
                    if (totalRowCount == maxCount) {
                        Object[] args = {new Integer(totalRowCount)};
                        LocalizedMessage maxRowCountReached =
                                new LocalizedMessage("DatabaseAnalysisReader.maxRowCountReached", args);
                        logCategory.info(maxRowCountReached.renderMessage());
                    }
                }

                // Rows from every result set, with the columns of the last one and an empty third
                // list.
                AnalysisViewResult results = new AnalysisViewResult(tableData, retrievedCols, Collections.EMPTY_LIST);
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                return results;
            } finally {
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            // A cancelled run (HY008) returns null; other SQL errors go through
            // handleSQLException.
            if ("HY008".equals(sqle.getSQLState())) {
                return null;
            } else {
                throw handleSQLException(sqle);
            }
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }
}
