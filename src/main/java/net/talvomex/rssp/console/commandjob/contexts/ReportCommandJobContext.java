/*
 * Loads report command jobs for the given report templates, limited to a group node and, when
 * isShowSubtree is set, every group below it. The flag is fixed at construction and decides how
 * far getRecursiveGroupList descends before the broker query.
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

public class ReportCommandJobContext implements CommandJobContext
{
	GroupNode managedObject;
	List reportTemplateList;
	boolean isShowSubtree;

	public ReportCommandJobContext( GroupNode managedObject, List reportList, boolean isShowSubtree )
	{
		this.managedObject = managedObject;
		reportTemplateList = reportList;
		this.isShowSubtree = isShowSubtree;
	}

	public List loadCommandJobs( CommandBroker broker, Date startDate ) throws ServiceException
	{
		List reportJobs = broker.getReportCommandJobs( startDate, reportTemplateList, getRecursiveGroupList( managedObject, isShowSubtree ) );
		return reportJobs;
	}

	private List getRecursiveGroupList( GroupNode groupNode, boolean recurse )
	{
		List groupList = new ArrayList();
		groupList.add( groupNode.getGroup() );
		for( Iterator i = groupNode.getChildren().iterator(); i.hasNext(); )
		{
			Object o = i.next();
			// With recurse false no child is ever added, so the list holds only the starting
			// node's group. With true the whole subtree is walked depth first.
			if( o instanceof GroupNode && recurse )
			{
				groupList.addAll( getRecursiveGroupList( ( GroupNode ) o, recurse ) );
			}
		}
		return groupList;
	}
}
