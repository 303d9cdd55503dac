/*
 * Gathers the command jobs for a group and every group beneath it. loadCommandJobs flattens the
 * selected node's subtree into a list of groups and passes that list, with the start date, to the
 * broker's group job query.
 */
package net.talvomex.rssp.console.commandjob.contexts;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.commandjob.CommandJobContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GroupCommandJobContext implements CommandJobContext
{
	GroupNode selectedNode;

	public GroupCommandJobContext( GroupNode groupNode )
	{
		this.selectedNode = groupNode;
	}

	public List loadCommandJobs( CommandBroker broker, Date startDate ) throws ServiceException
	{
		return broker.getGroupCommandJobs( startDate, getRecursiveGroupList( selectedNode ) );
	}

	private List getRecursiveGroupList( GroupNode groupNode )
	{
		List groupList = new ArrayList();
		// The walk is pre-order: a node's own group comes before its descendants. Root A with
		// children B (holding C) and D yields A, B, C, D. Children that are not GroupNode
		// instances are skipped.
		groupList.add( groupNode.getGroup() );
		for( Iterator i = groupNode.getChildren().iterator(); i.hasNext(); )
		{
			Object o = i.next();
			if( o instanceof GroupNode )
			{
				groupList.addAll( getRecursiveGroupList( ( GroupNode ) o ) );
			}
		}
		return groupList;
	}

}
