package net.talvomex.rssp.console.commandjob.operators;

import java.util.ArrayList;

import javax.swing.JComponent;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobDetailBuilder;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

/**
 * Command job creation context for abstract commands. Subclasses override the
 * UI methods to provide command-specific functionality.
 */
public abstract class AbstractCommandOperator extends BaseCommandOperator
{
	/**
	 * Label shown to the user for this operation; returned by getActionName.
	 */
	protected String actionName;

	public AbstractCommandOperator( String helpTopic, String actionName )
	{
		super( helpTopic );
		this.actionName = actionName;
	}

	/**
	 * Subclasses that implement a command derived from AbstractCommand should use this method to specialize a more descriptive msg.
	 * @param command
	 * @return String
	 */
	protected String getUITitle( BaseCommand command )
	{
		// Assumes every command handled here is an AbstractCommand; others fail with
		// ClassCastException.
		return getUITitle( ( AbstractCommand )command );
	}

	private String getUITitle( AbstractCommand command )
	{
		return CommandConstants.getName( command.getCommandId() );
	}

	/**
	 * Subclasses should override this method to add command-specific detail.
	 * @param context
	 * @param command
	 */
	protected ArrayList<Pair> getCommandSpecificDetails( TabContext context, BaseCommand command ) throws ServiceException
	{
		CommandBroker broker = (CommandBroker) context.getRemoteObject( CommandBroker.class, true );
		return getCommandSpecificDetails( (AbstractCommand)command, broker, context );
	}

	/**
	 * Default adds no details; subclasses override to append pairs after the generic ones.
	 */
	protected ArrayList<Pair> getCommandSpecificDetails( AbstractCommand command, CommandBroker broker, TabContext context ) throws ServiceException
	{
		return new ArrayList<Pair>();
	}

	/**
	 * Queue up the command on the remote site.
	 * @param context
	 */
	public void issueCommand( final SiteMemento siteMemento, final TabContext context, final BaseCommand command )
	{
		// Runs off the UI thread against the memento's site; errors are shown to the user and
		// updateUI does nothing on success.
		context.executeAsynchronous( siteMemento, new AsynchronousCall( )
		{
			public Object execute() throws Exception
			{
				CommandBroker broker = (CommandBroker)context.getAppBusinessModel().getRemoteObject( CommandBroker.class, siteMemento );
				broker.issueCommand( (AbstractCommand)command );
				return null;
			}

			public void updateUI( Object result )
			{
			}

			public void onException( Throwable e )
			{
				context.showError( e );
			}
		} );
	}

	public JComponent getDetailUI( TabContext context, BaseCommand command )
	{
		CommandJobDetailBuilder builder = new CommandJobDetailBuilder( context );
		ArrayList<Pair> nameValueList = builder.collectGenericCommandDetails( (AbstractCommand)command );
		try
		{
			// If the specific details fail remotely, the panel still shows the generic details.
			nameValueList.addAll( getCommandSpecificDetails( context, command ) );
		}
		catch( RemoteSiteException ex )
		{
			// squelch for now
		}
		catch( ServiceException ex )
		{
			// squelch for now
		}

		return CommandJobDetailBuilder.buildDetailPanel( context, nameValueList );
	}

	/**
	 * Indicate the name of the action that is acknowledged to a user for this operation.
	 * @return String
	 */
	public String getActionName()
	{
		return actionName;
	}
}
