package net.talvomex.rssp.ccengine.applicationdata;

import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.failover.FO_ExportJob;
import net.talvomex.rssp.failover.FO_ImportJob;
import net.talvomex.rssp.failover.FO_KeyDistributionJob;
import net.talvomex.rssp.failover.FO_ManageSensorJob;
import net.talvomex.rssp.failover.FO_ReleaseSensorJob;
import net.talvomex.rssp.failover.FO_Version;
import net.talvomex.rssp.failover.FailoverJob;
import net.talvomex.rssp.issdk.CoreComponent;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 * <p>Title: </p>
 * <p>Description: This class defines an <code>IssComponent</code> as a Failover Agent.</p>
 *
 */
public class FailoverAgent extends IssComponent
{
    private static String userDir = CCEngine.getInstallBaseDir() + "bin";

    /**
     * Constructor
     * @throws DBSException
     */
    public FailoverAgent()                                          throws DBSException
    {
    }

    /**
     * Constructor
     * @param description
     * @throws DBSException
     */
    public FailoverAgent(IssComponentDAO description)               throws DBSException
    {
        super(description);
    }

    /**
     * Process the <code>ActionJob</code>.
     *
     * @param job the <code>ActionJob</code> to be processed
     * @exception DBSException
     */
    public int processJob(ActionJob job)                            throws DBSException
    {
        // Failover jobs are marked non-cancelable before they run.
        job.setCancelable(false);

        int iActionType = job.getActionType();
        int iReturnCode = 0;
        // Action types 27 to 31 map to export, import, key distribution, release and manage; any
        // other type produces an invalid-action message and returns 2.
        if (iActionType == 27)
        {
            iReturnCode = processFOExportJob(job);
        } else if (iActionType == 28) {
            iReturnCode = processFOImportJob(job);
        } else if (iActionType == 29) {
            iReturnCode = processKeyDistributionJob(job);
        } else if (iActionType == 30) {
            iReturnCode = processReleaseSensorJob(job);
        } else if (iActionType == 31) {
            iReturnCode = processManageSensorJob(job);
        } else {
            Object[] errors = {
                ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(),
                CommandConstants.getName(iActionType)
            };
            BundleMessage message = new BundleMessage(
                CCEngine.getBundleFileName(),
                "IssComponent.InvalidActionType",
                errors
            );
            setActionJobResult(message.renderMessage());
            iReturnCode = 2;
        }

        // Any processed job, including a failed or invalid one, marks SecureSync as in use once
        // and refreshes the license.
        if(!CCEngine.isSecureSyncInUse()) {
            CCEngine.setSecureProperty("SecureSync.inUse", "true");
            CCEngine.getInstance().refreshLicense();
        }
        return iReturnCode;
    }

    private int processReleaseSensorJob(ActionJob job)
    {
        return processJob(job, new FO_ReleaseSensorJob());
    }

    private int processManageSensorJob(ActionJob job)
    {
        return processJob(job, new FO_ManageSensorJob());
    }

    private int processFOExportJob(ActionJob job)
    {
        return processJob(job, new FO_ExportJob());
    }

    private int processFOImportJob(ActionJob job)
    {
        return processJob(job, new FO_ImportJob());
    }

    public int processKeyDistributionJob(ActionJob job) {

        return processJob(job, new FO_KeyDistributionJob());
    }

    /**
     * Failover agent cannot create issdk component so overriding does nothing.
     */
    public void createIssdkComponent()
    {

    }

    /**
     * Override from <code>IssComponent</code>.
     * @return true
     */
    public boolean isControlChannelOpened()
    {
        return true;
    }

    /**
     * Do nothing,since the agent has not been master.
     *@see IssComponent.releaseMaster().
     * @return 0
     */
    public int releaseMaster()
    {
        return 0;
    }

    /**
     * As the Failover Agent cannot create issdk component it is always regarded as open
     * @param actionJobID
     * @return true
     */
    public boolean waitForOpenControlChannelComplete(int actionJobID)
    {
        return true;
    }

    /**
     * Failover agent does not do license check, so overriding does nothing and
     * returns 0.
     */
    public int checkLicenseState()
    {
        return 0;
    }

    // --------------------------------------------------------------------
    /**
     * Does nothing for the Failover Agent.
     */
    public void onStatusChanged() {

    }

    /**
     * Executes the given failover job for the action job.
     *
     * @param job the <code>ActionJob</code> being processed
     * @param failoverJob the failover job to execute
     * @return 2 if the job failed, otherwise 0
     */
    public int processJob(ActionJob job, FailoverJob failoverJob)
    {
        // Returns 0 on success and 2 on failure. A non-empty string from execute counts as failure
        // and is stored as the job result.
        boolean bFailed     = false;
        try
        {
            // Requests garbage collection before each failover job runs.
            System.gc();
            if(failoverJob!=null)
            {
                String strErrorMessage = failoverJob.execute(job);
                if(!StringUtil.isNullOrEmpty(strErrorMessage))
                {
                    bFailed = true;
                    setActionJobResult(strErrorMessage);
                    CCEngine.error(this,strErrorMessage);
                }
            }
            else
            {
                bFailed = true;
                String strError = "Error instantiating failover job. Null object returned.";
                CCEngine.error(this,strError);
                setActionJobResult(strError);
            }
        }
        catch(Exception ex)
        {
            bFailed = true;
            String strError = "Exception instantiating failover job." +ex.getMessage();
            CCEngine.error(this,strError,ex);
            setActionJobResult(strError);
        }
        return bFailed?2:0;
    }

    /**
     * Reads the failover version information and updates the stored versions.
     */
    private void getFailoverVersion() throws Exception {
        String strVersions = "";
        try
        {
            CCEngine.debug(this,"Loading class FO_Version");
            FO_Version version = new FO_Version();
            strVersions = version.execute((ActionJob)null);
            version = null;
            System.gc();

            if(!StringUtil.isNullOrEmpty(strVersions))
            {
                // Fills at most three slots in the order main, service release, micro update;
                // missing tokens leave the earlier values in place.
                StringTokenizer st = new StringTokenizer(strVersions, ",");
                int index = 0;
                while(st.hasMoreTokens())
                {
                    String aVersion = st.nextToken();
                    VERSIONS[index] = aVersion;
                    index++;
                    if( index >= VERSIONS.length )
                        break;

                }
            }
            boolean bVersionChanged = false;

            // Check for change in version (main, service release, micro update)
            if( !VERSIONS[ 0 ].equals( getMainVersion() ) ||
                !VERSIONS[ 1 ].equals( getServiceReleaseVersion() ) ||
                !VERSIONS[ 2 ].equals( getMicroUpdate() ) )
            {
                setMainVersion(VERSIONS[0]);
                setServiceReleaseVersion(VERSIONS[1]);
                setMicroUpdate(VERSIONS[2]);
                bVersionChanged = true;
            }

            setVersion(getFullVersion());

            if(bVersionChanged)
            {
                ((CoreComponent)issdkComponent).setProductVersion( getMainVersion(),
                                                                   getMicroUpdate(),
                                                                   getServiceReleaseVersion() );
            }
        }
        catch(Exception e)
        {
            CCEngine.error(this,"Exception getting version information." +
                           e.getMessage(),e);
            throw e;
        }
    }

    /**
     * Update Sensor information
     *
     * @param bForceTry Always try to update the information.
     */
    public void updateInfo(boolean bForceTry) {

        if( isBusy() ) {
            return;
        }

        onStatusChanged();
    }

    /**
     * The version is held in statics, so it is shared by every FailoverAgent in the process.
     */
    private static String[] VERSIONS = {"Unknown", "0.0", "0.0"};
    private static String m_strMainVersion = VERSIONS[0];

    private static void setMainVersion(String version) {
        m_strMainVersion = version;
    }
    public static String getMainVersion()
    {
        return m_strMainVersion;
    }

    public String getFullVersion()
    {
        StringBuffer sbFullVersion = new StringBuffer();

        sbFullVersion.append(getMainVersion());

        // Values of "0.0", "None" or empty count as absent. For example, main 7.0 with SP 2.1 and
        // XPU 0.0 gives "7.0 (SP 2.1)", and both present give "7.0 (SP 2.1:XPU 3)".
        boolean bHasServiceRelease = !isEmptyVersion(getServiceReleaseVersion());
        boolean bHasMicroUpdate    = !isEmptyVersion(getMicroUpdate());

        if(bHasServiceRelease || bHasMicroUpdate)
        {
            sbFullVersion.append(" (");

            if(bHasServiceRelease)
            {
                sbFullVersion.append("SP ");
                sbFullVersion.append(getServiceReleaseVersion());
            }

            if(bHasMicroUpdate)
            {
                if(bHasServiceRelease)
                    sbFullVersion.append(":");

                sbFullVersion.append("XPU ");
                sbFullVersion.append(getMicroUpdate());
            }

            sbFullVersion.append(")");
        }

        return sbFullVersion.toString();
    }

    private boolean isEmptyVersion(String strVersion)
    {
        return (StringUtil.isNullOrEmpty(strVersion) || strVersion.equals("0.0") || strVersion.equalsIgnoreCase("None"));
    }
    //--------------------------------------------------------------------------------
    /**
     * Refresh sensor status
     */
    public void refresh() {
        onStatusChanged();
    }
    // --------------------------------------------------------------------
    /**
     * This method populates a <code>Vector</code> with the detailed information about
     * this component.
     *
     * @return -  the result <code>Vector</code> after the license state, status, version,
     *           XPU, option flag, and last modified by fields have been added.
     */

    public Vector getDetailedInfo()
    {
        Vector vecData = new Vector();

        String strLicenseState = LicenseConstants.getLicenserStatusString(getLicenseState());
        if (!StringUtil.isNullOrEmpty(getCheckLicenseError()))
        {
            strLicenseState += " - " + getCheckLicenseError();
        }
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseState"), strLicenseState);

        String strStatus = ComponentConstants.getSensorStatusString(getStatus());

        if (isWaitForUserInteraction())
        {
            strStatus += " - " + m_strWaitingMessage;
        }

        if (!StringUtil.isNullOrEmpty(getStateDescription()))
        {
            strStatus += " - " + getStateDescription();
        }

        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());

        String strAvailableXPU = getAvailableXPU();
        // The XPU error text is appended only when the available-XPU value is the error marker.
        if (strAvailableXPU.equals(XPU_ERROR_STRING) && !StringUtil.isNullOrEmpty(getXpuError()))
        {
            strAvailableXPU += " - " + getXpuError();
        }
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.AvailableXPU"), strAvailableXPU);
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());
        if (!StringUtil.isNullOrEmpty(getXpuDateString())) {
            addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
        }

        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"),
                       OptionFlag.getShortDescriptionByOption(getOptionFlag()));
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy() + " at " + getLastModifiedAt() + "(GMT)");

        return vecData;
    }

    /**
     * Check directory
     * @param iActionJobType - the action job type
     * @param strPath - Directory path for import or export job
     * @return - directory confirm result
     */
    public static String checkDirectory(int iActionJobType,String strPath) {
        // Action types 29, 28 and 27 select the key, import and export checks; any other type
        // returns "".
        if(iActionJobType == 29) {
            return checkDirectoryForKeyDistributionJob();
        }
        else if(iActionJobType == 28) {
            return checkDirectoryForImportJob(strPath);
        }
        else if(iActionJobType == 27) {
            return checkDirectoryExporttJob(strPath);
        }
        return "";
    }

    private static String checkDirectoryExporttJob(String strPath) {
        return FO_ExportJob.checkDirectory(strPath);
    }

    /**
     * Check import directory
     * @param path - Directory for failover import job
     * @return - if directory exists and has required import files
     */
    private static String checkDirectoryForImportJob(String path) {
        return FO_ImportJob.checkDirectory(path);
    }

    /**
     * Check key directory for distribution job
     * @return - if all key directories exist
     */
    private static String checkDirectoryForKeyDistributionJob() {
        return FO_KeyDistributionJob.checkPublicKeys();
    }

    /**
     * Check if Sensor Controller service is running on the primary site
     * @return true if it is running, false otherwise or on any error
     */
    public static boolean checkPrimarySiteServiceRunning() {
        boolean bRunning = false;

        // Any failure, including an Error, is reported as not running.
        try {
            String primarySiteIp = net.talvomex.rssp.failover.FO_ManageSensorJob.getPrimarySiteIp();

            if (!StringUtil.isNullOrEmpty(primarySiteIp)) {
                bRunning = net.talvomex.rssp.failover.FO_ManageSensorJob.
                           hasSensorControllerRunning(primarySiteIp);
            }
        } catch (SQLException sqle) {
            // Treated as not running.
        } catch (Exception e) {
            // Similar to the SQLException case.
        } catch (Throwable e) {
            // Similar to the SQLException case.
        }

        return bRunning;
    }

}
