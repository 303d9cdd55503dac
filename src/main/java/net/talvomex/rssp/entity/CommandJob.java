/*
 * Holds the state of one command job run as a serializable value object: identifiers, the command
 * type, scheduling data, status and result text. The shorter constructor leaves the item, sensor,
 * host, role and group fields at zero or null, while the longer one fills them all. After
 * construction only the status, modifier, start time, deleted flag, host, result text and info
 * text can change. The can* methods decide which user actions a job allows purely from its command
 * type.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Date;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;

public class CommandJob implements Serializable {
    public String getActionJobInfoText() {
        return actionJobInfoText;
    }

    /**
     * Sets the extra info text that the shorter constructor, or a subclass, may leave null.
     */
    public void setActionJobInfoText(String actionJobInfoText) {
        this.actionJobInfoText = actionJobInfoText;
    }

    private String actionJobInfoText;

    /**
     * Used when only the job record is known; itemId, roleId and the group and site range ids stay
     * 0, and sensorInfo and softwareInstanceHost stay null.
     */
    public CommandJob(int iActionJobID,int iActionDetailID,int iComponentID,int iActionType,String sLastModifiedBy,Date dtStartDateTime,int iStatus,int iDeleted,int iFreqType,boolean bRecurring,String sResultText,String sActionJobInfoText)
    {
        // Boxed explicitly so that actionJobId, unlike the other ids, can also be set to null
        // through the Integer setter.
        actionJobId = new Integer(iActionJobID);
        actionDetailId = iActionDetailID;
        this.componentId = iComponentID;
        this.actionType = iActionType;
        lastModifiedBy = sLastModifiedBy;
        startDateTime = dtStartDateTime;
        actionState = iStatus;
        deleted = iDeleted;
        this.freqType = iFreqType;
        this.recurring = bRecurring;
        this.resultText = sResultText;
        this.actionJobInfoText = sActionJobInfoText;
    }

    public CommandJob(int iActionJobID,
                      int iActionDetailID,
                      int iItemID,
                      int iComponentID,
                      SensorInfo softwareInstance,
                      Host moHost,
                      int roleId,
                      int iActionType,
                      String sLastModifiedBy,
                      int componentGroupId,
                      int hostGroupId,
                      int siteRangeId,
                      Date dtStartDateTime,
                      int iStatus,
                      int iDeleted,
                      int iFreqType,
                      boolean bRecurring,
                      String sResultText,
                      String sActionJobInfoText)
    {
        actionJobId = new Integer(iActionJobID);
        actionDetailId = iActionDetailID;
        itemId = iItemID;
        this.componentId = iComponentID;
        this.sensorInfo = softwareInstance;
        this.softwareInstanceHost = moHost;
        this.roleId = roleId;
        this.actionType = iActionType;
        lastModifiedBy = sLastModifiedBy;
        this.componentGroupId = componentGroupId;
        this.hostGroupId = hostGroupId;
        this.siteRangeId = siteRangeId;
        startDateTime = dtStartDateTime;
        actionState = iStatus;
        deleted = iDeleted;
        this.freqType = iFreqType;
        this.recurring = bRecurring;
        this.resultText = sResultText;
        this.actionJobInfoText = sActionJobInfoText;
    }

    public Integer getActionJobId()
    {
        return actionJobId;
    }

    public void setActionJobId(int iActionJobID)
    {
        actionJobId = new Integer(iActionJobID);
    }

    /**
     * Accepts null, in which case getActionJobId returns null.
     */
    public void setActionJobId(Integer IActionJobID)
    {
        actionJobId = IActionJobID;
    }

    public int getActionDetailId()
    {
        return actionDetailId;
    }

    public int getItemId()
    {
        return itemId;
    }

    public SensorInfo getSensor()
    {
        return sensorInfo;
    }

    public Host getSoftwareInstanceHost()
    {
        return softwareInstanceHost;
    }

    public int getRoleId()
    {
        return roleId;
    }

    /**
     * The command type is kept in actionType, and the capability checks below switch on this
     * value.
     */
    public int getCommandId()
    {
        return actionType;
    }

    public int getComponentId()
    {
        return componentId;
    }

    public String getLastModifiedBy()
    {
        return lastModifiedBy;
    }

    /**
     * Returns the start date-time given at construction or through setStartDateTime.
     */
    public Date getRunTime()
    {
        return startDateTime;
    }

    public int getComponentGroupId()
    {
        return componentGroupId;
    }

    public int getHostGroupId()
    {
        return hostGroupId;
    }

    public int getSiteRangeId()
    {
        return siteRangeId;
    }

    public int getStatus()
    {
        return actionState;
    }

    public int getDeleted()
    {
        return deleted;
    }

    public String getResultText()
    {
        return resultText;
    }

    public boolean isRecurring()
    {
        return recurring;
    }

    public int getFreqType()
    {
        return freqType;
    }

    // action states that count as still active
    public boolean isActive()
    {
        // Any state value not in this list makes this return false; STATUS_UNKNOWN counts as
        // active.
        return (actionState == ActionJobConstants.STATUS_INITIALIZING ||
                actionState == ActionJobConstants.STATUS_PENDING ||
                actionState == ActionJobConstants.STATUS_PROCESSING ||
                actionState == ActionJobConstants.STATUS_QUEUED ||
                actionState == ActionJobConstants.STATUS_ONHOLD ||
                actionState == ActionJobConstants.STATUS_PAUSING ||
                actionState == ActionJobConstants.STATUS_PAUSED ||
                actionState == ActionJobConstants.STATUS_UNKNOWN
                );
    }

    /**
     * Null only if it was set to null through setActionJobId(Integer), because both constructors
     * box an int.
     */
    private Integer actionJobId;
    private int actionDetailId;
    private int itemId;
    private int componentId;
    private SensorInfo sensorInfo;
    private Host softwareInstanceHost;
    private int roleId;
    private int actionType;
    private String lastModifiedBy;
    private int componentGroupId;
    private int hostGroupId;
    private int siteRangeId;
    private Date startDateTime;
    /**
     * Holds one of the ActionJobConstants status values, which isActive tests against the states
     * it treats as active.
     */
    private int actionState;
    private int deleted;
    /**
     * Stored alongside recurring and returned as given; nothing here ties the two values together.
     */
    private int freqType;
    private boolean recurring;
    private String resultText;


    /**
     * Changing the state directly changes the result of isActive, and no transition between states
     * is checked.
     */
    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public void setLastModifiedBy(String lastModifiedBy){ this.lastModifiedBy = lastModifiedBy; }


    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * Replaces the host set by the longer constructor; there is no matching setter for sensorInfo.
     */
    public void setHost(Host host) {
        this.softwareInstanceHost = host;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public boolean canJobBeCanceled() {
        // Switch cases need compile-time constants, so each CommandConstants value used here is a
        // constant int. Any command not listed falls through to the default of true.
        switch (getCommandId()) {
            case CommandConstants.REGISTER_SENSOR:
            case CommandConstants.REFRESH_LICENSE:
            case CommandConstants.ANALYSIS_DATA_EXPORT:
            case CommandConstants.SEND_PHONE_HOME:
            case CommandConstants.CASCADE_AGENT_BUILD: return false;
        }
        return true;
    }

    /**
     * Uses the same exclusions as canJobBeCanceled except ANALYSIS_DATA_EXPORT, so an export job
     * can have its schedule edited but cannot be canceled.
     */
    public boolean canEditSchedule()  {
        switch (getCommandId()) {
            case CommandConstants.REGISTER_SENSOR:
            case CommandConstants.REFRESH_LICENSE:
            case CommandConstants.SEND_PHONE_HOME:
            case CommandConstants.CASCADE_AGENT_BUILD: return false;
        }
        return true;
    }

    /**
     * Has the broadest exclusion list, adding APPLY_PROPERTY_FILE, FO_EXPORT and FO_IMPORT to
     * those of canEditSchedule.
     */
    public boolean canRerunSchedule() {
        switch (getCommandId()) {
            case CommandConstants.APPLY_PROPERTY_FILE:
            case CommandConstants.REGISTER_SENSOR:
            case CommandConstants.REFRESH_LICENSE:
            case CommandConstants.FO_EXPORT:
            case CommandConstants.FO_IMPORT:
            case CommandConstants.SEND_PHONE_HOME:
            case CommandConstants.CASCADE_AGENT_BUILD: return false;
        }
        return true;
    }

    /**
     * Only REMOTE_SCAN jobs can be paused; every other command returns false.
     */
    public boolean canPause() {
        switch (getCommandId()) {
            case CommandConstants.REMOTE_SCAN: return true;
        }
        return false;
    }

    /**
     * Mirrors canPause, so a job that can be paused can also be resumed.
     */
    public boolean canResumse() {
        switch (getCommandId()) {
            case CommandConstants.REMOTE_SCAN: return true;
        }
        return false;
    }
}
