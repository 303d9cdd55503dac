package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ImportVisitor;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.ObjectTransferMemento;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteTreeTransferHandler;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.exceptions.DuplicatePolicyException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.apache.commons.collections.CollectionUtils;

/**
 * Handle dragging operations for tuples (policy versions + agent type).
 */
public class PolicyVersionTransferMemento extends ObjectTransferMemento implements ImportVisitor {

	/**
	 * The list is held as the transferred object and read back through getPolicyVersions, which
	 * casts it unchecked.
	 */
	public PolicyVersionTransferMemento(List<PolicyVersion> versions, SiteMemento siteMemento) {
		super(versions, siteMemento);
	}

	/**
	 * Only deployment-location and repository nodes accept a drop; every other node type is
	 * refused.
	 */
	public boolean isImportable(ManagedObject target) {
		if (target instanceof DeploymentLocationNode) {
			return isImportable((DeploymentLocationNode) target);
		} else if (target instanceof RepositoryNode) {
			return isImportable((RepositoryNode) target);
		}
		return false;
	}

	/**
	 * Returns true only when a deployment editor was opened; a paste into a repository always
	 * returns false, even when the user confirms it, because the paste runs asynchronously.
	 */
	public boolean importInto(ManagedObject dropTarget, SiteTreeTransferHandler transferHandler) throws Exception {
		if (!isImportable(dropTarget)) {
			return false;
		}

		final TabContext context = transferHandler.getTabContext();
		final List<PolicyVersion> versions = getPolicyVersions();
		
		// This tests the node's user object, not the node class, so a DeploymentLocationNode whose
		// user object is not a DeploymentTarget falls through and returns false.
		if (dropTarget.getUserObject() instanceof DeploymentTarget) {
			// Deployment of one or more policies onto a target
			final SitePolicySession session = ((DeploymentLocationNode) dropTarget).getSitePolicySession();
			if (createDeployment(session, context, versions, (DeploymentTarget) dropTarget.getUserObject())) {
				return true;
			}
		} else if (dropTarget instanceof RepositoryNode) {
			// Dropping one or more policies into another repository 
			final SitePolicySession sitePolicySession = ((RepositoryNode) dropTarget).getSitePolicySession();
			final PolicyRepository destRepository = ((RepositoryNode) dropTarget).getPolicyRepository();
			// The source repository is taken from the first version; isImportable already refused
			// a paste with an empty selection, so it is non-null here.
			final PolicyRepository sourceRepository = versions.isEmpty() ? null :  versions.get(0).getPolicyRepository();
			
			for (PolicyVersion version : versions) {
				// The return value is ignored, so this loop blocks nothing unless the call throws.
				PermissionUtil.isDocumentReadOnly(context, sourceRepository.getOwner(), version.getDocumentType());
			}
			// Any permission failure propagates as an exception out of importInto before any
			// dialog is shown.
			for (PolicyVersion version : versions) {
				PermissionUtil.verifyDocumentWriteable(context, destRepository.getOwner(),
						version.getDocumentTypeMemento());
			}
			
	
			// Paste one or more policies into a repository
			final int rc;

			//1. make sure 'versions' only contains distinct policies
			//2. check for name conflict, and name change
			//3. allow the user to update

			if (!distinctPolicies(context, versions) ) {
				return false;
			}

			// Name conflicts are checked against the session's cached policies, so a stale cache
			// can let a conflict reach the server, which then reports a DuplicatePolicyException
			// in the callback.
			List<Policy> oldPolicies = sitePolicySession.getCachedPolicies(destRepository);
			if (anyNameConflict(context, oldPolicies,versions))
				return false;

			// Check with the user that they meant to do the paste.
			rc = JOptionPaneMultiLine.showConfirmDialog(
					context.getMainWindow(),
					createConfirmationMessage(context, versions, I18n.getInstance().getI18n(
							"iss.document.paste.into.repository.description", new Object[]{dropTarget.getParent()})),
					I18n.getInstance().getI18n("iss.document.paste.into.repository"), JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);

			if (rc == JOptionPane.YES_OPTION) {
				// The callback runs after importInto has already returned; a success needs no
				// handling here.
				sitePolicySession.pastePolicy(context, versions, destRepository, new AsynchronousCallback() {
							public void dataLoaded(Object data){
							}

							public void error(Throwable t) {
								// A server-side name clash gets its own message naming the policy;
								// every other failure uses the generic error display.
								if (t instanceof DuplicatePolicyException) {
									JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), I18n.getInstance().getI18n(
											"iss.document.paste.into.repository.name.conflict.comment",
											new Object[]{((DuplicatePolicyException) t).getPolicyName()}), I18n.getInstance().getI18n(
											"iss.document.paste.into.repository.conflict.title"),
											JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);

								} else {
									context.showError(t);
								}
							}
						});
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<PolicyVersion> getPolicyVersions() {
		return (List) getObject();
	}
	
	/**
	 * Check whether the versions in this memento may be deployed onto the given node.
	 * 
	 * @param node
	 */
	private boolean isImportable(DeploymentLocationNode node) {
		// Assumes a non-empty selection whenever a deployment location is set, because the first
		// version's repository is compared.
		final List<PolicyVersion> versions = getPolicyVersions();
		final DeploymentTarget target = node.getDeploymentTarget();

		// It's not possible to deploy into a sandbox (from the console)
		if (target != null && target instanceof Agent && ((Agent) target).isSandbox()) {
			return false;
		}
		
		// With no deployment location, the repository check and the usage-scope check are both
		// skipped.
		if (node.getDeploymentLocation() != null) {
			// Can't deploy a policy from one repository into another
			if (!node.getApplicablePolicyRepository().equals(versions.get(0).getPolicyRepository())) {
				return false;
			}
		}

		// Duplicate document types in the selection
		if (node.getSitePolicySession().duplicateTypesSelected(versions)) {
			return false;
		}

		// Or document type of the node's agent doesn't support a given document version.
		if (isDocumentTypeUnknown(node.getSitePolicySession(), versions,
				node.getDeploymentLocation() == null ? null : node.getDeploymentLocation().getUsageScopes())) {
			return false;
		}

		return true;
	}

	/**
	 * Check whether the node is a repository, and is not this repository.
	 * 
	 * @param node
	 */
	private boolean isImportable(RepositoryNode node) {
		final List<PolicyVersion> versions = getPolicyVersions();
		final PolicyRepository destRepository = node.getPolicyRepository();
		final PolicyRepository sourceRepository = versions.isEmpty() ? null :  versions.get(0).getPolicyRepository();
		
		// Not allowed to paste into the repository we copied from
		if (sourceRepository != null && !sourceRepository.equals(destRepository)) {

			// Only allowed to paste the document types associated with this repository
			if (isDocumentTypeUnknown(node.getSitePolicySession(), versions, null)) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Return true for the first policy version that is not in the current site's agent type and version, OR
	 * for the first policy version that is not in the selected set of usage scopes (if usageScopes != null)
	 * 
	 * @param sitePolicySession
	 * @param versions
	 * @param usageScopes Set this null to ignore usage scopes.
	 */
	private boolean isDocumentTypeUnknown(SitePolicySession sitePolicySession, List<PolicyVersion> versions, List<UsageScope> usageScopes) {
		// Each version's type memento must appear in the session's agent version and mode; the
		// first one missing, or the first out of the given scopes, ends the loop with true.
		final List<DocumentTypeMemento> typeMementos = sitePolicySession.getAgentVersionAndMode().getTypeMementos();
		for (PolicyVersion version : versions) {
			if (!typeMementos.contains(version.getDocumentTypeMemento())) {
				return true;
			}

			if (usageScopes != null && !version.getDocumentType().isInUsageScope(usageScopes)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check that each PolicyVersion is a different underlying policy. (You can't deploy
	 * or paste two versions of the same policy in the same operation.)
	 * @param context
	 * @param versions
	 */
	private boolean distinctPolicies(TabContext context, List<PolicyVersion> versions) {
		// A list is scanned with contains, so this relies on Policy.equals and is quadratic in the
		// selection size. Two versions of one policy stop the paste after a single error dialog.
		List<Policy> policies = new ArrayList<Policy>();
		for (PolicyVersion policyVersion : versions) {
			Policy policy = policyVersion.getPolicy();
			if (!policies.contains(policy)) {
				policies.add(policy);
			}
			else {
				JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n(
						"iss.document.paste.into.repository.versionConflict.comment"), I18n.getInstance().getI18n(
						"iss.document.paste.into.repository.versionConflict.title"), JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}
		return true;
	}

	/**
	 * Check and warn the user if the newVersions to be pasted into the destination contains
	 * policies with names conflicting with existing names in the destination. 
	 * @param context
	 * @param oldPolicies
	 * @param newVersions
	 * @throws ServiceException
	 */
	private boolean anyNameConflict(TabContext context, List<Policy> oldPolicies,  List<PolicyVersion> newVersions)
			throws ServiceException {
	
		List<PolicyVersion> nameConflict = new ArrayList<PolicyVersion>();
		for (PolicyVersion newVersion : newVersions){
			// A match on either name and type in the destination counts as a conflict, so the
			// whole paste is refused and every clashing version is listed.
			if (CollectionUtils.countMatches(oldPolicies, newVersion.getPolicy().getNameAndTypePredicate())>0)
				nameConflict.add(newVersion);
		}
		
		if (nameConflict.isEmpty()) return false;
		
		// This is informational only; the answer is not read and the caller aborts anyway.
		JOptionPaneMultiLine.showConfirmDialog(
				context.getMainWindow(),
				createConfirmationMessage(context, nameConflict,
						I18n.getInstance().getI18n("iss.document.paste.into.repository.conflict.comment")),
				I18n.getInstance().getI18n("iss.document.paste.into.repository.conflict.title"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		
		return true;
	}

	/**
	 * Return a panel where the msg is followed by a list of versions.
	 * @param context
	 * @param versions
	 * @param msg
	 */
	private JPanel createConfirmationMessage(final TabContext context, List<PolicyVersion> versions, String msg) {
		// Show each version with the icon of its document type.
		final ListCellRenderer renderer = new DefaultListCellRenderer() {
			
			// The renderer assumes every list value is a PolicyVersion; any other value fails the
			// cast.
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setIcon(((PolicyVersion) value).getDocumentType().getIcon(context.getCmlRepository()));
				return this;
			}
		};
		// The trailing 10 is passed straight to MultiItemPanel.
		return new MultiItemPanel(msg, versions, renderer, 10);
	}

	private boolean createDeployment(final SitePolicySession session, final TabContext context, final List<PolicyVersion> versions, final DeploymentTarget target) throws ServiceException {
		// A single target, with the versions put into a set, so duplicate versions collapse.
		final DeploymentJob deployJob = new DeploymentJob(new HashSet<DeploymentTarget>(Collections.singletonList(target)), new HashSet<PolicyVersion>(versions), session.getAgentVersionAndMode());
		final AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator) deployJob.getCommandOperator();
		operator.setSitePolicySession(session);
		// This only opens the job for editing; nothing is deployed until the editor finishes.
		operator.editCommand(context, deployJob);
		return true;
	}
}
