/*
 * Loads, creates, saves and deploys policy versions for one document type and one deployment
 * target. A policy broker provides remote access, and a role cache resolves the document type and
 * the agent versions that use it. Reads go through loadDeployed or loadDeployedOrGenerate; the
 * latter falls back to a generated empty policy. Writes go through save, which either creates a
 * new policy or appends a version to an existing one, and saveAndDeploy then deploys the result
 * unless the document type is hidden. The user comment given at construction is attached to each
 * written version when it is not null.
 */
package net.talvomex.rssp.document;

import java.util.List;

import net.talvomex.rssp.document.transform.TransformationContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PolicyVersionTransformationHelper {

	private DeploymentTarget deploymentTarget;
	private DocumentTypeMemento documentTypeMemento;
	protected String userComment;
	private RoleCache roleCache;

	public PolicyVersionTransformationHelper(DocumentTypeMemento documentTypeMemento, DeploymentTarget deploymentTarget, String userComment, RoleCache roleCache) {
		this.documentTypeMemento = documentTypeMemento;
		this.deploymentTarget = deploymentTarget;
		this.userComment = userComment;
		this.roleCache = roleCache;
	}

	public DeploymentTarget getDeploymentTarget() {
		return deploymentTarget;
	}

	public DocumentTypeMemento getDocumentTypeMemento() {
		return documentTypeMemento;
	}

	public PolicyVersion loadDeployed(PolicyBroker policyBroker, boolean includeInherited) throws ServiceException {
		PolicyVersion deployed = null;
		// A hidden document type is looked up by using the target's type id label as the policy
		// name. If that finds nothing, or the type is not hidden, the broker's deployed version is
		// used, but only when some agent version uses this document type; otherwise the result is
		// null.
		if(isHidden()) {// try to reload existing agent/site policy when including hidden policy
			Policy existingName = policyBroker.getPolicy(getDeploymentTarget().getTypeIdLabel(), getDocumentTypeMemento(), getDeploymentTarget());
			if(existingName != null) {
				deployed = existingName.getLatestVersion();
			}
		}
		if (deployed == null && isUsedByAgents()) {
			deployed = policyBroker.getDeployedPolicyVersion(getDeploymentTarget(), getDocumentTypeMemento(), includeInherited);
		}
		return ensureBinaryDataLoaded(deployed, policyBroker);
	}

	public PolicyVersion loadDeployedOrGenerate(PolicyBroker policyBroker) throws ServiceException {
		PolicyVersion deployed = loadDeployed(policyBroker, true);
		if (deployed == null) {
			try {
				// Generation uses an empty name, and any failure is rethrown as a ServiceException
				// with the same message.
				deployed = generateEmpty("", policyBroker);
			} catch (Exception e) {
				throw new ServiceException(e.getMessage(), e);
			}
		}
		return deployed;
	}


	public PolicyVersion saveAndDeploy(TransformationContext context, String sourceName, byte[] newContents, Boolean forceAgentRefresh) throws ServiceException {
		PolicyVersion savedPolicyVersion = save(context, context.getPolicyBroker(), sourceName, newContents, forceAgentRefresh);

		//deploy if appropriate
		if (isHidden()) { //hidden overrides
			// do nothing
		} else {
			deployPolicyVersion(context, savedPolicyVersion, forceAgentRefresh);
		}

		return savedPolicyVersion;
	}

	public PolicyVersion save(DocumentTypeResolver resolver, PolicyBroker policyBroker, String sourceName, byte[] newContents, Boolean forceAgentRefresh) throws ServiceException {
		PolicyVersion objectToSave = null;

		//get the policy version to update
		try {
			objectToSave = getNewPolicyVersion(policyBroker, sourceName);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return save(resolver, policyBroker, objectToSave, newContents, forceAgentRefresh);
	}

	public PolicyVersion save(DocumentTypeResolver resolver, PolicyBroker policyBroker, PolicyVersion newPolicyVersion, byte[] newContents, Boolean forceAgentRefresh) throws ServiceException {
		// A version whose policy has no id has not been stored yet, so a whole new policy is
		// created from it; otherwise the contents become the next version of the existing policy.
		if (isNew(newPolicyVersion)) {
			return create(resolver, policyBroker, newPolicyVersion, newContents, forceAgentRefresh);
		} else {
			return writeNewVersion(policyBroker, newPolicyVersion, newContents, forceAgentRefresh);
		}
	}

	private boolean isNew(final PolicyVersion policyVersion) {
		return policyVersion.getPolicy().getId() == null;
	}

	private PolicyVersion getNewPolicyVersion(PolicyBroker policyBroker, String name) throws Exception {
		Policy namedPolicy = policyBroker.getPolicy(name, getDocumentTypeMemento(), getDeploymentTarget());
		// An unknown name, or a policy with no latest version, leads to a freshly generated empty
		// policy under that name.
		PolicyVersion existingPolicyVersion = (namedPolicy == null) ? null : namedPolicy.getLatestVersion();
		if (existingPolicyVersion == null) {
			return generateEmpty(name, policyBroker);
		} else {
			return ensureBinaryDataLoaded(existingPolicyVersion, policyBroker);
		}
	}

	private PolicyVersion generateEmpty(String name, PolicyBroker policyBroker) throws Exception {
		// The document type generates the policy into the repository the target uses, and only the
		// first policy's latest version is kept. On an empty list, get(0) throws, and callers wrap
		// that in a ServiceException.
		List<Policy> policies = getRoleCache().getDocumentType(getDocumentTypeMemento()).generatePolicy(name, getPolicyRepository(policyBroker));
		return policies.get(0).getLatestVersion();
	}

	private PolicyVersion writeNewVersion(PolicyBroker policyBroker, PolicyVersion templatePolicyVersion, byte[] newContents, Boolean forceRefresh) throws ServiceException {
		// The next version is built from the template's version number, with fresh binary data for
		// the same document type. It then takes the new contents plus the template's mime type and
		// secured flag.
		PolicyVersion nextVersion = templatePolicyVersion.createNextVersion(templatePolicyVersion.getVersion(), new BinaryData(templatePolicyVersion.getDocumentTypeMemento()));
		nextVersion.setContent(newContents);
		nextVersion.getBinaryData().setMimeType(templatePolicyVersion.getBinaryData().getMimeType());
		nextVersion.getBinaryData().setSecured(templatePolicyVersion.getBinaryData().getSecured());
		if (userComment != null) {
			nextVersion.setUserComment(userComment);
		}

		return policyBroker.savePolicyVersion(nextVersion, forceRefresh, null);
	}

	private PolicyVersion create(DocumentTypeResolver resolver, PolicyBroker policyBroker, PolicyVersion templatePolicyVersion, byte[] newContents, Boolean forceRefresh) throws ServiceException {
		// The new policy keeps the template's repository and name, but its document type is
		// resolved through the given resolver.
		Policy newPolicy = new PolicyImpl(templatePolicyVersion.getPolicyRepository(), templatePolicyVersion.getPolicy().getName(),
				resolver.getDocumentType(getDocumentTypeMemento()),
				newContents);

		PolicyVersion latestVersion = newPolicy.getLatestVersion();
		latestVersion.getBinaryData().setMimeType(templatePolicyVersion.getBinaryData().getMimeType());
		latestVersion.getBinaryData().setSecured(templatePolicyVersion.getBinaryData().getSecured());

		if (userComment != null) {
			latestVersion.setUserComment(userComment);
		}

		return policyBroker.createPolicy(newPolicy).getLatestVersion();
	}

	private PolicyVersion deployPolicyVersion(TransformationContext context, PolicyVersion policyVersion, Boolean forceAgentRefresh) throws ServiceException {
		if (policyVersion.getPolicy().isDeployable()) {
			// Only deployable policies are deployed. The job uses the first agent version the role
			// cache lists for this document type, so at least one must exist, and the refresh flag
			// becomes the job's force-heartbeat setting.
			DeploymentJob deploymentJob = new DeploymentJob(getDeploymentTarget(context, policyVersion), policyVersion,
					roleCache.getAgentVersionsForDocument(getDocumentTypeMemento()).iterator().next());
			deploymentJob.setForceHeartbeat(forceAgentRefresh);
			context.getPolicyBroker().deploy(deploymentJob);
		}

		return policyVersion;
	}

	private DeploymentTarget getDeploymentTarget(TransformationContext context, PolicyVersion policyVersion) {
		// The configured target is used when it lies within the version's usage scope; otherwise
		// the broker picks a legal target for the version's usage scopes.
		if (UsageScope.isInUsageScope(getDeploymentTarget(), policyVersion)) {
			return getDeploymentTarget();
		} else {
			return context.getPolicyBroker().getLegalDelpoymentTarget(getDeploymentTarget(), policyVersion.getUsageScopes());
		}
	}

	private boolean isUsedByAgents() {
		return !getRoleCache().getAgentVersionsForDocument(getDocumentTypeMemento()).isEmpty();
	}

	private boolean isHidden() {
		return getRoleCache().getDocumentType(getDocumentTypeMemento()).isHidden();
	}

	private PolicyRepository getPolicyRepository(PolicyBroker policyBroker) throws ServiceException {
		// A sandbox agent keeps its own repository. If the held agent has no repository, or its
		// repository has no id, the agent is reloaded by id before its repository is returned.
		if (deploymentTarget instanceof Agent && ((Agent) deploymentTarget).isSandbox()) {
			Agent agent = (Agent) deploymentTarget;

			// load agent to get repo
			if (agent.getAgentRepository() == null || agent.getAgentRepository().getId() == null) {
				agent = policyBroker.loadAgentById(agent.getId());
			}
			return agent.getAgentRepository();
		}
		//delegate type does not use lazy load strategy, and potentially breaks site/agent sandboxes, always go to real source
		return policyBroker.getPolicyRepositoryUsedBy(getDeploymentTarget(), false);
	}

	private PolicyVersion ensureBinaryDataLoaded(PolicyVersion existingPolicyVersion, PolicyBroker policyBroker) throws ServiceException {
		// A null version passes through as null, and a version whose binary data is already loaded
		// is returned unchanged; otherwise the broker's loaded copy is returned.
		if (existingPolicyVersion != null) {
			if (!existingPolicyVersion.isBinaryDataLoaded()) {
				return policyBroker.loadBinaryData(existingPolicyVersion);
			}
			return existingPolicyVersion;
		}
		return null;
	}

	public RoleCache getRoleCache() {
		return roleCache;
	}
}
