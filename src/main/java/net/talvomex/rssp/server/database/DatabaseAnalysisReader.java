/*
 * Reads data stream analysis and vulnerability data through stored procedures, and asks the
 * database to schedule a purge of analysis data. Every public method opens its own connection with
 * the inherited user and passwd credentials, makes one call, and closes the result set, statement
 * and connection in an inner finally block through DAOCommon.close. The three reading methods step
 * through every result the call returns, using the JDBC pattern of looping until there is neither
 * a result set nor an update count. SQLException goes to the inherited handleSQLException and any
 * other exception to handleUnknownException, and whatever they return is thrown. The only state
 * shared between calls is the credentials and logger given to the base class by the constructor.
 */
package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.ExternalReference;
import net.talvomex.rssp.entity.ProductCheckNamePair;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.entity.exceptions.DimensionDataNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

/**
 * This class is responsible for:
 *  - Retrieving data from database to display data stream analysis results
 *    to the dashboard user.
 */
public class DatabaseAnalysisReader extends DatabaseObjectHandlerBase {

    /**
     * Hands the base class a logger named after this class together with the credentials that each
     * later method passes to DBSManager.getConnection.
     */
    public DatabaseAnalysisReader(String useridParam, String passwdParam) {
        super(Logger.getLogger(DatabaseAnalysisReader.class.getName()),
              useridParam, passwdParam);
    }

    /**
     * Builds a map from tag name (column 1) to a list of ProductCheckNamePair objects made from
     * columns 2 and 3 of each row.
     */
    public Map readProductCheckNames() throws DataAccessException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            try {
                Map map = new HashMap();
                conn = DBSManager.getConnection(user, passwd);
                String query = "{call iss_getProdCheckName}";
                stmt = conn.prepareCall(query);
                // The fetch size is only a hint to the driver about how many rows to pull per
                // round trip; it does not limit how many rows are read.
                stmt.setFetchSize(5000);

                boolean returnedResultSet = stmt.execute();
                int upd_count = stmt.getUpdateCount();
                // getUpdateCount returns -1 once the current result is a result set or there are
                // no more results, so the loop ends only when execute or getMoreResults returns
                // false and the count is -1.
                while (returnedResultSet || upd_count >= 0) {
                    if (returnedResultSet) {
                        rs = stmt.getResultSet();
                        List checkNameList = new ArrayList();
                        String prevTagName = null;
                        while (rs.next()) {
                            String tagName = rs.getString(1);
                            // The first row of each result set starts a fresh list, so lists from
                            // an earlier result set are never appended to.
                            if (prevTagName == null) {
                                prevTagName = tagName;
                                checkNameList = new ArrayList();
                            }
                            // Rows must arrive grouped by tag name. With tags A, A, B, A, the
                            // final A starts a new list, and that list replaces the earlier
                            // two-item list stored under A.
                            if (!prevTagName.equals(tagName)) {
                                prevTagName = tagName;
                                checkNameList = new ArrayList();
                            }
                            checkNameList.add(
                                new ProductCheckNamePair(
                                    rs.getString(2),
                                    rs.getString(3)));
                            // The same list object is put again for every row of its tag, so the
                            // map always holds the list as it has grown so far.
                            map.put(tagName, checkNameList);
                        }
                        rs.close();
                    }
                    // rs still refers to the last result set after this point, so the finally
                    // block closes it a second time.
                    returnedResultSet = stmt.getMoreResults();
                    upd_count = stmt.getUpdateCount();
                } // end while
                return map;
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }

        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
   }

    /**
     * Fills one VulnDetailInfo for a tag name. Single-valued fields come from the first row of a
     * result set. Multi-valued columns are gathered into TreeSets, so repeated values across rows
     * are kept once and come out in natural order. If the call returns several result sets, each
     * one overwrites every field, so the last one wins. A result set with no rows sets the fields
     * to empty strings, 0 and an empty reference list.
     */
    public VulnDetailInfo readVulnerabilityDetails(String tagName)
        throws DataAccessException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        VulnDetailInfo info = new VulnDetailInfo();
        try {
            try {
                conn = DBSManager.getConnection(user, passwd);
                String query = "{call iss_getVulnDetails (?)}";

                stmt = conn.prepareCall(query);
                stmt.setString(1, tagName);
                stmt.setFetchSize(1000);

                boolean returnedResultSet = stmt.execute();
                int upd_count = stmt.getUpdateCount();
                while (returnedResultSet || upd_count >= 0) {
                    if (returnedResultSet) {
                        rs = stmt.getResultSet();
                        int counter = 0;
                        TreeSet tagNameSet = new TreeSet();
                        TreeSet productNamSet = new TreeSet();
                        TreeSet platformSet = new TreeSet();
                        TreeSet remedySet = new TreeSet();
                        TreeSet referenceSet = new TreeSet();
                        String rsRiskLevel = "";
                        int rsSecChkId = 0;
                        String rsCheckDetailDesc = "";
                        String rsChkBriefDesc = "";
                        while (rs.next()) {
                            // counter only marks the first row: columns 1, 5, 9 and 10 (id, risk
                            // level and the two descriptions) are read from it alone.
                            if (counter == 0) {
                                rsRiskLevel = rs.getString(5);
                                rsSecChkId = rs.getInt(1);
                                rsChkBriefDesc = rs.getString(9);
                                rsCheckDetailDesc = rs.getString(10);
                                counter++;
                            }

                            // A TreeSet with natural ordering rejects null, so columns 2, 3 and 8
                            // are expected to be non-null. For example, product names B, A, B
                            // become "A, B".
                            tagNameSet.add(rs.getString(2));

                            productNamSet.add(rs.getString(3));

                            // String concatenation turns a null column into the text "null", so a
                            // row with no version gives "Windows: null" rather than an error.
                            String platform = rs.getString(6)  + ": " +
                                              rs.getString(7);
                            platformSet.add(platform);

                            // Remedy Description
                            remedySet.add(rs.getString(8));

                            // The TreeSet orders ExternalReference by its own comparison, which
                            // therefore must exist. References that compare equal are kept only
                            // once.
                            ExternalReference rsRef =
                                new ExternalReference(rs.getString(11),
                                                      rs.getString(12),
                                                      rs.getString(13));
                            referenceSet.add(rsRef);
                        } // end while

                        info.setSecChkId(rsSecChkId);
                        info.setTagName(getAllStringInSet(tagNameSet));
                        info.setProductName(getAllStringInSet(productNamSet));
                        info.setRiskLevel(rsRiskLevel);
                        info.setPlatformAndVersion(getAllStringInSet(platformSet));
                        info.setRemedyDesc(getAllStringInSet(remedySet));
                        info.setChkBriefDesc(rsChkBriefDesc);
                        info.setChkDetailDesc(rsCheckDetailDesc);
                        info.setExternReferences(getAllObjectAsArray(referenceSet));
                        rs.close();
                    }
                    returnedResultSet = stmt.getMoreResults();
                    upd_count = stmt.getUpdateCount();
                }
                return info;
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }

        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            // The stack trace goes to standard error before the exception is wrapped, so the trace
            // appears twice if handleUnknownException also logs it.
            e.printStackTrace();
            throw handleUnknownException(e);
        }
    }

    /**
     * Copies the set into a new ArrayList in sorted order. An empty set gives an empty list.
     */
    private List getAllObjectAsArray(TreeSet set) {
        List list = new ArrayList();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            list.add(obj);
        }
        return list;
    }

    /**
     * Joins the set's elements with ", ". For example, {"Linux: 2", "Win: 10"} gives "Linux: 2,
     * Win: 10", and an empty set gives "". Each element is cast to String, so any other element
     * type throws ClassCastException.
     */
    private String getAllStringInSet(TreeSet set) {
        StringBuffer buf = new StringBuffer();
        if (!set.isEmpty()) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                buf.append((String) obj);

                if (iterator.hasNext()) {
                    buf.append(", ");
                }
            }
        }

        return buf.toString();
    }

    /**
     * Reads the distinct values of the given dimension column.
     * Returns null when the row count equals the expected number of values.
     */
    public ArrayList<AnalysisDimensionInfo> readValuesByDimension(
        String columnName, Integer expectedValues)
        throws DataAccessException, DimensionDataNotFoundException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            try {
                conn = DBSManager.getConnection(user, passwd);
                // Local Variables
                int type;
                Object dataValue;
                ArrayList<AnalysisDimensionInfo> dimensionData =
                    new ArrayList<AnalysisDimensionInfo>();

                // Execute the query
                String query = "{call iss_obsdimlist(?, ?, ?)}";
                stmt = conn.prepareCall(query);

                // Parameters 2 and 3 are in-out. They are registered for output and also given the
                // inputs 0 and null, which the procedure receives on entry.
                stmt.setString(1, columnName);
                stmt.registerOutParameter(2, Types.INTEGER);
                stmt.registerOutParameter(3, Types.VARCHAR);

                int totalRowCount = 0;
                String filterColName = null;
                stmt.setInt(2, totalRowCount);
                stmt.setString(3, filterColName);

                if(logCategory.isDebugEnabled()) {
                    LocalizedMessage dimensionDataLog =
                        new LocalizedMessage("DatabaseAnalysisReader.DimensionData",
                                             new Object[] { columnName });
                    logCategory.debug(dimensionDataLog.renderMessage());
                }

                // The first result set holds the distinct value count in its first row. Later
                // result sets hold the (int, value) rows.
                boolean returnedResultSet = stmt.execute();
                int upd_count = stmt.getUpdateCount();
                // The first result set is a record count.
                boolean isRsCount = true;
                while (returnedResultSet || upd_count >= 0) {
                    if (returnedResultSet) {

                        rs = stmt.getResultSet();

                        while (rs.next()) {

                            // isRsCount stays true only until the first row of the first result
                            // set has been read.
                            if(!isRsCount){
                                ResultSetMetaData rsmd = rs.getMetaData();
                                // Column 2's declared SQL type decides how the dimension value is
                                // read.
                                type = rsmd.getColumnType(2);

                                // Types.BIT is -7, so only the codes below it (NVARCHAR -9, NCHAR
                                // -15, LONGNVARCHAR -16 and ROWID -8) are read with getString.
                                // Every other type, including CHAR and VARCHAR, goes through
                                // getObject.
                                if (type < Types.BIT) {
                                    dataValue = rs.getString(2);
                                }else {
                                    dataValue = rs.getObject(2);
                                }
                                AnalysisDimensionInfo row = new AnalysisDimensionInfo(
                                                    rs.getInt(1),
                                                    dataValue                );
                                dimensionData.add(row);
                            }else{
                                // The first resultSet returned is the row count.
                                totalRowCount =  rs.getInt(1);
                                // expectedValues is unboxed for this comparison, so a null
                                // argument throws NullPointerException here. A match returns
                                // before any value rows are read.
                                if( totalRowCount == expectedValues ){
                                    // we do not need to update the user. null is a possible
                                    // return value.
                                    return null;
                                }
                                // Once we have checked totalRowCount, we need to update
                                // isRsCount to continue getting the actual data.
                                isRsCount = false;
                                // break from while rs.next();
                                break;
                            }
                        }
                        // The break leaves any remaining rows of the count result set unread;
                        // closing it discards them.
                        rs.close();
                    }
                    returnedResultSet = stmt.getMoreResults();
                    upd_count = stmt.getUpdateCount();
                } // end while

                // Out parameters are read only after every result has been consumed, which is the
                // order JDBC advises for portability. The count from parameter 2 replaces the one
                // read from the first result set.
                totalRowCount = stmt.getInt(2);
                filterColName = stmt.getString(3);
                // This second check can return null even when the first result set's count did not
                // match, for example if it gave 5 while parameter 2 returns the expected 4.
                if (totalRowCount == expectedValues) {
                    // we do not need to update the user. null is a possible
                    // return value.
                    return null;
                }
                // A null filter column from parameter 3 is treated as missing data. The exception
                // is logged at info and error level and then thrown inside the outer try, so it
                // reaches the catch (Exception) branch and passes through handleUnknownException.
                if (filterColName == null) {
                    LocalizedMessage msg =
                        new LocalizedMessage(
                        "DatabaseAnalysisReader.NoDimensionDataAvailable",
                        "Invalid output parameter returned for the database call.");

                    DimensionDataNotFoundException adne =
                        new DimensionDataNotFoundException(msg);
                    if(logCategory.isInfoEnabled()){
                        logCategory.info(msg.renderMessage());
                    }
                    logCategory.error(adne.toString());
                    throw adne;
                }
                if(logCategory.isDebugEnabled()) {
                    LocalizedMessage numOfDistinctValues =
                        new LocalizedMessage(
                            "DatabaseAnalysisReader.NumOfDistinctValues",
                            new Object[]{ new Integer(totalRowCount), columnName});
                    logCategory.debug(numOfDistinctValues.renderMessage());
                }
                // The returned list keeps the row order of the value result sets.
                return dimensionData;
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }

        }catch (SQLException sqle) {
            throw handleSQLException(sqle);
        }catch (Exception e) {
            throw handleUnknownException(e);
        }
    }

    /**
     * Passes both dates to the purge schedule procedure and reads no result. A null date throws
     * NullPointerException at getTime before any statement is prepared.
     */
    public void purgeAnalysisData(Date scheduleDateTime,
                                  Date beforeEventDateTime)
        throws DataAccessException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                if (logCategory.isDebugEnabled()) {
                    LocalizedMessage purgeAnalysisData =
                        new LocalizedMessage(
                            "DatabaseAnalysisReader.PurgeAnalysisData",
                            new Object[]{scheduleDateTime, beforeEventDateTime});
                    logCategory.debug(purgeAnalysisData.renderMessage());
                }
                conn = DBSManager.getConnection(user, passwd);
                String query = "{call iss_PurgeObs_Schedule(?,?)}";
                stmt = conn.prepareCall(query);
                // Both timestamps are set through TimestampUtil with a GMT calendar, the same way
                // CommandJobHandler sends its begin date. The database therefore receives both
                // dates under one consistent time zone.
                TimestampUtil.setTimestamp(stmt, 1,
                                           new Timestamp(scheduleDateTime.getTime()),
                                           Calendar.getInstance(TimeZone.getTimeZone("GMT")));
                TimestampUtil.setTimestamp(stmt, 2,
                                           new Timestamp(beforeEventDateTime.getTime()),
                                           Calendar.getInstance(TimeZone.getTimeZone("GMT")));
                stmt.execute();
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }
            return;
        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }
}
