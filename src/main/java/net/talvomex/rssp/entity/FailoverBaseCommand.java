/*
 * Base for the failover commands: every constructor tags the command with the failover renderer
 * key, processing goes to a GenericCommandProcessorDbImpl built around the command, and the
 * permission it reports is MANAGE_FAILOVER. Progress arrives from matching FailoverJobStatus
 * messages through jmsUpdate or directly through setProgress, and getProgress overrides it with
 * 100 or 0 once the job has completed or failed.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.ProgressableCommand;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.GenericCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

public abstract class FailoverBaseCommand extends GenericCommand implements ProgressableCommand {

	/**
	 * Last known percentage; it starts at 0 and is reported only while the job is neither
	 * completed nor failed.
	 */
	protected Integer progress = 0;
	
	protected FailoverBaseCommand(int commandId,
								  Group group,
								  Sensor aSensorRole, 
								  CommandSchedule schedule) 
						   throws UnsupportedCommandException {	
		
		super(commandId, "CommandJobObjectRenderer.failover", group, aSensorRole, schedule);
	}

	protected FailoverBaseCommand(int commandId,
							      List sensorList,
							      CommandSchedule schedule) 
					   	   throws UnsupportedCommandException {
		
		super(commandId, "CommandJobObjectRenderer.failover", sensorList, schedule);
	}
	
	protected FailoverBaseCommand(int commandId, 
								  CommandSchedule schedule) {

		super(commandId, "CommandJobObjectRenderer.failover", schedule);
	}

	protected FailoverBaseCommand(int commandId, 
							   	  String args,
							      List sensorList, 
							      CommandSchedule schedule) 
						   throws UnsupportedCommandException {
		
		super(commandId, "CommandJobObjectRenderer.failover", sensorList, schedule);
		
		// Runs after the superclass constructor, so the arguments are stored on an already built
		// command.
		setArguments(args);
	}
	
	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new GenericCommandProcessorDbImpl(this);
	}
	
	public void jmsUpdate(CommandJobJMSUpdate update) {
		
		// Updates of other types, or for another job, are ignored; the identifiers are compared
		// with equals.
		if (update instanceof FailoverJobStatus && update.getIdentifier().equals(getUniqueIdentifier())) {
			
			progress = ((FailoverJobStatus)update).getProgress();
		}		
	}
	 
	public Integer getProgress() {
		if (getStatus() == ActionJobConstants.STATUS_COMPLETED) {
			return new Integer(100);
		}
		else if (getStatus() == ActionJobConstants.STATUS_FAILED) {
			return new Integer(0);
		}
		else return progress;
	}
	
	public void setActionDetails(ActionDetails actionDetails) {
		super.setActionDetails(actionDetails);
	}
	
	public void setProgress(Integer progress) {
		this.progress = progress;
	}
	
	public void setProgress(String strProgress) {
		int iProgress = 0;
		try {
			
			// A null or non-numeric string makes valueOf throw NumberFormatException, which leaves
			// progress at 0.
			iProgress = Integer.valueOf(strProgress).intValue();
			
		} catch (NumberFormatException nfe) {}
		
		this.progress = new Integer(iProgress);
	}
	     
	public AclPermission getPermission() {
		return PermissionUtil.MANAGE_FAILOVER;
	}
}
