/*
 * Holds one group rule row and loads every row through a stored procedure over plain JDBC.
 * getAllGroupRuleDAO opens a connection, calls the procedure, turns each result row into a
 * GroupRuleDAO, and stores the procedure's timestamp output in the static jobStartTime. That
 * timestamp is shared by all callers and replaced on every load.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class GroupRuleDAO
{
	//
	// ID constants
	//
	public static final int ID_NOT_SET = -1;
	
	//
	// empty string constant used as default value
	//
	public final static String EMPTY_STRING = "";
	
	//
	// member attributes
	//
	private int m_iGroupID = ID_NOT_SET;
	/**
	 * Fields keep these defaults until populateDAOFromResultSet fills them.
	 */
	private String m_strGroupName = EMPTY_STRING;
	private int m_iRuleID = ID_NOT_SET;
	private int m_iRuleType = 0;
	private String m_strDesc = EMPTY_STRING;
	private String m_strValue = EMPTY_STRING;
	private Timestamp m_tsDateLastMod;	
	
	/**
	 * Static and public, so one value is shared across all threads and callers and is overwritten
	 * by each getAllGroupRuleDAO call.
	 */
	public static Timestamp jobStartTime;

    //
    // data accessors
     //
    public String getDescription  () { return m_strDesc; }
    public void   setDescription  (String description) { m_strDesc = description; }

    public String getValue        () { return m_strValue; }
    public void   setValue        (String Value) { m_strValue = Value; }

    public String getGroupName        () { return m_strGroupName; }
    public void   setGroupName        (String GroupName) { m_strGroupName = GroupName; }

    public Timestamp getDateLastMod       () { return m_tsDateLastMod; }
    public void   setDateLastMod      (Timestamp DateLastMod)
	{
		m_tsDateLastMod = DateLastMod;
	}

    public int  getGroupID        () { return m_iGroupID; }
    public void setGroupID        (int GroupID) { m_iGroupID = GroupID; }

    public int  getRuleID        () { return m_iRuleID; }
    public void setRuleID        (int RuleID) {m_iRuleID = RuleID;}

    public int  getRuleType        () { return m_iRuleType; }
    public void setRuleType        (int RuleType) { m_iRuleType = RuleType; }

    public static Timestamp getJobStartTime() { return jobStartTime; }

    //
    // loads all group rules and records the job start time
    // returned by the stored procedure
    //
    public static Vector getAllGroupRuleDAO() throws DBSException
	{
        Connection	conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        DBSException error = null;
		Vector vecGroupRule = new Vector();
        try
        {
			conn = GroupRuleDAO.getConnection(  );
			cstmt = conn.prepareCall("{call Iss_GetAllGroupRules(?)}");
			// The procedure's one parameter is an output timestamp, read back below.
			cstmt.registerOutParameter(1, java.sql.Types.TIMESTAMP);
			rs = cstmt.executeQuery();
			while ( rs.next(  ) )
			{
				GroupRuleDAO aGroupRule = new GroupRuleDAO();
				GroupRuleDAO.populateDAOFromResultSet(aGroupRule, rs);
				vecGroupRule.add(aGroupRule);
			}
			// Read only after the loop has consumed all rows.
			jobStartTime = cstmt.getTimestamp(1);
        }
        catch (SQLException sqle)
        {
            // A SQLException becomes a DBSException that is thrown only after the resources below
            // are closed.
            DAOCommon.handleSQLException(sqle);
            LocalizedMessage msg =
                new LocalizedMessage("GroupRuleDAO.SQLExceptionInGetAllGroupRuleDAO");
	    error = new DBSException(msg, sqle);
	}
        catch (Exception e)
        {
            // Other exceptions are passed to DAOCommon; if that call returns normally, the rows
            // read so far are returned.
            DAOCommon.handleUnknownException(e);
        }
        catch (Throwable t)
        {
            System.err.println("Throwable: " + t.toString());
	    t.printStackTrace();
	}
	// Runs on every path, since each exception is caught above.
	DAOCommon.close(rs, cstmt, conn);
	if (error != null) {
	    throw error;
	} else {
	    return vecGroupRule;
	}
    }
    
    
    @Override
    public String toString()
    {
        // Rule id, description and modification date are left out of the text.
        StringBuffer output = new StringBuffer();
        
        output.append("GroupID:" + getGroupID());
        output.append(",GroupName:" + getGroupName());
        output.append(",RuleType:" + getRuleType());
        output.append(",Value:" + getValue());
        
        return output.toString();
    }
    
	//
	// get connection
	//
	private static Connection getConnection(  ) throws SQLException
	{
		Connection conn = null;
		try
		{
			// Failures here are reported on standard error, leaving conn null for the check below.
			conn = DBSManager.getConnection(  );			
		}
		catch ( SQLException dbse )
		{
			LocalizedMessage msg =
                new LocalizedMessage("GroupRuleDAO.getConnectionErr");
		  	System.err.println( msg.renderMessage() );
		}
		catch ( Throwable t )
		{
			t.printStackTrace(  );
		}
		// Turns a missing connection into a SQLException, so callers always get a usable
		// connection or an exception.
		if ( conn == null )
		{
			LocalizedMessage msg =
                new LocalizedMessage("GroupRuleDAO.getConnectionErr2");
			throw new SQLException( msg.renderMessage() );
		}
		return conn;
		
	}
    
	
    //
    // populates the DAO from the current row; columns are read by position
    //
    protected static void populateDAOFromResultSet( GroupRuleDAO dao, ResultSet rs )
		throws SQLException
    {
        // Columns are read by position, so the procedure must return group id, group name, rule
        // id, rule type, description, value and last-modified time in that order.
        dao.setGroupID( rs.getInt( 1 ) );
        dao.setGroupName( rs.getString( 2 ) );
        dao.setRuleID( rs.getInt( 3 ) );
        dao.setRuleType( rs.getInt( 4 ) );
        dao.setDescription(rs.getString( 5 ));
        dao.setValue( rs.getString( 6 ) );
        dao.setDateLastMod( rs.getTimestamp( 7 ) );                
    }
}
