/*
 * Runs a fixed set of database stored procedures for the dashboard and hands each call back as a
 * RemoteResultSet. Every query method follows the same path: it opens a connection through
 * DBSManager with the stored URL and credentials, prepares a JDBC call naming one of the procedure
 * constants, and binds its parameters. It then wraps the statement and connection in a
 * RemoteResultSetImpl together with the port, keystore and passphrase given at construction. Any
 * exception along the way is rethrown as RemoteStoredProcedureException with a localized message
 * key. Fields are set only by the constructors, so the query methods can be called in any order.
 */
package net.talvomex.rssp.load;

import java.security.KeyStore;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.impl.RemoteResultSetImpl;
import net.talvomex.rssp.remote.interfaces.RemoteResultSet;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

public class DashboardStoredProcedureHandler
{
    /**
     * JDBC URL passed to DBSManager.getConnection on every call; only the second constructor
     * assigns it.
     */
    private String dbUrl;
    private String user;
    private String passwd;

    private static final String SP_PROCESS_XMLDOC="Iss_ProcessXMLDoc";
    private static final String SP_GET_ROOT_GROUPS="Iss_GetSPGroups";
    private static final String SP_GET_SEC_COUNTS_FOR_GROUP="Iss_GetSPGroupMetrics";
    private static final String SP_GET_HOSTS="Iss_GetGroupHostLinks";

    private Logger trace;

    private int port;

    private KeyStore ks;

    /**
     * Keystore passphrase, kept as the caller's own array rather than a copy, and passed with ks
     * and port to every RemoteResultSetImpl.
     */
    private char[] passphrase;

    /**
     * Takes the database login directly instead of reading it from the secure properties bundle.
     */
    public DashboardStoredProcedureHandler(String user, String passwd, int port, KeyStore ks, char[] passphrase)
    {
        this.user = user;
        this.passwd = passwd;
        this.port = port;
        this.ks = ks;
        this.passphrase = passphrase;
        trace = Logger.getLogger(DashboardStoredProcedureHandler.class.getName());
    }

    /**
     * Reads db.user and db.password from the secure properties bundle whose file name
     * PropertyBundleConstants supplies. A ConfigBundleException raised during the lookup is
     * wrapped in RemoteStoredProcedureException, so no handler object is returned in that case.
     */
    public DashboardStoredProcedureHandler(String dbUrl, int port, KeyStore ks,
                                           char[] passphrase)
            throws RemoteStoredProcedureException
    {
        ConfigBundleFinder finder;
        ConfigBundle secureBundle; // properties file containing db credentials

        try
        {
            finder = ConfigFinderFactory.getConfigFinder();
            secureBundle = finder.
                find(PropertyBundleConstants.getSecurePropertiesFileName());

            this.dbUrl = dbUrl;
            user = secureBundle.getConfigProperty("db.user");
            passwd = secureBundle.getConfigProperty("db.password");
            this.port = port;
            this.ks = ks;
            this.passphrase = passphrase;
            trace = Logger.getLogger(DashboardStoredProcedureHandler.class.getName());
        }
        catch (ConfigBundleException ce)
        {
            throw new RemoteStoredProcedureException(
                    new LocalizedMessage("remoteStoredProcedureException"), ce);
        }
    }

    /**
     * Calls the group procedure with siteId as its only parameter and returns the wrapped
     * statement.
     */
    public RemoteResultSet getPublishedGroups(int siteId) throws
        RemoteStoredProcedureException
    {
        trace.debug("entering getPublishedGroups(), siteId=" + siteId);

        Connection conn = null;
        CallableStatement statement = null;
        RemoteResultSet rs = null;

        try
        {
            conn = DBSManager.getConnection(dbUrl, user, passwd);
            // JDBC call escape syntax; the procedure name comes from a constant, so only the bound
            // parameter carries caller data.
            statement = conn.prepareCall("{call " + SP_GET_ROOT_GROUPS + " (?)}");
            statement.setInt(1, siteId);
            // The statement is not executed in this method; it and the open connection are handed
            // to the result set wrapper rather than closed here.
            rs = new RemoteResultSetImpl(statement, conn, port, ks, passphrase);
        }
        catch (Exception e)
        {
            trace.error("caught exception when get group data: message=" +
                        e.getMessage());

            // SQL error code 217 gets its own message key, sqlMaxLoopException; every other
            // failure, SQL or not, falls through to the generic key.
            if (e instanceof SQLException && ((SQLException) e).getErrorCode() == 217) {
               throw new RemoteStoredProcedureException(
                     new LocalizedMessage("sqlMaxLoopException"), e);
            }
            
            throw new RemoteStoredProcedureException(
                        new LocalizedMessage("remoteStoredProcedureException"), e);
        }

        trace.debug("exiting getPublishedGroups()");

        return rs;
    }

    /**
     * Calls the metrics procedure with the cutoff timestamp as parameter 1 and siteId as parameter
     * 2, the reverse of this method's argument order.
     */
    public RemoteResultSet getMetricsDataForPublishedGroups(int siteId, Date sinceDate) throws 
        RemoteStoredProcedureException
    {
        trace.debug("entering getMetricsDataForPublishedGroups(), siteID=" + siteId + 
                " sinceDate=" + sinceDate);

        Connection conn = null;
        CallableStatement statement = null;
        RemoteResultSet rs = null;

        try
        {
            conn = DBSManager.getConnection(dbUrl, user, passwd);
            statement = conn.prepareCall("{call " +
                    SP_GET_SEC_COUNTS_FOR_GROUP + " (?,?)}");
            
            Timestamp time = null;
            
            // A null sinceDate leaves time null so the procedure receives a SQL NULL cutoff;
            // otherwise the milliseconds carry over unchanged, e.g. a Date of 1000 ms becomes a
            // Timestamp of 1000 ms.
            if(sinceDate != null)
            {
                time = new Timestamp(sinceDate.getTime());
            }
    
            if(time == null)
            {
                // time is null on this branch, so the plain setter binds NULL without needing a
                // calendar.
                statement.setTimestamp(1, time);
            }
            else
            {
                // Non-null times are bound through TimestampUtil with a calendar set to GMT
                // instead of relying on the JVM's default time zone.
                TimestampUtil.setTimestamp(statement, 1, time, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
            }
            statement.setInt(2, siteId);
            
            rs = new RemoteResultSetImpl(statement, conn, port, ks, passphrase);
        }
        catch (Exception e)
        {
            trace.error("caught exception when get metrics data: message=" +
                        e.getMessage());

            throw new RemoteStoredProcedureException(new LocalizedMessage("remoteStoredProcedureException"), e);
        }

        trace.debug("exiting getMetricsDataForPublishedGroups()");

        return rs;
    }

    /**
     * Same path as getPublishedGroups but with the host-link procedure, and with no special
     * mapping of SQL error codes.
     */
    public RemoteResultSet getHostsForPublishedGroups(int siteId) throws RemoteStoredProcedureException
    {
        trace.debug("entering getHostsForPublishedGroups, siteId=" + siteId);

        Connection conn = null;
        CallableStatement statement = null;
        RemoteResultSet rs = null;

        try
        {
            conn = DBSManager.getConnection(dbUrl, user, passwd);
            statement = conn.prepareCall("{call " + SP_GET_HOSTS + " (?)}");
            statement.setInt(1, siteId);

            rs = new RemoteResultSetImpl(statement, conn, port, ks, passphrase);
        }
        catch (Exception e)
        {
            trace.error("caught exception when get host data: message=" + e.getMessage());

            throw new RemoteStoredProcedureException(
                        new LocalizedMessage("remoteStoredProcedureException"), e);
        }

        trace.debug("exiting getHostsForPublishedGroups");

        return rs;
    }

    public RemoteResultSet getPolicyIdsForGroup(int groupId)
                    throws RemoteStoredProcedureException
    {
    // currently not implemented - will always return null
       return null;
    }

    /**
     * Passes the whole XML text as one string parameter to the XML-processing procedure; unlike
     * the other query methods it writes no trace output, and failures are only wrapped, not
     * logged.
     */
    public RemoteResultSet executeDashboardStoredProcedure(String xmlFileContents) throws
        RemoteStoredProcedureException
    {
        Connection conn = null;
        CallableStatement statement = null;
        RemoteResultSet rs = null;
        
        try
        {
            conn = DBSManager.getConnection(dbUrl, user, passwd);
            statement = conn.prepareCall("{call " + SP_PROCESS_XMLDOC + " (?)}");
            statement.setString(1, xmlFileContents);
            rs = new RemoteResultSetImpl(statement, conn, port, ks, passphrase);
        }
        catch (Exception e)
        {
            throw new RemoteStoredProcedureException(new LocalizedMessage("remoteStoredProcedureException"), e);
        }
        
        return rs;
    }

}
