/*
 * Distributes public encryption keys to managed, non-core sensor daemons during failover. Key
 * files ending in PubKey are collected from the RSA and CerticomNRA subfolders of the failover
 * keys folder (or of a folder given as the job arguments) and of the site's own Keys folder; files
 * whose names start with sp_con_ also yield host names. For each eligible sensor a control channel
 * to its daemon is opened, each collected host is added to two roles, and the keys matching the
 * algorithms offered by the sensor's Keys folder are uploaded. Progress is reported in three units
 * through the shared jobStatus and unitsCompleted fields, and per-sensor failures are gathered
 * into the returned message.
 */
package net.talvomex.rssp.failover;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.issdk.IssdkDaemon;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.utils.StringUtil;

public class FO_KeyDistributionJob extends FailoverJob {
    /**
     * Constructor.
     */
    public FO_KeyDistributionJob() {
    }
    
    /**
     * Checks only that the failover keys folder under the install base directory holds at least
     * one public key file in a supported algorithm subfolder. It returns a localized message with
     * the folder path when none is found, otherwise an empty string; the host table it fills is
     * not used.
     */
    public static String checkPublicKeys() {
        log.debug("Checking public keys - started");
        
        Vector vecKeyNames = new Vector();
        Hashtable htHosts = new Hashtable();
        
        String strFailoverKeysDir = 
                CCEngine.getInstallBaseDir() + FAILOVER_KEYS_FOLDER_NAME;
        
        getEncKeyNamesFromDir(strFailoverKeysDir, vecKeyNames, htHosts);
        
        if (vecKeyNames == null || vecKeyNames.isEmpty()) {
            return I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.NoKeyFilesFound")
                    + " - " + strFailoverKeysDir;
        }
        
        log.debug("Checking public keys - completed");
        
        return "";
    }
    
    /**
     * Execute Key Distribution Job in failover.
     * @param job  action job
     * @return String  error message
     */
    
    public String execute(ActionJob job) {
        setActionJob(job);
        log.debug("Executing Key Distribution job - started");
        jobStatus = new FailoverJobStatus(job.getActionJobID());
        // The three units are: failover keys read, own-site keys read, and every eligible sensor
        // succeeded; a run with any failed sensor never reports the third unit.
        jobStatus.setTotalUnits(3);
        
        String strErrorMsg = "";
        
        Vector vecKeyNames = new Vector();
        Hashtable htHosts = new Hashtable();
        
        // keys exported from the primary site stored under this folder.
        String strFailoverKeysDir = 
            CCEngine.getInstallBaseDir() + FAILOVER_KEYS_FOLDER_NAME;
        
        // A non-empty argument string replaces the default folder as the source of the primary
        // site's keys.
        if (!StringUtil.isNullOrEmpty(job.getArguments())) {
            strFailoverKeysDir = job.getArguments();
        }
        
        String strOwnSiteKeysDir = CCEngine.getInstallBaseDir() + KEYS;
        
        getEncKeyNamesFromDir(strFailoverKeysDir, vecKeyNames, htHosts);
        
        updateProgress(++unitsCompleted);
        
        // Only the failover folder must yield keys; the own-site folder is read afterwards and may
        // add nothing.
        if (vecKeyNames == null || vecKeyNames.isEmpty()) {
            strErrorMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.NoKeyFilesFound")
                    + " - " + strFailoverKeysDir;
            return strErrorMsg;
        }
        
        // Appends to the same vector and host table, so sensors receive keys from both folders and
        // hosts from both get roles; a file present in both folders is listed twice.
        getEncKeyNamesFromDir(strOwnSiteKeysDir, vecKeyNames, htHosts);
        
        updateProgress(++unitsCompleted);
        
        // Iterates over a shallow copy of the engine's component vector, so changes to the shared
        // vector during the loop do not affect it.
        Vector vecSensors = (Vector)CCEngine.getIssComponentVector().clone();
        
        int iSuccess = 0;
        int iFailed = 0;
        List failedSensors = new ArrayList();
        
        for (int i = 0; i < vecSensors.size(); ++i) {
            IssComponent component = (IssComponent)vecSensors.get(i);
            
            // Core components, unmanaged ones and those with role ID 13 count as neither success
            // nor failure.
            if (component.isCoreComponent() || component.isNotManaged()
                    || component.getRoleID() == 13) {
                continue;
            }
            
            // Zero means neither role setup nor key upload reported an error text.
            if (setRoleAndSendKeys(component, vecKeyNames, htHosts) == 0) {
                ++iSuccess;
            } else {
                ++iFailed;
                failedSensors.add(component.getSensorName() + "@" 
                        + component.getIPAddress());
            }
        }
        
        // The result stays an empty string when no eligible sensor failed, including when there
        // were no eligible sensors at all.
        if (iFailed == 0) {
            String msg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.JobCompleted");
            if (log.isDebugEnabled()) {
                log.debug(msg);
            }
            
            this.setActionJobResult(msg);
            
            updateProgress(++unitsCompleted);
            
        } else {
            strErrorMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.NotAllKeysSuccessfullySent") + " ";
            // Builds for example "<message> s1@ip1, s2@ip2", with a comma between entries and none
            // after the last.
            for (int i = 0; i < failedSensors.size(); ++i) {
                strErrorMsg += (String)failedSensors.get(i);
                if (i < failedSensors.size() - 1) {
                    strErrorMsg += ", ";
                }
            }
            
            log.error(strErrorMsg);
        }
        
        return strErrorMsg;
    }
    
    /**
     * Opens a control channel to the component's daemon, sets roles and sends keys over it, then
     * closes the channel and releases the native daemon instance. Returns 0 or 2. Progress text is
     * posted to the job result at each stage, so the latest call leaves the most recent message
     * visible.
     */
    public int setRoleAndSendKeys(IssComponent component, Vector vecKeyNames, 
            Hashtable htHosts) {
        boolean bSetRoleSuccess = true;
        boolean bSendKeySuccess = true;
        
        try {
            IssdkDaemon daemon = new IssdkDaemon();
            
            String strMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.OpeningControlChannelTo")
                    + " " + component.getIPAddress();
            if (log.isDebugEnabled()) {
                log.debug(strMsg);
            }
            this.setActionJobResult(strMsg);
            
            long iOpenControlChannel = daemon.openControlChannel(
                    component.getSensorIP(), 
                    component.getDaemonPort());
            
            // A zero return code means the channel is open. Roles are set before keys are sent,
            // and both steps run even if role setup reports an error.
            if (iOpenControlChannel == 0) {
                bSetRoleSuccess = StringUtil.isNullOrEmpty(
                        setRoleForDaemon(component, daemon, htHosts));
                bSendKeySuccess = StringUtil.isNullOrEmpty(sendKeysToSensor(
                    component, daemon, vecKeyNames));
            } else {
                String msg = I18n.getInstance().getI18n(
                    "FO_KeyDistributionJob.FailedOpenControlChannel")
                        + " " + component.getIPAddress() + " - " 
                        + daemon.getErrorMessage(iOpenControlChannel);
                        
                log.error(msg);
                
                this.setActionJobResult(msg);
            }
            
            if (log.isDebugEnabled()) {
                log.debug("Closing control channel to " 
                    + component.getSensorNameWithID());
            }
            daemon.closeControlChannel();
            daemon.cleanupNativeInstance();
            
            return bSetRoleSuccess && bSendKeySuccess ? 0 : 2;
        } catch(IssdkException e) {
            String strError = I18n.getInstance().getI18n(
                "FO_KeyDistribution.ExceptionDistributingKeys")
                    + " " + e.getMessage();
            
            log.error(strError, e);
            
            this.setActionJobResult(strError);
            
            return 2;
        }
    }
    
    /**
     * For every host name gathered from sp_con_ key files, adds the host to the KeyAdministrator
     * and MasterStatusManager roles on the daemon. Returns the concatenated localized failure
     * texts, or an empty string when all calls succeeded or when the host table is empty, in which
     * case no daemon call is made.
     */
    private String setRoleForDaemon(IssComponent component, 
            IssdkDaemon daemon, Hashtable htHosts) {
        
        String strMsg = "";
        String strReturnMsg = "";
        
        if (!htHosts.isEmpty()) {
            strMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.SettingRoles") 
                    + " " + component.getIPAddress();
            if (log.isDebugEnabled()) {
                log.debug(strMsg);
            }
            
            this.setActionJobResult(strMsg);
            
            Enumeration strHosts = htHosts.keys();
            while (strHosts.hasMoreElements()) {
                String aHost = (String)strHosts.nextElement();
                long iAddRole = daemon.addUserToRole(aHost,
                        "KeyAdministrator");
                iAddRole = daemon.addUserToRole(aHost, "MasterStatusManager");
                // Each failing host appends its message directly, with no separator between
                // messages.
                if (iAddRole != 0) {
                    strMsg = I18n.getInstance().getI18n(
                        "FO_KeyDistributionJob.SetRoleFialed")
                            + " " + component.getIPAddress() + " - " 
                            + daemon.getErrorMessage(iAddRole);
                    strReturnMsg += strMsg;
                    
                    log.error(strMsg);
                    this.setActionJobResult(strMsg);
                } else {
                    strMsg = I18n.getInstance().getI18n(
                        "FO_KeyDistributionJob.SetRoleSuccessfully")
                            + " " + component.getIPAddress();
                    if (log.isDebugEnabled()) {
                        log.debug(strMsg);
                    } 
                    this.setActionJobResult(strMsg);
                }
            }
        }
        
        return strReturnMsg;
    }
    
    /**
     * Uploads the collected key files to one sensor, limited to the algorithms the sensor
     * supports. Support is detected from the subfolder names under the sensor engine's Keys
     * folder. Returns the concatenated failure texts, which are empty when every attempted upload
     * succeeded or none was attempted.
     */
    private String sendKeysToSensor(IssComponent component, 
            IssdkDaemon daemon, Vector vecKeyNames) {
        String strReturnMsg = "";
        String strMsg = I18n.getInstance().getI18n(
            "FO_KeyDistributionJob.SendingKeysTo")
                + " " + component.getSensorNameWithID();
                
        int iFailed = 0;
        int iSuccess = 0;
        
        if (log.isDebugEnabled()) {
            log.debug(strMsg);
        }
        this.setActionJobResult(strMsg);
        
        boolean bSupportRSA = false;
        boolean bSupportCerticom = false;
        
        if (log.isDebugEnabled()) {
            log.debug("Checking subdirectories under Keys folder of sensor "
                + component.getSensorName());
        }
        String[] keysSubDir = daemon.getChildDirs(
            daemon.getEnginePath(component.getSensorName()) + KEYS);
        
        // A null or empty listing leaves both support flags false, and below that means every key
        // is sent.
        if (keysSubDir != null && keysSubDir.length > 0) {
            if (log.isDebugEnabled()) {
                log.debug("Subdirectories found under Keys folder of sensor "
                    + component.getSensorName());
            }
            
            for (int i = 0; i < keysSubDir.length; ++i) {
                String aSubFolder = keysSubDir[i];
                if (log.isDebugEnabled()) {
                    log.debug(aSubFolder);
                }
            
                // Folder names are compared case-insensitively, so a subfolder named rsa also
                // enables RSA keys.
                if (!bSupportRSA && "RSA".equalsIgnoreCase(aSubFolder)) {
                    bSupportRSA = true;
                }
                
                if (!bSupportCerticom 
                        && "CerticomNRA".equalsIgnoreCase(aSubFolder)) {
                    bSupportCerticom = true;
                }
            }
        } else {
            log.error("No subdirectory found under Keys directory of sensor "
                + component.getSensorName() 
                + ". It could be the daemon is an old version"
                + ", will try to send all the keys.");
        }
        
        for (int j = 0; j < vecKeyNames.size(); ++j) {
            KeyNameHolder aKey = (KeyNameHolder)vecKeyNames.get(j);
            String strKey = aKey.KeyName;
            String strLocation = aKey.Location;
            
            // select what keys to be sent to the sensor by checking if
            // it supports RSA and/or Certicom algorithm.
            if ((strKey.indexOf("RSA") >= 0 && bSupportRSA)
                || (strKey.indexOf("CerticomNRA") >= 0 && bSupportCerticom)
                || (!bSupportRSA && !bSupportCerticom)) {
                
                if (log.isDebugEnabled()) {
                    log.debug("Sending " + strKey + " to " 
                        + component.getSensorNameWithID());
                }
                // The location is the absolute local keys folder where the file was found, and the
                // key name is relative to it.
                int iPutKeyReturn = daemon.putEncKey(component.getSensorName(),
                        strKey, strLocation);
                        
                if (iPutKeyReturn == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug(strKey + " is sent successfully to "
                            + component.getSensorNameWithID());
                    }
                    
                    ++iSuccess;
                } else {
                    // The error text is resolved through the component's own SDK object rather
                    // than through the open daemon.
                    String error = I18n.getInstance().getI18n(
                        "FO_KeyDistributionJob.FailedToSendKeys")
                            + " " 
                            + component.getSensorNameWithID() + ". " 
                            + component.getIssdkComponent().getErrorMessage(
                                iPutKeyReturn);
                    
                    log.error(error);
                    strReturnMsg += error;
                    
                    ++iFailed;
                }
            }
        }
        
        // The summary posted to the job result only says whether any upload failed; the detailed
        // texts go back to the caller.
        if (iFailed != 0) {
            strMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.NotAllKeysSuccessfullySent")
                    + " " + component.getSensorNameWithID();
        } else {
            strMsg = I18n.getInstance().getI18n(
                "FO_KeyDistributionJob.SendKeysCompleted") 
                    + " " + component.getSensorNameWithID();
        }
        
        this.setActionJobResult(strMsg);
        
        if (log.isDebugEnabled()) {
            log.debug(strMsg);
        }
        
        return strReturnMsg;
    }
    
    /**
     * Get a list of public key names under the given keys folder.
     * @param  strKeysDir  key directory
     * @param  vecKeyNames  a list of key names found
     * @param  htHosts  a list of hosts registered in the sp_con file names
     */
    public static void getEncKeyNamesFromDir(String strKeysDir, 
            Vector vecKeyNames, Hashtable htHosts) {
        
        File fileDir = new File(strKeysDir);
        // Resolved to an absolute path so that each KeyNameHolder records a location that does not
        // depend on the working directory.
        strKeysDir = fileDir.getAbsolutePath();
        
        // A missing path or a plain file adds nothing and leaves the caller's collections
        // unchanged.
        if (!fileDir.exists() || fileDir.isFile()) {
            return;
        }
        
        if (vecKeyNames == null) {
            vecKeyNames = new Vector();
        }
        
        if (htHosts == null) {
            htHosts = new Hashtable();
        }
        
        File[] fileSubDir = fileDir.listFiles();
        for (int i = 0; i < fileSubDir.length; ++i) {
            File aSubDir = fileSubDir[i];
            if (aSubDir.isDirectory()) {
                // Matching is case-insensitive, but the stored name uses the spelling from
                // SUPPORTED_ALGORITHMS. For example, keys/rsa/sp_con_web01_a.PubKey is recorded as
                // RSA + separator + sp_con_web01_a.PubKey with the absolute keys path as its
                // location, and host web01 is added.
                for (int index = 0; index < SUPPORTED_ALGORITHMS.length;
                        ++index) {
                    String strAlgorithm = SUPPORTED_ALGORITHMS[index];
                    if (aSubDir.getName().equalsIgnoreCase(strAlgorithm)) {
                        File[] keyFiles = aSubDir.listFiles();
                        // A subfolder that cannot be listed is skipped.
                        if (keyFiles == null) {
                            break;
                        }
                    
                        for (int j = 0; j < keyFiles.length; ++j) {
                            // Only regular files whose names end with PubKey count; nested folders
                            // are not searched.
                            if (keyFiles[j].isFile()
                                    && keyFiles[j].getName().endsWith(
                                        PUB_KEY_EXTENSION_NAME)) {
                        
                                vecKeyNames.add(new KeyNameHolder(
                                    strAlgorithm + File.separator 
                                        + keyFiles[j].getName(), 
                                    strKeysDir));
            
                                if (keyFiles[j].getName().startsWith(
                                        KEY_FILE_PREFIX)) {
                                    String aHostName = 
                                        getHostNameFromKeyName(
                                            keyFiles[j].getName());
                                    // The host name is both key and value, so a host seen in
                                    // several files or folders is held once.
                                    htHosts.put(aHostName, aHostName);
                                }
                            }
                        }
                        
                        // A folder can match only one algorithm, so the search stops at the first
                        // match.
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Get host name from the key file name.
     * The host name is the 3rd token delimited by "_".
     * 
     * @param  strKeyName  key file name
     * @return String host name
     */
    public static String getHostNameFromKeyName(String strKeyName) {
        String strHost = "";
        
        // Null, empty or unprefixed names give an empty string.
        if (!net.talvomex.util.StringUtil.isNullOrEmpty(strKeyName) 
                && strKeyName.startsWith(KEY_FILE_PREFIX)) {
            StringTokenizer st = new StringTokenizer(strKeyName, "_");
            int i = 0;
            
            while(st.hasMoreTokens()) {
                String aToken = null;
                while (st.hasMoreTokens()) {
                    aToken = st.nextToken();
                    // For example, sp_con_web01_a.PubKey splits into sp, con, web01 and a.PubKey
                    // and yields web01. sp_con_web01.PubKey yields web01.pubkey after lowercasing,
                    // because the extension stays attached when no underscore follows the host.
                    // Fewer than three tokens leave the empty string.
                    if (++i == 3) {
                        strHost = aToken;
                        break;
                    }
                }
            }
            
            // using lower case host names
            strHost = strHost.toLowerCase();
        }
        
        return strHost;
    }

    /**
     * Update the key distribution job progress
     * @param completedUnits -int the completed progress units
     */
    private void updateProgress(int completedUnits) {
        // Records the cumulative count on the status object, then pushes that object to the action
        // job.
        jobStatus.updateCompletedUnits(completedUnits);
        setActionJobProgress(jobStatus);
    }
    
    /**
     * Created in each execute call; updateProgress depends on it.
     */
    private FailoverJobStatus jobStatus;
    /**
     * Counts the finished units out of the three set in execute.
     */
    private int unitsCompleted = 0;

    /**
     * Subfolder names recognised as key algorithms, matched case-insensitively against folder
     * names.
     */
    public static String[] SUPPORTED_ALGORITHMS = new String[] {
        "RSA", "CerticomNRA"};
    public static final String PUB_KEY_EXTENSION_NAME = "PubKey";
    public static final String KEYS = "Keys";
    public static final String FAILOVER_KEYS_FOLDER_NAME = 
        "failover" + File.separator + KEYS;
    /**
     * Prefix marking key files whose names carry a host name as the third underscore-separated
     * token.
     */
    public static final String KEY_FILE_PREFIX = "sp_con_";
}
