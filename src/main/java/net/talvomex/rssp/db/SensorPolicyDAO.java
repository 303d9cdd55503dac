/*
 * Holds one component, role and policy id triple and builds a Vector of such objects from a JDBC
 * ResultSet. loadResultSet walks the rows, creates a fresh object for each one and fills it
 * through populateDAOFromResultSet, which reads columns 1 to 3 by position. SQL failures during
 * the walk reach the caller as a DBSException once the loop has been left.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class SensorPolicyDAO {
	public static int ID_NOT_SET = -1;
	public static String EMPTY_STRING = "";
	
	/**
	 * Every id starts at ID_NOT_SET (-1) until a setter or a result row assigns it.
	 */
	private int m_iComponentID = ID_NOT_SET;
	private int m_iRoleID = ID_NOT_SET;
	private int m_iPolicyID = ID_NOT_SET;
	
	/**
     * @return Returns the ComponentID.
     */
    public int getComponentID() {
        return m_iComponentID;
    }
    /**
     * @param GroupID The ComponentID to set.
     */
    public void setComponentID(int GroupID) {
        this.m_iComponentID = GroupID;
    }
    
    /**
     * @return Returns the RoleID.
     */
    public int getRoleID() {
        return m_iRoleID;
    }
    /**
     * @param GroupID The RoleID to set.
     */
    public void setRoleID(int GroupID) {
        this.m_iRoleID = GroupID;
    }


    /**
     * @return Returns the PolicyID.
     */
    public int getPolicyID() {
        return m_iPolicyID;
    }
    /**
     * @param GroupID The PolicyID to set.
     */
    public void setPolicyID(int GroupID) {
        this.m_iPolicyID = GroupID;
    }
    
    
	/**
	 * Returns one element per remaining row, in row order, and an empty ResultSet yields an empty
	 * Vector. A SQLException is first passed to DAOCommon.handleSQLException and is then thrown
	 * again, wrapped in a DBSException. Other exceptions go to DAOCommon.handleUnknownException,
	 * and if that returns, the rows read so far are returned.
	 */
	public static Vector loadResultSet(ResultSet rs) throws DBSException {
        Vector vecGroupPolicy = new Vector();
        
        DBSException error = null;

        try {
            while (rs.next()) {
                SensorPolicyDAO aGroupPolicy = new SensorPolicyDAO();
                populateDAOFromResultSet(aGroupPolicy, rs);
                vecGroupPolicy.add(aGroupPolicy);
                
            }            
        } catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
            LocalizedMessage msg =
                new LocalizedMessage(
                    "SensorPolicyDAO.SQLExceptionInGetAllSensorPolicyDAO"); //$NON-NLS-1$
            error = new DBSException(msg, sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        } catch (Throwable t) {t.printStackTrace();}
        
        if (error != null) {
            throw error;

        }

        return vecGroupPolicy;
    }
	
	/**
	 * For example, component 5, role 2 and policy 7 render as ComponentID:5,RoleID:2,PolicyID:7.
	 */
	public String toString (){
		StringBuffer output = new StringBuffer ();
		output.append("ComponentID:" + getComponentID()) ;
		output.append(",RoleID:" + getRoleID()) ;
		output.append(",PolicyID:" + getPolicyID()) ;
		return output.toString ();
	}
	
	private static Connection getConnection() throws SQLException {
		Connection conn = null;
		try {
			conn = DBSManager.getConnection();
		} catch (SQLException dbse) {
			LocalizedMessage msg = new LocalizedMessage(
					"SensorPolicyDAO.getConnectionErr");
			System.err.println(msg.renderMessage());
		} catch (Throwable t) {t.printStackTrace();}
		// This check sees null both when DBSManager throws and when it returns null, so every
		// failure ends as an SQLException.
		if (conn == null) {
			LocalizedMessage msg = new LocalizedMessage(
					"SensorPolicyDAO.getConnectionErr2");
			throw new SQLException(msg.renderMessage());
		}
		return conn;
	}
	
	/**
	 * Does not move the cursor, so the caller must already have it on a row.
	 */
	public static void populateDAOFromResultSet(SensorPolicyDAO dao,
            ResultSet rs) throws SQLException {
    dao.setComponentID(rs.getInt(1));
    dao.setRoleID(rs.getInt(2));
    dao.setPolicyID(rs.getInt(3));

	}
}
