/*
 * Holds one scheduled action's identifiers, scheduling data and last result as a serializable
 * bean, with a field, a getter and a setter for each value, plus value equality and a readable
 * dump. No setter checks or copies its argument, so the object keeps exactly the references
 * callers pass, including the mutable GregorianCalendar and Date values. equals compares nearly
 * every field, and toString prints every field except principalidlist.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActionDetails implements Serializable {

	private int ID;
	private int itemID;
	private int hostID;
	private int ComponentID;
	private int hostGroupID;
	private int scheduleID;
	private int actionType;
	private int roleID;
	private String scheduledBy;
	private String lastModifiedBy;
    /**
     * Kept as one string and left out of both equals and toString, so two objects that differ only
     * here compare equal and print the same.
     */
    private String principalidlist;
	/**
	 * Stored as text rather than a date, so equals matches it character by character; two strings
	 * for the same instant written in different formats are unequal.
	 */
	private String lastModifiedAt;
	/**
	 * Held by reference. equals uses Calendar.equals, which needs the same instant and the same
	 * calendar settings such as time zone, so two calendars for one moment in different zones are
	 * unequal.
	 */
	private GregorianCalendar nextRunDate;
	/**
	 * suspended and deleted are plain ints compared by exact value; no setter limits them to any
	 * range.
	 */
	private int suspended;
	private int deleted;
	private int componentGroupID;
	private String policyName;
	private String responseName;
	private String arguments;
	private String hostIPAddress;
	private int freqencyType;
	private int actionState;
	private Date runTime;
	private String actionJobInfoText;
	private String resultText;
	/**
	 * Printed by toString but not compared in equals, so two actions that differ only in this job
	 * id are equal.
	 */
	private int actionJobID;

	public void setID(int ID) {
		this.ID=ID;
	}

	public int getID() {
		return this.ID;
	}

	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public int getHostID() {
		return hostID;
	}

	public void setHostID(int hostID) {
		this.hostID = hostID;
	}

	public int getComponentID() {
		return ComponentID;
	}

	public void setComponentID(int componentID) {
		ComponentID = componentID;
	}

	public int getHostGroupID() {
		return hostGroupID;
	}

	public void setHostGroupID(int hostGroupID) {
		this.hostGroupID = hostGroupID;
	}

	public int getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(int scheduleID) {
		this.scheduleID = scheduleID;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public String getScheduledBy() {
		return scheduledBy;
	}

	public void setScheduledBy(String scheduledBy) {
		this.scheduledBy = scheduledBy;
	}
    public String getPrincipalidlist(){
        return principalidlist;
    }
    public void  setPrincipalidlist(String idlist){
        this.principalidlist=idlist;
    }

    public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(String lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	/**
	 * Returns the stored calendar itself, so a caller that changes the returned object also
	 * changes this action's state and its equality result.
	 */
	public GregorianCalendar getNextRunDate() {
		return nextRunDate;
	}

	public void setNextRunDate(GregorianCalendar nextRunDate) {
		this.nextRunDate = nextRunDate;
	}

	public int getSuspended() {
		return suspended;
	}

	public void setSuspended(int suspended) {
		this.suspended = suspended;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getComponentGroupID() {
		return componentGroupID;
	}

	public void setComponentGroupID(int componentGroupID) {
		this.componentGroupID = componentGroupID;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName=policyName;
	}

	public String getResponseName() {
		return responseName;
	}

	public void setResponseName(String responseName) {
		this.responseName = responseName;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getHostIPAddress() {
		return hostIPAddress;
	}

	public void setHostIPAddress(String hostIPAddress) {
		this.hostIPAddress = hostIPAddress;
	}

	public int getFreqencyType() {
		return freqencyType;
	}

	public void setFreqencyType(int freqencyType) {
		this.freqencyType = freqencyType;
	}

	public int getActionState() {
		return actionState;
	}

	public void setActionState(int actionState) {
		this.actionState = actionState;
	}

	public Date getRunTime() {
		return runTime;
	}

	public void setRunTime(Date runTime) {
		this.runTime = runTime;
	}

	public String getActionJobInfoText() {
		return actionJobInfoText;
	}


	public void setActionJobInfoText(String setActionJobInfoText) {
		this.actionJobInfoText = setActionJobInfoText;
	}

	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

	public int getActionJobID() {
		return actionJobID;
	}

	public void setActionJobID(int actionJobID) {
		this.actionJobID = actionJobID;
	}

	/**
	 * Returns true only when every int field except actionJobID matches and every compared
	 * reference field is null on both sides or equal by its own equals. For example, two instances
	 * with ID 7 whose only difference is actionJobID 3 versus 4 compare equal.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof rejects null and also accepts subclasses of ActionDetails.
		if (!(o instanceof ActionDetails)) return false;

		final ActionDetails actionDetails = (ActionDetails) o;

		// The int comparisons run first and return at the first mismatch, before any reference
		// field is read.
		if (ComponentID != actionDetails.ComponentID) return false;
		if (ID != actionDetails.ID) return false;
		if (actionState != actionDetails.actionState) return false;
		if (actionType != actionDetails.actionType) return false;
		if (componentGroupID != actionDetails.componentGroupID) return false;
		if (deleted != actionDetails.deleted) return false;
		if (freqencyType != actionDetails.freqencyType) return false;
		if (hostGroupID != actionDetails.hostGroupID) return false;
		if (hostID != actionDetails.hostID) return false;
		if (itemID != actionDetails.itemID) return false;
		if (roleID != actionDetails.roleID) return false;
		if (scheduleID != actionDetails.scheduleID) return false;
		if (suspended != actionDetails.suspended) return false;

		// Each reference check treats null as equal only to null: a null here against a non-null
		// value on the other side returns false, and the reverse also returns false.
		if (actionJobInfoText != null ? !actionJobInfoText.equals(actionDetails.actionJobInfoText) : actionDetails.actionJobInfoText != null)
			return false;

		if (arguments != null ? !arguments.equals(actionDetails.arguments) : actionDetails.arguments != null)
			return false;
		if (hostIPAddress != null ? !hostIPAddress.equals(actionDetails.hostIPAddress) : actionDetails.hostIPAddress != null)
			return false;
		if (lastModifiedAt != null ? !lastModifiedAt.equals(actionDetails.lastModifiedAt) : actionDetails.lastModifiedAt != null)
			return false;
		if (lastModifiedBy != null ? !lastModifiedBy.equals(actionDetails.lastModifiedBy) : actionDetails.lastModifiedBy != null)
			return false;
		if (nextRunDate != null ? !nextRunDate.equals(actionDetails.nextRunDate) : actionDetails.nextRunDate != null)
			return false;
		if (policyName != null ? !policyName.equals(actionDetails.policyName) : actionDetails.policyName != null)
			return false;
		if (responseName != null ? !responseName.equals(actionDetails.responseName) : actionDetails.responseName != null)
			return false;
		if (resultText != null ? !resultText.equals(actionDetails.resultText) : actionDetails.resultText != null)
			return false;
		// runTime uses Date.equals, which compares millisecond values.
		if (runTime != null ? !runTime.equals(actionDetails.runTime) : actionDetails.runTime != null)
			return false;
		if (scheduledBy != null ? !scheduledBy.equals(actionDetails.scheduledBy) : actionDetails.scheduledBy != null)
			return false;
		return true;
	}

    /**
     * Builds the text by concatenation; string fields are wrapped in single quotes and a null
     * prints as the word null, while nextRunDate and runTime print through their own toString
     * output.
     */
    public String toString() {
        String retValue = "ActionDetails{" +
            "ID=" + ID + ", " +
            "itemID=" + itemID + ", " +
            "hostID=" + hostID + ", " +
            "ComponentID=" + ComponentID + ", " +
            "hostGroupID=" + hostGroupID + ", " +
            "scheduleID=" + scheduleID + ", " +
            "actionType=" + actionType + ", " +
            "roleID=" + roleID + ", " +
            "scheduledBy='" + scheduledBy + "'" + ", " +
            "lastModifiedBy='" + lastModifiedBy + "'" + ", " +
            "lastModifiedAt='" + lastModifiedAt + "'" + ", " +
            "nextRunDate=" + nextRunDate + ", " +
            "suspended=" + suspended + ", " +
            "deleted=" + deleted + ", " +
            "componentGroupID=" + componentGroupID + ", " +
            "policyName='" + policyName + "'" + ", " +
            "responseName='" + responseName + "'" + ", " +
            "arguments='" + arguments + "'" + ", " +
            "hostIPAddress='" + hostIPAddress + "'" + ", " +
            "freqencyType=" + freqencyType + ", " +
            "actionState=" + actionState + ", " +
            "runTime=" + runTime + ", " +
            "actionJobInfoText='" + actionJobInfoText + "'" + ", " +
            "resultText='" + resultText + "'" + ", " +
            "actionJobID=" + actionJobID +
            "}";
        return retValue;
    }

}
