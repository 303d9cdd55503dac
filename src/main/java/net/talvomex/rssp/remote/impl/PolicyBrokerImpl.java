/*
 * Server-side policy service that stores, versions, copies, renames and deletes policies in
 * per-group repositories, schedules and removes deployments to agents and groups, and answers
 * lookups of agents, repositories and deployed versions. Public methods typically attach the
 * incoming detached entities to the current JPA entity manager (merge, find, refresh or
 * getReference), build a DAO on that same manager, and wrap writes in manageTransaction and
 * commitTransaction. Namespace-based permission checks run before writes, and audit entries are
 * usually added after the commit. Unsaved dependent policies pass between calls through a
 * per-instance cache keyed by the primary policy's key: derivePolicyAndDependencies and
 * loadDependentPolicies fill it, and createPolicy takes entries out. A JMS listener on the
 * command-update topic deletes cached repository archives once a service-release job completes.
 */
package net.talvomex.rssp.remote.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;
import javax.persistence.EntityManager;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.document.MigrateAgentData;
import net.talvomex.rssp.console.document.PolicyVersionRemoteSupportDocumentDataStore;
import net.talvomex.rssp.console.document.RepositoryMergeResult;
import net.talvomex.rssp.db.AgentDao;
import net.talvomex.rssp.db.AppScanDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DeploymentJobDao;
import net.talvomex.rssp.db.GroupDao;
import net.talvomex.rssp.db.GuidPolicyDao;
import net.talvomex.rssp.db.JpaBinaryDataDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.db.PolicyDao;
import net.talvomex.rssp.db.PolicyDeploymentDao;
import net.talvomex.rssp.db.PolicyRepositoryDao;
import net.talvomex.rssp.db.PolicyVersionDao;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.CommandJobStatus;
import net.talvomex.rssp.entity.CommandJobStatusChanged;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommandDocumentTypeContainer;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException.ConstraintType;
import net.talvomex.rssp.entity.exceptions.DuplicatePolicyException;
import net.talvomex.rssp.entity.exceptions.PolicyRepositoryExistsException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SessionManagedFacade;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.OpenJPAEntityManager;

/**
 * Acts both as the remote policy broker and as a JMS message listener; the listener side is wired
 * only when a facade is passed to the constructor.
 */
public class PolicyBrokerImpl extends AbstractBroker implements PolicyBroker, MessageListener {

	private static final Logger logger = Logger.getLogger(PolicyBrokerImpl.class);

	/**
	 * Stays null when the broker is built without a facade or when the facade yields no receiver;
	 * getUserSecurityManager then returns null.
	 */
	private JMSReceiver jmsReceiver;
	/**
	 * Null for the no-argument constructor; deploy then fails before scheduling, and
	 * forceHeartbeatAgents reaches it through sendPhoneHome only for agents that pass the
	 * permission check.
	 */
	private JobBroker jobBroker;
	/**
	 * Holds unsaved dependent policies per primary policy key; cacheDependentPolicy appends to a
	 * list here and checkOutDependentPolicies removes the whole list, so each cached list is
	 * consumed by at most one createPolicy call.
	 */
	private Map<PolicyKey, List<Policy>> cachedDependencies = new HashMap<PolicyKey, List<Policy>>();

	/**
	 * Creates a broker without a JMS receiver or job broker.
	 * @throws JMSException
	 * @throws NamingException
	 */
	public PolicyBrokerImpl() throws JMSException, NamingException {
		// Delegates with a null facade, so neither the receiver nor the job broker is created.
		this(null);
	}

	/**
	 * The receiver is started, with this broker as listener, before the job broker is obtained, so
	 * onMessage can be invoked as soon as start returns.
	 */
	public PolicyBrokerImpl(ServiceFacade facade) throws JMSException, NamingException {
		if (facade != null) {
			jmsReceiver = facade.createJMSReceiver();
			if (jmsReceiver != null)
				jmsReceiver.start(Collections.singletonList("topic/CommandUpdate"), this);
			jobBroker = new SessionManagedFacade(facade).getJobBroker();
		}
	}
	
	/**
	 * The repository is merged first so the DAO counts against a managed instance; docTypes
	 * narrows the count to those document types.
	 */
	public Long getPolicyCount(PolicyRepository policyRepository, Collection<DocumentType> docTypes) throws ServiceException {
		//CCCM should secure this method
		PolicyDao dao = createPolicyDao();
		return dao.getPolicyCount(JpaSessionManager.getEntityManager().merge(policyRepository), docTypes);
	}
	
	/**
	 * Order matters: the repository is stored on the result first because the global-object lookup
	 * that follows reads it back via getPolicyRepository. The value returned by merge is not kept,
	 * so the later calls use the caller's agent instance.
	 */
	public MigrateAgentData getMigrateAgentData(Agent agent) throws ServiceException {
		MigrateAgentData migrateAgentData = new MigrateAgentData(agent);
		JpaSessionManager.getEntityManager().merge(agent);
		migrateAgentData.setPolicyRepository(getPolicyRepositoryUsedBy(agent, true));
		migrateAgentData.setCurrentDeployments(doAgentHeartbeat(agent));
		// Global objects are the agent's repository-scope document types (UsageScope.REPOSITORY)
		// resolved in the agent's repository, without the permissions fetch group.
		migrateAgentData.setGlobalObjectPolicies(getPolicies(agent.getAgentVersionAndMode().getDocumentTypes(getDocumentTypeResolver(), UsageScope.REPOSITORY), migrateAgentData.getPolicyRepository(), false));
		return migrateAgentData;
	}

	/**
	 * Attaches the policy, then overwrites its latest-version field with the one the version DAO
	 * finds; the returned object is the merged instance, not the argument.
	 */
	public Policy loadLatestVersion(Policy policy) throws ServiceException {
		policy = JpaSessionManager.getEntityManager().merge(policy);
		policy.setLatestVersion(createPolicyVersionDao().getLatestVersion(policy));
		return policy;
	}

	/**
	 * Counts PolicyRepositoryDao matches of a quick query with the "permissions" fetch group and
	 * boxes the primitive result.
	 */
	public Long getPolicyCount(DocumentType documentType) throws ServiceException {
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		long count = dao.count(dao.createQuickQuery().addFetchGroup("permissions"));
		return new Long(count);
	}

	/**
	 * Returns policies of one document type across every repository whose owner grants Read for
	 * that type; repositories failing the check are dropped one by one instead of failing the
	 * whole call.
	 */
	public List<Policy> getAllPolicies(DocumentType documentType) throws ServiceException {
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		// Copied into a LinkedList so the iterator can remove rejected repositories cheaply while
		// walking.
		List<PolicyRepository> allRepositories = new LinkedList<PolicyRepository>(dao.find(dao.createQuickQuery().addFetchGroup("permissions")));
		for ( Iterator<PolicyRepository> iterator = allRepositories.iterator(); iterator.hasNext(); ) {
			PolicyRepository policyRepository = iterator.next();
			try {
				checkPermission(documentType.getTypeMemento(), policyRepository.getOwner(), "Read");
			} catch(PermissionSecurityException e) {
				// A denied repository is silently dropped; the exception does not reach the
				// caller.
				iterator.remove();
			}
		}
		// With no readable repository the DAO is not queried at all and a shared immutable empty
		// list is returned.
		if (allRepositories.size() == 0)
			return Collections.EMPTY_LIST;
		else
			return createPolicyDao().getPolicies(documentType, allRepositories);
	}

	public List<Policy> getPolicies(AgentVersionAndMode avm, PolicyRepository policyRepository) throws ServiceException {
		// Uses the deployable scopes of this agent version and mode, without the permissions fetch
		// group.
		return getPolicies(avm.getDocumentTypes(getDocumentTypeResolver(), UsageScope.DEPLOYABLE_SCOPES), policyRepository, false);
	}


	public Policy loadHistory(Policy policy) throws ServiceException {
		PolicyDao dao = createPolicyDao();
		// Looking the policy up by id yields an instance managed by this DAO's entity manager,
		// which loadHistory needs.
		policy = dao.find(policy.getId().intValue()); //merge policy into this entity manager
		return dao.loadHistory(policy);
	}

	public PolicyVersion loadBinaryData(PolicyVersion policyVersion) throws ServiceException {
		// The Read check uses the detached argument's repository owner, before the version is
		// merged.
		checkPermission(policyVersion.getDocumentTypeMemento(), policyVersion.getPolicy().getPolicyRepository().getOwner(), "Read");
		policyVersion = JpaSessionManager.getEntityManager().merge(policyVersion);
		policyVersion.loadBinaryData();
		return policyVersion;
	}

	/**
	 * Each version is merged, then its binary data is read into content; the returned list holds
	 * the merged instances in input order.
	 */
	public List<PolicyVersion> loadBinaryData(List<PolicyVersion> policyVersions) throws ServiceException {
		//TODO need to secure this method somehow
		List<PolicyVersion> returnVersions = new ArrayList<PolicyVersion>(policyVersions.size());
		for (PolicyVersion policyVersion : policyVersions) {
			policyVersion = JpaSessionManager.getEntityManager().merge(policyVersion);
			policyVersion.getBinaryData().readToContent();
			returnVersions.add(policyVersion);
		}
		return returnVersions;
	}

	/**
	 * Public entry point that always applies the Write permission check.
	 */
	public PolicyVersion savePolicyVersion(PolicyVersion policyVersion, Boolean forceHeartbeat, Integer origPdsHash) throws ServiceException {
		return savePolicyVersion(policyVersion, forceHeartbeat, origPdsHash, true);
	}

	/**
	 * Flow: optional Write check, start transaction, copy MIME type and secure flag onto the
	 * binary data, swap in the managed policy looked up by id, create the version, force
	 * heartbeats where needed, commit, then audit.
	 */
	private PolicyVersion savePolicyVersion(PolicyVersion policyVersion, Boolean forceHeartbeat, Integer origPdsHash, boolean checkPermissions) throws ServiceException {
		if (checkPermissions)
			checkPermission(policyVersion.getDocumentTypeMemento(), policyVersion.getPolicy().getPolicyRepository().getOwner(), "Write");
		JpaSessionManager.manageTransaction();
		PolicyVersionDao dao = new PolicyVersionDao(JpaSessionManager.getEntityManager());
		ensureSecured(policyVersion);
		// The version's policy is replaced by an attached instance so dao.create links the new
		// version to a managed entity.
		policyVersion.setPolicy(new PolicyDao(JpaSessionManager.getEntityManager()).find(policyVersion.getPolicy().getId().intValue())); //makes the old Policy into an attached entity
		PolicyVersion version = dao.create(policyVersion, null, origPdsHash);
		// Java precedence reads this as (forceHeartbeat && global object) || agent level, so
		// agent-level policies always trigger a heartbeat even when forceHeartbeat is false.
		// forceHeartbeat is unboxed here, so a null value throws NullPointerException.
		if (forceHeartbeat && version.getPolicy().isGlobalObject() || version.getPolicy().isAgentLevel()) {
			// An agent-level policy affects only the agent owning its repository; otherwise every
			// agent reached from the repository owner for this document type is collected, with
			// nothing ignored.
			Collection<Agent> affectedAgents = version.getPolicy().isAgentLevel() ? Collections.singletonList(version.getPolicyRepository().getAgent()) :
				getAffectedAgents(version.getDocumentTypeMemento(), version.getPolicyRepository().getOwner(), Collections.<Agent>emptyList());
			forceHeartbeatAgents(affectedAgents);
		}
		JpaSessionManager.commitTransaction();
		// The audit entry is written after the commit, so it describes a version that has been
		// stored.
		addAuditEntry(version, AuditConstant.POLICY_POLICY_VERSION_ADD);
		return version;
	}

	/**
	 * Each version goes through the full public save path with its own permission check and commit
	 * and no original PDS hash; a failure part-way leaves the earlier versions saved.
	 */
	public void savePolicyVersions(Collection<PolicyVersion> policyVersions, boolean forceHeartbeat) throws ServiceException {
		for (PolicyVersion policyVersion : policyVersions) {
			savePolicyVersion(policyVersion, forceHeartbeat, null);
		}
	}

	/**
	 * Same save path with the permission check skipped.
	 */
	public PolicyVersion savePolicyVersionNoPermissions(PolicyVersion policyVersion, Boolean forceHeartbeat, Integer origPdsHash) throws ServiceException {
		return savePolicyVersion(policyVersion, forceHeartbeat, origPdsHash, false);
	}

	public Policy createPolicy(Policy newPolicy) throws ServiceException {
		return createPolicy(newPolicy, true);
	}

	public Policy createPolicyNoPermission(Policy newPolicy) throws ServiceException {
		return createPolicy(newPolicy, false);
	}

	/**
	 * Gives every policy the same user comment, then creates each one (with its Write check)
	 * inside one outer managed transaction that is committed after the loop.
	 */
	public void createPolicies(Collection<Policy> newPolicies, String comment) throws ServiceException {
		JpaSessionManager.manageTransaction();
		for (Policy newPolicy : newPolicies) {
			newPolicy.getLatestVersion().setUserComment(comment);
			createPolicy(newPolicy);
		}
		JpaSessionManager.commitTransaction();
	}


	/**
	 * Order: optional Write check, save the cached dependents, reject a duplicate name, stamp the
	 * latest version with the current user, copy the security settings, create, audit. This method
	 * opens a managed transaction but does not commit it itself.
	 */
	private Policy createPolicy(Policy newPolicy, boolean checkPermissions) throws ServiceException {
		if (checkPermissions)
			checkPermission(newPolicy.getDocumentTypeMemento(), newPolicy.getPolicyRepository().getOwner(), "Write");
		JpaSessionManager.manageTransaction();
		// Dependents are saved before the primary policy; since they are checked out of the cache,
		// a second call for the same key finds nothing to save.
		saveDependentPolicies(newPolicy, checkPermissions);
		// Throws DuplicatePolicyException when the DAO reports a policy with this name already
		// exists for the policy being created.
		ensurePolicyDoesNotExist(newPolicy.getName(), newPolicy);
		newPolicy.getLatestVersion().update(User.getCurrentUser());
		ensureSecured(newPolicy.getLatestVersion());
		PolicyDao dao = createPolicyDao();
		Policy createdPolicy = dao.create(newPolicy);
		addAuditEntry(createdPolicy, AuditConstant.POLICY_POLICY_ADD);
		return createdPolicy;
	}

	private void saveDependentPolicies(Policy primaryPolicy, boolean checkPermission) throws ServiceException {
		// Null when nothing is cached for this key, which is the normal case for policies created
		// without derivation.
		List<Policy> dependentPolicies = checkOutDependentPolicies(primaryPolicy);
		if (dependentPolicies != null) {
			for (Policy dependentPolicy : dependentPolicies) {
				// Recursion through createPolicy means each dependent also saves any dependents
				// cached under its own key and gets its own duplicate check and audit entry.
				createPolicy(dependentPolicy, checkPermission);
			}
		}
	}

	/**
	 * Copies each version into the target repository as a new policy with the same name, document
	 * type and content; the duplicate-name check in createPolicy rejects a paste into a repository
	 * that already holds that name.
	 */
	public List<Policy> pastePolicyVersions(List<PolicyVersion> policyVersions, PolicyRepository repository) throws ServiceException {
		List<Policy> newPolicies = new ArrayList<Policy>(policyVersions.size());
		JpaSessionManager.manageTransaction();
		// mergeAll reattaches the batch; each element is merged again inside the loop so the
		// instance whose binary data is loaded is managed.
		policyVersions = (List<PolicyVersion>) JpaUtil.mergeAll(policyVersions, JpaSessionManager.getEntityManager()); //reattach all policy versions
		for (PolicyVersion policyVersion : policyVersions) {
			policyVersion = JpaSessionManager.getEntityManager().merge(policyVersion);
			policyVersion.loadBinaryData();
			Policy newPolicy = new PolicyImpl(repository, policyVersion.getPolicy().getName(),
					policyVersion.getDocumentType(), policyVersion.getBinaryData().getContent());
			// The standard comment is localized from a message key with the source repository and
			// the version as arguments.
			String standardComment = I18n.getInstance().getI18n("iss.document.paste.into.repository.comment", policyVersion.getPolicy().getPolicyRepository().toString(), policyVersion);
			newPolicy.getLatestVersion().setUserComment(standardComment);
			// The public createPolicy is used, so the Write check runs against the target
			// repository for every pasted policy.
			newPolicies.add(createPolicy(newPolicy));
		}
		JpaSessionManager.commitTransaction();
		return newPolicies;
	}


	/**
	 * Creates a new policy from an existing version's content under a new name in the same
	 * repository; the Write check runs before any transaction work.
	 */
	public Policy derivePolicy(String policyName, String comment, PolicyVersion previousVersion) throws ServiceException {
		checkPermission(previousVersion.getDocumentTypeMemento(), previousVersion.getPolicyRepository().getOwner(), "Write");
		JpaSessionManager.manageTransaction();
		// Refreshing reloads the version from the database so stale detached state is not copied
		// into the new policy.
		previousVersion = JpaUtil.refresh(previousVersion);
		Policy newPolicy = derivePolicyAndDependencies(policyName, previousVersion);
		newPolicy.getLatestVersion().setUserComment(comment);
		newPolicy.setPolicyRepository(previousVersion.getPolicy().getPolicyRepository());
		// Cached dependents from derivePolicyAndDependencies are saved by this createPolicy call,
		// since both use the new policy's key.
		return createPolicy(newPolicy);
	}

	private Policy derivePolicyAndDependencies(String policyName, PolicyVersion previousVersion) throws ServiceException {
		Policy previousPolicy = previousVersion.getPolicy();
		// Binary data is loaded through the permission-checked path, so this step also requires
		// Read access to the source.
		if (!previousVersion.isBinaryDataLoaded())
			loadBinaryData(previousVersion);
		Policy newPolicy = new PolicyImpl(
				previousPolicy.getPolicyRepository(),
				policyName,
				previousPolicy.getDocumentType(),
				previousVersion.getBinaryData().getContent());

		// Each existing dependent is cloned with the new primary name and queued in the cache
		// under the new policy's key; nothing is saved here.
		List<Policy> previousDependentPolicies = loadDependentPolicies(previousPolicy);
		for (Policy previousDependentPolicy : previousDependentPolicies) {
			//Dependent policies should have the same name as primary policy for name validation
			cacheDependentPolicy(newPolicy, new PolicyImpl(
					previousDependentPolicy.getPolicyRepository(),
					policyName,
					previousDependentPolicy.getDocumentType(),
					previousDependentPolicy.getLatestVersion().getBinaryData().getContent()));
		}
		return newPolicy;
	}



	/**
	 * Deletes each policy with its persisted dependents unless it is deployed or scheduled or,
	 * when checkForHistory is true, has deployment jobs. Listed policies are reported through
	 * DeleteWithConstraintException, thrown before the commit is reached.
	 */
	public void deletePolicy(List<Policy> policies, Boolean checkForHistory) throws ServiceException {
		PolicyDao dao = createPolicyDao();
		DeploymentJobDao deploymentJobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		JpaSessionManager.manageTransaction();
		// If checkForHistory is false, do not bother calculating policy history.
		List<Policy> policiesWithHistory = checkForHistory ? new ArrayList<Policy>(): null;
		List<Policy> policiesWithDeployments = new ArrayList<Policy>();
		for (Policy policy: policies) {
			// Refreshing picks up current deployment state before the deployed-or-scheduled test.
			policy = JpaUtil.refresh(policy);
			checkPermission(policy.getDocumentTypeMemento(), policy.getPolicyRepository().getOwner(), "Write");

			if (policy.isDeployedOrScheduled())
				policiesWithDeployments.add(policy);
			if (checkForHistory && deploymentJobDao.hasDeploymentJob(policy))
				policiesWithHistory.add(policy);

			// If we have deployment history just skip the deletion.
			if (checkForHistory && (policiesWithHistory.size() != 0) || (policiesWithDeployments.size() != 0))
				continue;

			deleteDependentPolicies(dao, policy);
			dao.remove(policy);
			addAuditEntry(policy, AuditConstant.POLICY_POLICY_DELETE);
		}
		// The deployment constraint is reported ahead of the history constraint, so a batch
		// hitting both reports only the deployed policies.
		if (policiesWithDeployments.size() > 0)
			throw new DeleteWithConstraintException(policiesWithDeployments, ConstraintType.DEPLOYMENT);

		if (checkForHistory && policiesWithHistory.size()>0)
			throw new DeleteWithConstraintException(policiesWithHistory, ConstraintType.DEPLOYMENT_HISTORY);

		JpaSessionManager.commitTransaction();
	}

	/**
	 * Only dependents with an id are removed and checked for Write; unsaved cached dependents are
	 * left untouched. The audit entry names the primary policy for each dependent removed.
	 */
	private void deleteDependentPolicies(PolicyDao dao, Policy policy) throws ServiceException {
		List<Policy> dependentPoliciesForType = loadDependentPolicies(policy);
		for (Policy dependentPolicy : dependentPoliciesForType) {
			if (dependentPolicy.getId() != null) {
				checkPermission(dependentPolicy.getDocumentTypeMemento(), dependentPolicy.getPolicyRepository().getOwner(), "Write");
				dao.remove(dependentPolicy);
				addAuditEntry(policy, AuditConstant.POLICY_POLICY_DELETE);
			}
		}
	}

	/**
	 * Renames a policy and its persisted dependents and rewrites each version's content; returns a
	 * freshly loaded instance rather than the edited one.
	 */
	public Policy renamePolicy(Integer id, String newName) throws ServiceException {
		JpaSessionManager.manageTransaction();
		PolicyDao dao = createPolicyDao();
		// The history and its binary data are fetched together because updatePolicyName reads
		// every version's binary content.
		Policy policy = dao.findSingle(dao.createQuickQuery().where("policy.id = ?", id).
				join("policy.history AS version").include("policy.history", "version.binaryData"));
		checkPermission(policy.getDocumentTypeMemento(), policy.getPolicyRepository().getOwner(), "Write");
		// The duplicate check runs with the new name against this policy, before any entity is
		// changed.
		ensurePolicyDoesNotExist(newName, policy);
		renameDependentPolicies(policy, newName);
		updatePolicyName(policy, newName);
		addAuditEntry(policy, AuditConstant.POLICY_POLICY_UPDATE);
		JpaSessionManager.commitTransaction();
		// Clearing the persistence context after the commit forces the next query to build a new
		// object instead of returning the cached one.
		JpaSessionManager.getEntityManager().clear();
		return dao.findSingle(dao.createQuickQuery().where("policy.id = ?", id).include("policy.history")); //new object
	}

	private void renameDependentPolicies(Policy policy, String newName) throws ServiceException {
		List<Policy> dependentPoliciesForType = loadDependentPolicies(policy);
		for (Policy dependentPolicy : dependentPoliciesForType) {
			if (dependentPolicy.getId() != null) {
				checkPermission(dependentPolicy.getDocumentTypeMemento(), dependentPolicy.getPolicyRepository().getOwner(), "Write");
				updatePolicyName(dependentPolicy, newName);
				addAuditEntry(policy, AuditConstant.POLICY_POLICY_UPDATE);
			}
		}
	}

	/**
	 * Sets the name, then copies each version's binary content into its content field so the
	 * versions are written back along with the rename.
	 */
	private void updatePolicyName(Policy policy, String newName) {
		policy.setName(newName);
		for (PolicyVersion version : policy.getHistory()) {
			version.getBinaryData().readToContent();
			version.setContent(version.getBinaryData().getContent());
		}
	}

	/**
	 * All versions are taken to belong to the first element's policy, so an empty list throws
	 * IndexOutOfBoundsException. Deleting as many versions as the history holds removes the whole
	 * policy with no deployment or history checks; otherwise each version is checked and removed
	 * on its own.
	 */
	public void deletePolicyVersion(List<PolicyVersion> versionsToDelete, Boolean checkForHistory) throws ServiceException {
		JpaSessionManager.manageTransaction();
		createPolicyVersionDao();
		PolicyDao policyDao = createPolicyDao();
		Policy policy = versionsToDelete.get(0).getPolicy();
		// The merged instance is not kept; the permission check and history-size comparison use
		// the caller's policy object.
		JpaSessionManager.getEntityManager().merge(policy);
		checkPermission(policy.getDocumentTypeMemento(), policy.getPolicyRepository().getOwner(), "Write");
		//if we're deleting them all, delete the Policy itself too
		if (policy.getHistory().size() == versionsToDelete.size()) {
			policyDao.remove(policy);
			addAuditEntry(policy, AuditConstant.POLICY_POLICY_DELETE);
		} else {
			DeploymentJobDao deploymentJobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());

			// If checkForHistory is false, do not bother calculating version history.
			List<PolicyVersion> versionsWithHistory = checkForHistory ? new ArrayList<PolicyVersion>() : null;
			List<PolicyVersion> versionsWithDeployments = new ArrayList<PolicyVersion>();

			PolicyVersionDao versionDao = new PolicyVersionDao(JpaSessionManager.getEntityManager());
			for (PolicyVersion version: versionsToDelete) {
				version = JpaSessionManager.getEntityManager().merge(version);
				// A version counts as in use when it has at least one deployment or scheduled
				// deployment.
				if (version.getDeploymentCount()>0 || version.getScheduledCount()>0)
					versionsWithDeployments.add(version);
				if (checkForHistory && deploymentJobDao.hasDeploymentJob(version))
					versionsWithHistory.add(version);

				// If we have deployment history just skip the deletion.
				if (checkForHistory && (versionsWithHistory.size() != 0) || (versionsWithDeployments.size() != 0))
					continue;

				versionDao.remove(version);
				addAuditEntry(version, AuditConstant.POLICY_POLICY_VERSION_DELETE);
			}
			if (versionsWithDeployments.size()>0)
				throw new DeleteWithConstraintException(versionsWithDeployments, ConstraintType.DEPLOYMENT);

			if (checkForHistory && versionsWithHistory.size()>0)
				throw new DeleteWithConstraintException(versionsWithHistory, ConstraintType.DEPLOYMENT_HISTORY);
		}

		JpaSessionManager.commitTransaction();
	}

	/**
	 * The target is merged so the DAO query runs against a managed instance.
	 */
	public List<PolicyDeployment> getPolicyDeployments(AgentVersionAndMode agentVersionAndMode, DeploymentTarget target) throws ServiceException {
		PolicyDeploymentDao dao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
		return dao.getDeployedPolicies(agentVersionAndMode, JpaSessionManager.getEntityManager().merge(target));
	}

	public Pair<PolicyRepository, List<PolicyDeployment>> getAllDeployedPolicies(DeploymentTarget target, DocumentTypeMemento docTypeMemento) throws ServiceException {
		PolicyDeploymentDao dao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
		return dao.getAllDeployedPolicies(target, docTypeMemento);
	}

	/**
	 * Groups and agents are looked up through different DAO methods, each given a one-element id
	 * list, the start date and the document type memento.
	 */
	public List<QuartzTriggerFiredRecord> getDeploymentJobs(DeploymentTarget target, DocumentType docType, Date fromDate) throws ServiceException {
		DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		if (target instanceof Group) {
			return jobDao.findCommandsByGroup(Collections.singletonList(target.getId()), fromDate, docType.getTypeMemento());
		} else {
			return jobDao.findCommandsByAgent(Collections.singletonList(target.getId()), fromDate, docType.getTypeMemento());
		}
	}

	/**
	 * Checks that every target grants the job's permission, saves or creates the job by whether it
	 * has an id, schedules it, commits, then audits one entry per target.
	 */
	public DeploymentJob deploy(DeploymentJob job) throws ServiceException {
		checkPermissions(job);
		JpaSessionManager.manageTransaction();
		DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		if (job.getId() == null)
			job = jobDao.create(job);
		else
			job = jobDao.save(job);
		// This check comes after the job is persisted but before the commit, so without a job
		// broker nothing is scheduled or committed.
		if (jobBroker == null) {
			throw new IllegalArgumentException("PolicyBroker has a dependency on JobBroker.  You didn't instantiate him correctly, or you're not supposed to be doing deployment (aka CCEgine)");
		}
		jobBroker.schedule(job);
		JpaSessionManager.commitTransaction();
		addAuditEntry(job);
		return job;
	}

	public List<DeploymentJob> getScheduledDeployments(PolicyVersion policyVersion, DeploymentTarget target) {
		DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		return jobDao.getScheduledDeployments(policyVersion, target);
	}

	public List<DeploymentJob> getEventDrivenDeployments() throws ServiceException {
		DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		return jobDao.findEventDrivenDeployments();
	}

	public boolean deletePolicyRepository(PolicyRepository policyRepository) throws ServiceException {
		// Throws a security exception when the owner lacks deploy-policy permission, so nothing
		// below runs for an unauthorized caller.
		policyRepository.getOwner().isPermissionGrantedServer(PermissionUtil.DEPLOY_POLICY); //throws security exception if not permitted
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		policyRepository = JpaSessionManager.getEntityManager().merge(policyRepository);
		// A repository whose group still receives versions deployed from a higher repository is
		// not deleted; the transaction is opened only on the removal path.
		List<PolicyVersion> deployedVersions = dao.findDeployedPoliciesFromHigherRepository(policyRepository.getGroup());
		if (deployedVersions.size() > 0)
			throw new DeleteWithConstraintException(deployedVersions, ConstraintType.DEPLOYMENT);
		else {
			JpaSessionManager.manageTransaction();
			dao.remove(policyRepository);
			addAuditEntry(policyRepository, AuditConstant.POLICY_REPOSITORY_DELETE, null);
			JpaSessionManager.commitTransaction();
			return true;
		}
	}

	/**
	 * Same per-target permission rule as deploy; the removed deployments are returned and the job
	 * is audited after the commit.
	 */
	public List<PolicyDeployment> removeDeployment(DeploymentJob job) throws ServiceException {
		checkPermissions(job);
		JpaSessionManager.manageTransaction();
		PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
		List<PolicyDeployment> policyDeployments = deploymentDao.removeDeployments(job);
		JpaSessionManager.commitTransaction();
		addAuditEntry(job);
		return policyDeployments;
	}

	/**
	 * Returns the agents in sandbox mode for the given version and mode, as the agent DAO reports
	 * them.
	 */
	public List<Agent> loadSandboxAgents(AgentVersionAndMode agentVersionMode) throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.getAgentsInSandbox(agentVersionMode);
	}

	/**
	 * Filters agents of the version and mode by policy group id in the DAO.
	 */
	public List<Agent> loadAgents(AgentVersionAndMode agentVersionAndMode, Integer policyGroupId) throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.getAgentsWithPolicyGroup(agentVersionAndMode, policyGroupId);
	}

	public List<Agent> loadAgents(AgentVersionAndMode avm) throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		// The false argument is passed straight to the DAO.
		return agentDao.getAgents(avm, false);
	}

	public List<Agent> loadAgentsByRoleId(Sensor agentType) throws ServiceException {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.getAgentsByRoleId(agentType);
	}

	public Agent loadAgentPolicies(Agent agent) {
		AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
		return agentDao.loadSandboxEntries(agent);
	}

	/**
	 * For each agent, looks up the force-update action permission from the agent's role and sends
	 * a phone-home command when it is granted or the agent has no policy group. The denial check
	 * sits inside the loop, so the exception is raised right after the first denied agent and
	 * later agents get no command.
	 */
	public void forceHeartbeatAgents(Collection<Agent> agents) throws ServiceException {
		List<AclPermission> deniedPermissions = new ArrayList<AclPermission>();
		for ( Agent agent : agents ) {
			try {
				AclPermission permission =
					agent.getRole().getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.forceUpdate");
				Integer policyGroupId = agent.getPolicyGroupId();
				if ( policyGroupId == null || PermissionUtil.checkPermission(permission, policyGroupId) ) {
					// The cast requires an OpenJPA entity manager; the detached copy is what goes
					// into the command.
					Agent agentCopy = ((OpenJPAEntityManager) JpaSessionManager.getEntityManager()).detach(agent);
					ForceAgentUpdateCommand command = new ForceAgentUpdateCommand(
							(Sensor) agentCopy.getRole(),
							Collections.singletonList(agentCopy),
							TimeZone.getDefault());
					jobBroker.sendPhoneHome(command);
				}
			} catch ( PermissionSecurityException e ) {
				// Only the first permission of the caught exception is recorded.
				deniedPermissions.add(e.getPermission()[0]);
			}
			if ( !deniedPermissions.isEmpty() ) {
				PermissionSecurityException exception = new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message"),
						deniedPermissions.toArray(new AclPermission[0]));
				throw exception;
			}
		}
	}

	/**
	 * Write checks cover every new version and global object, then the agent must grant
	 * deploy-policy permission, all before the transaction. The agent is moved to the new
	 * versions, global-object versions are created, the change is committed, and a deployment
	 * message is sent on the command-update topic.
	 */
	public List<Policy> migrateAgent(Agent agent, List<PolicyVersion> newPolicyVersions, Set<PolicyVersion> globalObjects) throws ServiceException {
		for (PolicyVersion policy : newPolicyVersions)
			checkPermission(policy.getDocumentTypeMemento(), policy.getPolicyRepository().getOwner(), "Write");
		for (PolicyVersion globalObject : globalObjects)
			checkPermission(globalObject.getDocumentTypeMemento(), globalObject.getPolicyRepository().getOwner(), "Write");
		agent.isPermissionGrantedServer(PermissionUtil.DEPLOY_POLICY);
		EntityManager entityManager = JpaSessionManager.getEntityManager();
		AgentDao dao = new AgentDao(entityManager);
		JpaSessionManager.manageTransaction();
		List<Policy> modifiedPolicies = new ArrayList<Policy>();
		try {
			// The agent is re-read by id so the move works on a managed instance.
			agent = dao.find(agent.getId().intValue());
			List<PolicyDeployment> deployments = dao.moveToPolicyRepository(agent, newPolicyVersions);
			for (PolicyDeployment deployment : deployments) {
				modifiedPolicies.add(deployment.getPolicyVersion().getPolicy());
			}
			PolicyVersionDao versionDao = new PolicyVersionDao(entityManager);
			for (PolicyVersion globalObject : globalObjects) {
				globalObject = versionDao.create(globalObject);
				modifiedPolicies.add(globalObject.getPolicy());
			}
			// The commit precedes the JMS send so listeners only hear about committed deployments.
			JpaSessionManager.commitTransaction();
			JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
			jmsSender.sendObjectMessage("topic/CommandUpdate", new PolicyDeployedMessage(deployments, false));
		} catch (DuplicatePolicyException ex) {
			logger.error(ex);
			JpaSessionManager.rollbackTransaction();
			throw ex;
		} catch (Exception ex) {
			logger.error(ex);
			JpaSessionManager.rollbackTransaction();
			throw new ServiceException(ex);
		}
		return modifiedPolicies;
	}

	/**
	 * Merges the agent and returns the DAO's heartbeat map of document type to current deployment.
	 */
	public Map<DocumentTypeMemento, PolicyDeployment> doAgentHeartbeat(Agent agent) throws ServiceException {
		EntityManager entityManager = JpaSessionManager.getEntityManager();
		AgentDao dao = new AgentDao(entityManager);
		agent = entityManager.merge(agent); //attach
		return dao.heartbeat(agent);
	}

	/**
	 * Binary data is loaded only when a version was found; null is returned otherwise.
	 */
	public PolicyVersion getLatestPolicyVersionByContext(PolicyContext policyContext) throws ServiceException {
		PolicyVersion policyVersion = createPolicyVersionDao().getLatestPolicyVersionByContext(policyContext);
		if (policyVersion != null)
			policyVersion.loadBinaryData();
		return policyVersion;
	}

	/**
	 * Sandbox agents and agent-only document types resolve to the agent's own repository policy,
	 * whose latest version is returned without deployment lookup; other targets resolve through
	 * their policy deployment, optionally inherited, or null.
	 */
	public PolicyVersion getDeployedPolicyVersion(DeploymentTarget target, DocumentTypeMemento docTypeMemento, Boolean includeInherited) throws ServiceException {
		//CCCM should secure this method
		JpaSessionManager.manageTransaction();
		DocumentType docType = getDocumentTypeResolver().getDocumentType(docTypeMemento);
		// The target is re-read by class and id so the sandbox test and DAO query use current
		// data.
		target = (DeploymentTarget) JpaSessionManager.getEntityManager().find(target.getClass(), target.getId());
		if (target instanceof Agent && (((Agent)target).isSandbox() || docType.isAgentOnlySetting())) { //point to sandbox policy
			Policy policy = loadAgentPolicy((Agent) target, docTypeMemento, true);
			return policy == null ? null : policy.getLatestVersion(); //return policy without deployments
		} else {
			PolicyDeploymentDao dao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
			PolicyDeployment policyDeployment = dao.getPolicyDeployment(target, docTypeMemento, includeInherited);
			if (policyDeployment != null)
				return policyDeployment.getPolicyVersion();
			else
				return null;
		}
	}

	public Policy getPolicy(String name, DocumentTypeMemento docTypeMemento, DeploymentTarget target) throws ServiceException {
		//CCCM should secure this method
		// CCCM NOTE: This entire method needs to go away.  Any remote calls to it
		// need to be changed.
		// If this must exist, the problem is:
		// if the doc type is not latestVersion, the search should only be
		// done for Policies that are scoped to the policy/schema version.
		// Therefore, essentially the search would have to be done against
		// the DocumentTypePolicyKey columns  in

		// namespace, schemaVersion, targetns, polAgent, polAgentSchemaVersion
		DocumentType docType = getDocumentTypeResolver().getDocumentType(docTypeMemento);
		// Java precedence reads this as (Agent and sandbox) || agent-only setting. Other targets
		// look the policy up by name in the repository their reference resolves to.
		if (target instanceof Agent && (((Agent)target).isSandbox()) || docType.isAgentOnlySetting()) {
			return loadAgentPolicy((Agent) target, docTypeMemento, true);
		} else {
			PolicyRepository policyRepository = new PolicyRepositoryDao(JpaSessionManager.getEntityManager()).findRepositoryUsedBy(
				(DeploymentTarget) JpaSessionManager.getEntityManager().getReference(target.getClass(), target.getId()));
			return createPolicyDao().getPolicy(name, docTypeMemento, policyRepository);
		}
	}

	public BinaryData getDefaultBinaryData(DeploymentTarget target, DocumentTypeMemento docTypeMemento) throws ServiceException {
		//CCCM requires no security
		return createBinaryDataDao().getDefaultBinaryData(target, docTypeMemento);
	}

	/**
	 * For each repository, collects the latest versions of its policies for every repository-scope
	 * document type, with content read in. A repeated repository overwrites its earlier map entry.
	 */
	public Map<PolicyRepository, List<PolicyVersion>> getRepositoryGlobalObjects(PolicyRepository... policyRepositories) throws ServiceException {
		Map<PolicyRepository, List<PolicyVersion>> globalObjects = new HashMap<PolicyRepository, List<PolicyVersion>>(policyRepositories.length);
		for (PolicyRepository repository : policyRepositories) {
			List<Policy> policies = getPolicies(
					new ArrayList(ServerSideRoleManager.getInstance().getRoleCache().getDocumentTypes(UsageScope.REPOSITORY)),
					repository, false);
			List<PolicyVersion> versions = new ArrayList<PolicyVersion>(policies.size());
			globalObjects.put(repository, versions);
			for (Policy policy : policies) {
				PolicyVersion goVersion = policy.getLatestVersion();
				goVersion.getBinaryData().readToContent();
				versions.add(goVersion);
			}
		}
		return globalObjects;
	}

	/**
	 * Merges a child repository into its parent through the repository DAO, commits, then audits
	 * the merge and each new deployment it produced.
	 */
	public RepositoryMergeResult mergeRepositories(PolicyRepository parentRepository, PolicyRepository childRepository, Set<PolicyVersion> newGlobalObjects,
											       PolicyTransformer transformer, String commentFormat) throws ServiceException {
		JpaSessionManager.manageTransaction();

		// The caller's child reference is kept for the audit entry before both repositories are
		// replaced by refreshed copies.
		PolicyRepository policyRepoistoryForAudit = childRepository;

		parentRepository = JpaUtil.refresh(parentRepository);
		childRepository = JpaUtil.refresh(childRepository);

		PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		RepositoryMergeResult results = policyRepositoryDao.mergeRepositories(parentRepository, childRepository, newGlobalObjects, transformer, commentFormat);
		List<PolicyDeployment> newDeployments = results.getNewDeployments();

		JpaSessionManager.commitTransaction();

		addAuditEntry(policyRepoistoryForAudit, AuditConstant.POLICY_REPOSITORY_MERGE, parentRepository);

		for(PolicyDeployment deployment : newDeployments) {
			addAuditEntry(deployment);
		}

		return results;
	}

	/**
	 * When addPermissionFetch is true the agent is loaded with a null fetch group; otherwise the
	 * "permissions" fetch group is used. Null is returned unless exactly one policy of the type is
	 * found in the agent's repository.
	 */
	public Policy loadAgentPolicy(Agent agent, DocumentTypeMemento docTypeMemento, Boolean addPermissionFetch) throws ServiceException {
		agent = new AgentDao(JpaSessionManager.getEntityManager()).findWithFetchGroups(agent.getId(), addPermissionFetch ? null : "permissions");
		List<Policy> policies = getPolicies(Arrays.asList(getDocumentTypeResolver().getDocumentType(docTypeMemento)),
				agent.getAgentRepository(), addPermissionFetch);
		if (policies.size() != 1) {
			return null;
		}
		Policy policy = policies.get(0);
		if (policy != null)
			policy.getLatestVersion().loadBinaryData();
		return policy;
	}

	public Agent loadAgentById(Integer id) throws ServiceException {
		//CCCM should secure this method
		return new AgentDao(JpaSessionManager.getEntityManager()).findWithFetchGroups(id, "permissions");
	}

	private PolicyDao createPolicyDao() {
		return new PolicyDao(JpaSessionManager.getEntityManager());
	}

	private PolicyVersionDao createPolicyVersionDao() {
		return new PolicyVersionDao(JpaSessionManager.getEntityManager());
	}

	private JpaBinaryDataDao createBinaryDataDao() {
		return new JpaBinaryDataDao(JpaSessionManager.getEntityManager());
	}

	/**
	 * Throws DuplicatePolicyException carrying the name and document type memento when the DAO
	 * finds a clash.
	 */
	private void ensurePolicyDoesNotExist(String policyName, Policy policy) throws DuplicatePolicyException {
		if (createPolicyDao().doesPolicyExist(policyName, policy))
			throw new DuplicatePolicyException(policyName, policy.getDocumentTypeMemento());
	}

	/**
	 * Same DAO test as ensurePolicyDoesNotExist, returned as a flag instead of thrown.
	 */
	public boolean doesPolicyExist(String policyName, Policy policy) {
		//TODO do we need permission here?
		return createPolicyDao().doesPolicyExist(policyName, policy);
	}

	public BinaryData getBinaryData(Integer binaryDataType, String fileName) throws ServiceException {
		//CCCM the fileName should be an opaque key, not the filename not to be secured
		return createBinaryDataDao().getBinaryData(binaryDataType, fileName);
	}

	/**
	 * Saves an existing binary data record or creates a new one, as the DAO decides.
	 */
	public void saveBinaryData(BinaryData binaryData) throws ServiceException {
		createBinaryDataDao().saveOrCreate(binaryData);
	}

	public Policy getGlobalObject(DocumentTypeMemento docTypeMemento) throws ServiceException {
		return getGlobalObject(docTypeMemento, (PolicyRepository) null); //null refers to root
	}

	/**
	 * Resolves the repository the target uses, then applies the same lookup as the repository
	 * overload.
	 */
	public Policy getGlobalObject(DocumentTypeMemento typeMemento, DeploymentTarget target) throws ServiceException {
		PolicyRepository policyRepository = new PolicyRepositoryDao(JpaSessionManager.getEntityManager()).findRepositoryUsedBy(
				target);
		return getGlobalObject(typeMemento, policyRepository);
	}

	/**
	 * A repository id with no match passes whatever the DAO's find returns on to the repository
	 * overload.
	 */
	public Policy getGlobalObject(DocumentTypeMemento typeMemento, int repositoryId) throws ServiceException {
		return getGlobalObject(typeMemento, getPolicyRepositoryById(repositoryId));
	}

	/**
	 * Support documents, and SITE-scoped types asked for in a repository that is not site level,
	 * are redirected to the default repository. Exactly one matching policy must exist, otherwise
	 * ServiceException; its latest content is read before returning.
	 */
	public Policy getGlobalObject(DocumentTypeMemento typeMemento, PolicyRepository policyRepository) throws ServiceException {
		//CCCM this method should be considered public
		DocumentType docType = getDocumentTypeResolver().getDocumentType(typeMemento);
		if(docType.isSupportDocument() ||
				docType.isInUsageScope(UsageScope.SITE) && policyRepository != null && !policyRepository.isSiteLevel())
			policyRepository = getDefaultPolicyRepository();
		List<Policy> policies = getPolicies(Collections.singletonList(docType), policyRepository, false);
		if (policies.size() != 1) {
			throw new ServiceException("Could not find a unique policy for doc type: " + typeMemento);
		}
		Policy policy = policies.get(0);
		policy.getLatestVersion().getBinaryData().readToContent();
		return policy;
	}

	/**
	 * A null repository is passed to the DAO unchanged. Otherwise it becomes a managed instance,
	 * either loaded with the permissions fetch group or as a lightweight reference by id;
	 * addPermissionFetch is unboxed there, so null throws NullPointerException.
	 */
	public List<Policy> getPolicies(List<DocumentType> documentTypes, PolicyRepository policyRepository, Boolean addPermissionFetch) throws ServiceException {
		if (policyRepository != null) {
			if (addPermissionFetch)
				policyRepository = new PolicyRepositoryDao(JpaSessionManager.getEntityManager()).findWithFetchGroups(policyRepository.getId(), "permissions");
			else
				policyRepository = JpaSessionManager.getEntityManager().getReference(PolicyRepositoryImpl.class, policyRepository.getId());
		}
		JpaSessionManager.manageTransaction();
		return createPolicyDao().getPolicies(documentTypes, policyRepository, addPermissionFetch);
	}

	/**
	 * Maps the document type memento to the agent versions and modes registered for it in the role
	 * cache.
	 */
	public Collection<Agent> getAffectedAgents(DocumentTypeMemento docTypeMemento, final DeploymentTarget target, Collection<Agent> agentsToIgnore) throws ServiceException {
		return getAffectedAgents(ServerSideRoleManager.getInstance().getRoleCache().getAgentVersionsForDocument(docTypeMemento), target, agentsToIgnore);
	}

	/**
	 * A non-agent target, an ignored agent or a sandbox agent triggers a group-tree walk over
	 * every HTTP force-update agent type; a plain agent target returns just that agent.
	 */
	public Collection<Agent> getAffectedAgents(Collection<AgentVersionAndMode> agentVersionAndModes, final DeploymentTarget target, Collection<Agent> agentsToIgnore) throws ServiceException {
		if (!(target instanceof Agent) || agentsToIgnore.contains(target) || ((Agent)target).isSandbox()) {
			Collection<Agent> affectedAgents = new HashSet<Agent>();
			//TODO sensor trees can be cached for performance boost
			Tree tree = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupTree(true);
			for (AgentVersionAndMode avm : agentVersionAndModes) {
				// Only agent types whose force-update protocol is "http", in any case, are
				// considered.
				if (avm.getAgentType().getForceUpdateProtocol().equalsIgnoreCase("http")) {
					List<Agent> agents = new ArrayList<Agent>(loadAgents(avm)); //avoid original immutable
					// Ignored agents are removed before the subscriber filter so they never appear
					// in the result; the HashSet removes duplicates across agent types.
					agents.removeAll(agentsToIgnore);
					affectedAgents.addAll(retainSubscribers(agents, target, tree));
				}
			}
			return affectedAgents;
		} else {
			Agent agent = (Agent) target;
			NetworkInterface nic = agent.getNic();
			// These getters are called only to load lazy associations before the agent leaves this
			// method.
			if ( nic != null ) {
				Host asset = nic.getAsset();
				if ( asset != null )
					asset.getBestHostName(); // fetch
				nic.getGroups(); // fetch
			}
			agent.getHost(); // fetch
			return Collections.singletonList(agent);
		}
	}

	/**
	 * Removes sandbox agents and agents failing either subtree test: the agent's policy group
	 * against the target's group, and the target's group against the group of the repository the
	 * agent uses. The list is edited in place and returned.
	 */
	private Collection<? extends Agent> retainSubscribers(List<Agent> agents, DeploymentTarget target, Tree tree) {
		PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		for (Iterator<Agent> it = agents.iterator(); it.hasNext(); ) {
			Agent agent = it.next();
			Group targetGroup = tree.get(target.getPolicyGroupId());
			if (agent.isSandbox() || (!tree.inSubTree(targetGroup, tree.get(agent.getPolicyGroupId()))
					|| !tree.inSubTree(policyRepositoryDao.findRepositoryUsedBy(agent).getGroup(), targetGroup))) {
				it.remove();
			}
		}
		return agents;
	}

	/**
	 * Requires deploy-policy permission on the group, refuses a group that already has a
	 * repository (PolicyRepositoryExistsException), refuses one still receiving versions deployed
	 * from a higher repository, then creates and audits the repository.
	 */
	public PolicyRepository createNewPolicyRepository(Group group) throws ServiceException {
		group.isPermissionGrantedServer(PermissionUtil.DEPLOY_POLICY); //throws security exception if not permitted
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		group = JpaSessionManager.getEntityManager().find(Group.class, group.getId());
		if (dao.findByGroup(group) != null)
			throw new PolicyRepositoryExistsException("Repository already exists on group");
		List<PolicyVersion> deployedVersions = dao.findDeployedPoliciesFromHigherRepository(group);
		if (deployedVersions.size() > 0)
			throw new DeleteWithConstraintException(deployedVersions, ConstraintType.DEPLOYMENT);
		else {
			JpaSessionManager.manageTransaction();
			PolicyRepository createdRepository = dao.createRepository(group);
			JpaSessionManager.commitTransaction();
			addAuditEntry(createdRepository, AuditConstant.POLICY_REPOSITORY_ADD, null);
			return createdRepository;
		}
	}

	public PolicyRepository getPolicyRepositoryAtGroup(Group group) throws ServiceException {
		//CCCM This should be readable by everyone
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		return dao.findByGroup(JpaSessionManager.getEntityManager().merge(group));
	}

	public PolicyRepository getPolicyRepositoryUsedBy(DeploymentTarget target, Boolean includeRepositoryLevel) throws ServiceException {
		//CCCM This should be readable by anyone with roles permissions
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		// getReference gives a managed handle by class and id without loading the target's state.
		target = (DeploymentTarget) JpaSessionManager.getEntityManager().getReference(target.getClass(), target.getId()); //merge
		PolicyRepository repository = dao.findRepositoryUsedBy(target);
		return repository;
	}

	public PolicyRepository getDefaultPolicyRepository() throws ServiceException {
		//CCCM should be considered public
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		return dao.findDefaultRepository();
	}

	public PolicyRepository getPolicyRepositoryById(Integer id) {
		//CCCM This should be readable by everyone
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		return dao.find(id.intValue());
	}

	/**
	 * Keys each group repository by its group; if two share a group, the later one wins.
	 */
	public Map<Group, PolicyRepository> getUserPolicyRepositories() {
		//CCCM This should be readable by everyone
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		List<PolicyRepository> allRepositories = dao.findGroupRepositories();
		HashMap<Group, PolicyRepository> repositoriesByGroup = new HashMap<Group, PolicyRepository>(allRepositories.size());
		for (PolicyRepository policyRepository : allRepositories) {
			repositoriesByGroup.put(policyRepository.getGroup(), policyRepository);
		}
		return repositoriesByGroup;
	}

	public List<GuidPolicy> getGuidPolicies(Group group, String guid, Object data, TaskCommandDocumentTypeContainer typeContainer)
			throws ServiceException {
		//CCCM method requires no security (used by job broker)
		GuidPolicyDao dao = new GuidPolicyDao(JpaSessionManager.getEntityManager());
		return dao.findGuidPolicies(group, guid, data, typeContainer);
	}

	public GuidPolicy loadBinaryData(GuidPolicy guidPolicy) throws ServiceException {
		//CCCM method requires not security
		guidPolicy = JpaSessionManager.getEntityManager().merge(guidPolicy);
		guidPolicy.loadBinaryData();
		return guidPolicy;
	}

	/**
	 * Saves or creates the GUID policy inside a managed transaction; this method does not commit
	 * it.
	 */
	public GuidPolicy saveGuidPolicy(GuidPolicy guidPolicy) throws ServiceException {
		//CCCM method secured by access to jman
		JpaSessionManager.manageTransaction();
		GuidPolicyDao dao = new GuidPolicyDao(JpaSessionManager.getEntityManager());
		return dao.saveOrCreate(guidPolicy);
	}

	public List<Group> getChildGroups(Group group) throws ServiceException {
		//CCCM method secured by access to jman
		GroupDao groupDao = new GroupDao(JpaSessionManager.getEntityManager());
		return groupDao.findChildren(JpaSessionManager.getEntityManager().merge(group));
	}

	public List<PolicyRepository> getAllRepositories() throws ServiceException {
		//CCCM method secured by access to jman
		PolicyRepositoryDao dao = new PolicyRepositoryDao(JpaSessionManager.getEntityManager());
		return dao.getAllRepositories();
	}

	/**
	 * A non-empty cached list is returned as is, so unsaved dependents queued by derivation are
	 * seen. Otherwise the DAO loads them, each latest version gets its binary data, and those
	 * without an id are appended to the cache under the primary's key.
	 */
	public List<Policy> loadDependentPolicies(Policy primaryPolicy) throws ServiceException {
		JpaSessionManager.manageTransaction();
		List<Policy> dependentPolicies = cachedDependencies.get(primaryPolicy.getKey());
		if (dependentPolicies == null || dependentPolicies.isEmpty()) {
			dependentPolicies = createPolicyDao().loadDependentPolicies(primaryPolicy, getDocumentTypeResolver());
			for (Policy dependentPolicy : dependentPolicies) {
				dependentPolicy.getLatestVersion().loadBinaryData();
				if ( dependentPolicy.getId() == null ) //only cache if new
					cacheDependentPolicy(primaryPolicy, dependentPolicy);
			}
		}
		return dependentPolicies;
	}

	/**
	 * Makes sure each version has its binary data (through the Read-checked path), that global
	 * objects have a latest version, and pairs each version with its dependents for report
	 * generation.
	 */
	private Pair<List<PolicyVersion>, List<Policy>> preparePoliciesForReport(List<PolicyVersion> policyVersions) throws ServiceException{
		Map<PolicyVersion, List<Policy>> dependentPolicies = new HashMap<PolicyVersion, List<Policy>>();
		List<PolicyVersion> versions = new ArrayList<PolicyVersion>();
		for (Iterator<PolicyVersion> iterator = policyVersions.iterator(); iterator.hasNext(); ) {
			PolicyVersion policyVersion = iterator.next();
			if (!policyVersion.isBinaryDataLoaded()) {
				policyVersion = loadBinaryData(policyVersion);
			}

			/*
			 * XXXX: policyVersion.getPolicy().getLatestVersion() returns null when getGlobalObjectPolicies() from
			 * MigrateAgentData.getGlobalObjectPolicies is called especially in migrating wizard page. This method
			 * is call loadLatestVersion() for each globalObject;
			 */
			if (policyVersion.getPolicy().isGlobalObject() && policyVersion.getPolicy().getLatestVersion() == null){
				// The policy is passed in but the returned merged instance is not kept.
				loadLatestVersion(policyVersion.getPolicy());
			}

			List<Policy> dependencies = loadDependentPolicies(policyVersion.getPolicy());
			dependentPolicies.put(policyVersion, dependencies);
			versions.add(policyVersion);
		}
		// the second element actually carries the dependency map
		return new Pair(versions, dependentPolicies);
	}

	/**
	 * For each prepared version, builds a data store with its dependents, derives startup
	 * parameters for its document type, renders it in a CpePanel, and appends the printing XML in
	 * input order.
	 */
	public String generatePolicyXml(List<PolicyVersion> versions) throws ServiceException, ResourceLoadingException {

		String xmlOutPut = "";
		Pair<List<PolicyVersion>, List<Policy>> pair = preparePoliciesForReport(versions);
		List<PolicyVersion> policyVersions = pair.getFirst();
		Map<PolicyVersion, List<Policy>> dependentPolicies = (Map) pair.getSecond();

		for (Iterator<PolicyVersion> iterator = policyVersions.iterator(); iterator.hasNext(); ) {
			PolicyVersion policyVersion = iterator.next();
			PolicyVersionRemoteSupportDocumentDataStore sdds =
					PolicyVersionRemoteSupportDocumentDataStore.create(dependentPolicies.get(policyVersion), policyVersion, null);
			StartupParameters startUpArgs = sdds.getCpeCommandLineParams(policyVersion.getPolicy().getDocumentType(), true);
			CpePanel cpePanel = new CpePanel(sdds.getResourceLoader(policyVersion, startUpArgs));
			String xml = ((net.talvomex.cpe.model.Policy) (Object) cpePanel.getPolicyDomPolicy()).getPrintingXml();
			xmlOutPut += xml;
			// The panel is disposed after its XML is taken so each iteration releases its
			// resources.
			cpePanel.dispose();
		}

		return xmlOutPut;
	}

	/**
	 * Creates the list for a key on first use; a second call with the same key appends rather than
	 * replacing.
	 */
	private void cacheDependentPolicy(Policy primaryPolicy, Policy dependentPolicy) {
		PolicyKey key = primaryPolicy.getKey();
		List<Policy> dependencyList = cachedDependencies.get(key);
		if (dependencyList == null) {
			dependencyList = new ArrayList<Policy>();
			cachedDependencies.put(key, dependencyList);
		}
		dependencyList.add(dependentPolicy);
	}

	private List<Policy> checkOutDependentPolicies(Policy primaryPolicy) {
		return cachedDependencies.remove(primaryPolicy.getKey());
	}

	/**
	 * Jobs are refreshed before the permission check so it runs against stored targets; the check
	 * precedes the transaction, and the DAO returns the jobs it cancelled.
	 */
	public List<DeploymentJob> cancelDeploymentJobs(List<DeploymentJob> jobs) throws ServiceException {
		DeploymentJobDao deploymentJobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		List<DeploymentJob> refreshedJobs = new ArrayList<DeploymentJob>(jobs.size());
		for (DeploymentJob job : jobs)
			refreshedJobs.add(deploymentJobDao.refresh(job));
		checkPermissions(refreshedJobs);
		JpaSessionManager.manageTransaction();
		List<DeploymentJob> cancelledJobs = deploymentJobDao.cancelDeploymentJobs(refreshedJobs);
		JpaSessionManager.commitTransaction();
		return cancelledJobs;
	}

	/**
	 * Uses a HashSet, so records pointing at the same job yield one refreshed job.
	 */
	private Collection<DeploymentJob> getJobsFromRecords(Collection<QuartzTriggerFiredRecord> records) throws ServiceException {
		Collection<DeploymentJob> jobs = new HashSet<DeploymentJob>();
		for (QuartzTriggerFiredRecord record : records)
			jobs.add(refresh((DeploymentJob)record.getJob().getCommand()));
		return jobs;
	}

	public DeploymentJob refresh(DeploymentJob job) {
		DeploymentJobDao dao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		return dao.refresh(job);
	}

	/**
	 * Returns a two-element list: index 0 holds the DAO's deployment usages of the version, index
	 * 1 its scheduled job usages.
	 */
	public List<List> findUsages(PolicyVersion version) throws ServiceException {
		List<List> usages = new ArrayList<List>(2);
		version = (PolicyVersion) JpaSessionManager.getEntityManager().getReference(PolicyVersionImpl.class, version.getId());
		PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
		DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		usages.add(policyDeploymentDao.findUsages(version));
		usages.add(jobDao.findScheduledUsages(version));
		return usages;
	}

	public void onMessage(Message message) {
		try {
			// The context class loader is set before getObject so deserializing the payload can
			// resolve this application's classes.
			SiteProtectorEARContextClassLoader.setContextClassLoader(getClass());
			if (message instanceof ObjectMessage) {
				IssMessage theMessage = (IssMessage) ((ObjectMessage)message).getObject();
				if (theMessage instanceof CommandJobStatusChanged) {
					CommandJobStatusChanged statusChanged = (CommandJobStatusChanged)theMessage;
					if (statusChanged.getPayload() instanceof CommandJobStatus) {
						CommandJobStatus status = (CommandJobStatus) statusChanged.getPayload();
						// Only a completed service-release job deletes the cached zip and jar
						// archives; other messages are ignored.
						if (status.isServiceRelease() && status.isJobCompleted()) {
							logger.info("Removing the old zip files of the CML repository.");
							deleteCmlRepositoryCache("cmlrepository.zip");
							deleteCmlRepositoryCache("cmlrepository.jar");
						}
					}
				}
			}
		} catch (JMSException e) {
			// JMS and configuration failures are logged and swallowed; other runtime exceptions
			// propagate to the JMS provider.
			logger.warn(e);
		} catch (ConfigBundleException e) {
			logger.warn(e);
		}
	}
	
	private void deleteCmlRepositoryCache(String filename)
			throws ConfigBundleException {
		// The directory comes from the "iss.webapp.home" configuration property; a missing
		// property raises ConfigBundleException to onMessage.
		File cmlZipServeletHome = new File(getConfigProperty("iss.webapp.home"));
		File zipFile = new File(cmlZipServeletHome, filename);
		// File.delete also returns false when the file does not exist, so an absent archive is
		// logged as not removed.
		if (zipFile.delete())
			logger.info(filename + " removed.");
		else 
			logger.warn(filename + " WAS NOT REMOVED!");
	}

	private void ensureSecured(PolicyVersion policyVersion) {
		//TODO there's a better place for this
		DocumentType docType = policyVersion.getPolicy().getDocumentType();
		// With no document type the binary data keeps its current MIME type and secure flag.
		if (docType!=null) {
			policyVersion.getBinaryData().setMimeType(docType.getMimeType());
			policyVersion.getBinaryData().setSecured(docType.isSecure());
		}
	}

	private void checkPermissions(Collection<DeploymentJob> jobs) throws ServiceException {
		for (DeploymentJob job : jobs)
			checkPermissions(job);
	}

	private void checkPermissions(DeploymentJob job) throws ServiceException {
		// Every target must grant the job's permission; the first refusal throws and stops the
		// loop.
		for (DeploymentTarget target : job.getTargets())
			target.isPermissionGrantedServer(job.getPermission()); //throws permissions exception if not permitted
	}

	/**
	 * Read uses the read-policy permission and any other action type the write one. Hidden root
	 * namespaces and namespaces with no sensor type pass at once; otherwise the first sensor type
	 * whose permission the target grants returns, and when none does every denial is thrown
	 * together.
	 */
	private void checkPermission(DocumentTypeMemento docTypeMemento, DeploymentTarget target, String actionType) throws ServiceException {
		//TODO This method's dependencies have proved a security nightmare.  Move to a ServerSideRoleManager cached value for roleManager.getPlugins every time
		for (PermissionUtil.HiddenRootNamespaces namespace : PermissionUtil.HiddenRootNamespaces.values()) {
			if (docTypeMemento.getNamespace().equals(namespace.toString()))
				return; //Framework related documents, not editable by the console
		}
		List<Sensor> agentTypes = getAgentTypes(docTypeMemento);
		if (agentTypes.isEmpty())
			return; //for options/sensor groups: grant permission
		//check permissions across all sensor types for the CCCM namespace
		List<AclPermission> deniedPermissions = new ArrayList<AclPermission>();
		for (Sensor agentType : agentTypes) {
			try {
				// The central-alerting sensor type passes on CENTRAL_RESPONSE alone. Without it,
				// several types skip this one; a lone type records the denial and still tries the
				// namespace permission. Example: types A and B where A denies and B grants Write
				// returns from B.
				if (agentType.equals(ServerSideRoleManager.getInstance().getSensorForNamespace("http://www.talvomex.net/cml/CentralAlerting").getRole())) {
					if (PermissionUtil.isPermissionGranted(PermissionUtil.CENTRAL_RESPONSE))
						return;
					else if (agentTypes.size() != 1)
						continue;
					deniedPermissions.add(PermissionUtil.CENTRAL_RESPONSE);
				}
				AclPermission acl;
				if(actionType.equals("Read"))
					acl = PermissionUtil.getReadPolicyPermission(docTypeMemento.getNamespace(), agentType.getName());
				else
					acl = PermissionUtil.getWritePolicyPermission(docTypeMemento.getNamespace(), agentType.getName());
				if (target.isPermissionGrantedServer(acl))
					return;
				else
					deniedPermissions.add(acl);
			} catch (PermissionSecurityException se) {
				// A permission check that throws is treated as a denial of its first permission
				// and the loop moves to the next sensor type.
				deniedPermissions.add(se.getPermission()[0]);
			}
		}
		if ( !deniedPermissions.isEmpty() ) {
			// The exception carries the namespace and target label both in its message and as
			// separate arguments.
			PermissionSecurityException exception = new PermissionSecurityException(new LocalizedMessage("PermissionDenied.namespace.message", docTypeMemento.getNamespace(), target.getLabel()),
					deniedPermissions.toArray(new AclPermission[0]));
			exception.addArgument(DocumentTypeMemento.class, docTypeMemento);
			exception.addArgument("target", target.getLabel());
			throw exception;
		}
	}

	private List<Sensor> getAgentTypes(DocumentTypeMemento docTypeMemento) {
		ServerSideRoleManager manager = ServerSideRoleManager.getInstance();
		// Sensor types are selected by matching both the namespace and the schema version of the
		// memento.
		Object[] args = {docTypeMemento.getNamespace(), docTypeMemento.getSchemaVersion()};
		List<Sensor> agentTypes = manager.selectSensorTypes
			("/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'' and @schemaVersion=''{1}'']", args);
		return agentTypes;
	}

	/**
	 * Records source repository name and group path; destination fields are added only for
	 * two-repository actions such as a merge.
	 */
	private void addAuditEntry(PolicyRepository sourceRepository, AuditConstant constant, PolicyRepository destinationRepository) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		Map auditValues = new HashMap();
		auditValues.put(bundle.getString("auditSourceWorkspaceName"), sourceRepository.toString());
		String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(sourceRepository.getGroup().getId());
		auditValues.put(bundle.getString("auditEntitySourceGroupPath"), groupPath);
		if(destinationRepository!=null) {
			auditValues.put(bundle.getString("auditDestinationWorkspaceName"), destinationRepository.toString());
			String destinationGroupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(destinationRepository.getGroup().getId());
			auditValues.put(bundle.getString("auditEntityDestinationGroupPath"), destinationGroupPath);
		}
		AuditManager.addAuditEntry(constant, auditValues);
	}

	private void addAuditEntry(Policy policy, AuditConstant constant) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		Map auditValues = new HashMap();
		String name = policy.getName();
		// Named policies are audited by name; unnamed ones by namespace and schema version
		// instead.
		if(name!=null)
			auditValues.put(bundle.getString("auditEntityPolicyName"), name);
		else {
			auditValues.put(bundle.getString("auditEntityNamespace"), policy.getNamespace().getNamespace());
			auditValues.put(bundle.getString("auditEntitySchemaVersion"), policy.getSchemaVersion());
		}
		auditValues.put(bundle.getString("auditEntityDeployedOrScheduled"), policy.isDeployedOrScheduled());
		auditValues.put(bundle.getString("auditSourceWorkspaceName"), policy.getPolicyRepository());
		AuditManager.addAuditEntry(constant, auditValues);
	}

	private void addAuditEntry(PolicyVersion policyVersion, AuditConstant constant) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		Map auditValues = new HashMap();
		String policyName = policyVersion.getPolicy().getName();
		if(policyName!=null)
			auditValues.put(bundle.getString("auditEntityPolicyName"), policyName);
		else {
			auditValues.put(bundle.getString("auditEntityNamespace"), policyVersion.getPolicy().getNamespace().getNamespace());
			auditValues.put(bundle.getString("auditEntitySchemaVersion"), policyVersion.getPolicy().getSchemaVersion());
		}
		auditValues.put(bundle.getString("auditEntityPolicyVersion"), policyVersion.getVersion());
		auditValues.put(bundle.getString("auditSourceWorkspaceName"), policyVersion.getPolicyRepository());
		// Unlike the policy variant, the deployed-or-scheduled flag is recorded as 1 or 0 here.
		auditValues.put(bundle.getString("auditEntityDeployedOrScheduled"), policyVersion.getPolicy().isDeployedOrScheduled() ? 1 : 0);
		AuditManager.addAuditEntry(constant, auditValues);
	}


	/**
	 * Writes one entry per target, choosing the constant from the target kind (group or agent) and
	 * the job action; the constant starts as null.
	 */
	private void addAuditEntry(DeploymentJob job) {
		AuditConstant constant = null;
		for(DeploymentTarget target : job.getTargets()) {
			if(target instanceof Group) {
				if (job.getAction() == DeploymentJob.Action.DEPLOY)
					constant = AuditConstant.GROUP_POLICY_APPLY;
				if (job.getAction() == DeploymentJob.Action.UNDEPLOY)
					constant = AuditConstant.GROUP_POLICY_REMOVE_DEPLOY;
				if (job.getAction() == DeploymentJob.Action.EVENT_DRIVEN)
					constant = AuditConstant.EVENT_DRIVEN_POLICY_UPDATE;
			} else if (target instanceof Agent) {
				if (job.getAction() == DeploymentJob.Action.DEPLOY)
					constant = AuditConstant.AGENT_POLICY_APPLY;
				if (job.getAction() == DeploymentJob.Action.UNDEPLOY)
					constant = AuditConstant.AGENT_POLICY_REMOVE_DEPLOY;
				if (job.getAction() == DeploymentJob.Action.EVENT_DRIVEN)
					constant = AuditConstant.EVENT_DRIVEN_POLICY_UPDATE;
			}
			addAuditEntry(job, constant, target);
		}
	}

	private void addAuditEntry(DeploymentJob job, AuditConstant constant, DeploymentTarget target) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		Map auditValues = new HashMap();
		User user = job.getScheduledBy();
		if(user!=null) {
			// The user is written as domain, backslash, name.
			String userName = user.getDomain() + "\\" + user.getName();
			auditValues.put(bundle.getString("auditEntityUser"), userName);
		}
		auditValues.put(bundle.getString("auditSourceWorkspaceName"), job.getPolicyRepository());
		StringBuffer policiesStringBuilder = new StringBuffer();
		for(PolicyVersion version : job.getPolicyVersions()) {
			String policyName = version.getPolicy().getName();
			if(policyName!=null)
				policiesStringBuilder.append(policyName).append(", ");
			else {
				policiesStringBuilder.append(bundle.getString("auditEntityNamespace")).append(" = ");
				policiesStringBuilder.append(version.getPolicy().getNamespace().getNamespace()).append(", ");
				policiesStringBuilder.append(bundle.getString("auditEntitySchemaVersion")).append(" = ");
				policiesStringBuilder.append(version.getPolicy().getSchemaVersion()).append(", ");
			}
		}
		// Example: "A, B, " trims to "A, B," and then loses the final comma, giving "A, B".
		String policiesString = policiesStringBuilder.toString().trim();
		if(policiesString.charAt(policiesString.length()-1)==',')
			policiesString = policiesString.substring(0, policiesString.length()-1);
		auditValues.put(bundle.getString("auditEntityPolicyName"), policiesString);
		auditValues.put(bundle.getString("auditEntityDeploymentTarget"), target.getLabel());
		AuditManager.addAuditEntry(constant, auditValues);
	}

	private void addAuditEntry(PolicyDeployment policyDeployment) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		Map auditValues = new HashMap();
		User user = policyDeployment.getUser();
		if(user!=null) {
			String userName = user.getDomain() + "\\" + user.getName();
			auditValues.put(bundle.getString("auditEntityUser"), userName);
		}
		auditValues.put(bundle.getString("auditSourceWorkspaceName"), policyDeployment.getPolicyVersion().getPolicyRepository());
		auditValues.put(bundle.getString("auditEntityPolicyName"), policyDeployment.getPolicyName());
		auditValues.put(bundle.getString("auditEntityDeploymentTarget"), policyDeployment.getDeploymentTarget().getLabel());
		// Defaults to the group-apply constant; a target sensor overrides the group branch when
		// both are set, and its id is then used for the group path.
		AuditConstant constant = AuditConstant.GROUP_POLICY_APPLY;
		if(policyDeployment.getTargetGroup() != null) {
			String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(policyDeployment.getTargetGroup().getId());
			auditValues.put(bundle.getString("auditEntitySourceGroupPath"), groupPath);
			constant = AuditConstant.GROUP_POLICY_APPLY;
		}
		if(policyDeployment.getTargetSensor() != null) {
			String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(policyDeployment.getTargetSensor().getId());
			auditValues.put(bundle.getString("auditEntitySourceGroupPath"), groupPath);
			constant = AuditConstant.AGENT_POLICY_APPLY;
		}
		AuditManager.addAuditEntry(constant, auditValues);
	}

	/**
	 * The role cache serves as the document type resolver.
	 */
	private DocumentTypeResolver getDocumentTypeResolver() {
		return ServerSideRoleManager.getInstance().getRoleCache();
	}

	public List<DeploymentJob> getAllDeploymentJobsForUser(User user) throws ServiceException {
		User userObj = JpaSessionManager.getEntityManager().merge(user);
		DeploymentJobDao deploymentJobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
		List<DeploymentJob> deploymentJobList = deploymentJobDao.findScheduledDeploymentsByUser(userObj);
		return deploymentJobList;
	}

	/**
	 * Starts from the stored copy of the initial target and walks up deployment parents until one
	 * lies in the usage scopes. Returns null when the chain runs out, e.g. agent, group, root with
	 * none in scope.
	 */
	public DeploymentTarget getLegalDelpoymentTarget(DeploymentTarget initialTarget, List<UsageScope> usageScopes) {
		GroupDao groupDao = new GroupDao(JpaSessionManager.getEntityManager());
		DeploymentTarget target;
		for (target = (DeploymentTarget) JpaSessionManager.getEntityManager().find(initialTarget.getClass(), initialTarget.getId());
		     target != null && !UsageScope.isInUsageScope(target, usageScopes);
			 target = (target.getDeploymentParentID()==null ? null : groupDao.find(target.getDeploymentParentID()))
		);
		return target;
	}
	
	public List<String> getNonVulnParams(String categoryName) throws ServiceException {
		return new AppScanDAO().getNonVulnParams(categoryName);
	}

	public List<String> getAppScanIps(Boolean ipv6) throws ServiceException {
		return new AppScanDAO().getAppScanIps(ipv6);
	}

	/**
	 * Null when no JMS receiver was created.
	 */
	public UserSecurityManager getUserSecurityManager() {
		return jmsReceiver == null ? null : jmsReceiver.getSecurityManager();
	}
	
}
