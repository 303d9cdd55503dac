/*
 * Wraps a persisted action record and exposes its fields by delegating each getter and setter to
 * the held ActionDetailsDAO, which also performs add, update and delete. The static methods pull
 * records from the DAO layer and keep only those whose action type
 * CommandConstants.forSensorController accepts. dispatchActions takes the due records from
 * getActionDetailsDue, recomputes and stores each one's next run date through updateNextRunDate,
 * then creates an ActionJob for it. On the startup path, updateNextRunDate also moves or retires
 * the record's pending job to match the new date.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleException;

public class ActionDetails {

  /**
   * Shared by the debug schedule table and toString; the pattern gives 24-hour time with seconds.
   */
  private static DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int getRoleID() {
		return actionDetailsDAO.getRoleID();
	}

	/**
	 * Backing record; the field accessors below read or write through it, so changes reach the
	 * database only when update or add is called.
	 */
	private ActionDetailsDAO actionDetailsDAO = null;
	
	public String getScanTypeString() {
		return CommandConstants.getName(getActionType());
	}

	public ActionDetails() throws DBSException {
		actionDetailsDAO = new ActionDetailsDAO();
	}
	
	public ActionDetails(int actionDetailsID) throws DBSException {
		actionDetailsDAO = new ActionDetailsDAO(actionDetailsID);
	}
	
	public ActionDetails(ActionDetailsDAO actionDetailsDAO) throws DBSException {
			this.actionDetailsDAO = actionDetailsDAO;
	}

	public static Vector getAllActionDetails() throws DBSException {
		Vector vecAllActionDetails = new Vector();
		Vector vecDAOs = ActionDetailsDAO.getAllActionDetailsDAO();
		Iterator iterator = vecDAOs.iterator();
		ActionDetailsDAO dao = null;
		while (iterator.hasNext()) {
			dao = (ActionDetailsDAO)iterator.next();
			// Records whose action type fails this test are left out of the returned Vector.
			if(CommandConstants.forSensorController(dao.getActionType())){
				vecAllActionDetails.add(new ActionDetails(dao));
			}
		}
		
		return vecAllActionDetails;
	}
		
	public void update() throws DBSException {
		actionDetailsDAO.update();
	}
	
	public void add() throws DBSException {
		actionDetailsDAO.add();
	}
	
	public void delete() throws DBSException {
		actionDetailsDAO.delete();
	}

	/** 
	 *	dispatches all actions that are due,
	 *  advancing the next run date of each and creating an ActionJob for it
	 */
	public static long dispatchActions() throws DBSException {
		// Counts the records handled; each due record adds one whether or not it recurs.
		long cscnDispatched = 0;
		Vector allDueFound = getActionDetailsDue();
		Enumeration enumeration = allDueFound.elements();
		ActionDetails scnd = null;
		while (enumeration.hasMoreElements()) {
			scnd = (ActionDetails)enumeration.nextElement();
			// The next run date is recomputed and saved before the job is created, so a recurring
			// action moves to its next slot and a record without a schedule gets a null date.
			scnd.updateNextRunDate();
			ActionJob.createActionJob(scnd);
			cscnDispatched ++;
		}
		
		return cscnDispatched;
	}

	public static Vector getActionDetailsDue() throws DBSException {
		Vector vctActionDetailsDue = new Vector();
		Vector vctSchedule = new Vector();
		CCEngine.debug("Getting ActionDetailsDue - started");
    long lStart = System.currentTimeMillis();
		// The query is scoped to this engine's core component ID; the elapsed time around it is
		// written to the debug log.
		Enumeration enumeration = ActionDetailsDAO.getActionDetailsDue(CCEngine.getSPCoreComponentID());
    long lComplete = System.currentTimeMillis();
		CCEngine.debug("Getting ActionDetailsDue - completed in " + (lComplete - lStart) + " milli seconds");
		ActionDetails ad = null;
		while (enumeration.hasMoreElements()) {
			ActionDetailsDAO dao = (ActionDetailsDAO)enumeration.nextElement();
			if(!(CommandConstants.forSensorController(dao.getActionType()))){
				continue;
			}
			ad = new ActionDetails(dao);
			vctActionDetailsDue.add(ad);
			
			// In debug mode each due record also becomes a row of text for the diagnosis window:
			// ID, next run date, group and component IDs (empty when not above zero), sensor name,
			// scan type name and the action-specific cells that follow.
			if ( CCEngine.DEBUG() ) {
				Vector vctOneRow = new Vector();
				vctOneRow.addElement(Integer.toString(ad.getActionDetailsID()));
				Calendar cal = ad.getNextRunDate();
				vctOneRow.addElement(dateFormatter.format(cal.getTime()));
				if ( ad.getComponentGroupID() > 0 ) vctOneRow.addElement(Integer.toString(ad.getComponentGroupID()));
				else vctOneRow.addElement("");
				if ( ad.getComponentID() > 0 ) vctOneRow.addElement(Integer.toString(ad.getComponentID()));
				else vctOneRow.addElement("");
			  vctOneRow.addElement(ServerSideRoleManager.getInstance().getSensor(ad.getRoleID()).getName());
				vctOneRow.addElement(ad.getScanTypeString());
				// Policy-based types add the policy name and response-file actions add the
				// response name; other types add nothing here.
				if ((ad.getActionType() == CommandConstants.REMOTE_SCAN) || (ad.getActionType() == CommandConstants.APPLY_POLICY))
					vctOneRow.addElement("Policy:" + ad.getPolicyName());
				else if ((ad.getActionType() == CommandConstants.APPLY_RESPONSE_FILE))
					vctOneRow.addElement("Response:" + ad.getResponseName());
				// This test is separate from the chain above, so every row gets one more cell: the
				// item number for property-file actions, otherwise an empty string.
				if (ad.getActionType() == CommandConstants.APPLY_PROPERTY_FILE)
					vctOneRow.addElement("Property:#" + ad.getItemID());
				else
					vctOneRow.addElement("");
				
				vctSchedule.add(vctOneRow);
			}
		}
		
		// The header row uses localized labels from the engine's resource bundle and is sent with
		// the collected rows only in debug mode.
		if ( CCEngine.DEBUG() ) {
		 	Vector vctHeader = new Vector();
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.ScheduleID"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.NextRunDate"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.GroupID"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.SensorID"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.SensorType"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.ActionType"));
		 	vctHeader.addElement(CCEngine.getResourceBundle().getString("ActionDetails.PolicyFileName"));
		 	DiagnosisGUI.updateSchedule(vctHeader, vctSchedule);
		}

		return vctActionDetailsDue;
	}

	/**
	 *	makes sure the next run date and time is calculated and ready to use
	 */
	public void updateNextRunDate(boolean bStartup) throws DBSException {
		GregorianCalendar calendar = null;
		
		// A schedule ID of zero or less means a one-off action; calendar stays null and the stored
		// next run date is cleared.
		if (getScheduleID() > 0) {
	    try {
	  		Schedule schedule = new Schedule(getScheduleID());
	  		// Frequency type 6 leaves calendar null just as a one-off does.
	  		if(schedule.getFreqType() == 6){
	  			//this frequency type is never run, so it has no next run date
	  		}else{
	  			// A null result from the schedule item likewise leaves no next run date.
	  			ScheduleCalendar sc = schedule.getScheduleItem().getNextRunDate();
		  		if (sc != null) calendar = sc.getCalendar();  
	  		}
	  		
	    } catch (ScheduleException se) {
	    	// A schedule failure is logged and the next run date is cleared instead of the
	    	// exception being passed on.
	    	CCEngine.error("ScheduleException in updating nextRunDate of ActionDetails:" + getActionDetailsID() + "." + se.getMessage(), se);
	    	calendar = null;
	    } catch (Throwable t) {
	    	// Any other failure is logged too; calendar keeps whatever value it had, and the
	    	// method still saves it below.
	    	CCEngine.error(t.getMessage(), t);
	    }
		}
		
		// The new date is stored on the DAO and written at once with update, which may throw
		// DBSException to the caller.
		setNextRunDate(calendar);
		update();
		// Only the startup path adjusts the pending job; dispatchActions calls the no-argument
		// form and skips it.
		if(bStartup){
			processPendingJobRecord(calendar);
		}
	}

	/**
	 *	makes sure the next run date and time is calculated and ready to use
	 */
	public void updateNextRunDate() throws DBSException {
		updateNextRunDate(false);
	}

	/**
	 * Same test updateNextRunDate uses to decide whether a schedule applies.
	 */
	public boolean isRecurrent() {
		return getScheduleID() > 0;
	}
	
	public ActionJobDAO getPendingActionJob() throws DBSException{
		ActionJobDAO pendingJob = null;
		
		pendingJob = ActionJobDAO.getPendingActionJob(getActionDetailsID());
    
		// If no pending job is found, waits five seconds and queries once more; an interrupt just
		// cuts the wait short, and null is returned if the second query also finds nothing.
		if(pendingJob == null){
      try {                                           //try one more time
        Thread.sleep(5000);
      }catch(InterruptedException ie){}
      
      pendingJob = ActionJobDAO.getPendingActionJob(getActionDetailsID());	    
		}
		
		return pendingJob;
	}
	
	public void processPendingJobRecord(GregorianCalendar calendar){
		try{
			ActionJobDAO pendingJob = getPendingActionJob();
			if(pendingJob != null){
				// With no next run date the pending job is marked deleted with a localized reason.
				if(calendar == null){
					pendingJob.setJobState(ActionJobConstants.STATUS_DELETED);
					pendingJob.setResult(CCEngine.getResourceBundle().getString("ActionDetails.PendingJobDeleted"));
					pendingJob.update();
				}else{
					// Otherwise the job's start time is moved to the new next run date.
					pendingJob.setJobStartDateTimeCalendar(calendar);
		  		pendingJob.update();
				}
			}
		}catch(DBSException dbse){
			// Database errors are logged, not thrown, so the already saved update of the action
			// itself is kept.
			CCEngine.error("Failed to get/update/delete pending job for ActionDetails #" + getActionDetailsID() + "." + dbse.getMessage(), dbse);
		}
	}
	
	public String toString() {
		StringBuffer output = new StringBuffer();
		output.append("ActionDetailsID:" + getActionDetailsID() + ",");
		output.append("ActionType:" + getActionType() + ",");
		output.append("ComponentID:" + getComponentID() + ",");
		output.append("HostID:" + getHostID() + ",");
		output.append("ComponentGroupID:" + getComponentGroupID() + ",");
		output.append("HostGroupID:" + getHostGroupID() + ",");
		output.append("ItemID:" + getItemID() + ",");
		output.append("ScehduleID:" + getScheduleID() + ",");
		// Shows an empty date when the next run date is null, as it is for one-off actions.
		output.append("NextRunDate:" + (getNextRunDate() == null ? "" : dateFormatter.format(getNextRunDate().getTime())));
		
		return output.toString();
	}


	/**
	 * Two instances are equal when their action details IDs match, regardless of other fields;
	 * null and other types are never equal.
	 */
	public boolean equals(Object object) {
	  if ( object != null ) {
	  	if ( object instanceof ActionDetails ) {
	  		return getActionDetailsID() == ((ActionDetails)object).getActionDetailsID();
	  	}	
	  }
	  
	  return false;
  }


	/*
	 * Following methods are to wrap ActionDetailsDAO
	 */
	 
	public void setLastModifiedAt(String strDateTime) {
		actionDetailsDAO.setLastModifiedAt(strDateTime);
	}

	public String getLastModifiedAt() {
		return actionDetailsDAO.getLastModifiedAt();
	}

	public void setScheduledBy(String scheduledBy) {
		actionDetailsDAO.setScheduledBy(scheduledBy);
	}

	public String getScheduledBy() {
		return actionDetailsDAO.getScheduledBy();
	}

	public void setPrincipalIdList(String idlist) {
		actionDetailsDAO.setPrincipalIdList(idlist);
	}

	public String getPrincipalIdList() {
		return actionDetailsDAO.getPrincipalIdList();
	}

	public void setLastModifiedBy(String modifiedBy) {
		actionDetailsDAO.setLastModifiedBy(modifiedBy);
	}

	public String getLastModifiedBy() {
		return actionDetailsDAO.getLastModifiedBy();
	}
	
	public GregorianCalendar getNextRunDate() {
		return actionDetailsDAO.getNextRunDate();
	}

	public void setNextRunDate(GregorianCalendar cal) {
		actionDetailsDAO.setNextRunDate(cal);
	}

	public void setDeleted(int deleted) {
		actionDetailsDAO.setDeleted(deleted);
	}

	public void setSuspended(boolean suspended) {
		actionDetailsDAO.setSuspended(suspended);
	}
	
	public void setSuspended(int suspended) {
		actionDetailsDAO.setSuspended(suspended);
	}

	public void setDeleted(boolean deleted) {
		actionDetailsDAO.setDeleted(deleted);
	}
	
	public int getComponentGroupID() {
		return actionDetailsDAO.getComponentGroupID();
	}

	public void setComponentGroupID(int componentGroupID) {
		actionDetailsDAO.setComponentGroupID(componentGroupID);
	}
	
	public void setHostGroupID(int hostGroupID) {
		actionDetailsDAO.setHostGroupID(hostGroupID);
	}

	public int getHostGroupID() {
		return actionDetailsDAO.getHostGroupID();
	}

	public void setComponentID(int componentID) {
		actionDetailsDAO.setComponentID(componentID);
	}

	public int getComponentID() {
		return actionDetailsDAO.getComponentID();
	}

	public int getHostID() {
		return actionDetailsDAO.getHostID();
	}

	public void setHostID(int hostID) {
		actionDetailsDAO.setHostID(hostID);
	}

	public int getProductID() {
		return actionDetailsDAO.getProductID();
	}

	public void setProductID(int productID) {
		actionDetailsDAO.setProductID(productID);
	}

	public int getItemID() {
		return actionDetailsDAO.getItemID();
	}
	
	public void setItemID(int itemID) {
		actionDetailsDAO.setItemID(itemID);
	}

	public int getScheduleID() {
		return actionDetailsDAO.getScheduleID();
	}

	public void setScheduleID(int scheduleID) {
		actionDetailsDAO.setScheduleID(scheduleID);
	}

	public int getActionDetailsID() {
		return actionDetailsDAO.getActionDetailsID();
	}

	public int getActionType() {
		return actionDetailsDAO.getActionType();
	}

	public void setActionType(int actionType) {
		actionDetailsDAO.setActionType(actionType);
	}

	public String getPolicyName() {
		return actionDetailsDAO.getPolicyName();
	}

	public void setPolicyName(String name) {
		actionDetailsDAO.setPolicyName(name);
	}

	public String getArguments() {
		return actionDetailsDAO.getArguments();
	}
	
	public void setArguments(String args) {
		actionDetailsDAO.setArguments(args);
	}

	public String getHostIPAddress() {
		return actionDetailsDAO.getHostIPAddress();
	}

	public String getResponseName()
	{
		return actionDetailsDAO.getResponseName();
	}
	
	public void setResponseName(String name)
	{
		actionDetailsDAO.setResponseName(name);
	}
}
