/*
 * Edits a log-download command. The dialog lists the agents the command targets and offers a
 * schedule editor, and on confirmation only the schedule chosen in that panel is written back to
 * the command.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseDirectoryPanel;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.DownloadLogsCommand;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DownloadLogsCommandOperator extends GenericCommandOperator
{
    private ChooseDirectoryPanel chooseLogsDirectoryPanel;

    public DownloadLogsCommandOperator(String actionName)
    {
        super("downloadLogs", actionName);
    }
    
    /**
     * Shows the command's own sensor list in the detail panel and seeds the schedule editor with
     * the command's current schedule.
     */
    protected JComponent getUI(TabContext context, BaseCommand command)
        throws ServiceException
    {
        DownloadLogsCommand downloadLogsCommand = (DownloadLogsCommand) command;
        List selectedAgents = downloadLogsCommand.getSensorList();
        

        CommandEditPanel cmdPanel = new CommandEditPanel();
        cmdPanel.addCommandDetailPanel(19, selectedAgents);
        cmdPanel.addSchedule(((AbstractCommand)command).getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());

        return cmdPanel;
    }

    
    /**
     * The cast relies on ui being the CommandEditPanel built by getUI. Only the schedule is copied
     * back; the agent list is left as it was.
     */
    protected void commitUI(TabContext context, JComponent ui, BaseCommand command)
    {
        CommandEditPanel cmdPanel = (CommandEditPanel) ui;
        DownloadLogsCommand downloadLogsCommand = (DownloadLogsCommand) command;
        downloadLogsCommand.setSchedule(cmdPanel.getSchedule());
    }


  
  
}
