/*
 * Builds and commits the edit screen for a command that imports Active Directory groups into a
 * group. getUI loads the command's group, tests the site's Active Directory settings, fills an
 * option panel with the command's arguments and wraps it with a schedule in a CommandEditPanel;
 * commitUI later copies the arguments and schedule back into the command. The option panel is kept
 * in a field between the two calls, so commitUI relies on getUI having run first on the same
 * operator.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.asset.ADGroupActionStrategyImpl;
import net.talvomex.rssp.console.asset.ADGroupOptionPanel;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADGroupCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.StringUtil;

/**
 * Context for creation of an active directory group import to RSM groups
 */
public class ADGroupCommandOperator extends GenericCommandOperator
{
	/**
	 * Set by getUI and read by commitUI; each getUI call replaces it.
	 */
	ADGroupOptionPanel adGroupOptionPanel;

	public ADGroupCommandOperator( String helpTopic, String actionName )
	{
		super( helpTopic, actionName );
	}

	protected JComponent getUI( TabContext context, BaseCommand command ) throws ServiceException
	{
		final ADGroupCommand adCommand = ( ADGroupCommand )command;
		final Group group = context.getAppBusinessModel().getGroup( context.getCurrentSite(), adCommand.getHostGroupID() );
		// The credentials are tested before the panel is built, so the panel is constructed with
		// the outcome of that test.
		adGroupOptionPanel = new ADGroupOptionPanel( context, testCredentials( context ) );
		adGroupOptionPanel.setArguments( adCommand.getCommandArguments() );

		CommandEditPanel editPanel = new CommandEditPanel();
		editPanel.addCommandDetailPanel( 24, new ADGroupActionStrategyImpl( group.getName(), "" ) );
		editPanel.addScreen( i18n.getI18n( "iss.commandjobs.activeDirectory.import" ), ImageManager.getInstance().getLargeIcon( ImageManager.ICON_USER ), adGroupOptionPanel );
		editPanel.addSchedule( adCommand.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat() );

		return editPanel;
	}

	/**
	 * Apply changes made to UI
	 * @param ui
	 * @param command
	 */
	protected void commitUI( TabContext context, JComponent ui, BaseCommand command )
	{
		CommandEditPanel cmdPanel = ( CommandEditPanel )ui;
		ADGroupCommand adCommand = ( ADGroupCommand )command;
		adCommand.setCommandArguments( adGroupOptionPanel.getCommandArguments() );
		adCommand.setSchedule( cmdPanel.getSchedule() );
	}

	private ADConfigSetting testCredentials( TabContext context ) throws ServiceException
	{
		GroupBroker groupBroker = ( GroupBroker )context.getRemoteObject( GroupBroker.class );
		ADConfigSetting setting = groupBroker.getADInterfaceConfigSettings( "", "".toCharArray() );
		try
		{
			String strError = groupBroker.testCredentials( setting );
			// The broker reports a failed test as a message, and a null or empty message marks the
			// setting valid. If testCredentials throws, the setting is returned with whatever
			// validity the broker loaded it with.
			setting.setIsValid( StringUtil.isNullOrEmpty( strError ) );
		}
		catch( Exception e )
		{
		}
		return setting;
	}


}
