/*
 * Table model for the global object rows of the migration panel, kept in step with the policy
 * model it is given. When that model's agent-policy reference changes, each global object whose
 * document type lists a selected policy's type among its merge-correction types is switched on and
 * marked forceSelect. This check runs at construction, on every reference update, and before each
 * bulk select.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.ReferenceUpdateListener;
import net.talvomex.rssp.utils.ReferenceWrapper;

public class MigrateToPolicyRepositoryGlobalObjectTableModel extends MigrateToPolicyRepositoryTableModel
{
	private MigrateToPolicyRepositoryTableModel policyModel;

	@Override
	public void updateAll( boolean migrate )
	{
		// Refreshes the forceSelect flags from the current policy selection before the bulk update
		// runs.
		processPolicySelections();
		super.updateAll( migrate );
	}

	public MigrateToPolicyRepositoryGlobalObjectTableModel( final DocumentTypeResolver docTypeResolver, final PolicyRepository policyRepository,
	                                                        final Agent agent, final MigrateToPolicyRepositoryTableModel policyModel )
	{
		super( docTypeResolver, agent, policyRepository, true );
		this.policyModel = policyModel;
		processPolicySelections();
		// Recomputes the forced rows whenever the policy model replaces its agent-policy list.
		policyModel.getAgentPolicies().addListener( new ReferenceUpdateListener()
		{
			public void referenceUpdated( Object reference )
			{
				processPolicySelections();
			}
		} );
	}

	/**
	 * Two columns; the panel renders column 1 with a DocumentTypeCellRenderer.
	 */
	public int getColumnCount()
	{
		return 2;
	}

	// Global objects needed for merge correction of a selected policy's type are forced into the migration
	private void processPolicySelections()
	{
		ReferenceWrapper<List<Policy>> selectedPolicies = policyModel.getAgentPolicies();
		for( MigrateEntry entry : entries )
		{
			DocumentType goType = docTypeResolver.getDocumentType( entry.agentPolicy.getDocumentTypeMemento() );
			boolean forceSelect = false;
			for( Policy policyEntry : selectedPolicies.getReference() )
			{
				if( goType.getMergeCorrectionDocTypes().contains( policyEntry.getDocumentTypeMemento() ) )
				{
					forceSelect = true;
					break;
				}
			}

			// A row is switched on but never off here. For example, if a row was forced by policy
			// type A and A is then deselected, migrate stays true and only forceSelect drops to
			// false.
			if( !entry.migrate && forceSelect )
			{
				entry.migrate = true;
				entryUpdated( entry );
			}

			entry.forceSelect = forceSelect;
		}

		// One full data-change event after the loop covers every flag change.
		fireTableDataChanged();
	}
}
