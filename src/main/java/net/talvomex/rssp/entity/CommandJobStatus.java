package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;

/**
 * Simple class for holding information about a command job for updates from the JMS server
 */
public class CommandJobStatus implements CommandJobJMSUpdate, Serializable {
    private Object identifier;
    private int iStatus;
    private int actionType;
    private int roleId;
    private int xpuType;


    /**
     * Status 5 is the only value treated as completed and status 4 the only value treated as
     * failed; any other status means neither.
     */
    public boolean isJobCompleted() {
        return iStatus == ActionJobConstants.STATUS_COMPLETED;
    }
    public boolean isJobFailed() {
        return iStatus == ActionJobConstants.STATUS_FAILED;
    }

    public int getActionType() {
        return actionType;
    }
    /**
     * Only action type 8 counts as an update job, and both XPU checks below depend on it.
     */
    public boolean isUpdateJob() {
        return getActionType() == CommandConstants.XPRESSUPDATE;
    }

    public int getRoleId() {
        return roleId;
    }
    public boolean isDatabaseJob() {
        return getRoleId() == ComponentConstants.Roles.ROLE_SP_DATABASE;
    }

    public int getXpuType() {
        return xpuType;
    }
    /**
     * The XPU type alone is not enough: type 2 or 3 counts only when the action is also an update
     * job.
     */
    public boolean isServiceRelease() {
        return isUpdateJob() && getXpuType() == 2;
    }
    public boolean isXpressUpdate() {
        return isUpdateJob() && getXpuType() == 3;
    }

    public void setXpuType(int type) {
        xpuType = type;
    }
    public void setRoleId(int id) {
        roleId = id;
    }
    public void setActionType(int action) {
        actionType = action;
    }




    /**
     * Basic constructor
     * @param identifier Object                The identifier of the job
     * @param iStatus int                      The status ID of the job
     */
    public CommandJobStatus( Object identifier,
                             int iStatus ) {
        this.identifier = identifier;
        this.iStatus = iStatus;
    }

    /**
     * The unique identifier of the Command Job
     * @return Object
     */
    public Object getIdentifier() {
        return identifier;
    }

    /**
     * Return the job execution status from ActionJobConstants
     * @return int
     */
    public int getJobStatus() {
        return iStatus;
    }

    /**
     * Return the instance of this object as a unique string for logging
     * @return String
     */
    public String toString() {
        // Throws NullPointerException if the job was built with a null identifier.
        return "JobID:"+identifier.toString()+",status:"+ ActionJobConstants.getJobStatusString(iStatus);
    }
}
