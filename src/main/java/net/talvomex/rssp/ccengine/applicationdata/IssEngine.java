/*
 * Drives one engine-type component through the native SDK wrapper (IssdkEngine). It builds that
 * wrapper, runs action jobs against it (pause, resume, policy push, response-file push and
 * master-controller commands) and builds the rows of the engine's detail view. processJob first
 * sets a transitional status and persists it, then runs the action, then writes an audit entry for
 * a successful push and folds every result into 0 (done), 1 (cancelled) or 2 (failed). Both push
 * paths load the stored record, write it into a per-job temp directory, check for cancellation and
 * only then give the file path to the SDK. The action methods cast and call the inherited
 * issdkComponent, so createIssdkComponent has to have built it first.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.util.BundleMessage;

public class IssEngine extends IssComponent {
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssComponent#createIssdkComponent()
	 */
	public void createIssdkComponent() {
        // first see if this component is managed by a management server.
        if (this.isNotManaged()) // not managed
            return; // exit
        
        // A component with no IP address gets no SDK wrapper; the method returns and leaves
        // issdkComponent as it was.
        if(this.checkEmptyIpAddress())
        	return;

        try {
            // The SDK engine is named from the role manager's engine name for this role ID and is
            // tied to this component's ID.
            issdkComponent = new IssdkEngine(ServerSideRoleManager.getInstance().getEngineNameByRoleId(this.getRoleID()),
                                             this.getComponentID());
            issdkComponent.setTraceLevel(this.getLoggingLevel());
            // Registers this object as the JNI callback target, so SDK events come back into the
            // inherited handlers such as onOpenControlChannelComplete below.
            issdkComponent.setJNICallback(this, true);
            issdkComponent.echoMessageToJava(true);
            // The SDK takes seconds, so the calendar's milliseconds are divided by 1000 with
            // integer truncation; for example, 90,500 ms becomes 90.
            if(componentDAO.getXPUDateCalendar() != null){
                issdkComponent.setXpuContentDate(
                	componentDAO.getXPUDateCalendar().getTimeInMillis() / 1000);
            }
            else{//Set XPU Content Date to start of epoch when it is null.
            	issdkComponent.setXpuContentDate(0);
            }
        } catch (IssdkException e) {
            CCEngine.display(e.getMessage());
        } // catch
    }
    
	/**
	 * Constructor for IssEngine
	 * @throws DBSException
	 */
    public IssEngine() throws DBSException {
	}

	public IssEngine(int id) throws DBSException {
		super(id);
	}
	
	public IssEngine(IssComponentDAO dao) throws DBSException {
		super(dao);
	}
	
	/**
	 * Processes an action job for this engine.
	 */
    public int processJob(ActionJob job) throws DBSException{
    	// The action type picks both the transitional status set in the first switch and the
    	// operation run in the second.
    	int actionType = job.getActionType();
        // first see if it is a command all components can do, no matter what
        // roles they are
        if (isCommonAction(actionType)) {
            // Actions common to every component role are handed off whole and skip the status,
            // audit and return-code handling below.
            return processCommonActionJob(job);
        } // if
		// Failure is the default, so any action that sets no code reports 2.
		int returnCode = 2;
		switch (actionType) {
			case CommandConstants.PAUSE:
			    // Pausing a sensor that is already paused is treated as done: the job is marked
			    // completed with an explanatory message and returns 0 without any SDK call or
			    // status change.
			    if((int)issdkComponent.getSensorState() == ComponentConstants.STATUS_PAUSED){
			        Object [] error = {getSensorNameWithID()};
                    BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                            "IssComponent.SensorAlreadyPaused",
                             error);
                    CCEngine.display(msg.renderMessage());
                    setActionJobResult(COMPLETED+msg.renderMessage());
			        return  0;
			    } // if
			    // The transitional status is set here but written to the table and database only
			    // after this switch, before the SDK call starts.
			    this.setStatus(ComponentConstants.STATUS_PAUSING);
			    
			    break;
			case CommandConstants.RESUME:
			    // The mirror of the pause check: resuming a sensor that is not paused completes at
			    // once with 0 and makes no SDK call.
			    if((int)issdkComponent.getSensorState() != ComponentConstants.STATUS_PAUSED){
			        Object [] error = {getSensorNameWithID()};
                    BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                            "IssComponent.SensorIsNotPaused" ,
                            error);
                    CCEngine.display(msg.renderMessage());
                    setActionJobResult(COMPLETED+msg.renderMessage());
                    return  0;
                } // if
			    this.setStatus(ComponentConstants.STATUS_RESUMING);
			    break;
			case CommandConstants.APPLY_POLICY:
				
			    this.setStatus(ComponentConstants.STATUS_APPLYING_POLICY);
				
				break;
			case CommandConstants.APPLY_RESPONSE_FILE:
			    this.setStatus(ComponentConstants.STATUS_APPLYING_RESPONSE_FILE);
			    break;
			case CommandConstants.SEND_USER_DEFINED_FILE:
				this.setStatus(ComponentConstants.STATUS_APPLYING_RESPONSE_FILE);
				break;
		}

		// Shows and persists the transitional status before the SDK call, which may take a long
		// time, so the in-progress state is visible meanwhile.
		CCEngine.updateOneComponentInTable(this);
		update();
        // Runs the action itself; cancellation inside the called methods comes back as 1.
        switch (actionType) {
			case CommandConstants.PAUSE:
			    returnCode = pause();
			    break;
			case CommandConstants.RESUME:
			    returnCode = resume();
				break;
			case CommandConstants.APPLY_POLICY:
			    {
                    // a direct push to this engine (not a group command and not
                    // scheduled by reconciliation) resets its policy group
                    if (job.isGroupCommand() == false
                       && this.getPolicyGroupID() > 0
                       && "iss_ReconcileAD".equalsIgnoreCase(
                          job.getActionDetails().getScheduledBy()) == false)
                        updatePolicyGroupId(0);
				    // For a policy push, the action details' item ID is the stored policy's ID.
				    int policyID = job.getActionDetails().getItemID();
				    returnCode = applyPolicy(policyID, job.getActionJobID());
					// The last pushed policy is recorded and persisted only after a successful
					// push, so a failed or cancelled push keeps the previous value.
					if (returnCode == 0) {
						setLastPushedPolicyID(policyID);
						update();
					}
				}
				break;
			case CommandConstants.APPLY_RESPONSE_FILE:
			    {
	                // Role ID 11 is refused a response file: the job fails with 2, and the break
	                // skips applyResponseFile.
	                if(this.getRoleID() == 11){
	                     Object [] errors = {getSensorNameWithID()};
	                     BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
	                             "IssEngine.CannotApplyResponseFileToISDataExtractor", errors);
	                     CCEngine.display(message.renderMessage());
	                     setActionJobResult(message.renderMessage());
	                     returnCode = 2;
	                     break;
	                }
	                int responseFileID = job.getActionDetails().getItemID();
					returnCode = applyResponseFile(responseFileID, job.getActionJobID());
					
					break;
			    }
			case CommandConstants.ACQUIRE_MASTER_CONTROLLER:
				// The three master-controller commands are passed to inherited methods and use
				// their return codes as they are.
				returnCode = acquireMaster();
				break;
			case CommandConstants.REVOKE_MASTER_CONTROLLER:
				returnCode = revokeMaster();
				break;
			case CommandConstants.RELEASE_MASTER_CONTROLLER:
				returnCode = releaseMaster();
				break;
			// An action type neither switch handles fails at once with 2, naming the sensor and
			// the command; it returns directly, so no audit entry is written.
			default: {
				Object [] errors = {ServerSideRoleManager.getInstance().
                                    getSensor(this.getRoleID()).getName(),
									CommandConstants.getName(actionType)};
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
						"IssComponent.InvalidActionType", errors); 
				setActionJobResult(message.renderMessage());
				return 2;
				}
		} // switch
		// Auditing runs only for successful jobs of types 3, 4, 6 and 10. The inner switch writes
		// an entry only for policy and response-file pushes, so the other listed types build the
		// map and record nothing.
		if (returnCode == 0 && 
		    (actionType == 3
		    || actionType == 4
		    || actionType == 6
		    || actionType == 10)) {
		    //add audit trail only for successful case
		    ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		    HashMap map = new HashMap();
		    // Audit keys come from localized bundle text, so the map holds display labels as keys,
		    // not fixed identifiers.
		    map.put(BundleMessage.renderMessage(CCEngine.getBundleFileName(), "Audit.ActionJobID"), Integer.toString(job.getActionJobID()));
		    // A job aimed at a single component records the sensor name; otherwise a group job
		    // records the group path; if both IDs are 0, neither entry is added.
		    if (job.getComponentID() != 0) {
		    	map.put(bundle.getString("Audit.SensorName"), this.getSensorName());
		    }
		    else if (job.getComponentGroupID() != 0) {
		    	String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(job.getComponentGroupID());
		    	map.put(bundle.getString("auditEntityGroupPath"), groupPath);
		    }
		    // The action job ID is stored a second time under the scheduled-job label.
		    map.put(BundleMessage.renderMessage(CCEngine.getBundleFileName(), "Audit.ExecutingScheduledJob"), 
		    		Integer.toString(job.getActionJobID()));
		    switch (actionType) {
			    case CommandConstants.APPLY_POLICY : {
			    	// A policy pushed through a group command is audited as a group apply; a
			    	// direct push is audited as an agent apply.
			    	if (job.isGroupCommand()) {
			    		AuditManager.addAuditEntry(AuditConstant.GROUP_POLICY_APPLY, CCEngine.getEngineUserName(), map);
			    	}
			    	else {
			    		AuditManager.addAuditEntry(AuditConstant.AGENT_POLICY_APPLY, CCEngine.getEngineUserName(), map);
			    	}
			    	break;
			    }
			    case CommandConstants.APPLY_RESPONSE_FILE : {
			    	AuditManager.addAuditEntry(AuditConstant.AGENT_RESPONSE_UPDATE, CCEngine.getEngineUserName(), map);
			    	break;
			    }
		    } // switch
		} // if
		// Collapses every other code into 2, keeping 0 and 1; for example, an SDK error code 5 or
		// the initial -1 both come back as 2.
		if (returnCode != 0 && returnCode != 1) {
            returnCode = 2;
        } // if
		return returnCode;
	}
    
	/**
	 * Applies the stored policy with the given ID to this engine.
	 * @param policyID
	 */
    public int applyPolicy(int policyID, int jobID) {
        // Pushes with an empty prefix, which the file-based overload passes on to the SDK.
        return this.applyPolicy(policyID, jobID, "");
    }
    
	/**
	 * Loads the policy record, writes it to a temp file for this job, pushes that file, and, if
	 * the sensor changed the file, writes the new bytes back to the database. Returns 0, 1 when
	 * cancelled, the SDK code on a push failure, or 2 on any exception.
	 */
	public int applyPolicy(int policyID, int jobID, String prefix) {
        int iReturnCode = 2;
		try {
			LegacyPolicyDAO policy = new LegacyPolicyDAO(policyID);
            
			// A policy flagged as deleted (any nonzero value) fails with 2 before any file is
			// written.
			if (policy.getDeleted() != 0) {
				setActionJobResult(CCEngine.getResourceBundle().getString(
                                   "IssComponent.PolicyWasDeleted"));
                return 2;
			} // if
			
            String strPolicyName = getTempFilename(policy);

            // The temp directory is per job ID, so concurrent jobs on different IDs write to
            // different directories.
            String tempDir = getTempDirectory(jobID);
            File fileTempDir = new File(tempDir);
            // Creates the directory if it is missing; if a plain file holds that path, it is
            // deleted and replaced by a directory. The result of mkdir is not checked.
            if(!fileTempDir.exists()){
                fileTempDir.mkdir();
            }
            else{
                if(fileTempDir.isFile()){
                    boolean success = fileTempDir.delete();
                    if(success){
                        fileTempDir.mkdir();
                    }
                }
            }
			
			// The path is joined by plain concatenation, so the directory string must already end
			// with a separator.
			String tempFileName = tempDir + strPolicyName;
			
			policy.writeToFile(tempFileName);

            // Cancellation is checked after the file is written and before the push, so a
            // cancelled job leaves the temp file in place and returns 1.
            if(checkJobForCancel()){
                return 1;
            } // if
			
            //the sensor may rewrite the policy file; keep the database copy in sync
            byte []beforePush = getBytesFromFile(tempFileName);
            // Calls the file-based overload, which sets the job result text and returns the SDK's
            // code.
            iReturnCode = applyPolicy(tempFileName, prefix);
            if (iReturnCode == 0) {
                byte []afterPush = getBytesFromFile(tempFileName);
                // A byte-for-byte difference after a successful push means the sensor rewrote the
                // file; the stored binary content and its checksum are then replaced with the new
                // bytes.
                if (java.util.Arrays.equals(beforePush, afterPush) == false) {
                    CCEngine.debug(this, "Policy is updated by the sensor, update the database record.");
                    BinaryDataDAO bdd = new BinaryDataDAO(policy.getBinaryDataID());
                    bdd.setContent(afterPush);
                    bdd.setChecksum(IssChecksum.getChecksum(afterPush));
                    bdd.update();
                    afterPush = null;
                }
                else {
                    CCEngine.debug(this, "Policy is not updated by the sensor,no need to update the database.");
                }
            }
            // Drops references to the file buffers and the record so they can be collected while
            // the job object lives on.
            beforePush = null;
			policy = null;
		} catch(IOException ioe){
            Object [] errors = {ioe.getMessage()};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.IOExceptionWhileApplyPolicyFile", errors);
            CCEngine.display(message.renderMessage());
            setActionJobResult(FAILED+message.renderMessage());
            iReturnCode = 2;
        }
		catch(Throwable t){
		    CCEngine.error(this, t.getMessage());
		    setActionJobResult(FAILED+t.getMessage());
		    iReturnCode = 2;
		}
        return iReturnCode;
	}
    
    /**
     * Text placed before the success or failure message in the file-based apply methods; it starts
     * empty, and nothing in this class changes it.
     */
    protected String strPreviousError = "";
	
	/**
	 * Pushes the named file with an empty prefix.
	 */
	public int applyPolicy(String strFileName) {
        return this.applyPolicy(strFileName, "");
    }
    
    /**
     * use policy file name for jni call.
     * @param strFileName
     * @return 0 on success, otherwise the sensor error code
     */
	public int applyPolicy(String strFileName, String strSfmPrefix) {
        int returnCode = -1;
        Object [] error = {getSensorNameWithID()};
        BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                "IssComponent.ApplyingPolicy" ,
                error);
        CCEngine.debug(this, msg.renderMessage());
        setActionJobResult(msg.renderMessage()); 
        IssdkEngine issdkEngine = ((IssdkEngine)issdkComponent);
        // The cast assumes the component wrapper was built as an IssdkEngine by
        // createIssdkComponent.
        returnCode = issdkEngine.applyPolicyFile(strFileName, strSfmPrefix);

        if(returnCode == 0)  {
            Object [] errors = {getSensorNameWithID()};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ApplyPolicySuccess", errors);
            CCEngine.debug(this, message.renderMessage());
            setActionJobResult(strPreviousError+message.renderMessage());
            // Status-change handling runs only after a successful push.
            onStatusChanged();
        }
        else {
            Object [] errors = {getSensorNameWithID(),
                                issdkComponent.getErrorMessage(returnCode)};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ApplyPolicyFailed", errors);
            CCEngine.display(message.renderMessage());
            setActionJobResult(strPreviousError+message.renderMessage());
        }
        return returnCode;
    }

	/**
	 * Follows the same load, write, cancel-check and push sequence as the ID-based applyPolicy,
	 * but for a response record. A changed file is not written back, and the last response ID is
	 * stored on success instead.
	 */
	public int applyResponseFile(int responseFileID, int jobID) {
        int iReturn = 2;
        try {
            ResponseDAO response = new ResponseDAO(responseFileID);
    
            // A deleted response record fails with 2 before any file is written.
            if (response.getDeleted() != 0) {
                setActionJobResult(CCEngine.getResourceBundle().getString(
                                   "IssComponent.ResponseWasDeleted"));
                return 2;
            } // if
            
            String strResponseName = getTempFilename(response);
            String tempDir = getTempDirectory(jobID);
            File fileTempDir = new File(tempDir);
            // Uses the same directory preparation as the policy path: create the directory if
            // missing, or replace a plain file that sits at the path.
            if(!fileTempDir.exists()){
                fileTempDir.mkdir();
            }
            else{
                if(fileTempDir.isFile()){
                    boolean success = fileTempDir.delete();
                    if(success){
                        fileTempDir.mkdir();
                    }
                }
            }
            
            String tempFileName = tempDir + strResponseName;
            response.writeToFile(tempFileName);
            // Cancelling after the file is written returns 1 without pushing.
            if(checkJobForCancel()){
                return 1;
            } // if
            
            iReturn = applyResponseFile(tempFileName);
            if (iReturn == 0) {
                //the last response ID is only set after a successful push
                getComponentDAO().setLastResponseID(responseFileID);
                update();
            }
        } catch(IOException ioe) {
            Object [] errors = {ioe.getMessage()};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.IOExceptionWhileApplyResponseFile", errors);
            CCEngine.display(message.renderMessage());
            setActionJobResult(message.renderMessage());
            iReturn = 2;
        } catch(DBSException dbse) {
            Object [] errors = {getSensorNameWithID()};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssEngine.ResponseFileIDNotFound", errors);
            CCEngine.display(message.renderMessage());
            setActionJobResult(message.renderMessage());
            iReturn = 2;
        } catch (Throwable t) {
            CCEngine.error(this, t.getMessage(), t);
            setActionJobResult(FAILED+t.getMessage());
        }
        return iReturn;
    }

    /**
     * use file name for apply response file
     * @param strFileName
     * @return 0 on success, otherwise the sensor error code
     */
    public int applyResponseFile(String strFileName) {
        
        // The initial -1 is always replaced by the SDK's return value; the "applying" result text
        // is overwritten by the outcome.
        int returnCode = -1;
        Object [] error = {getSensorNameWithID()};
        BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                "IssComponent.ApplyingResponseFile", error);
        CCEngine.debug(this, msg.renderMessage());
        setActionJobResult(msg.renderMessage());
        
        IssdkEngine issdkEngine = ((IssdkEngine)issdkComponent);
        returnCode = issdkEngine.applyResponseFile(strFileName);
        if(returnCode == 0) {
            // Only a successful push clears the temp root, so after a failure the written files
            // are kept.
            cleanupTempRoot();
            Object [] errors = {getSensorNameWithID()};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ApplyResponseFileSuccess", errors);
            CCEngine.debug(this, message.renderMessage());
            setActionJobResult(strPreviousError+message.renderMessage());
        }
        else {
            Object [] errors = {getSensorNameWithID(),
                                issdkComponent.getErrorMessage(returnCode)};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ApplyResponseFileFailed", errors);
            // Failure is only logged at debug level here, unlike a failed policy push, which is
            // displayed.
            CCEngine.debug(this, message.renderMessage());
            setActionJobResult(strPreviousError+message.renderMessage());
        }
        return returnCode;
    }

    /**
     * Announces the pause, checks for cancellation, then asks the SDK to pause. Returns 1 on
     * cancel, otherwise the SDK's code, with 0 meaning success.
     */
    public int pause() {
        int returnCode = -1;
        Object [] error = {getSensorNameWithID()};
        BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                "IssComponent.PausingSensor" ,
                error);
        CCEngine.display(msg.renderMessage());
        // Cancellation is checked after the announcement, so a cancelled job has already shown the
        // "pausing" message.
        if(checkJobForCancel())
            return 1;
        returnCode = ((IssdkEngine)issdkComponent).pauseSensor();
        if(returnCode == 0)
        {
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.PauseSensorSuccess", error);
            CCEngine.display(message.renderMessage());
            setActionJobResult(message.renderMessage());
        }
        else
        {
            Object [] errors = {getSensorNameWithID(), issdkComponent.getErrorMessage(returnCode) };
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.PauseSensorFailed", errors);
            CCEngine.display(message.renderMessage());
            setActionJobResult(message.renderMessage());
        }
        return returnCode;
    }

    /**
     * Same flow as pause, with only debug logging. On success the job result is just COMPLETED,
     * and the rendered success message is only logged.
     */
    public int resume() {
        int returnCode = -1;
        Object [] error = {getSensorNameWithID()};
        BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(),
                "IssComponent.ResumingSensor" ,
                error);
        CCEngine.debug(this, msg.renderMessage());
        if(checkJobForCancel())
            return 1;
        
        returnCode = ((IssdkEngine)issdkComponent).resumeSensor();
        if(returnCode == 0) 
        {
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ResumeSensorSuccess", error);
            CCEngine.debug(this, message.renderMessage());
            setActionJobResult(COMPLETED);
        }
        else 
        {
            Object [] errors = {getSensorNameWithID(),
                                issdkComponent.getErrorMessage(returnCode)};
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
                    "IssComponent.ResumeSensorFailed", errors);
            CCEngine.debug(this, message.renderMessage());
            // A failed resume records the FAILED prefix followed by the SDK's error text.
            setActionJobResult(FAILED+message.renderMessage());
        }
        return returnCode;
    }

    /**
     * Marks the event collector keys to be sent again when a collector is assigned (ID above 0),
     * before the inherited refresh runs.
     */
    public void refresh() {
        // an assigned event collector needs its keys sent again
        if (getEventCollectorID() > 0) { 
            this.setNeedEventCollectorKeys(true);
        }
        super.refresh();
    }

    /**
     * Sets the same key-resend flag before the inherited status refresh handles the job.
     */
    public int refreshStatus(ActionJob job) {
        if (getEventCollectorID() > 0) { 
            this.setNeedEventCollectorKeys(true);
        }
        return super.refreshStatus(job);
    } // refreshStatus
    
    /**
     * overriding this method in order to add the license information
     * to the detail rows of this engine.
     * */
    public Vector getDetailedInfo()
    {
    	// Rows are added in a fixed order. Role ID 14 leaves out the license row and the policy
    	// and response file rows.
    	Vector vecData = new Vector();
    	if (getRoleID() != 14) {
    		String strLicenseState = LicenseConstants.getLicenserStatusString(getLicenseState());
        	if(!net.talvomex.util.StringUtil.isNullOrEmpty(this.getCheckLicenseError())) {
    			strLicenseState += " - " + getCheckLicenseError(); 
    		}
        	addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseState"), strLicenseState);        	
        }
    	// Builds the status text as status, then " - " plus the waiting message, then " - " plus
    	// the state description. With no collector, it then adds " , " and the no-collector text
    	// if a description was added, or " - " and that text otherwise. For example, status S with
    	// description D gives "S - D , NoEC".
    	String	strStatus = ComponentConstants.getSensorStatusString(getStatus());
        
        if(this.isWaitForUserInteraction())
        	strStatus += " - " + m_strWaitingMessage;
        if(!net.talvomex.util.StringUtil.isNullOrEmpty(this.getStateDescription())){
        	strStatus 	+= " - " + this.getStateDescription();
        }
        
        if(getEventCollectorID() <= 0){
        	if(!net.talvomex.util.StringUtil.isNullOrEmpty(this.getStateDescription())){
        		strStatus += " , "+engineRes.getString("OtherInfoDialog.NoECassigned");
        	}
        	else{
        		strStatus += " - "+engineRes.getString("OtherInfoDialog.NoECassigned");
        	}
        }
        
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);
        
        if(getEventCollectorID() > 0)
     	   {
     		   // The event collector status suffix is chosen in order: "not managed" wins, then
     		   // "not auto-configured", else the collector's own state description. An empty
     		   // result adds no suffix.
     		   String eventCollectorStatus = ComponentConstants.getECStatusStringByID(getECStatus());
     		   String ecStateDescription = getECStateDescription();
     		   if(!isAssignedECManaged()){
     			   ecStateDescription = DETAILS_INFO_ASSIGNED_EC_NOT_MANAGED;
     		   }
     		   else if(!isAssignedECAutoConfigured()){
     			   ecStateDescription = DETAILS_INFO_ASSIGNED_EC_NOT_AUTO_CONFIGURED;
     		   }
     		   if(!net.talvomex.util.StringUtil.isNullOrEmpty(ecStateDescription)){
     			  eventCollectorStatus += " - " + ecStateDescription;  
     		   }
     		   
     		   addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventCollectorStatus"), eventCollectorStatus);
     	   }

     	addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
        addXpuStatusToDetailInfo(vecData);
     	addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), this.getLastInstalledXPU());
     	
     	if (getRoleID() != 14) {
     		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.PolicyFilename"), this.getPolicyFileName());
         	addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ResponseFilename"), this.getResponseFileName());
         }
     	addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventCollectorAssigned"), (getEventCollectorID() > 0 ? getEventCollectorName() : engineRes.getString("OtherInfoDialog.NoECassigned")));
     	
     	if(getEventCollectorID() > 0){//Only when EC is assigned, EC Keys can be displayed.
     		
     		// The key row appears only when a collector is assigned; a send error is added only
     		// when the keys are not yet installed.
     		String strECKeysReady = hasEventCollectorEncryptedKeys()? DETAILS_INFO_YES : DETAILS_INFO_NO;
     		if(!hasEventCollectorEncryptedKeys() && !net.talvomex.util.StringUtil.isNullOrEmpty(this.getSendECKeyError())){
            	strECKeysReady += " - " + this.getSendECKeyError();
            }
     		addRowToVector(vecData, DETAILS_INFO_EC_KEYS_INSTALLED, strECKeysReady);
     	}

        // The XPU date row is left out when its string is null or empty.
        if(!net.talvomex.util.StringUtil.isNullOrEmpty(getXpuDateString())){
                addRowToVector(vecData, DETAILS_INFO_XPU_DATE, this.getXpuDateString());
        }
        addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), 
						 				   OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		// These row overloads take an extra text, "Null" or "Default", used for the port value.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventPort"), getEventPort(), engineRes.getString("OtherInfoDialog.Null"));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ControlPort"), getDaemonPort(), engineRes.getString("OtherInfoDialog.Default"));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), this.getMasterConsole());
		addRowToVector(vecData, DETAILS_INFO_CONTROL_CHANNEL, getControlChannelStatusString());

		// ensure null values are replaced by empty strings.
		if(net.talvomex.util.StringUtil.isNullOrEmpty(getGUID())){
			this.setGUID("");
		}
		addRowToVector(vecData, DETAILS_INFO_ENGINE_UUID, this.getGUID());
        
		// The last-modified time is labeled GMT as printed; no time-zone conversion is done here.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy() + " at " 
				+ getLastModifiedAt() + "(GMT)");
 
		//Adding health monitored health statuses to Detail info vector
		Hashtable ht = getHealthStatusHashtable();
                if (ht != null && !ht.isEmpty()) {
                    Enumeration enumeration = ht.keys();
                    while ( enumeration.hasMoreElements() ) {
                        String key = (String) enumeration.nextElement();
                        String value = (String) ht.get(key);
                        addRowToVector(vecData, key, value);
                    }
                }
        
		
        return vecData;
    }
    
    /**
     * After a control channel opens successfully (status 0), the gigabit flag is refreshed from
     * the SDK before the inherited handler runs.
     */
    protected void onOpenControlChannelComplete(int nStatus, int nChange) {
        if (nStatus == 0) {
            setIsGigabitSensor(issdkComponent.getNeedsGigabit());
        }
        super.onOpenControlChannelComplete(nStatus, nChange);
    }
	
} // class IssEngine
