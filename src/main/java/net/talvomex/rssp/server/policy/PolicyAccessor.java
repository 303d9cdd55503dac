/*
 * Reads and writes committed policy versions for a policy context and reports which agents a
 * context's deployment target affects. Saving walks a snapshot of the context's pending changes
 * and sorts each into a brand-new policy or a next version of an existing one. It then commits
 * both batches through the policy broker and clears only the keys it saved. Lookups try the
 * context's own namespace first, then a related context, then a global object. The affected-agents
 * report builds an LmiLinksSet XML document with one agent element per agent.
 */
package net.talvomex.rssp.server.policy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.EntityManager;

import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyVersionDao;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class PolicyAccessor {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * These collaborators are fetched from singletons once for each new instance, so the facades
	 * must be set up before any accessor is created.
	 */
	private final GroupBroker groupBroker = LocalServiceFacade.getServiceFacade().getGroupBroker();
	private final PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
	private final RoleCache roleCache = ServerSideRoleManager.getInstance().getRoleCache();

	private static final String NS_LMI_LINKS = "http://www.talvomex.net/cml/CommonDocuments/LmiLinks";
	private static final String NS_LMI_LINKS_SET = "http://www.talvomex.net/cml/CommonDocuments/LmiLinksSet";
	private static final String SV_LMI_LINKS = "1.0";
	private static final String A_LAST_CONTACT = "lastContact";
	private static final String A_NAME = "name";
	private static final String E_AGENT = "agent";

	/**
	 * The public entry point for reads; it shares the lookup and global-object fallback that
	 * saving uses.
	 */
	public PolicyVersion getPolicyByContext(PolicyContext policyContext, String namespace, String schemaVersion) {
		return getPolicyVersionByContext(policyContext, namespace, schemaVersion);
	}

	public boolean putPoliciesByContext(ServerPolicyContext serverPolicyContext, PolicySaveState policySaveState) {
		// The following two lists collect the data to be saved; the actual database access
		// doesn't occur until later:
		Collection<PolicyVersion> policyVersionsUpdate = new ArrayList<PolicyVersion>();
		Collection<Policy> policiesCreate = new ArrayList<Policy>();
		
		PolicyContext policyContext = serverPolicyContext.getPolicyContext();

		// Copying into a TreeMap fixes a sorted snapshot, so the loop and the later removal work
		// on a stable key set even if the live map changes.
		Map<PendingChangeKey, PolicyUpdate> pendingChanges = new TreeMap<PendingChangeKey, PolicyUpdate>();
		pendingChanges.putAll(serverPolicyContext.getPendingChanges());
		for (Map.Entry<PendingChangeKey, PolicyUpdate> next : pendingChanges.entrySet()) {
			PendingChangeKey pendingChangeKey = next.getKey();
			PolicyUpdate policyUpdate = next.getValue();
			net.talvomex.rssp.entity.policy.webapp.PolicyDescriptor policyDescriptor = pendingChangeKey.getPolicyDescriptor();
			String namespace = policyDescriptor.getNamespace();
			String schemaVersion = policyDescriptor.getSchemaVersion();
			PolicyVersion policyVersion = getPolicyVersionByContext(policyContext, namespace, schemaVersion);
			// A missing committed version, including a missing global object, means the change is
			// saved as a new policy, named after the context, in the context's repository.
			if (policyVersion == null) {
				// No committed version exists yet: create a new policy in the context's repository.
				DocumentTypeMemento documentTypeMemento = new DocumentTypeMemento(namespace, schemaVersion);
				DocumentType documentType = roleCache.getDocumentType(documentTypeMemento);
				PolicyRepository policyRepository = policyBroker.getPolicyRepositoryById(policyContext.getRepositoryId());
				Policy policy = new PolicyImpl(policyRepository, policyContext.getName(), documentType, policyUpdate.getPolicyBytes());
				policiesCreate.add(policy);
			} else {
				// The next version is built from the policy's latest version number, not from the
				// version just found, so a newer commit is not overwritten.
				Integer version = policyVersion.getPolicy().getLatestVersion().getVersion();
				PolicyVersion policyVersionNew = policyVersion.createNextVersion(version);
				policyVersionNew.setUserComment(policySaveState.getComment());
				policyVersionNew.setContent(policyUpdate.getPolicyBytes());
				policyVersionsUpdate.add(policyVersionNew);
			}
		}

		try {
			// New policies are created before existing ones get new versions; both batches carry
			// the same user comment.
			policyBroker.createPolicies(policiesCreate, policySaveState.getComment());
			policyBroker.savePolicyVersions(policyVersionsUpdate, policySaveState.shouldForceHeartbeat());
			// Once both saves have succeeded, the committed changes are removed from the pending changes:
			Set<PendingChangeKey> pendingChangeKeys = pendingChanges.keySet();
			// Only keys from the snapshot are removed, so pending changes added during the save
			// stay pending for a later call.
			for (PendingChangeKey pendingChangeKey : pendingChangeKeys) {
				serverPolicyContext.getPendingChanges().remove(pendingChangeKey);
			}
			return true;
		} catch (ServiceException e) {
			// On failure the pending changes are left untouched, so the caller can retry with the
			// same context.
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * Generalized retrieval of committed PolicyVersions. Passes through most of the work to the database layer
	 * and then ensures that global objects are returned properly.
	 */
	private PolicyVersion getPolicyVersionByContext(PolicyContext policyContext, String namespace, String schemaVersion) {
		EntityManager em = JpaSessionManager.getEntityManager();
		PolicyVersionDao dao = new PolicyVersionDao(em);
		PolicyVersion policyVersion;
		// The context's namespace must be non-null here; a match means the context itself names
		// the wanted policy.
		if (policyContext.getNamespace().equals(namespace)) {
			// Desired policy namespace is same as requested. This class should treat this as a primary request.
			policyVersion = dao.getPolicyVersionByContext(policyContext);
		} else {
			// The requested policy namespace is not "primary"
			PolicyContext relatedPolicyContext = new PolicyContext(
					policyContext.getComponentId(), policyContext.getGroupId(),
					policyContext.getRepositoryId(), policyContext.getMode(),
					policyContext.getName(), namespace, schemaVersion, 0);
			// The related context reuses the component, group, repository, mode and name but swaps
			// in the requested namespace and schema version, and the latest version is taken.
			policyVersion = dao.getLatestPolicyVersionByContext(relatedPolicyContext);
		}

		DocumentTypeMemento memento = new DocumentTypeMemento(namespace, schemaVersion);
		DocumentType documentType = roleCache.getDocumentType(memento);
		final boolean isDeployable = documentType.isInUsageScope(UsageScope.DEPLOYABLE_SCOPES);
		boolean isEmptyVersionString = schemaVersion == null || schemaVersion.isEmpty();
		// A document type outside the deployable scopes, or a null or empty schema version, marks
		// the policy as a global object shared across the repository.
		boolean isGlobalObject = isDeployable == false || isEmptyVersionString;

		// The global lookup runs only after the context-specific lookup found nothing, so a
		// context's own copy takes precedence.
		if (policyVersion == null && isGlobalObject) {
			// Try to find a global object.
			try {
				Policy policy =  getGlobalObject(policyContext, namespace, schemaVersion);
				policyVersion = policy == null ? null : policy.getLatestVersion();
			} catch (ServiceException e) {
				// A broker error here is printed rather than thrown, so the caller just sees null.
				e.printStackTrace();
			}
		}

		if (policyVersion != null) {
			// The binary content is loaded before returning, so callers can read it without going
			// back to the database.
			policyVersion.loadBinaryData();
			return policyVersion;
		}
		return null;
	}

	/**
	 * Looks up the repository-wide object for the given document type; the repository id must be
	 * non-null because it is unboxed.
	 */
	public Policy getGlobalObject(PolicyContext policyContext, String namespace, String schemaVersion) throws ServiceException {
		Policy policy = policyBroker.getGlobalObject(
			new DocumentTypeMemento(namespace, schemaVersion),
			policyContext.getRepositoryId().intValue()
		);
		return policy;
	}

	public byte[] getAffectedAgents(PolicyContext policyContext) throws ServiceException {
		Namespace namespace = Namespace.getNamespace(NS_LMI_LINKS_SET);
		Element lmiLinksSet = new Element("policy", namespace);
		lmiLinksSet.setAttribute("schema-version", SV_LMI_LINKS);

		// The set of affected agents depends on origin of the request
		Integer groupId = policyContext.getGroupId();
		Integer agentId = policyContext.getComponentId();
		AgentVersionAndMode mode = policyContext.getMode();

		DeploymentTarget deploymentTarget = null;
		// A group id takes precedence over a component id; when both are null no target is loaded.
		if (groupId != null) {
			deploymentTarget = groupBroker.getGroup(groupId);
		} else if (agentId != null) {
			deploymentTarget = policyBroker.loadAgentById(agentId);
		}
		// In the absence of a deployment target, no agents are added but don't throw an exception.
		if (deploymentTarget != null) {
			addAffectedAgents(lmiLinksSet, deploymentTarget, mode);
		}
		try {
			// IO errors from pretty printing are logged and rethrown as ServiceException, so
			// callers deal with one exception type.
			return XmlUtil.outputBytesPretty(lmiLinksSet);
		} catch (IOException e) {
			logger.error(e, e);
			throw new ServiceException(e);
		}
	}

	private void addAffectedAgents(Element lmiLinksSet, DeploymentTarget deploymentTarget, AgentVersionAndMode mode) throws ServiceException {
		Collection<Agent> affectedAgents = getAffectedAgents(deploymentTarget, mode);
		DocumentTypeMemento mementoLmiLinks = new DocumentTypeMemento(NS_LMI_LINKS, SV_LMI_LINKS);

		for (Agent agent : affectedAgents) {
			// Each agent element is created in the set's namespace, and its last heartbeat is
			// written in XSD UTC form.
			Element elementAgent = XmlUtil.addElement(lmiLinksSet, new Element(E_AGENT, lmiLinksSet.getNamespace()));
			elementAgent.setAttribute(A_NAME, agent.getFullSoftwareName());
			elementAgent.setAttribute(A_LAST_CONTACT, DateTime.getDateXSDUTC(agent.getLastHeartbeat()));

			// Append the agent's LmiLinks document, if it has one
			Policy policy = policyBroker.getPolicy(null, mementoLmiLinks, agent);
			if (policy != null) {
				// The agent's latest LmiLinks version is parsed and its root element is nested
				// under the agent element.
				byte[] xml = policy.getLatestVersion().getBinaryData().getContent();
				try {
					Document lmiLinks = XmlUtil.parse(xml);
					XmlUtil.addElement(elementAgent, lmiLinks.getRootElement());
				} catch (IOException e) {
					throw new ServiceException(e);
				}
			}
		}
	}

	/**
	 * @param deploymentTarget
	 * @param mode
	 * @return the agents affected by the deployment target, including the target itself if it is a sandbox sensor
	 * @throws ServiceException
	 */
	private Collection<Agent> getAffectedAgents(DeploymentTarget deploymentTarget, AgentVersionAndMode mode) throws ServiceException {
		Collection<Agent> agentsToIgnore = Collections.emptyList();
		// No agents are excluded, and only the single requested mode is considered.
		Collection<Agent> affectedAgents = policyBroker.getAffectedAgents(Collections.singleton(mode), deploymentTarget, agentsToIgnore);
		if (deploymentTarget instanceof SensorInfo) {
			SensorInfo sensorInfo = (SensorInfo)deploymentTarget;
			if (sensorInfo.isSandbox()) {
				// Adding a sandbox sensor assumes the broker returns a modifiable collection.
				affectedAgents.add(sensorInfo);
			}
		}
		return affectedAgents;
	}
}
