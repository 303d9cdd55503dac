/*
 * Reads and writes attribute/value pairs through two stored procedures, and from them decides
 * whether this installation is a secondary site. getAllVersionEntries returns each row as a Pair
 * of its first two string columns. isSecondarySite scans those pairs for the IsSecondarySite
 * attribute, and setAsSecondarySite writes that attribute back as "true" or "false". Each method
 * gets and closes its own connection, so calls share no state.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

/**
 * Provides the access to the table that stores simple key value pairs.
 */
public class VersionDAO {

    /**
     * The writer stores under this key and the reader looks for it ignoring case, so
     * "issecondarysite" in the table also matches.
     */
    public static final String IS_SECONDARY_SITE = "IsSecondarySite";

    public static List<Pair> getAllVersionEntries() throws ServiceException {

        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        List<Pair> entries = new ArrayList<Pair>();

        try {
            String strStoredProcedure = "{ call iss_GetVersion }";

            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall(strStoredProcedure);
            rs = cstmt.executeQuery();

            while (rs.next()){
                entries.add(new Pair(rs.getString(1), rs.getString(2)));
            }


        } catch (SQLException e) {
            throw new ServiceException(e);
        } finally {
            // Closes the result set, statement and connection whether the query succeeded or
            // threw.
            DAOCommon.close(rs, cstmt, conn);
        }

        return entries;
    }

    public static boolean isSecondarySite() throws ServiceException {

        boolean found = false;
        boolean isSecondary = false;

        List<Pair> entries = getAllVersionEntries();

        for (Pair pair : entries) {
            String attribute = (String) pair.getFirst();
            String value = (String) pair.getSecond();

            if(!IS_SECONDARY_SITE.equalsIgnoreCase(attribute))
                continue;

            found = true;

            // Only "true" or "yes", in any case, count as secondary; for example "TRUE" gives
            // true, while "1" or a null value gives false.
            if("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value))
                isSecondary = true;

            // Only the first matching row decides; any later rows with the same attribute are
            // ignored.
            break;
        }

        // If the attribute is absent, found stays false and the result is false.
        return found && isSecondary;
    }

    public static void setAsSecondarySite(boolean bool) throws ServiceException  {

        Connection conn = null;
        CallableStatement cstmt = null;

        try {
            String strStoredProcedure = "{ call iss_UpdateVersion (?,?) }";

            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall(strStoredProcedure);
            cstmt.setString(1,IS_SECONDARY_SITE);
            // Writes one of the two values that isSecondarySite accepts.
            cstmt.setString(2,(bool ? "true" : "false"));

            cstmt.executeUpdate();

        } catch (SQLException e) {
            throw new ServiceException(e);
        } finally {
            DAOCommon.close(cstmt, conn);
        }
    }
  
}
