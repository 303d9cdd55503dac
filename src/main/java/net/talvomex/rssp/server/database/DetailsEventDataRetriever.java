package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.db.CancellableStatementObject;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.AVPFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.AttributeValuePair;
import net.talvomex.rssp.entity.DateFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.NumberNumberStringVersion;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.StatusSort;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AnalysisDataNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

public class DetailsEventDataRetriever extends EventDataRetriever
{
	private static final int AVP_MULTIPLIER = 10;
    
    public static final String	SP_ColList        = "@ColList" ;
    public static final String	SP_FilterList     = "@FilterList" ;
    public static final String	SP_Delimiter      = "@Delimiter" ;
    public static final String  SP_NodeList       = "@NodeList" ;
    public static final String  SP_NodeType       = "@NodeType" ;
    public static final String  SP_NodeSourceFlag = "@NodeSourceFlag" ;
    public static final String  SP_NodeTargetFlag = "@NodeTargetFlag" ;
    public static final String  SP_NodeSensorFlag = "@NodeSensorFlag" ;
    public static final String  SP_GroupViewID    = "@GroupViewID" ;
    public static final String  SP_TopN           = "@TopN" ;
    public static final String  SP_NumRows        = "@NumRows" ;
    public static final String	SP_PrincipalID      = "@PrincipalID" ;
    public static final String	SP_SDFlag         = "@SDFlag" ;
    public static final String	SP_ClearedFilter  = "@ClearedFilter" ;
    public static final String	SP_Recursive      = "@Recursive" ;
    public static final String	SP_ResultsTable   = "@ResultsTable" ;
    public static final String	SP_AVPFilterList  = "@AVPFilterList" ;
    public static final String	SP_TZOffset       = "@TZOffset" ;
    public static final String	SP_TZLabel        = "@TZLabel" ;
    public static final String	SP_DetailTimeFilter = "@DetailedTimeFilter" ;

    public DetailsEventDataRetriever(String userid, String passwd)
	{
		super(Logger.getLogger( DetailsEventDataRetriever.class.getName() ), userid, passwd);
	}

	@Override
	public net.talvomex.rssp.entity.AnalysisViewResult retrieveData(PersistenceView view,
															   int maxCount,
															   String userIdList,
															   boolean recursive) throws DataAccessException, AnalysisDataNotFoundException
	{
        // If this retriever is used for another detail view, make up two columns
        // inorder to uniquely identify a column + row.
        //  1. Data pertaining to the current selected Sensor DataId (if present)
        //  2. Other contributing data pertaining to other Sensor Data Id's
        String detailIDColName    = "Detail SensorDataID";
        String detailRowIDColName = "Detail RowID";

        Connection conn          = null;
        CallableStatement stmt   = null;
        ResultSet rs1             = null;
        ResultSet rs2             = null;
        HashMap columnData       = null;
        ArrayList  columnListData = null;
        ArrayList  paramData      = null;
        
        long time = System.currentTimeMillis();
        int avpCount = 0;
        try
        {
          try
          {
            columnData       = new HashMap();
            columnListData = new ArrayList();
            paramData      = new ArrayList();
           
            conn = net.talvomex.rssp.db.DBSManager.getConnection(user, passwd);
            String query = "{call iss_FastSDSQLBuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
            stmt = conn.prepareCall(query);
           
            //TODO: The user Visitors should be instantiated in the VisitorFactory
            FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(getAllColumnsMap());
            FilterSQLVisitor avpSqlVisitor = new AVPFilterSQLVisitorImpl();
           
            // construct fastSDSQLBuilder query parameters from the persistence view
           
            // names of all columns to render
            String colNames = PersistenceViewHandler.buildStringFromArray(view.getVisibleColumns(true));
            colNames = detailIDColName + "|" + detailRowIDColName + "|" + colNames;
           
            int avpFlag = 0;
            if (!view.getFlag(8)) // if don't show AVPs
            {
                    avpFlag = 1;
            }

            // Translate the column filter
            String[] filters;

            //build the column filter string.
            filters = new String[]{sqlVisitor.generateSQL(view),"| "};

            //get the filterlist = this is the string that will actually be used as an argument to the sp
            String filter = null;
            if (filters != null)
                    filter = filters[0];

            // Get the leaf nodes for a given subtree
            // TODO : Masked Asset Values need to be replaced with leaf values if used

            String nodeList = null;

            //TODO: Replace ManagedObjectDescriptor and GroupCustomViewID with NodeExpander
            ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());
            if (desc.getNodeID() != -1)		//there is a node filter
            {
                nodeList = "("+ desc.getNodeID() + ")";
            }


            if (view.getFlag(8))
            {
                if(logCategory.isDebugEnabled())
                {
                       LocalizedMessage filterAndHost = new LocalizedMessage("DatabaseSensorDataReader.FilterAndHost", new Object[]{filter, nodeList});
                       logCategory.debug(filterAndHost.renderMessage());
                }
            }

            //@ColList = display columns
            if (colNames == null)
            {
                LocalizedMessage msg =
                        new LocalizedMessage("DatabaseAnalysisReader.InvalidNumberOfColumns", new Object[]{new Integer(0)});
                AnalysisDataNotFoundException adne =
                        new AnalysisDataNotFoundException(msg);
                logCategory.error(adne.toString());
                throw adne;
            }
            stmt.setString(1, colNames);
           
            //@FilterList = user selected filter - could be NULL for no user filter, return all data
            //
            if (filter != null && !filter.equals(""))
                stmt.setString(2, filter);
            else
                stmt.setNull(2, java.sql.Types.VARCHAR);
           
            //@Delimiter = '|'
            stmt.setString(3, "|");
           
            //@NodeList = list of managed object id's for node filter
            stmt.setString(4, nodeList);
           
            //@NodeType = typestring of this managed objedt
            stmt.setString(5, desc.getType());
           
            //@NodeSourceFlag =
            stmt.setString(6, PersistenceViewHandler.getString(view.getFlag(0)));
            //@NodeTargetFlag =
            stmt.setString(7, PersistenceViewHandler.getString(view.getFlag(1)));
           
            //@NodeSenssorFlag =
            stmt.setString(8,PersistenceViewHandler.getString(view.getFlag(2)));
           
            //@GroupViewId = groupviewID && top X Entries
            //groupview Id is set to -1
            stmt.setString(9, "-1");
           
            //@TopN = max number of results to return from query
            stmt.setInt(10,maxCount);
           
            //@ClearedFilter = 'n'
            stmt.setString(11, "n");
           
            stmt.setString(13, userIdList);
            //@NumRows = register the output parameters
            stmt.registerOutParameter(12,java.sql.Types.INTEGER);
            int totalRowCount = 0;
            stmt.setInt(12,totalRowCount);
            //@SDFlag = 0
            stmt.setInt(14, 0 );
           
            //@Recursive = 'Y' || 'N'
            //Recursive = Asset Subtree selected i.e. include hosts underneath the selected host
            if (recursive)
                stmt.setString(15,"Y");
            else
                stmt.setString(15,"N");
           
            String avpSql = avpSqlVisitor.generateSQL(view.getFilter("AVPFilter"));
           
            if(avpSql != null && avpSql.length() > 0)
            {
                stmt.setString(16, avpSql);
            }
            else
            {
                stmt.setString(16, null);
            }
            //@TZOffset, @TZLabel, @DetailedTimeFilter
            stmt.setInt(17, 0);
            stmt.setNull(18, java.sql.Types.VARCHAR);
            stmt.setNull(19, java.sql.Types.VARCHAR);
           
            List allObservanceColumns = getAllColumns();
            List retrievedCols = new ArrayList();
            List availableAvpCols = new ArrayList();
            // register the statement so the running query can be cancelled
            CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
            DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
            boolean returnedResultSet = stmt.execute();
            int upd_count = stmt.getUpdateCount();
           
            boolean avp = false;
            // make the data visible for both the result sets
            HashMap sharedData = new HashMap(Math.min(maxCount, 10000));
            // Walks every result and update count the procedure produces; the loop ends only when
            // getMoreResults is false and the update count is -1, per JDBC. Results alternate: the
            // first set holds the event rows, the next the attribute-value pairs.
            while(returnedResultSet || upd_count >=0)
            {
                // The avp flag toggles after each result set, so an even-numbered set is read as
                // event rows and an odd-numbered one as attribute-value pairs.
                if (returnedResultSet && !avp)
                {
                    stmt.setFetchSize(Math.min(maxCount, 10000));
                    rs1 = stmt.getResultSet();
                    ResultSetMetaData rsmd = rs1.getMetaData();
                    int numCols = rsmd.getColumnCount();
                   
                    retrievedCols = new ArrayList();
                   
                    //The first two columns are for uniqueness + mapping between the observance column list and AVP list. Detail Data ID and detail data rowID respectively.
                    //Not to be instantiated as columns.
                   
                    for (int i = 0; i < numCols; i++)
                    {
                       
                        String name = rsmd.getColumnName(i+1).trim();
                      
                       
                        //dont add empty column, there are legacy columns for versions
                        if(name.equals("VulnStatus Sort")
                           || name.equals("Category CreatedBy")
                           || name.equals(detailIDColName)
                           || name.equals(detailRowIDColName)
                           || name.contains("v6"))
                            continue;

                        retrievedCols.add(getObservanceColumn(rsmd.getColumnName(i+1), allObservanceColumns));
                    }
                   
                    /* iterate the first resultset*/
                    while(rs1.next())
                    {
                        Object data[] = new Object[retrievedCols.size()];
                        int j=1;
                        //detail dataid
                        long key   = rs1.getLong(1);
                        //detail rowid
                        long rowIdKey = rs1.getLong(2);
                        // Starts at index 2 to skip the detail data id and row id; i is advanced
                        // extra where one logical value spans two or three physical columns, and j
                        // tracks the slot in data, which counts only the columns kept in
                        // retrievedCols.
                        for (int i=2;i<numCols;i++)
                        {
                            String name =rsmd.getColumnName(i+1).trim();
                            int type = rsmd.getColumnType(i+1);
                           
                            //Take out the legacy vulnerability sort column. The form of the column is 'VulnStatus id' for all versions except for last (L) versions
                            if(rsmd.getColumnName(i+1).trim().equalsIgnoreCase("Vulnerability Status")
                               || rsmd.getColumnName(i+1).trim().equalsIgnoreCase("Last Vulnerability Status"))
                            {
                                // The status text and its sort id come as adjacent columns; both
                                // go into one StatusSort and the sort column is skipped, which
                                // matches the "VulnStatus Sort" column being left out of
                                // retrievedCols.
                                StatusSort sort = new StatusSort(rs1.getString(i+1), rs1.getInt(i+2));
                                data[j-1]=sort;
                                i++;
                            }
                            else if (type < java.sql.Types.BIT)
                            {//Other strings
                                data[j-1] = collapseReferences(sharedData, rs1.getString(i+1));
                            }
                            else if (type == java.sql.Types.TIMESTAMP)
                            {
                                data[j - 1] = TimestampUtil.getTimestamp(rs1, i + 1);
                            }
                            else if("Category Name".equals(name))
                            {/*From the rs1 fetch the CategoryName & Category Desc On searching the column the next column is Category Desc*/
                                // Category Name and the next column, Category Desc, become one
                                // GlobalFilterCreator value, so i skips the description column.
                                GlobalFilterCreator gfc = new GlobalFilterCreator(rs1.getString(i + 1), rs1.getString(i + 2));
                                data[j-1] = gfc;
                                i++;
                            }
                            else if(name.contains("IP"))
                            {
                                if(!name.contains("v6"))
                                {
                                    // The IPv6 parts are looked up by name, e.g. "Source IP" reads
                                    // "Source IPv6 High" and "Source IPv6 Low"; they are skipped
                                    // as their own columns because names containing "v6" were left
                                    // out of retrievedCols.
                                    Long v6High= (Long)rs1.getObject(name + "v6 High");
                                    Long v6Low = (Long)rs1.getObject(name + "v6 Low");
                                       
                                    java.net.InetAddress inetAddress = net.talvomex.util.IpConversion.toInetAddress(v6High,(v6Low));
                                    if(inetAddress==null)
                                    {// The v6 values are not present proceed to the v4 values and make a inetAddresss
                                        inetAddress = net.talvomex.util.IpConversion.toInetAddress(rs1.getBigDecimal(name));
                                    }
                                    data[j-1] = collapseReferences(sharedData, inetAddress);
                                       
                                    // Assumes the two v6 columns directly follow the address
                                    // column; if the procedure reorders them, later values shift
                                    // into the wrong slots.
                                    i+=2;	//Bypassing the two added columns for the v6 IP
                                }
                            }
                            else // Any other integral (big) type
                            {
                                data[j-1] = collapseReferences(sharedData, rs1.getObject(i+1));
                            }
                           	j++;
                    }
                    AnalysisTableRow row = new AnalysisTableRow(data);
                    // Rows are keyed by detail data id; a duplicate id overwrites the map entry
                    // while columnListData still holds both rows.
                    columnData.put(new Long(key),row);
                    row.setHiddenIdField(key);
                    row.setHiddenRowIdField(rowIdKey);
                    columnListData.add(row);
                }
                // Closing rs1 after getMoreResults is harmless, because under JDBC getMoreResults
                // already closes the current result set by default.
                returnedResultSet = stmt.getMoreResults(); // returns true on a result set
                avp = true;
                rs1.close();
            }
            else if(avp)
            {
            		// get the visible columns in the persistence view (all AVP's are downloaded)
            	    Map<String, ObservanceColumn> avpColumns = getDisplayableAVPColumns(view.getAVPColumns());

                    // Integer.MAX_VALUE is handled apart, since multiplying it by AVP_MULTIPLIER
                    // would overflow to a negative fetch size. Otherwise, for example, maxCount
                    // 500 gives a fetch size of 5000, capped at 100000.
                    if(maxCount == Integer.MAX_VALUE)
                    	stmt.setFetchSize(100000);
                    else
                    	stmt.setFetchSize(Math.min(maxCount * AVP_MULTIPLIER, 100000));
                    rs2 = stmt.getResultSet();
                    
                    while(rs2.next())
                    {
                        AttributeValuePair avPair = new AttributeValuePair(rs2.getLong(1));
                        avPair.setAttributeName((String)collapseReferences(sharedData, rs2.getString(2)));
                        avPair.setAttributeValue((String)collapseReferences(sharedData, rs2.getString(3)));

                        // Attributes named in the view are kept only when marked displayable;
                        // unnamed attributes are kept unless this is a read-only "Detail Time"
                        // view. Every attribute still goes into the available list, so the chooser
                        // can offer it.
                        if(avpColumns.keySet().contains(avPair.getAttributeName()))
                        {
                            ObservanceColumn avpColumn = avpColumns.get(avPair.getAttributeName());
                            if(avpColumn.isDisplayable())
                            {
                                paramData.add(avPair);
                                avpCount++;
                            }
                        }
                        else if(!checkDetailTimeView(view))
                        {
                            paramData.add(avPair);
                            avpCount++;
                        }
                        addToAvailableAvpColumns(availableAvpCols, avPair);
                    }

                    returnedResultSet = stmt.getMoreResults(); // returns true on a result set
                    avp = false;
                    rs2.close();
                }
                else
                {
                    // an update count: go on to the next result
                    returnedResultSet = stmt.getMoreResults();
                }
                upd_count = stmt.getUpdateCount();
            }

            // read the total row count from the output parameter
            totalRowCount = stmt.getInt(12);

            AnalysisViewResult results = getAllResults(columnData, paramData, columnListData, retrievedCols, availableAvpCols);
            DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
            return (results);
          }
          finally
          {
        	// Also runs on the normal return path, so the statement is taken out of the cancel map
        	// twice; both removals use the same tab and query ids.
        	DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
            DAOCommon.close(rs1);
            DAOCommon.close(rs2, stmt, conn);
            
            if (logCategory.isDebugEnabled())
            {
                logCategory.debug("iss_FastSDSQLBuilder took = " + (System.currentTimeMillis()-time) + ", number of AVP's = " + avpCount);
            }
          }
        }
        catch(SQLException sqle)
        {
            // HY008 is the SQLSTATE for an operation being cancelled; a cancelled query gives a
            // null result instead of an error.
            if("HY008".equals(sqle.getSQLState()))
            {
                return null;
            }
            else
            {
                throw handleSQLException(sqle);
            }
        }
        catch (Exception e)
        {
            throw handleUnknownException(e);
        }
    }

    /**
     * Same as the four-argument version, but it binds parameters by name and adds the time zone
     * offset, label and an optional detail time filter, so the number of placeholders depends on
     * whether that filter is set.
     */
    @Override
    public net.talvomex.rssp.entity.AnalysisViewResult retrieveData(PersistenceView view, int maxCount, String userIdList, boolean recursive, int timeZoneOffset, String timeZoneId) throws DataAccessException, AnalysisDataNotFoundException
    {
            // If this retriever is used for another detail view, make up two columns
            // inorder to uniquely identify a column + row.
            //  1. Data pertaining to the current selected sensor data Id (if present)
            //  2. Other contributing data pertaining to other Sensor Data Id's
            String detailIDColName    = "Detail SensorDataID";
            String detailRowIDColName = "Detail RowID";

            Connection conn          = null;
            CallableStatement stmt   = null;
            ResultSet rs1             = null;
            ResultSet rs2             = null;
            HashMap columnData       = null;
            ArrayList  columnListData = null;
            ArrayList  paramData      = null;

            long time = System.currentTimeMillis();
            int avpCount = 0;
            try
            {
              try
              {
                //TODO: The user Visitors should be instantiated in the VisitorFactory
            	FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(getAllColumnsMap());
                FilterSQLVisitor avpSqlVisitor = new AVPFilterSQLVisitorImpl();
                DateFilterSQLVisitorImpl dateSqlVisitor = new DateFilterSQLVisitorImpl(getAllColumnsMap());

                String detailTimeFilterSQL = dateSqlVisitor.generateDetailsTimeFilterSQL(view.getFilter("Time"));

                columnData       = new HashMap();
                columnListData = new ArrayList();
                paramData      = new ArrayList();

                conn = net.talvomex.rssp.db.DBSManager.getConnection(user, passwd);
                String query;

                // The procedure takes the detail time filter always; it is null when none is set.
                query = "{call iss_FastSDSQLBuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";

                stmt = conn.prepareCall(query);

                // construct fastSDSQLBuilder query parameters from the persistence view

                // names of all columns to render
                String colNames = PersistenceViewHandler.buildStringFromArray(view.getVisibleColumns(true));
                colNames = detailIDColName + "|" + detailRowIDColName + "|" + colNames;

                int avpFlag = 0;
                if (!view.getFlag(8)) // if don't show AVPs
                {
                    avpFlag = 1;
                }

                //build the filter string.
                String[] filters = new String[]{sqlVisitor.generateSQL(view),"| "};

                //get the filterlist = this is the string that will actually be used as an argument to the sp
                String filter = null;
                if (filters != null)
                        filter = filters[0];

                // Get the leaf nodes for a given subtree
                // TODO : Masked Asset Values need to be replaced with leaf values if used

                String nodeList = null;

                ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());
                if (desc.getNodeID() != -1)		//there is a filter
                {
                    nodeList = "("+ desc.getNodeID() + ")";
                }

                if (view.getFlag(8))
                {
                    if(logCategory.isDebugEnabled())
                    {
                           LocalizedMessage filterAndHost = new LocalizedMessage("DatabaseSensorDataReader.FilterAndHost", new Object[]{filter, nodeList});
                           logCategory.debug(filterAndHost.renderMessage());
                    }
                }

                // proc args
                if (colNames == null)
                {
                    LocalizedMessage msg =
                            new LocalizedMessage(
                                    			"DatabaseAnalysisReader.InvalidNumberOfColumns",
                                                new Object[]
                            {
                                new Integer(0)});
                    AnalysisDataNotFoundException adne =
                            new AnalysisDataNotFoundException(msg);
                    logCategory.error(adne.toString());
                    throw adne;
                }

                // This string is used only for the debug log. It mirrors the bound values but not
                // their exact order or quoting.
                StringBuffer debugStr = new StringBuffer("call iss_FastSDSQLBuilder('" + colNames + "', ");
                stmt.setString(SP_ColList, colNames);

                if (filter != null && !filter.equals(""))
                {
                    stmt.setString(SP_FilterList, filter);
                    debugStr.append(filter + ",");
                }
                else
                {
                    stmt.setNull(SP_FilterList, java.sql.Types.VARCHAR);
                    debugStr.append("null,");
                }

                stmt.setString(SP_Delimiter, "|");

                stmt.setString(SP_NodeList, nodeList);

                stmt.setString(SP_NodeType, desc.getType());

                stmt.setString(SP_NodeSourceFlag, PersistenceViewHandler.getString(view.getFlag(0)));
                stmt.setString(SP_NodeTargetFlag, PersistenceViewHandler.getString(view.getFlag(1)));
                stmt.setString(SP_NodeSensorFlag, PersistenceViewHandler.getString(view.getFlag(2)));

                stmt.setString(SP_GroupViewID, "-1");

                debugStr.append("'|', '" + nodeList + "', '" + desc.getType() + "', '" + PersistenceViewHandler.getString(view.getFlag(0)) + "', '" +
                                PersistenceViewHandler.getString(view.getFlag(1)) + "', '"+ PersistenceViewHandler.getString(view.getFlag(2)) + "', '-1', " +
                                maxCount + ", n, ");

                stmt.setInt(SP_TopN,maxCount);
                stmt.setString(SP_ClearedFilter, "n");
                // Registered as an output parameter and also given an input value of 0, so the
                // procedure receives it as an in/out argument.
                stmt.registerOutParameter(SP_NumRows,java.sql.Types.INTEGER);
                int totalRowCount = 0;
                stmt.setInt(SP_NumRows,totalRowCount);
                stmt.setString(SP_PrincipalID, userIdList);
                stmt.setInt(SP_SDFlag, 0 );

                if (recursive)
                {
                    stmt.setString(SP_Recursive,"Y");
                    debugStr.append("Y, ");
                }
                else
                {
                    stmt.setString(SP_Recursive,"N");
                    debugStr.append("N, ");
                }

                String avpSql = avpSqlVisitor.generateSQL(view.getFilter("AVPFilter"));

                if(avpSql != null && avpSql.length() > 0)
                {
                    stmt.setString(SP_AVPFilterList, avpSql);
                    debugStr.append(avpSql + ", ");
                }
                else
                {
                    stmt.setString(SP_AVPFilterList, null);
                    debugStr.append("null, ");
                }

                stmt.setInt(SP_TZOffset, timeZoneOffset);
                debugStr.append(timeZoneOffset + ", ");

                if(timeZoneId != null)
                {
                    stmt.setString(SP_TZLabel, timeZoneId);
                    debugStr.append(timeZoneId + ", ");
                }
                else
                {
                    stmt.setNull(SP_TZLabel, java.sql.Types.VARCHAR);
                    debugStr.append("null, ");
                }

                if(!net.talvomex.util.StringUtil.isNullOrEmpty(detailTimeFilterSQL))
                {
                        stmt.setString(SP_DetailTimeFilter, detailTimeFilterSQL);
                        debugStr.append(detailTimeFilterSQL);
                }
                else
                {
                        stmt.setNull(SP_DetailTimeFilter, java.sql.Types.VARCHAR);
                        debugStr.append("no detail time filter set");
                }

                if (logCategory.isDebugEnabled() ) logCategory.debug("ANALYSIS QUERY: "+ debugStr);

                List allObservanceColumns = getAllColumns();
                List retreivedCols = new ArrayList();
                List availableAvpCols = new ArrayList();
                //TODO: ReReview GroupComplianceReportDAO.getComplianceData() and methods called beneath
                // register the statement so the running query can be cancelled
                CancellableStatementObject cancellableStmt = new CancellableStatementObject(stmt);
                DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);
                boolean returnedResultSet = stmt.execute();
                int upd_count = stmt.getUpdateCount();

                boolean avp = false;
                // make the data visible for both the result sets
                HashMap sharedData = new HashMap(Math.min(maxCount, 10000));
                // The reading loop matches the one in the four-argument version; changes to column
                // handling should be made in both.
                while(returnedResultSet || upd_count >=0)
                {
                    if (returnedResultSet && !avp)
                    {
                        stmt.setFetchSize(Math.min(maxCount, 10000));
                        rs1 = stmt.getResultSet();
                        ResultSetMetaData rsmd = rs1.getMetaData();
                        int numCols = rsmd.getColumnCount();

                        retreivedCols = new ArrayList();

                        for (int i = 0; i < numCols; i++)
                        {
                            String name =rsmd.getColumnName(i+1).trim();

                            //dont add empty column, there are legacy columns for versions
                            if(name.equals("VulnStatus Sort")
                               || name.equals("Category CreatedBy")
                                || name.equals(detailIDColName)
                                || name.equals(detailRowIDColName)
                                || name.contains("v6"))
                                continue;

                            retreivedCols.add(getObservanceColumn(rsmd.getColumnName(i+1), allObservanceColumns));
                        }

                        while(rs1.next())
                        {
                            Object data[] = new Object[retreivedCols.size()];
                            int j=1;
                            long key   = rs1.getLong(1);
                            long rowIdKey = rs1.getLong(2);
                            for (int i=2;i<numCols;i++)
                            {
                                String name =rsmd.getColumnName(i+1).trim();
                                int type = rsmd.getColumnType(i+1);
                                //Take out the legacy vulnerability sort column. The form of the column is 'VulnStatus id' for all versions except for last (L) versions
                                if(rsmd.getColumnName(i+1).trim().equalsIgnoreCase("Vulnerability Status")
                                   || rsmd.getColumnName(i+1).trim().equalsIgnoreCase("Last Vulnerability Status"))
                                {
                                    StatusSort sort = new StatusSort(rs1.getString(i+1), rs1.getInt(i+2));
                                    data[j-1]=sort;
                                    i++;
                                }
                                //Other strings
                                else if (type < java.sql.Types.BIT)
                                {
                                    data[j-1] = collapseReferences(sharedData, rs1.getString(i+1));
                                }
                                else if (type == java.sql.Types.TIMESTAMP)
                                {
                                    data[j - 1] = TimestampUtil.getTimestamp(rs1, i + 1);
                                }
                                else if("Category Name".equals(name))
                                {/*From the rs1 fetch the CategoryName & Category Desc On searching the column the next column is Category Desc*/
                                    GlobalFilterCreator gfc = new GlobalFilterCreator(rs1.getString(i + 1), rs1.getString(i + 2));
                                    data[j-1] = gfc;
                                    i++;
                                }
                                else if(name.contains("IP"))
                                {
                                    if(!name.contains("v6"))
                                    {
                                        Long v6High= (Long)rs1.getObject(name + "v6 High");
                                        Long v6Low = (Long)rs1.getObject(name + "v6 Low");

                                        java.net.InetAddress inetAddress = net.talvomex.util.IpConversion.toInetAddress(v6High,(v6Low));
                                        if(inetAddress==null)
                                        {// The v6 values are not present proceed to the v4 values and make a inetAddresss
                                            inetAddress = net.talvomex.util.IpConversion.toInetAddress(rs1.getBigDecimal(name));
                                        }
                                        data[j-1] = collapseReferences(sharedData, inetAddress);

                                        i+=2;	//Bypassing the two added columns for the v6 IP
                                    }
                                }
                                else // Any other integral (big) type
                                {

                                    data[j-1] = collapseReferences(sharedData, rs1.getObject(i+1));
                                }
                               	j++;
                            }
                            AnalysisTableRow row = new AnalysisTableRow(data);
                            columnData.put(new Long(key),row);
                            row.setHiddenIdField(key);
                            row.setHiddenRowIdField(rowIdKey);
                            columnListData.add(row);
                        }
                        returnedResultSet = stmt.getMoreResults(); // returns true on a result set
                        avp = true;
                        rs1.close();
                    }
                    else if(avp)
                    {
                         // get the visible columns in the persistence view (all AVP's are downloaded)
                        Map<String, ObservanceColumn> avpColumns = getDisplayableAVPColumns(view.getAVPColumns());
                        if(maxCount == Integer.MAX_VALUE)
                        	stmt.setFetchSize(100000);
                        else
                        	stmt.setFetchSize(Math.min(maxCount * AVP_MULTIPLIER, 100000));
                    	rs2 = stmt.getResultSet();

                        while(rs2.next())
                        {
                        	AttributeValuePair avPair = new AttributeValuePair(rs2.getLong(1));
                        	avPair.setAttributeName((String)collapseReferences(sharedData, rs2.getString(2)));
                        	avPair.setAttributeValue((String)collapseReferences(sharedData, rs2.getString(3)));

                        	if(avpColumns.keySet().contains(avPair.getAttributeName()))
                                {
                                    ObservanceColumn avpColumn = avpColumns.get(avPair.getAttributeName());
                                    if(avpColumn.isDisplayable())
                                    {
                                        paramData.add(avPair);
                                        avpCount++;
                                    }
                                }
                                else if(!checkDetailTimeView(view))
                        	{
                                    paramData.add(avPair);
                                    avpCount++;
                                }
                                addToAvailableAvpColumns(availableAvpCols, avPair);
                        }

                        returnedResultSet = stmt.getMoreResults(); // returns true on a result set
                        avp = false;
                        rs2.close();
                    }
                    else
                    {
                        // an update count: go on to the next result
                        returnedResultSet = stmt.getMoreResults();
                    }
                    upd_count = stmt.getUpdateCount();
                }

                // read the total row count from the output parameter
                totalRowCount = stmt.getInt(SP_NumRows);

                AnalysisViewResult results = getAllResults(columnData, paramData, columnListData, retreivedCols, availableAvpCols);
                DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                return (results);
              }
              finally
              {
            	DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
                DAOCommon.close(rs1);
                DAOCommon.close(rs2, stmt, conn);

                if (logCategory.isDebugEnabled())
                {
                    logCategory.debug("iss_FastSDSQLBuilder took = " + (System.currentTimeMillis()-time) + ", number of AVP's = " + avpCount);
                }
              }
            }
            catch(SQLException sqle)
            {
                if("HY008".equals(sqle.getSQLState()))
                {
                    return null;
                }
                else
                {
                    throw handleSQLException(sqle);
                }
            }
            catch (Exception e)
            {
                throw handleUnknownException(e);
            }
    }

	/**
	 * True for read-only views whose description contains "Detail Time". There, attributes not
	 * named in the view are left out of the row data.
	 */
	private boolean checkDetailTimeView(PersistenceView view)
	{
		return view.isReadOnly() && view.getDescription().contains("Detail Time");
	}

    /**
     * Adds a displayable AVP column for the attribute name once. The duplicate check relies on
     * ObservanceColumn equality, so repeated names do not add new entries.
     */
    private void addToAvailableAvpColumns(List<ObservanceColumn> availableAvpCols,
                                          AttributeValuePair avPair)
    {
        ObservanceColumn avpColumn = new ObservanceColumn();
        avpColumn.setDatabaseName(avPair.getAttributeName());
        avpColumn.setDisplayable(true);
        avpColumn.setAvpColumn(true);

        if(!availableAvpCols.contains(avpColumn))
                availableAvpCols.add(avpColumn);
    }

    /**
     * This method sets the avpRow to noAvp value,
     * if the Category Name or Description of a row from avpQuerry is not in sync
     * with that of the data from NoAvp query for that row id
     * 
     * @param k index of the column to compare
     * @param columns columns of the NoAvp query
     * @param avpRow Analysis Table row from AVP query
     * @param noAvpRow Analysis Table for the particular row from NoAvp query
     * @return a copy of avpRow with the updated values, or avpRow itself if nothing changed
     */
    private AnalysisTableRow updateAvpRowWithNoAvpRowValue(int k,
    													 List<ObservanceColumn> columns,
    													 AnalysisTableRow avpRow,
                                                         AnalysisTableRow noAvpRow)
    {
    	boolean isNewAnalysisTableRowCreated = false;
    	AnalysisTableRow newAvpRow = null;
    	try
    	{
    		// The columns are ObservanceColumn objects compared with equals against a String, so
    		// the result depends on how ObservanceColumn defines equals.
    		if(k < columns.size() && columns.get(k).equals("Category Name"))
    		{
    			// Values are compared by reference, not with equals, so equal but distinct strings
    			// still count as a difference and cause a copy.
    			if(avpRow.getField(k) != noAvpRow.getField(k))
    			{
    				newAvpRow = new AnalysisTableRow(avpRow);
    		    	isNewAnalysisTableRowCreated = true;
    		    	newAvpRow.setField(k, noAvpRow.getField(k));
	    		}
    		}
    		
    		if(k < columns.size() && columns.get(k).equals("Category Desc"))
    		{
    			if(avpRow.getField(k) != noAvpRow.getField(k))
    			{
    				if(!isNewAnalysisTableRowCreated)
    				{
    					newAvpRow = new AnalysisTableRow(avpRow);
    					isNewAnalysisTableRowCreated = true;
    				}
    				newAvpRow.setField(k, noAvpRow.getField(k));
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		logCategory.error(e);
    	}
    	
    	if(isNewAnalysisTableRowCreated)
    	{
    		return newAvpRow;
    	}
    	
   	    return avpRow;
    }

    /**
     * Merges the attribute-value pairs into the event rows as extra columns added after the fixed
     * ones, one column per attribute name, then converts all-numeric attribute columns to Integer.
     * Returns the rows in the order of the first result set.
     */
    private AnalysisViewResult getAllResults(HashMap eventData, ArrayList paramsData, ArrayList columnListData, List<ObservanceColumn> cols, List<ObservanceColumn> avpCols)
    {
         ArrayList allData = new ArrayList();
         int numCols = cols.size();

         List allObservanceColumns = getAllColumns();
         List allColumns = new ArrayList();//cols by avpcol list
         allColumns.addAll(cols);

         //This is to make an estimate of the nature of the column, next to the column name
         ArrayList colTypeList  = makeTypeList(allColumns);

         // case-insensitive ordering of the AVP column names
         Collator collator = Collator.getInstance();
         collator.setStrength(Collator.PRIMARY);
         // The collator uses PRIMARY strength, which ignores case and accents, so "Port" and
         // "port" share one column; the name of the first one seen is used.
         TreeMap columns = new TreeMap(collator);

         for(int i=0; i < paramsData.size();i++)
         {
             AttributeValuePair avp = (AttributeValuePair) paramsData.get(i);

             Long sensorDataid = new Long(avp.getId());
             // Stops at the first pair whose event id has no row, and skips every later pair as
             // well, so the procedure is expected to return pairs only for ids already read.
             if( ! eventData.containsKey(sensorDataid) )
                 break;

             AnalysisTableRow row = (AnalysisTableRow)eventData.get(sensorDataid);

             String colName = avp.getAttributeName();
             Integer col = (Integer) columns.get(colName);
             String value = avp.getAttributeValue();

             if (col == null)
                 {
                     // A new attribute column takes the next index after the fixed columns; e.g.
                     // with 12 fixed columns, the first new attribute goes to index 12 and the
                     // next to 13.
                     col = new Integer(numCols);
                     columns.put(colName,col);
                     ObservanceColumn observanceColumn = getObservanceColumn(colName, allObservanceColumns);
                     allColumns.add(observanceColumn);
                     // A new attribute column starts out numeric. It stays numeric only while
                     // every value parses as an int; an empty string or a parse failure turns it
                     // into a string column for good.
                     colTypeList.add(numCols, new Boolean(true));
                     numCols++;
                 }

                 if (((Boolean)colTypeList.get(col.intValue())).booleanValue())
                 {
                     try
                     {
                         if(value != null && value.equals(""))
                         {
                         //  make this type string and remove resulting from empty string value
                             colTypeList.set(col.intValue(),new Boolean(false));
                         }
                         Integer.parseInt(value);
                     }
                     catch(NumberFormatException nfe) // Error in conversion , we have string data.
                     {
                         //  make this type string
                         colTypeList.set(col.intValue(),new Boolean(false));
                     }
                 }
             row.setField(col.intValue(), value);
             eventData.put(sensorDataid,row);
         }

         for(int i=0; i < columnListData.size();i++)
         {
             AnalysisTableRow noAvpRow = (AnalysisTableRow)columnListData.get(i);
             // The map lookup returns the same row object as noAvpRow unless two rows share an id;
             // in that case the later row's fields were overwritten in the map.
             AnalysisTableRow avpRow = (AnalysisTableRow) eventData.get(new Long(noAvpRow.getHiddenIdField()));

             avpRow.setHiddenRowIdField(noAvpRow.getHiddenRowIdField());

            //  The idea here is we want to compare each column name with the 
             // fetched columns so we need to check each column of noAVP query
             //  a logic would be compare the column names first, then set the value for the avp row
             for (int k =0; k< numCols;k++)
             {
                 try
                 {
                     // Rows are padded out to the full column count. An index error while reading
                     // is taken to mean the field does not exist yet, and it is then set to null.
                     avpRow.getField(k);//try to get the value of any field
                 }
                 catch (IndexOutOfBoundsException ioebe)  //No value found
                 {
                     avpRow.setField(k, null); //Will have to set the null value here
                 }

                 //update the avpRow for Category Name and category Desc based on the incoming pcl
                 avpRow = updateAvpRowWithNoAvpRowValue(k, cols, avpRow, noAvpRow);

                 if (((Boolean)colTypeList.get(k)).booleanValue())
                 {
                     try
                     {
                         if(avpRow.getField(k) != null && !avpRow.getField(k).toString().equals(""))
                         {
                             // Only columns flagged numeric are converted to Integer; null and
                             // empty values are left as they are.
                             Integer value = new Integer(avpRow.getField(k).toString());
                             avpRow.setField(k, value);
                         }
                     }
                     catch (IndexOutOfBoundsException ioebe)
                     {
                         //  there is no data in the column, this shouldnt really happen
                     }
                 }
             }
            allData.add(avpRow);
         }

         return(new AnalysisViewResult(allData, allColumns, avpCols));
     }

    /**
     * Returns one false flag per name. The flags are positional, with index i describing column i,
     * and true means the column is numeric.
     */
    public ArrayList makeTypeList(List names)
     	{
    		ArrayList list = new ArrayList();
    		for (int i = 0;i<names.size();i++)
    		{
    			list.add(i, new Boolean(false));
    		}

    		return list;
     	}
    
    /**
     * Maps each column by database name; if two columns share a name, the later one replaces the
     * earlier.
     */
    private Map<String, ObservanceColumn> getDisplayableAVPColumns(List<ObservanceColumn> avpColumns)
    {
        Map<String, ObservanceColumn> columns = new HashMap<String, ObservanceColumn>();
        for(ObservanceColumn avpColumn : avpColumns)
        {
            columns.put(avpColumn.getDatabaseName(), avpColumn);
        }        
        return columns;
    }   
    

    /**
     * Returns agents for the given row-id string that meet any requirement. SQL errors go to
     * handleSQLException and its result is not thrown, so the caller gets whatever was collected
     * so far.
     */
    public Collection<SensorInfo> getAgentsBySensorDataRowID(String strRowIDs, Collection<AgentVersionAndMode> requirements) {
	     Connection conn	= null;
	     CallableStatement stmt	= null;
	     ResultSet rs				= null;
	     Collection<SensorInfo> sensorInfos = new ArrayList<SensorInfo>();
	    	         
	     try {
	    	 conn = net.talvomex.rssp.db.DBSManager.getConnection(user, passwd);
	
	    	 String query = "{call iss_Analysis_GetAgents(?) }";
	    	 stmt = conn.prepareCall(query);
	
	    	 stmt.setString(1, strRowIDs);
	    	 rs = stmt.executeQuery();
	    	 while (rs.next()) {
	    		 String agentVersion = rs.getString(5);
	    		 int agentRoleID = rs.getInt(6);
	    		 if (meetsRequirements(agentRoleID, agentVersion, requirements)) 
	    			 sensorInfos.add(createSensorInfo(rs));
	    		 
	    	 }

	    } catch (SQLException sqle) {
	    	handleSQLException(sqle);
	    } finally {
	         DAOCommon.close(rs, stmt, conn);
	    }
	    	
	    return sensorInfos;
    }

    private SensorInfo createSensorInfo(ResultSet rs) throws SQLException {
    		// Columns: 1 component id, 2 passed as the second string to SensorInfo, 3 IPv6, 4
    		// IPv4, 5 version, 6 role id, 7 guid, 8 host name, 10 DNS name. The DNS name is used
    		// when the host name is null.
    		String hostName = rs.getString(8);
    		String dnsName = rs.getString(10);
    		Sensor agentType = ServerSideRoleManager.getInstance().getSensor(rs.getInt(6));
    		SensorInfo sensorInfo = new SensorInfo(agentType, null, rs.getString(2), null, rs.getString(5));
    		sensorInfo.setComponentId(rs.getInt(1));
    		sensorInfo.setSensorGuid(rs.getString(7));
    		NetworkInterface nic = new NetworkInterface();
    		nic.setIpv4address(rs.getString(4));
    		nic.setIpv6address(rs.getString(3));
    		nic.setHostname(hostName == null ? dnsName : hostName);	    		
    		sensorInfo.setNic(nic);
    		return sensorInfo;
    }

	private boolean meetsRequirements(int roleID, String agentVersion,
		Collection<AgentVersionAndMode> requirements) {
		// A null requirements collection accepts every agent; an empty one accepts none.
		if (requirements == null)
			return true;
		for (AgentVersionAndMode requirement : requirements) {
			if (roleID == requirement.getAgentType().getRoleId()) {
				if (meetsRequirement(requirement, agentVersion))
					return true;
			}
				
		}
		return false;
	}	
	
	private boolean meetsRequirement(AgentVersionAndMode requirement, String agentVersion) {
		String requiredVersion = requirement.getVersion();
		// Any version meets a requirement with no required version; otherwise the agent version
		// must compare greater than or equal to the required one.
		if (requiredVersion == null)
			return true;
		return NumberNumberStringVersion.compare(agentVersion, requirement.getVersion()) >= 0;
	}
}
