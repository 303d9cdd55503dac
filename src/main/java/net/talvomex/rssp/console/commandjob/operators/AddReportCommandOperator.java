/*
 * Lets a ReportSchedule pass through the command job operator flow, so that a new report schedule
 * can be created like other command jobs. No edit UI is supplied, the title is fixed, there is no
 * help action and every permission check passes. Issuing simply sends the schedule to the report
 * broker.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.Action;
import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;

/*
 * Adapter class that is used when operating on a report job as a command job. This is
 * used to interface a ReportSchedule to a BaseCommandOperator object.
 */
public class AddReportCommandOperator extends AbstractCommandOperator
{
	@SuppressWarnings("unused")
	private ReportTemplate reportTemplate;
	
	public AddReportCommandOperator( String actionName, ReportTemplate template )
	{
		super( "", actionName );
		this.reportTemplate = template;
	}

	protected JComponent getUI( TabContext context, BaseCommand command ) throws ServiceException
	{
		// No editor is supplied; callers of getUI receive null for report jobs.
		return null;
	}

	protected void commitUI( TabContext context, JComponent ui, BaseCommand command )
	{
	}

	@Override
	protected String getUITitle( BaseCommand command )
	{
		return "Add new Report";
	}

	@Override
	public void editCommand( TabContext context, BaseCommand command )
	{
		super.editCommand( context, command );
	}

	@Override
	public void issueCommand( final SiteMemento siteMemento, final TabContext context, final BaseCommand command )
	{
		// Unlike the inherited asynchronous issue, the schedule is created synchronously on the
		// calling thread through the current context's broker, and the site memento is not used.
		// The command must be a ReportSchedule or the cast throws.
		ReportSchedule reportJob = ( ReportSchedule )command;
		try
		{
			ReportBroker broker = (ReportBroker)context.getRemoteObject( ReportBroker.class );
			broker.createReportSchedule( reportJob );
		}
		catch( ServiceException e )
		{
			context.showError( e );
		}
	}

	@Override
	public Action getHelpAction( TabContext context, BaseCommand command )
	{
		return null;
	}

	protected boolean isPermissionGranted( BaseCommand command, TabContext context, AclPermission perm ) throws PermissionSecurityException
	{
		return true;
	}


}
