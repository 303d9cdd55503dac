package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;

import org.apache.log4j.Logger;

/**
 * Long-lived job to load Sensor data into the database, repeatedly.
 */
public class LoadSensorDataJob extends SQLServerAgentReplacementJobContinuous {

    /**
     * Lifecycle states kept in DatabaseConfiguration.LoadJobStatus; the two WAITING states are
     * requests that executeJob carries out on its next pass.
     */
    public static enum LoadJobStatus
    {
        WAITING_TO_START,       // database has -1 as status
        WAITING_TO_STOP,        // database has NULL as status
        STOPPED,                // database has 0 as status
        STARTED                 // database has 1 as status
    }

    private static Logger log = Logger.getLogger(LoadSensorDataJob.class);

    // integers specifying the status code in the database
    private static final int DB_CODE_WAITING_TO_START = -1;
    /**
     * NULL has no constant, since it is detected through ResultSet.wasNull.
     */
    private static final int DB_CODE_STOPPED = 0;
    private static final int DB_CODE_STARTED = 1;

    /**
     * If job should continue to be run, calls super class executeJob, otherwise sleeps
     */
    @Override
    protected void executeJob() throws SQLException
    {
        // handle the dynamic 'starting up' state
        LoadJobStatus s = queryLoadJobStatus();

        boolean runJob = false;
        switch(s) {
            case WAITING_TO_STOP:
                setLoadJobStatus(LoadJobStatus.STOPPED);
                break;
            case WAITING_TO_START:
                // Runs this same pass, so a start request does not wait a whole sleep cycle.
                setLoadJobStatus(LoadJobStatus.STARTED);
                // fall through
            case STARTED:
                runJob = true;
                break;
            default:
                break;
        }

        if (runJob) {
            super.executeJob();
        } else {
            // STOPPED, or a stop that was just acknowledged, only sleeps; the status is checked
            // again on the next pass.
            checkedSleep(30000, 5000);
        }
    }

    /**
     * Set the status of the next job run
     * @param status status of the next job run
     * @throws SQLException if execution throws a DB exception
     */
    private void setLoadJobStatus(LoadJobStatus status) throws SQLException
    {
        // Only final states may be written; the WAITING codes are set from outside.
        if (!((status == LoadJobStatus.STOPPED) ||
                (status == LoadJobStatus.STARTED))) {
            assert false;
        }
        log.debug("Setting the value of DatabaseConfiguration.LoadJobStatus to " + status);

        final int v;
        switch (status) {
            case STOPPED:
                v = DB_CODE_STOPPED;
                break;
            case STARTED:
                v = DB_CODE_STARTED;
                break;
            default:
                v = 0;
        }

        Connection connection = null;
        Statement callable = null;
        try {
            connection = DBSManager.getConnection();
            callable = connection.createStatement();
            // Updates every row in the table with no WHERE clause; the value is one of the int
            // constants, never user text.
            callable.executeUpdate("UPDATE DatabaseConfiguration SET LoadJobStatus =" + v);
        } finally {
            DAOCommon.close(callable, connection);
            callable = null;
            connection = null;
        }
    }


    /**
     * Executes a database query for next status of this job
     * @return the status of the next run of this job
     * @throws SQLException if execution throws a DB exception
     */
    private LoadJobStatus queryLoadJobStatus() throws SQLException
    {
        log.debug("Querying the value of DatabaseConfiguration.LoadJobStatus");
        Connection connection = null;
        Statement callable = null;
        ResultSet resultSet = null;
        try {
            connection = DBSManager.getConnection();
            callable = connection.createStatement();
            resultSet = callable.executeQuery("select LoadJobStatus from DatabaseConfiguration");
            // A table with no rows is treated as an error, not as a default status.
            if (!resultSet.next()) {
                throw new SQLException("Unable to query for Loading Sensor Data and Post Processing job status");
            }
            // getInt returns 0 for NULL, so wasNull has to be checked before 0 is read as STOPPED.
            int loadJobStatus = resultSet.getInt(1);
            boolean wasNull = resultSet.wasNull();
            log.debug("loadJobStatus: " + loadJobStatus + ", wasNull: " + wasNull);
            if (wasNull) {
                return LoadJobStatus.WAITING_TO_STOP;
            }
            switch(loadJobStatus) {
                case DB_CODE_WAITING_TO_START:
                    return LoadJobStatus.WAITING_TO_START;
                case DB_CODE_STOPPED:
                    return LoadJobStatus.STOPPED;
                case DB_CODE_STARTED:
                    return LoadJobStatus.STARTED;
                default:
                    // An unknown code fails the pass and does not guess at a state.
                    throw new SQLException("Invalid LoadJobStatus code returned from query: " + loadJobStatus);
            }
        } finally {
            DAOCommon.close(resultSet, callable, connection);
            resultSet = null;
            callable = null;
            connection = null;
        }
    }
}
