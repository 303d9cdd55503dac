/*
 * Progress message for one action job, whose id is kept as an Integer and compared by
 * FailoverBaseCommand.jmsUpdate against a command's identifier. updateCompletedUnits replaces the
 * completed count rather than adding to it.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class FailoverJobStatus implements CommandJobJMSUpdate, Serializable {
	
	private Object id;
	private int 
		completedUnits = 0,
		totalUnits = 0,
		iActionType = 0;

	private boolean bJobCompleted = false;
	
	public boolean isJobCompleted() {
		return bJobCompleted;
	}
	public void setJobCompleted(boolean bool) {
		bJobCompleted = bool;
	}
	public int getActionType() {
		return iActionType;
	}
	public void setActionType(int type) {
		iActionType = type;
	}
	public FailoverJobStatus(int actionJobID) {
		
		id = new Integer(actionJobID);
	}

	public Object getIdentifier() {
		return id;
	}

	public int getCompletedUnits() {
		return completedUnits;
	}

	public void updateCompletedUnits(int units) {
		completedUnits = units;
	}

	public void setTotalUnits(int units) {
		totalUnits = units;
	}

	public Integer getProgress() {
		Integer progress = 0;
		
		// Both counts must be positive, else 0; otherwise the percentage is truncated, so 1 of 3
		// units gives 33.
		if (totalUnits > 0 && completedUnits > 0) {
			//Truncate to lowest integer value.
			progress = new Integer(new Double(((double)completedUnits/(double)totalUnits) * 100).intValue());
		}
		
		return progress;
	}
}
