package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds one desktop version and its content, read-only from the database.
 */
public class BlackIceVersionDAO 
{
    private String m_strVersion = null;
    private byte[] m_bContent = null; // file content

    /**
     * 1-based result set column positions of the version string and its content.
     */
    private static final int GADVF_VERSION = 1;
    private static final int GADVF_README_VALUE = 2;

    /**
     * Constructor for BlackIceVersionDAO.
     */
    public BlackIceVersionDAO() 
    {
        super();
    }

    /**
     * Returns the version.
     * @return String
     */
    public String getVersion() 
    {
        return m_strVersion;
    }

    /**
     * Returns the content.
     * @return byte[]
     */
    public byte[] getContent() 
    {
        return m_bContent;
    }

    /**
     * Sets the version.
     * @param strVersion The version to set
     */
    public void setVersion(String strVersion) 
    {
        m_strVersion = strVersion;
    }

    /**
     * Sets the content.
     * @param bContent The content to set
     */
    public void setContent(byte[] bContent) 
    {
        m_bContent = bContent;
    }

    /**
     * Loads all desktop version files for a sensor type.
     * @param sensorTypeId the sensor type to query
     * @return Vector containing BlackIceVersionDAOs
     */
    public static Vector getAllBlackIceVersions(int sensorTypeId) 
        throws SQLException
    {
        Connection   conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        String strStoredProcedure = "{call iss_GetAllDesktopVersionFiles(?)}";
        Vector vector = new Vector();
    
        try
        {
            conn =     getConnection();
            cstmt =                  conn.prepareCall(strStoredProcedure);
            cstmt.setInt(1, sensorTypeId);
            rs =                     cstmt.executeQuery();
            vector =                 createVectorThroughResultSet(rs);
        }
        finally
        {
            // Closed on success and on failure. An SQLException still passes to the caller.
            DAOCommon.close(rs, cstmt,  conn);
        }
       
        return vector;
    }
    
    /**
     * Create a Vector of BlackIceVersionDAOs through an ResultSet.
     * @param rs ResultSet containing a return of BlackIceVersionDAOs.
     * @return a Vector of BlackIceVersionDAOs
     */
    protected static Vector createVectorThroughResultSet(ResultSet rs) 
        throws SQLException
    {
        Vector vector = new Vector();

        while(rs.next())
        { 
            BlackIceVersionDAO versionDAO = new BlackIceVersionDAO();
            versionDAO.setVersion(rs.getString(GADVF_VERSION));
            // The content column is read from position 2 (GADVF_README_VALUE).
            versionDAO.setContent(rs.getBytes(GADVF_README_VALUE));
            vector.add(versionDAO);
        }
        return vector;
    }
    
    /**
     * Get a Connection to a database
     * @return a Connection
     */
    private static Connection getConnection() 
        throws SQLException
    {
        return DBSManager.getConnection();
    }
}
