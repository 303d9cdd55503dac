/*
 * Command that asks sensors for their evidence logs, targeting either a list of sensors or a group
 * plus a sensor type. It carries a target directory on top of the generic command data. Equality
 * adds that directory to the generic check, treating null and empty as the same. It also supplies
 * the matching operator and processor for running the command.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.DownloadLogsCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.DownloadLogsCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.util.StringUtil;

public class DownloadLogsCommand extends GenericCommand implements Serializable
{
	public static final int UNSET_ID = -1;
	
	private String m_sTargetDir;

	public DownloadLogsCommand(List sensorList, String sTargetDir, CommandSchedule schedule)
		throws UnsupportedRoleException, UnsupportedCommandException
	{
		// Passes the evidence-log command constant and a renderer key to GenericCommand along with
		// the sensors and the schedule.
		super(CommandConstants.GET_EVIDENCE_LOG, "CommandJobObjectRenderer.configuration", sensorList, schedule);
		m_sTargetDir = sTargetDir;
	}
	
	public DownloadLogsCommand(List sensorList, TimeZone currentTimeZone) throws UnsupportedCommandException
	{
		// Builds its schedule from the time zone alone, and starts with an empty target directory.
		super(CommandConstants.GET_EVIDENCE_LOG, "CommandJobObjectRenderer.configuration", sensorList, new CommandSchedule(currentTimeZone));
		m_sTargetDir = "";
	}
	
	public DownloadLogsCommand(Group sensorGroup, Sensor typeOfSensor, String sTargetDir, CommandSchedule schedule)
		throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(CommandConstants.GET_EVIDENCE_LOG, "CommandJobObjectRenderer.configuration", sensorGroup, typeOfSensor, schedule);
		m_sTargetDir = sTargetDir;
	}
	
	public String getActionName()
	{
		return "iss.menu.action.agent.downloadLogs";
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof DownloadLogsCommand))
		{
			return false;
		}
		
		DownloadLogsCommand rhs = (DownloadLogsCommand)o;
		if (this == rhs)
		{
			return true;
		}
		if (!super.equals(rhs))
		{
			return false;
		}
		// A null directory and an empty one count as equal. For example, "" against null gives
		// true.
		if (StringUtil.isNullOrEmpty(m_sTargetDir) && StringUtil.isNullOrEmpty(rhs.m_sTargetDir))
		{
			return true;
		}
		// Reached only when at least one side is non-empty, so null against a real path is
		// unequal.
		if (m_sTargetDir == null || rhs.m_sTargetDir == null)
		{
			return false;
		}
		// Plain case-sensitive string comparison of the two directories.
		return m_sTargetDir.compareTo(rhs.m_sTargetDir) == 0;
	}
	
	public String getTargetDirectory()
	{
		return m_sTargetDir;
	}
	
	public void setTargetDirectory(String targetDirectory)
	{
		m_sTargetDir = targetDirectory;
	}

    public BaseCommandOperator getCommandOperator()
    {
        return new DownloadLogsCommandOperator(getActionName());
    }

    public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade)
    {
	    // The processor is built from this command; the facade argument is not used.
	    return new DownloadLogsCommandProcessorDbImpl(this);
    }
}
