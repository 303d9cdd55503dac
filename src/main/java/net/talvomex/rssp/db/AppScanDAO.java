/*
 * Runs two asset stored procedures over plain JDBC and returns column 1 of every row as a string.
 * Each method opens its own connection, wraps SQLException in ServiceException and closes the
 * result set, statement and connection in finally, whether or not the call succeeded.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AppScanDAO {

    /**
     * Returns the parameter names that the stored procedure lists for the given category.
     */
    public List<String> getNonVulnParams(String categoryName) throws ServiceException {
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try {
            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall("{ call iss_Asset_AppScanParameters( ? ) }");

            int i = 1;
            cstmt.setString(i++, categoryName);

            rs = cstmt.executeQuery();

            List<String> params = new ArrayList<String>();
            while(rs.next()) {
                String name = rs.getString(1);
                params.add(name);
            }
            return params;
        }catch(SQLException e) {
            throw new ServiceException(e);
        }
        finally {
            DAOCommon.close(rs,cstmt, conn);
        }
    }

    /**
     * Returns target addresses for the fixed target type, filtered by the ipv6 flag.
     */
    public List<String> getAppScanIps(Boolean ipv6) throws ServiceException {
         Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try {
            conn = DBSManager.getConnection();
            final int TARGET_TYPE_APPSCAN = 13;
            cstmt = conn.prepareCall("{ call iss_Asset_TargetsByObservanceType( ?, ? ) }");

            int i = 1;
            cstmt.setInt(i++, TARGET_TYPE_APPSCAN);
            // The Boolean is unboxed here, so a null argument throws NullPointerException.
            cstmt.setBoolean(i++, ipv6);

            rs = cstmt.executeQuery();

            List<String> params = new ArrayList<String>();
            while(rs.next()) {
                String name = rs.getString(1);  //column 1: ip
                params.add(name);
            }
            return params;
        }catch(SQLException e) {
            throw new ServiceException(e);
        }
        finally {
            DAOCommon.close(rs,cstmt, conn);
        }
    }

}
