package net.talvomex.rssp.server.database;

import java.net.InetAddress;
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
import java.util.Map;
import java.util.TimeZone;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.AnalysisEventParams;
import net.talvomex.rssp.entity.AnalysisRawDataRow;
import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.GroupMetrics;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.NumericFilterStripper;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * This is a "Read-only" DAO class used mainly to read sensor data from the database. It is not used to write to
 * the database.
 */

public class DatabaseSensorDataReader extends DatabaseObjectHandlerBase {

  protected final static String GET_BINARY_DATA = "{ call iss_GetSensorDataPacket (?, ?)}";
  protected final static int MAX_BINARY_DATA = 1048576; // maximum binary field size in bytes
  
  
  /**
   * Creates the default DAO object. 
   * 
   * @param useridParam db user name
   * @param passwdParam db password
   */
  public DatabaseSensorDataReader (String useridParam, String passwdParam)
  {
    super(Logger.getLogger(DatabaseSensorDataReader.class.getName()), useridParam, passwdParam);
  }

  
  /**
   * Reads sensor data from the host, based on the supplied parameters. The results are returned in ArrayList
   * that contains AnalysisRawDataRow objects.
   */
  public ArrayList readRawSensorData ( PersistenceView view, Filter[][] selectionFilters, int maxCount, String clearedFlag, User currentUser, boolean recursive, String detailFilter) throws DataAccessException
  {
    ArrayList sensorData = new ArrayList();
    
    // totalAlertCount
    //                  For the first invocation, we default to 0 and it gets incremented in readRawSensorData().  
    //                  Even for multiple invocations, we modify this value to account for the alert count in  
    //                  already retrieved data and pass this to the next time we call readRawSensorData().
    //                  It holds the sum of the aggregate counts
    // detailFilter
    //                  When a detailFilter is given, the selection filters are not used and a single call
    //                  is made with an empty filter. Otherwise we loop through our selectionFilters.
    int totalAlertCount = 0;
    
    // Retrieve one filter string per row of selection filters.
    String[] filters = generateFilters(selectionFilters, view);
    
    if (StringUtil.isNullOrEmpty(detailFilter)) {
      for (int i =0; i < filters.length; i++) {
        // Every call still asks for maxCount rows, so the combined list can run past maxCount
        // before the check below trims it.
        sensorData.addAll( readRawSensorData(filters[i], view, maxCount, clearedFlag, totalAlertCount, currentUser, recursive, detailFilter));
        // If the size of the sensorData crosses the max row count, we want to stop executing any more selection filter and also 
        // trim the data set that we have to be equal to the maxCount.
        if (sensorData.size() > maxCount) {
          // Trimming the shared list to exactly maxCount rows and returning at once means later
          // filter rows never run once the limit is passed.
          sensorData.subList(maxCount, sensorData.size()).clear();
          return sensorData;
        }
        // Each call seeds its running count from the last row of the previous call, so the total
        // alert count keeps accumulating across filter rows.
        if ( sensorData.size() !=0 )
          totalAlertCount = ((AnalysisRawDataRow) sensorData.get(sensorData.size()-1)).getTotalAlertCount();
      }
    }
    else {
      // With a detail filter the selection filters are ignored and a single call is made with an
      // empty filter string, which is sent to the procedure as a SQL NULL.
      sensorData.addAll( readRawSensorData("", view, maxCount, clearedFlag, totalAlertCount, currentUser, recursive, detailFilter));
      // If the size of the sensorData crosses the max row count, trim the data set
      // that we have to be equal to the maxCount.
      if (sensorData.size() > maxCount) {
        sensorData.subList(maxCount, sensorData.size()).clear();
      }
    }
    
    return sensorData;
  }
  
  /**
   * Builds one SQL filter string per row of rowFilters, so the result has the same length as
   * rowFilters.
   */
  private String[] generateFilters(Filter[][] rowFilters, PersistenceView pv) {
    FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(pv.getAllColumnsMap());
    String[] filters = new String[rowFilters.length];
    for (int i=0; i<rowFilters.length; i++){
       // Numeric filters are stripped before SQL generation; the static
       // PersistenceViewHandler.generateFilters does not do this.
       FilterCollection rowFilterCollection = new NumericFilterStripper().strip(new FilterCollection(rowFilters[i]));
       String panelFiltersString=sqlVisitor.generateSQL(pv,rowFilterCollection);
       filters[i]=panelFiltersString;
    }
    return filters;
  }
  
  /**
   * Runs iss_SDSQLBuilder once for one filter string. totalAlertCount is the running count carried
   * in from earlier calls. Each row stores the running count as it stood after that row was read.
   */
  public ArrayList readRawSensorData ( String filters, PersistenceView view, int maxCount, String clearedFlag, int totalAlertCount, User currentUser, boolean recursive, String detailfilter) throws DataAccessException
  {
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    
    try
    {
      try
      {
        ArrayList sensorData = new ArrayList();

        conn = DBSManager.getConnection(user, passwd);
        String query = "{call iss_SDSQLBuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
        stmt = conn.prepareCall(query);
        
        String filter = filters;
        String nodeList = null;
        
        ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());    
        // A node ID of -1 means no host restriction, and nodeList stays null.
        if (desc.getNodeID() != -1) {
          nodeList = "(" + desc.getNodeID() + ")";
        }
        if (logCategory.isDebugEnabled()) {
          Object[] arr = {filter, nodeList};
          LocalizedMessage filterAndHost = new LocalizedMessage("DatabaseSensorDataReader.FilterAndHost",arr);
          logCategory.debug(filterAndHost.renderMessage());   
        }
        // if we have a filter
        if (filter != null && !filter.equals("")) {
          stmt.setString(1, filter);
        }
        else {
          stmt.setNull(1, Types.VARCHAR);
        }
        
        // the delimiter
        stmt.setString(2, "|");
        
        // the host id list
        stmt.setString(3, nodeList);
        
        // the node type of the managed object
        stmt.setString(4, desc.getType());
        
        // view flags 0, 1 and 2 as "Y"/"N"
        stmt.setString(5, bool2String(view.getFlag(0)));
        stmt.setString(6, bool2String(view.getFlag(1)));
        stmt.setString(7, bool2String(view.getFlag(2)));
        
        // the last known sensor data id
        stmt.setString(8, "-1");
        
        // the max row count
        stmt.setInt(9, maxCount);
        
        // cleared event flag
        stmt.setString(10, clearedFlag);
           
        // the current user's groups
        if (currentUser != null) {
          stmt.setString(12, currentUser.getGroupsString());
        }
        else {
          stmt.setNull(12, Types.VARCHAR);
        }
        
        // the number of rows returned
        stmt.registerOutParameter(11, Types.INTEGER);
        // Parameter 11 is both set and registered as an output, so it is an INOUT row count that
        // is read back after the results are consumed.
        int totalRowCount = 0;
        stmt.setInt(11, totalRowCount);
        
        if (recursive == true) {
          stmt.setString(13, "Y");
        }
        else {
          stmt.setString(13, "N");
        }
        
        // pass the detail filter to stored proc "iss_SDSQLBuilder"
        stmt.setString(14, detailfilter);
              
        boolean returnedResultSet = stmt.execute();
        int upd_count = stmt.getUpdateCount();
        // walk through all result sets and update counts returned by the stored procedure
        
        // identical values are shared across rows to reduce memory use
        HashMap sharedData = new HashMap(Math.min(maxCount, 10000));     
        // Every result set and update count must be drained before reading output parameter 11;
        // the loop ends only when getMoreResults is false and the update count is -1.
        while (returnedResultSet || upd_count >= 0) {
          // when we find a result set, we read through it and generate a new AnalysisRawDataRow object
          // that object is then added to the array that we are going to return to the caller later.
          if (returnedResultSet) {
            rs = stmt.getResultSet();
    
            ResultSetMetaData rsmd = rs.getMetaData();
            int numCols = rsmd.getColumnCount();
            
            while ( rs.next()) {
              Object[] data = new Object[numCols];
              for (int i=0; i < numCols; i++)
              {
                String name = rsmd.getColumnName(i+1).trim();
                int type = rsmd.getColumnType(i+1);
                // national character types (NCHAR, NVARCHAR, ...) are read as strings
                if (type < Types.BIT) {
                  data[i] = collapseReferences(sharedData, rs.getString(i+1));
                }
                else if (type == Types.TIMESTAMP) {
                  data[i] = TimestampUtil.getTimestamp(rs, i + 1);
                }
                else if (i == 25) {
                  totalAlertCount = totalAlertCount + rs.getInt(i+1);
                  data[i] = collapseReferences(sharedData, rs.getObject(i+1));
                }
                else if (name.contains("IP")) { 
                  // we do not handle the v6_high/low column here. They will be absorbed in the next processing
                  if (!name.contains("v6")) {
                    // The companion columns are looked up by name, for example "Source IP" + "v6
                    // High" becomes "Source IPv6 High", matching what
                    // PersistenceViewHandler.buildStringFromArray requests.
                    Long v6High = (Long)rs.getObject(name + "v6 High");
                    Long v6Low  = (Long)rs.getObject(name + "v6 Low");
                    InetAddress inetAddress = IpConversion.toInetAddress(v6High, v6Low);
                    if (inetAddress == null) {
                      // Falls back to the numeric column value when the v6 pair gives no address.
                      inetAddress = IpConversion.toInetAddress(rs.getBigDecimal(name));
                    }
                    data[i] = collapseReferences(sharedData, inetAddress);
                    // Skips the two v6 columns, which are assumed to follow the IP column
                    // directly. Their slots in data stay null.
                    i = i + 2;
                  }
                }
                else {
                  data[i] = collapseReferences(sharedData, rs.getObject(i+1));
                }
              }
              AnalysisRawDataRow row = new AnalysisRawDataRow(data, totalAlertCount);
              sensorData.add(row);
            }
            rs.close();
          }
          returnedResultSet = stmt.getMoreResults();
          upd_count = stmt.getUpdateCount();
        }
        
        // The output parameter is read only after every result has been drained.
        totalRowCount = stmt.getInt(11);
        if (logCategory.isDebugEnabled()) {
          Object[] arr= {new Integer(totalRowCount)};
          LocalizedMessage numOfRows = new LocalizedMessage("DatabaseSensorDataReader.NumOfRows",arr);
          logCategory.debug(numOfRows.renderMessage());
        }
        // if we didn't get any data, log an INFO
        if (totalRowCount == 0) {
          Object[] arr = {new Integer(0)};
          LocalizedMessage msg = new LocalizedMessage("DatabaseSensorDataReader.NoDataAvailable", arr);
          if (logCategory.isInfoEnabled())
            logCategory.info(msg.renderMessage());
        }
        
        // if we reached the max row count, we log an INFO since not all of the data
        // may have been returned.
        if (logCategory.isInfoEnabled()&& totalRowCount == maxCount) {
          Object[] arr= {new Integer(totalRowCount)};
          LocalizedMessage maxRowCountReached = new LocalizedMessage("DatabaseSensorDataReader.maxRowCountReached",arr);
          logCategory.info(maxRowCountReached.renderMessage());
        }
        return sensorData;
      }
      finally
      {
        // Closes resources on every path, including early returns and exceptions.
        DAOCommon.close(rs, stmt, conn);
      }
    }     
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
  }
  
  /**
   * Interns equal values so rows share one instance. The map holds every distinct value for the
   * whole call, and a null key is allowed only if the map accepts nulls.
   */
  protected Object collapseReferences(Map sharedData, Object object) {
    if (sharedData.containsKey(object)) {
      return sharedData.get(object);
    } else {
      sharedData.put(object, object);
      return object;
    }
  }

  /**
   * Reads the event parameters (attribute/value pairs) of a sensor data row.
   */
  public ArrayList readEventParams ( long sensorDataId ) throws DataAccessException
  {
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    
    try
    {
      try
      {
        ArrayList eventParamsList = new ArrayList();

        conn = DBSManager.getConnection(user, passwd);
        String query = "{call iss_getSensorDataAVP(?,?)}";
        stmt = conn.prepareCall(query);
        
        if (logCategory.isDebugEnabled()){
          Object[] arr = {new Long(sensorDataId)};
          LocalizedMessage sensorDataIdForAVP = new LocalizedMessage ("DatabaseSensorDataReader.SensorDataIdForAVP",arr);
          logCategory.debug(sensorDataIdForAVP.renderMessage());
        }
        
        stmt.setLong(1, sensorDataId);
       
        // the number of rows returned
        stmt.registerOutParameter(2, Types.INTEGER);
        int totalRowCount = 0;
        stmt.setInt(2, totalRowCount);
        
        boolean returnedResultSet = stmt.execute();
        int upd_count = stmt.getUpdateCount();
        // walk through all result sets and update counts returned by the stored procedure
        while (returnedResultSet || upd_count >= 0) {
          // when we find a result set, we read through it and generate a new AnalysisEventParams object
          // that object is then added to the array that we are going to return to the caller later.
          if (returnedResultSet) {
            rs = stmt.getResultSet();
    
            ResultSetMetaData rsmd = rs.getMetaData();
            int numCols = rsmd.getColumnCount();
    
            while ( rs.next() ){
              String[] data = new String[numCols];
              for (int i=0; i < numCols; i++){
                data[i] = rs.getString(i+1);
              }
              AnalysisEventParams row =new AnalysisEventParams(data);
              eventParamsList.add(row);
            }
            rs.close();
          }
          returnedResultSet = stmt.getMoreResults();
          upd_count = stmt.getUpdateCount();
        }
        
        // The row count output is read after all results are drained, as in readRawSensorData.
        totalRowCount = stmt.getInt(2);
        if (logCategory.isDebugEnabled()) {
          Object[] arr = {new Integer(totalRowCount)};
          LocalizedMessage numOfRows = new LocalizedMessage("DatabaseSensorDataReader.NumOfRows",arr);
          logCategory.debug(numOfRows.renderMessage());
        }
        // if we didn't get any data, log an INFO
        if (totalRowCount == 0) {
          Object[] arr = {new Integer(0)};
          LocalizedMessage msg = new LocalizedMessage("DatabaseSensorDataReader.NoDataAvailable",arr);
          if (logCategory.isInfoEnabled())
            logCategory.info(msg.renderMessage());
        }
        
        return eventParamsList;
      }
      finally
      {
        DAOCommon.close(rs, stmt, conn);
      }
    }     
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
  }
 
  
  /**
   * Reads configured group information for caching
   */
  public Map readGroupSensorStatusMetrics ( User currentUser ) throws DataAccessException {
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;

    try {
      try {
        HashMap map = new HashMap();

        conn = DBSManager.getConnection(user, passwd);
        String query = "{call iss_GetSensorGroupCounts(?)}";
        stmt = conn.prepareCall(query);

        if (currentUser != null) {
          stmt.setString(1, currentUser.getGroupsString());
        } else {
          stmt.setNull(1, Types.VARCHAR);
        }

        boolean returnedResultSet = stmt.execute();
        int upd_count = stmt.getUpdateCount();
        
        // Rows with a repeated group id overwrite earlier entries, so the last one wins.
        while (returnedResultSet || upd_count >= 0) {
          if (returnedResultSet) {
            rs = stmt.getResultSet();
            while (rs.next()) {
              GroupMetrics groupMetrics = new GroupMetrics();
              groupMetrics.setGroupId(rs.getInt(1));
              // Metrics type 0 is always set here.
              groupMetrics.setMetricsType(0);
              groupMetrics.setActiveSensorCount(rs.getInt(2));
              groupMetrics.setInActiveSensorCount(rs.getInt(3));
              map.put(new Integer(groupMetrics.getGroupId()), groupMetrics);
            }

            rs.close();
          }

          returnedResultSet = stmt.getMoreResults();
          upd_count = stmt.getUpdateCount();
        }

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
   * Schedules a purge of sensor data older than the given event time.
   */
  public void purgeSensorData ( Date scheduleDateTime, Date beforeEventDateTime) throws DataAccessException
  {
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    
    try
    {
      try
      {
        conn = DBSManager.getConnection(user, passwd);
        String query = "{call iss_PurgeSD_Schedule(?,?)}";
        stmt = conn.prepareCall(query);
        
        // Both timestamps are bound with a GMT calendar, so the stored values do not depend on the
        // server's default time zone.
        TimestampUtil.setTimestamp(stmt, 1, new Timestamp(scheduleDateTime.getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT")));

        TimestampUtil.setTimestamp(stmt, 2, new Timestamp(beforeEventDateTime.getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        
        stmt.execute();
      }
      finally
      {
        DAOCommon.close(rs, stmt, conn);
      }
    }     
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
  }
  
  public byte[] getBinaryData(Long sensorDataId, String attributeName)
      throws DataAccessException {
    CallableStatement stmt = null;
    Connection conn = null;
    ResultSet rs = null;

    try {
      try {
        conn = DBSManager.getConnection(user, passwd);
        stmt = conn.prepareCall(GET_BINARY_DATA);
        stmt.setLong(1, sensorDataId.longValue());
        stmt.setString(2, attributeName);
        // Column values over 1 MiB (1048576 bytes) are silently cut by the driver.
        stmt.setMaxFieldSize(MAX_BINARY_DATA);
        rs = stmt.executeQuery();

        // With no row the method returns null. It reads the second column only when the first is
        // null.
        if (rs.next()) {
          byte[] data = rs.getBytes(1);
          if (data == null) {
            data = rs.getBytes(2);
          }
          return data;
        } else {
          return null;
        }
      } finally {
        DAOCommon.close(rs, stmt, conn);
      }
    } catch (SQLException sqle) {
      throw handleSQLException(sqle);
    } catch (Exception e) {
      throw handleUnknownException(e);
    }
  }
  
  private String bool2String(boolean flag){
    String strFlag = null;
    if (flag)
    {
      strFlag = "Y";
    }
    else
    {
      strFlag = "N";
    }
    return strFlag;
  }
}
