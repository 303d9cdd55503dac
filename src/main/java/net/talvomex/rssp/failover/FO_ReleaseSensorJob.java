/*
 * Runs a three-step job that sets the option flag to not managed and, on the secondary site only,
 * points the sensors at the primary site's database server, DSN and application server host.
 * execute must call setActionJob first, because the progress and result calls report through the
 * stored job. setArguments must run before setServersForSensors, because it fills the DSN field
 * from the XML arguments. The primary-site fields are read after getPrimarySiteHostInfo runs. The
 * method returns an empty string on success or an error message on failure.
 */
package net.talvomex.rssp.failover;

import java.io.IOException;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.util.StringUtil;

import org.jdom.JDOMException;

public class FO_ReleaseSensorJob extends SensorJob 
{
    private FailoverJobStatus jobStatus;
    private int unitsCompleted = 0;
    private String userDir = System.getProperty("user.dir");
    private String arguments = "";   
    /**
     * Parsed from the job's XML arguments by setArguments; it stays empty when the arguments have
     * no DSNName element, because getDSNName returns "" in that case.
     */
    private String strPimarySiteEcDSN = "";
    
    public String execute(ActionJob actionJob) 
    {
        setActionJob(actionJob);

        log.debug("Executing Release Sensor job - started");

        jobStatus = new FailoverJobStatus(actionJob.getActionJobID());
        // Three units match the three updateProgress calls on the secondary-site path.
        jobStatus.setTotalUnits(3);
        setArguments(actionJob.getArguments());

        String strErrorMsg = "";
        
        try 
        {
            try 
            {   
                // 1. Set Option Flag
                String strError = setOptionFlag(OptionFlag.FLAG_NOT_MANAGED);
                // Progress counts are absolute: this reports 1 of 3 whether or not setting the
                // flag returned an error.
                updateProgress(++unitsCompleted);
                // 2.1 If on secondary Site, get primary site info
                if (runningOnSecondarySite() && StringUtil.isNullOrEmpty(strError))
                {
                    // 2.2 Get primary site info
                    getPrimarySiteHostInfo();
                    // 2.3 Verify job matches current site.
                    String checkSiteError = checkIfJobMatchSite(); 
                    // A site mismatch returns at once, so no job result is set, no error is logged
                    // and progress stops at 1 of 3.
                    if (!StringUtil.isNullOrEmpty(checkSiteError)) 
                    {
                        strErrorMsg = checkSiteError;
                        return strErrorMsg;
                    }
                    updateProgress(++unitsCompleted); // this is for getPrimarySiteHostInfo()
                    // 2.4 If error occurred reading primary site IP, log error and exit.
                    if (StringUtil.isNullOrEmpty(m_strPrimaryDBServerName))
                    {
                        // The error is only stored here; it is logged and returned through the
                        // else branch further down.
                        strError = I18n.getInstance().getI18n("FO_ManageSensorsJob.MissingPrimarySiteIP");
                    }
                    else
                    {
                        // If failed getting the host name we will use the IP Instead
                        String strAppSvrHostName = (StringUtil.isNullOrEmpty(m_strPrimarySiteHostName)) ? m_strPrimarySiteIP : m_strPrimarySiteHostName;
                        // setServersForSensors returns an error string, and an empty string means
                        // success.
                        strError = setServersForSensors(m_strPrimaryDBServerName, strPimarySiteEcDSN, strAppSvrHostName);
                    }
                }
                // On the primary site the secondary block is skipped, so a successful run reports
                // progress 1 and then 2, never reaching 3 of 3.
                if (StringUtil.isNullOrEmpty(strError))
                {
                    String msg = I18n.getInstance().getI18n("FO_ReleaseSensorsJob.JobCompleted");

                    if (log.isDebugEnabled()) 
                    {
                        log.debug(msg);
                    }

                    setActionJobResult(msg);
                    updateProgress(++unitsCompleted);
                }
                else
                {
                    strErrorMsg = I18n.getInstance().getI18n("FO_ReleaseSensorsJob.ExceptionInManageSensorJob")+" " + strError;
                    log.error(strErrorMsg);
                }
    
                log.debug("Executing Release Sensor job - completed");                
            }
            catch (Exception e) 
            {
                strErrorMsg = I18n.getInstance().getI18n("FO_ReleaseSensorsJob.ExceptionInManageSensorJob") + " " + e.getMessage();
                log.error(strErrorMsg, e);
            }
        } catch (Throwable t) 
        {
        }
        
        // Holds an empty string when the job succeeded.
        return strErrorMsg;
    }
    /**
     * The connection check runs before the superclass applies the configuration, so a check that
     * throws stops the sensor from being configured.
     */
    protected String setConfigOnSensor(int iRoleID,
       String strSensorName, String strHostIP, int iDaemonPort,
       String strDbHostName, String strEcDsnName, String strAppSvrHostName) throws IssdkException, IOException, JDOMException
    {
       // Check if Sensor is connected before applying the configuration.
       checkIfSensorConnected(iRoleID, strSensorName, strHostIP);
       
       return super.setConfigOnSensor(iRoleID, strSensorName, strHostIP, iDaemonPort, strDbHostName, strEcDsnName, strAppSvrHostName);
    }
    public String getArguments() 
    {
        return arguments;
    }
    /**
     * Keeps the raw arguments and extracts the DSN name that execute later passes to
     * setServersForSensors.
     */
    private void setArguments(String args) 
    {
        arguments = args;
        FO_ReleaseSensorsArguments rsArgs = new FO_ReleaseSensorsArguments(args);
        strPimarySiteEcDSN = rsArgs.getDSNName();
    }
    
    /**
     * Sets the absolute completed count on the shared status, then publishes it through
     * setActionJobProgress.
     */
    private void updateProgress(int completedUnits) {
        jobStatus.updateCompletedUnits(completedUnits);
        setActionJobProgress(jobStatus);
    }
}
