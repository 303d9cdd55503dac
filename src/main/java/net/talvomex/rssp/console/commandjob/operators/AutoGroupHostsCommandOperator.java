/*
 * Builds the edit dialog contents for an auto-group command. These are a detail panel describing
 * the target site range and a schedule editor seeded with the command's schedule in the console's
 * time zone and date format.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.grouping.AutoGroupActionStrategyImpl;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AutoGroupHostsCommandOperator extends GenericCommandOperator
{
    public AutoGroupHostsCommandOperator( String actionName )
    {
        super("AutoGroupHosts", actionName);
    }

    /**
     * The site range is resolved from the command's stored id, and its text describes the action
     * in the detail panel.
     */
    protected JComponent getUI( TabContext context, BaseCommand command )
    throws ServiceException
    {
        AutoGroupHostsCommand autoGroupHostsCommand = (AutoGroupHostsCommand) command;

        CommandEditPanel cmdPanel = new CommandEditPanel();
               
        // The id is passed as an int, so the command must hold a site range id when this runs.
        SiteRangeItem siteRange = getSiteRangeItem(context, autoGroupHostsCommand.getSiteRangeId());

        cmdPanel.addCommandDetailPanel(
            autoGroupHostsCommand.getCommandId(), 
            new AutoGroupActionStrategyImpl(siteRange.toString()));                       

        cmdPanel.addSchedule(autoGroupHostsCommand.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
        return cmdPanel;
    }
    
    /**
     * Resolves the range through the context's site-range lookup.
     */
    private SiteRangeItem getSiteRangeItem(TabContext context, int id)
    {
    	return context.getSiteRange(id);
    }
}
