/*
 * Runs the failover job that points the sensors at the current site's database and application
 * server. It parses the DSN name from the job's XML arguments and gathers primary and current site
 * host information through inherited helpers. It stops when the job does not match the site, when
 * the primary site IP is unknown, or, on the secondary site, when the primary's sensor controller
 * is still running. On the secondary site pending import jobs are deleted first; then the database
 * server, DSN and app server host are set for the sensors and the option flag is reset to its
 * default. Progress is reported in three units, and any error is returned as text rather than
 * thrown.
 */
package net.talvomex.rssp.failover;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.util.StringUtil;

public class FO_ManageSensorJob extends SensorJob {
    
    /**
     * Constructor
     */
    public FO_ManageSensorJob() {
    }
    
    /**
     * Execute the ManageSensor Job
     * @param job ActionJob the manage sensor job
     * @return String error messages if any
     */
    public String execute(ActionJob job) {
        setActionJob(job);
        log.debug("Executing Manage Sensor job - started");
        jobStatus = new FailoverJobStatus(job.getActionJobID());
        // The three units are: site match confirmed, current site info read, and servers and
        // option flag set without error.
        jobStatus.setTotalUnits(3);
        
        String strErrorMsg = "";
        
        // Must run first because it fills strEcDSN, the DSN used later when setting sensor
        // servers.
        setArguments(job.getArguments());
        
        try {
            getPrimarySiteHostInfo();
            
            // A non-empty text ends the job before any progress is reported.
            strErrorMsg = checkIfJobMatchSite();
            if (!StringUtil.isNullOrEmpty(strErrorMsg)) {
                return strErrorMsg;
            }
            
            updateProgress(++unitsCompleted);
            getCurrentSiteHostInfo();
            updateProgress(++unitsCompleted);
            
            if (StringUtil.isNullOrEmpty(m_strPrimarySiteIP)) {
                strErrorMsg = I18n.getInstance().getI18n(
                    "FO_ManageSensorsJob.MissingPrimarySiteIP");
                if (log.isDebugEnabled()) {
                    log.error(strErrorMsg);
                }
                
                log.debug("Executing Manage Sensor job - completed");
                
                return strErrorMsg;
            } else {
                // if running on secondary site and also the sensor controller 
                // in the primary site is running, the job fails.
                if (runningOnSecondarySite() 
                        && hasSensorControllerRunning(m_strPrimarySiteIP)) {
                    strErrorMsg = I18n.getInstance().getI18n(
                        "FO_ManageSensorsJob.PrimarySiteIsRunning")
                        + " " + m_strPrimarySiteIP;
                    log.error(strErrorMsg);
                    
                    log.debug("Executing Manage Sensor job - completed");
                    
                    return strErrorMsg;
                }
            }
            
            // An empty database server name stops the job before any import jobs are deleted or
            // sensor settings are changed.
            String strCurrentDdServer = getCurrentDBServerInstance();
            if (StringUtil.isNullOrEmpty(strCurrentDdServer)) {
                strErrorMsg = "Empty Database server name found.";
                
                return strErrorMsg;
            }
            
            if (runningOnSecondarySite()) {
                // delete all the pending import jobs
                strErrorMsg = deletePendingImportJobs();
                if (!StringUtil.isNullOrEmpty(strErrorMsg)) {
                    return strErrorMsg;
                }
            }
            
            // set sensors database server name
            String strAppSvrHostName = 
                StringUtil.isNullOrEmpty(m_strCurrentSiteHostName) 
                ? m_strCurrentSiteIP : m_strCurrentSiteHostName;
            
            String strError = "";
            
            // Both settings are attempted even if the first fails, so the caller sees every error.
            String strSetDbError = setServersForSensors(strCurrentDdServer, 
                strEcDSN, strAppSvrHostName);
            
            String strSetOptionError = setOptionFlag(OptionFlag.FLAG_DEFAULT);
            
            if (StringUtil.isNullOrEmpty(strSetOptionError) 
                    && StringUtil.isNullOrEmpty(strSetDbError)) {
                String msg = I18n.getInstance().getI18n(
                    "FO_ManageSensorsJob.JobCompleted");
                if (log.isDebugEnabled()) {
                    log.debug(msg);
                }
                
                this.setActionJobResult(msg);
                
                updateProgress(++unitsCompleted);
            } else {
                // Errors are joined with ";" with the option-flag error first, for example
                // "flagErr;dbErr".
                if (!StringUtil.isNullOrEmpty(strSetOptionError)) {
                    strError += strSetOptionError;
                }
                
                if (!StringUtil.isNullOrEmpty(strSetDbError)) {
                    if (!StringUtil.isNullOrEmpty(strSetOptionError)) {
                        strError += ";";
                    }
                    strError += strSetDbError;
                }
                
                strErrorMsg = I18n.getInstance().getI18n(
                    "FO_ManageSensorsJob.ExceptionInManageSensorJob")
                        + " " + strError;
            }
            
            log.debug("Executing Manage Sensor job - completed");
        } catch (Exception e) {
            // Any exception is turned into the localized message followed by the exception's text.
            strErrorMsg = I18n.getInstance().getI18n(
                "FO_ManageSensorsJob.ExceptionInManageSensorJob")
                    + " " + e.getMessage();
            
            log.error(strErrorMsg, e);
        } finally {
            // any throwable ends the job with the current error message
            return strErrorMsg;
        }
    }
    
    public String getArguments() {
        return arguments;
    }
    
    /**
     * Keeps the raw argument string and extracts the DSN name from it; null or unparseable
     * arguments give an empty DSN.
     */
    private void setArguments(String args) {
        arguments = args;
        
        FO_ManageSensorsArguments msArgs =
            new FO_ManageSensorsArguments(args);
        
        strEcDSN = msArgs.getDSNName();
    }
    
    /**
     * Update manage sensor job progress
     * @param completedUnits -int The completed progress units
     */
    private void updateProgress(int completedUnits) {
        jobStatus.updateCompletedUnits(completedUnits);
        setActionJobProgress(jobStatus);
    }
    
    /**
     * Get the primary site ip address.
     * @return String  the primary host IP address
     * @throws SQLException
     */
    public static String getPrimarySiteIp() 
            throws SQLException {
        CallableStatement stmt = null;
        Connection conn = null;
        String sql = "iss_Failover_ExportSiteIP_Get";
        ResultSet rs = null;
        
        String primarySiteIP = "";
        // Defaults to true so that an empty result set yields an empty string.
        boolean runningOnPrimary = true;
        
        try {
            log.debug("Getting the primary site's host IP address - started");
            
            String msg = I18n.getInstance().getI18n(
                "FailoverJob.CallingStoredProcedure") + "{ call " + sql + " }";
            if (log.isDebugEnabled()) {
                log.debug(msg);
            }
            
            conn = DBSManager.getConnection();
            stmt = conn.prepareCall("{ call " + sql + " }");
            rs = stmt.executeQuery();
            // Only the first row is read: column 1 holds the IP, and a zero in column 6 means this
            // site is not the primary.
            if (rs.next()) {
                primarySiteIP = rs.getString(1); 
                runningOnPrimary = rs.getInt(6) == 0 ? false : true;
            }
            
            log.debug("Getting the primary site's host IP address - completed");
        } finally {
            // Runs whether or not the query throws.
            DAOCommon.close(rs, stmt, conn);
        }
        
        // For example, a row (ip, ..., 1) returns "", while a row (ip, ..., 0) returns ip.
        return runningOnPrimary ? "" : primarySiteIP;
    }
    
    private FailoverJobStatus jobStatus;
    private int unitsCompleted = 0;
    private String userDir = System.getProperty("user.dir");
    private String arguments = "";
    /**
     * DSN name taken from the arguments XML; empty when absent.
     */
    private String strEcDSN = "";
}
