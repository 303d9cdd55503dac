/*
 * Offers a tab action that moves the selected agent's sandboxed policies into a policy repository
 * through a chain of asynchronous calls on the strategy's SitePolicySession. A heartbeat for the
 * agent comes first, and its MigrateAgentData result drives a permission check and a
 * MigrateToPolicyRepositoryPanel shown in an OK/Cancel/Help dialog. On OK, binary data for the
 * chosen latest versions is loaded, a GlobalObjectImporter merges the chosen global objects, and
 * migrateAgent is called with the transformed policies and the merge result. Each stage reports
 * its own errors through the context, and a failed merge or migration undoes the importer's global
 * object changes.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class MigrateAgentToRepositoryAction extends BlockableTabAppAction
{
	/**
	 * Supplies the selected agent and the session; it is read on each click and each enable check,
	 * so the action always follows the current selection.
	 */
	MigrateAgentActionStrategy strategy;
	
	
	public MigrateAgentToRepositoryAction(TabContext context, final MigrateAgentActionStrategy strategy)
	{
		super( I18n.getInstance().getI18n( "iss.menu.action.policy.migrateToRepository" ), ImageManager.getInstance().getSmallIcon( ImageManager.FO_IMPORT ), context );
		this.strategy = strategy;

		addActionEnabler( new ActionEnabler()
		{
			public boolean shouldEnable()
			{
				// Enabled only when an agent is selected and its sandbox entries have been
				// initialized.
				return strategy.getSelectedAgent() != null && strategy.getSelectedAgent().wasSandboxEntriesInitialized();
			}
		} );
	}

	public void actionPerformed(ActionEvent e)
	{
		doMigrate(strategy.getSelectedAgent());
	}

	/**
	 * Public, so it can be called with any agent, not just the selected one; all later steps run
	 * inside the heartbeat callback.
	 */
	public void doMigrate(final Agent agent)
	{
		SitePolicySession session = strategy.getSitePolicySession();
		session.doAgentHeartbeat( agent, context, new AsynchronousCallback()
		{
			public void dataLoaded(Object data)
			{
				try
				{
					// The cast expects the heartbeat to deliver MigrateAgentData; any other type
					// throws a ClassCastException, which neither catch block handles.
					MigrateAgentData agentData = (MigrateAgentData) data;
					PolicyRepository repository = agentData.getPolicyRepository();
					// Permissions are checked before the dialog opens, so a user without rights
					// gets the access-denied message instead of the panel.
					checkPermissions( agent, repository );
					Map<DocumentTypeMemento, PolicyDeployment> deployments = agentData.getCurrentDeployments();
					final MigrateToPolicyRepositoryPanel panel = new MigrateToPolicyRepositoryPanel( repository, context, agent, deployments );
					StandardDialog dialog = StandardDialog.createOkCancelHelp( context.getMainWindow(), panel, panel.getInputVerifier(),
					    context.getHelpAction( getClass(), "migrateAgentToRepository" ) );
					dialog.setTitle( I18n.getInstance().getI18n( "MigrateAgentToRepositoryAction.title", new Object[] {agent.getBestHostName()}) );
					// Only OK starts the merge; Cancel or closing the dialog leaves nothing
					// changed.
					if( dialog.showDialog() == StandardDialog.OK_OPTION)
					{
						mergeGlobalObjects( panel, agent, agentData );
					}
				}
				catch( PermissionSecurityException e )
				{
					context.showAccessDenied( e.getPermission() );
				}
				catch( ServiceException sex )
				{
					context.showError( sex );
				}
			}

			public void error(Throwable t)
			{
				context.showError(t);
			}
		});
	}

	/**
	 * Throws on the first failure: each policy visible in the agent's sandbox through the
	 * session's resolver must be writeable in the repository's group for its document type, then
	 * deploy permission on the agent is required.
	 */
	private void checkPermissions(Agent agent, PolicyRepository repository) throws PermissionSecurityException
	{
		List<Policy> localPolicies = agent.getVisibleSandboxedPolicies(strategy.getSitePolicySession().getResolver( context ) );
		for (Policy policy : localPolicies)
		{
			PermissionUtil.verifyDocumentWriteable( context, repository.getGroup(), policy.getDocumentTypeMemento() );
		}

		PermissionUtil.verifyDeployPermission( context, agent );
	}

	/**
	 * Runs three ordered asynchronous steps: load binary data for every latest version in the
	 * panel, merge the global objects, then transform the policies and migrate the agent.
	 */
	private void mergeGlobalObjects(final MigrateToPolicyRepositoryPanel panel, final Agent agent, final MigrateAgentData agentData) throws ServiceException
	{
		final SitePolicySession session = strategy.getSitePolicySession();
		session.loadBinaryData( context, panel.getLatestVersions(), new AsynchronousCallback()
		{
			public void dataLoaded(Object data)
			{
				// Created only after the binary data has loaded, using the agent's sandbox as the
				// support document store.
				final GlobalObjectImporter globalObjectImporter = new GlobalObjectImporter(context, session, agentData.getGlobalObjectPolicyVersions(), new SandboxSupportDocumentDataStore(context, session, agent));
				globalObjectImporter.mergeGlobalObjects( panel.getGlobalObjects(), new AsynchronousCallback()
				{
					public void dataLoaded( Object data )
					{
						Set<PolicyVersion> resultOfMerge = (Set<PolicyVersion>) data;
						try
						{
							// Runs after the merge so the policies are transformed against its
							// result. Any exception here or in migrateAgent undoes the global
							// object changes, so a merge is not left applied without its
							// migration.
							List<PolicyVersion> newPolicyVersions = globalObjectImporter.transformDependentPolicies( panel.getPolicies() );
							session.migrateAgent( context, agent, newPolicyVersions, resultOfMerge );
						}
						catch( Exception e )
						{
							globalObjectImporter.undoGlobalObjectChanges();
							context.showError( e );
						}
					}

					public void error( Throwable t )
					{
						globalObjectImporter.undoGlobalObjectChanges();
						// A CancelMergeException still undoes the changes but shows no error.
						if( !( t instanceof CancelMergeException ) )
						{
							context.showError( t );
						}
					}
				}  );
			}

			public void error(Throwable t)
			{
				context.showError(t);
			}
		} );
	}
}
