/*
 * Command that sends user-defined files, named by an id string, either to a sensor list or to a
 * group filtered by sensor type. The id string is stored as given and handed on through the
 * processor the command creates. It is the only field this class adds to equality.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.console.commandjob.operators.ApplyUserDefinedCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.ApplyUserDefinedCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

public class ApplyUserDefinedCommand extends GenericCommand implements Serializable 
{
	public static final int UNSET_ID = -1;
	private String fileIds;

    public ApplyUserDefinedCommand(List sensorList, String sIDs, CommandSchedule schedule)
		throws UnsupportedCommandException
	{
		super(CommandConstants.SEND_USER_DEFINED_FILE, "CommandJobObjectRenderer.configuration", sensorList, schedule);
		// The ids are held as one string and are not parsed here.
		fileIds = sIDs;
	}

	public ApplyUserDefinedCommand(Group aSensorList, Sensor typeOfSensor, String sIDs, CommandSchedule aSchedule)
		throws UnsupportedCommandException
	{
		super(CommandConstants.SEND_USER_DEFINED_FILE, "CommandJobObjectRenderer.configuration", aSensorList, typeOfSensor, aSchedule);
		fileIds = sIDs;
	}

	public String getActionName() 
	{ 
		return "iss.menu.action.applyUserDefined";
	}
	
	public boolean equals(Object o) 
	{
		if (!(o instanceof ApplyUserDefinedCommand)) return false;
        ApplyUserDefinedCommand rhs = (ApplyUserDefinedCommand)o;
		
        if (this == rhs) return true;
		if (!super.equals(rhs)) return false;				   	   
		
        // compareTo returning 0 means both id strings hold the same characters, so this matches
        // String.equals.
        return fileIds.compareTo(rhs.fileIds) == 0;
	}

	public String getIDs(){ return fileIds; }

	/**
	 * Replaces the ids after construction; equality then uses the new value.
	 */
	public void setFileIds(String fileIds) { this.fileIds = fileIds; }
	
	public CommandProcessor getCommandProcessor(ServiceFacade facade)
	{
	    return new ApplyUserDefinedCommandProcessorDbImpl(this);
	}
	
	public BaseCommandOperator getCommandOperator()
	{
		return new ApplyUserDefinedCommandOperator();
	}
}
