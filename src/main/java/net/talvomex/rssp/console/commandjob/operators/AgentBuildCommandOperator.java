/*
 * Drives the edit screen for a command that builds an agent for a group. getUI assembles two
 * screens. The first is a chooser for agent type and version, guarded by a check that every
 * document type the build needs has a deployed policy for the group. The second is a controller
 * picker whose list follows the chosen agent type. commitUI then copies the choices into the
 * command, including an argument string made of the version, each required document type and the
 * description. The chooser and build panel live in fields, so commitUI and getPermission must run
 * after getUI on the same operator.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.AgentBuildPanel;
import net.talvomex.rssp.console.command.ChooseRoleAndVersionGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.document.PolicyVersionTransformationHelper;
import net.talvomex.rssp.entity.AgentBuildCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Command to build an agent for the chosen groups and controllers.
 *
 */
public class AgentBuildCommandOperator extends AbstractCommandOperator
{
	/**
	 * Terminates each leading item in the argument string built by buildArgument.
	 */
	private final static char SEPARATOR = '|';
	private ChooseRoleAndVersionGroupActionStrategyImpl chooser;
	private AgentBuildPanel agentBuildPanel;

	public AgentBuildCommandOperator( String helpTopic, String actionName )
	{
		super( helpTopic, actionName );
	}

	protected JComponent getUI( final TabContext context, final BaseCommand command ) throws ServiceException
	{
		final AgentBuildCommand agentBuildCommand = ( AgentBuildCommand )command;
		final Group group = getGroup( context, agentBuildCommand );
		final CommandEditPanel cmdPanel = new CommandEditPanel();
		chooser = new ChooseRoleAndVersionGroupActionStrategyImpl( group.getName(), null, true, getActionName(), context )	;
		InputVerifier inputVerifier = new InputVerifier()
		{
			public boolean verify( JComponent input )
			{
				// Blocks leaving the chooser screen when no agent type is selected, since the
				// document type lookup below needs one.
				if( chooser.getSelectedAgentType() == null )
				{
					String message = I18n.getInstance().getI18n( "GenerateAgentBuildAction.error.noAgentTypes" );
					String title 	= I18nCommon.ERROR.getString();
					JOptionPaneMultiLine.showMessageDialog( cmdPanel, message, title,	JOptionPane.ERROR_MESSAGE );
					return false;
				}

				final Sensor agentType 	= chooser.getSelectedAgentType();
				final String agentVersion = chooser.getSelectedAgentVersion();

				// The required types for the chosen type and version, minus those already deployed
				// for the group. Any that are left over are listed in an error dialog, and the
				// screen refuses to advance.
				List<DocumentType> docTypes = getRequiredDocumentTypes( context, agentType, agentVersion );
				List<DocumentType> missingTypes = getUndeployedDocumentTypes( context, docTypes, group );
				if( !missingTypes.isEmpty() )
				{
					JOptionPaneMultiLine.showConfirmDialog( context.getMainWindow(),
					      createConfirmationMessage( context,
					      	                           missingTypes,
					      	                           I18n.getInstance().getI18n( "GenerateAgentBuildAction.NoPolicy.Message", new Object[]{ agentType } ) ),
					      	I18nCommon.ERROR.getString(),
					      	JOptionPane.DEFAULT_OPTION,
					      	JOptionPane.ERROR_MESSAGE );
					return false;
				}
				else
				{
					return true;
				}
			}
		};

		cmdPanel.setIsActiveDirectory( isActiveDirectoryInPlace( context ));
		cmdPanel.addCommandDetailPanel( 104, chooser, inputVerifier );

		// The first controller list comes from the chooser's initial selection. With no agent type
		// selected, getControllers returns null and the panel receives that null.
		agentBuildPanel = new AgentBuildPanel( getControllers( chooser.getSelectedAgentType(), context ) );
		agentBuildPanel.setPreferredSize( new Dimension( 375, 250 ) );
		agentBuildPanel.setInputVerifier( new InputVerifier()
		{
			public boolean verify( JComponent input )
			{
				if( agentBuildPanel.getSelectedController() == null )
				{
					String message = I18n.getInstance().getI18n( "GenerateAgentBuildAction.OpNotPossible.Message" );
					String title 	= I18nCommon.ERROR.getString();
					JOptionPaneMultiLine.showMessageDialog( cmdPanel, message, title,	JOptionPane.ERROR_MESSAGE );
					return false;
				}
				else
				{
					return true;
				}
			}
		} );

		Icon icon = ImageManager.getInstance().getLargeIcon( ImageManager.ICON_AGENT_MANAGER );
		cmdPanel.addScreen( I18n.getInstance().getI18n( "GenerateAgentBuildAction.Build" ) , icon, agentBuildPanel );
		
		// Reloads the controller list whenever the agent type changes, so the picker only offers
		// controllers of the role that type takes commands from. A lookup failure shows an error
		// and leaves the previous list in place.
		chooser.addAgentTypeSelectionListener( new ActionListener()
		{

			public void actionPerformed( ActionEvent e )
			{
				final Sensor sensor = chooser.getSelectedAgentType();
				try
				{
					final List controllers = getControllers( sensor, context );
					agentBuildPanel.setControllers( controllers );
				}
				catch( ServiceException exc )
				{
					context.showError( exc );
				}
			}
		} );

		return cmdPanel;
	}

	private List<DocumentType> getUndeployedDocumentTypes( TabContext context, List<DocumentType> docTypes, Group group )
	{
		// Works on a copy so the caller's list is untouched, and removes each entry once its
		// deployed policy is found. If the broker fails partway, the error is shown and the types
		// not yet checked stay in the result, so they count as missing.
		List<DocumentType> missingTypes = new ArrayList<DocumentType>( docTypes );
		try
		{
			PolicyBroker policyBroker = ( PolicyBroker )context.getRemoteObject( PolicyBroker.class, context.getBlockableWindow() );
			for( Iterator<DocumentType> it = missingTypes.iterator(); it.hasNext(); )
			{
				DocumentType docType = it.next();
				PolicyVersionTransformationHelper strategy = new PolicyVersionTransformationHelper( docType.getTypeMemento(),
																 group,
				                                                                                     null,
				                                                                                     context.getAppBusinessModel().getRoleCache( context.getCurrentSite() ) );
				PolicyVersion policyVersion = strategy.loadDeployed( policyBroker, true );
				if( policyVersion != null )
				{
					it.remove();
				}
			}
		}
		catch( ServiceException e )
		{
			context.showError( e );
		}
		return missingTypes;
	}

	private JPanel createConfirmationMessage( final TabContext context, List<DocumentType> missingTypes, String msg )
	{
		ListCellRenderer renderer = new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
			{
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				// Each row shows the document type with its icon from the context's repository.
				setIcon( (( DocumentType )value).getIcon( context.getCmlRepository() ) );
				return this;
			}

		};

		return new MultiItemPanel( msg, missingTypes, renderer, 10 );
	}

	/**
	 * Tells the edit panel whether the current site has Active Directory available.
	 */
	public boolean isActiveDirectoryInPlace(TabContext activeTabContext )
	{
		  Site site = activeTabContext.getAppBusinessModel().getSite( activeTabContext.getCurrentSite() );
		return site.isActiveDirectoryAvailable();
	}

	protected void commitUI( TabContext context, JComponent ui, BaseCommand command )
	{
		// Reads the selections still held by the chooser and build panel from getUI. The command
		// receives one-element lists for the chosen controller and for the agent type's product
		// id.
		final Sensor agentType = chooser.getSelectedAgentType();
		final AgentBuildCommand agentBuildCommand = ( AgentBuildCommand )command;
		agentBuildCommand.setSensorList( Collections.singletonList( agentBuildPanel.getSelectedController() ) );
		agentBuildCommand.setTypeOfSensor( agentType );
		agentBuildCommand.setArgument( getArgument( context, agentType, chooser.getSelectedAgentVersion(), agentBuildPanel.getDescription() ) );
		agentBuildCommand.setProductIds( Collections.singletonList( new Integer( agentType.getProductId() ) ) );
	}

	private String getArgument( TabContext context, final Sensor agentType, final String selectedAgentVersion, final String description )
	{
		// The required document types are looked up again at commit time, so the argument reflects
		// the final type and version choice.
		List<DocumentType> documentTypes = getRequiredDocumentTypes( context, agentType, selectedAgentVersion );
		return buildArgument( selectedAgentVersion, documentTypes, description );
	}

	private List<DocumentType> getRequiredDocumentTypes( TabContext context, final Sensor agentType, final String agentVersion )
	{
		// Document types come from the agent type's descriptor for the given version, filtered to
		// the agent build usage scope.
		return agentType.getDeviceDescriptor( agentVersion ).getDocumentTypes( context, UsageScope.AGENT_BUILD );
	}

	private Group getGroup( TabContext context, final AgentBuildCommand agentBuildCommand )
	{
		Integer groupId = new Integer( agentBuildCommand.getGroupId() );
		return context.getAppBusinessModel().getGroup( context.getCurrentSite(), groupId );
	}

	private List getControllers( Sensor agentType, TabContext context ) throws ServiceException
	{
		if( agentType == null )
		{
			return null;
		}

		// Resolves the role the agent type takes commands from, then returns the sensor info the
		// context holds for that role.
		Sensor controller = context.getRole( context.getCurrentSite(), agentType.commandsFrom() );
		return context.getSensorInfoForRole( controller );
	}

	/**
	 * Get the permission matrix clause for a new agent command
	 */
	protected AclPermission getPermission( BaseCommand command )
	{
		AgentBuildCommand abc = ( AgentBuildCommand )command;
		// Uses the chooser's current agent type, so getUI must have built the chooser first.
		return abc.getPermission(  chooser.getSelectedAgentType(), "/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']" );
	}

	@Override
	protected boolean isPermissionGranted( BaseCommand command, TabContext context, AclPermission perm ) throws PermissionSecurityException
	{
		// Permission is checked against the command's group through the context's recursive check.
		return context.isPermissionGrantedRecursive( perm, (( AgentBuildCommand )command).getGroupId() );
	}

	private static String buildArgument( String selectedAgentVersion, List<DocumentType> documentTypes, String description )
	{
		// Produces version|namespace,schema|...|description. For version 2.1, types urn:a schema 1
		// and urn:b schema 3, and description test, the result is 2.1|urn:a,1|urn:b,3|test. The
		// description ends the string with no separator after it, and a null description is
		// appended as the text null.
		final StringBuffer buffer = new StringBuffer();
		addStringToBuffer( buffer, selectedAgentVersion );
		for( DocumentType documentType : documentTypes )
		{
			addStringToBuffer( buffer, getStringForDocType( documentType ) );
		}

		buffer.append( description );
		return buffer.toString();
	}

	private static String getStringForDocType( DocumentType docType )
	{
		// The namespace and schema version are joined by a comma, which sits inside one
		// separator-delimited item.
		final StringBuffer buffer = new StringBuffer( docType.getTypeMemento().getNamespace() );
		buffer.append( ',' );
		buffer.append( docType.getTypeMemento().getSchemaVersion() );
		return buffer.toString();
	}

	private static void addStringToBuffer( StringBuffer buffer, String item )
	{
		buffer.append( item ).append( SEPARATOR );
	}
}
