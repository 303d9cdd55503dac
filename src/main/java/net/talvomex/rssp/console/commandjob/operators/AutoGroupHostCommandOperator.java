/*
 * Supplies the detail rows for an auto-group command: a single name/value pair naming the site
 * range the command targets.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.ArrayList;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

public class AutoGroupHostCommandOperator extends GenericCommandOperator
{

    public AutoGroupHostCommandOperator( String helpTopic, String actionName )
    {
        super(helpTopic, actionName);
    }

    /**
     * Looks up the site range by the command's id through the context and labels it with the
     * localized "site range" text. The value is the range's toString. The id must be set, because
     * intValue is called on it. The returned list always holds exactly one pair.
     */
    protected ArrayList<Pair> getCommandSpecificDetails( AbstractCommand command, CommandBroker broker, TabContext context )
    throws ServiceException
    {
    	ArrayList<Pair> nameValueList = new ArrayList<Pair>();
    	AutoGroupHostsCommand autoGroupCommand = (AutoGroupHostsCommand) command; 
    	SiteRangeItem siteRangeItem = context.getSiteRange(autoGroupCommand.getSiteRangeId().intValue());
		nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.SiteRange"), siteRangeItem.toString()));
		
    	return nameValueList;                    
    }
}
