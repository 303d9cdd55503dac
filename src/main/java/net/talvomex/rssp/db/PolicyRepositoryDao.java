package net.talvomex.rssp.db;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import net.talvomex.rssp.console.document.RepositoryMergeResult;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.jdom.JDOMException;

public class PolicyRepositoryDao extends JpaDaoImpl<PolicyRepository> {
	public PolicyRepositoryDao(EntityManager entityManager) {
		super(PolicyRepositoryImpl.class);
		setEntityManager(entityManager);
	}

	/**
	 * Creates a new PolicyRepository for the passed in group. The newly
	 * created repository will inherit any PolicyRepositoryObjects that were
	 * available from its parent respository (could be the root repository).
	 */
	public PolicyRepository createRepository(Group group) throws ServiceException {
		// The lookup must run before the new repository is created, so the source of the shared
		// objects is the repository the group used until now, which may be the root repository.
		PolicyRepository previousRepository = findRepositoryUsedBy(group);
		PolicyRepository repository = create(new PolicyRepositoryImpl(group));
		copySharedObjects(previousRepository, repository);
		return repository;
	}

	/**
	 * Since repositories are not part of a traditional heirarchy parentless
	 * repositories will not get any inherited PolicyRepositoryObjects.
	 * However, these objects will appear in the UI for the user to add and
	 * deploy to a group. If those configurations are not available to be
	 * deployed to Agents/subgroups then the user will be unable to configure
	 * the system. So every new repository must start with a copy of the
	 * repository-level configuration files of the previous repository.
	 */
	private void copySharedObjects(PolicyRepository previousRepository, PolicyRepository repository) throws ServiceException {
		// Only repository-scoped, non-support documents are copied. Each copy is persisted before
		// its namespace is set, and the namespace is created only if it is not already defined.
		SchemaNamespaceDao namespaceDao = new SchemaNamespaceDao(entityManager);
		Set<Policy> copiedPolicies = new HashSet<Policy>();
		PolicyDao policyDao = new PolicyDao(entityManager);
		List<Policy> repositoryPolicies = policyDao.getPolicies(ServerSideRoleManager.getInstance().getRoleCache().getDocumentTypes(UsageScope.REPOSITORY),
				previousRepository, false);
		for (Policy policy : repositoryPolicies) {
			if (!policy.getDocumentType().isSupportDocument()) {
				Policy newPolicy = policy.copy(repository);
				policyDao.create(newPolicy);
				newPolicy.setNamespace(namespaceDao.createIfNotDefined(policy.getNamespace()));
				copiedPolicies.add(newPolicy);
			}
		}
		
		// This replaces the repository's policy set with just the copies made here.
		repository.setPolicies(copiedPolicies);
	}

	/**
	 * Finds the repository set up for the passed in group.
	 */
	public PolicyRepository findByGroup(Group group) {
		if(group == null) {
			return findDefaultRepository();
		} else {
			return findSingle(createQuickQuery().alias("pr").where("pr.group = ?", group));
		}
	}

	/**
	 * Certain usage scopes (REPOSITORY_GROUP) are not assigned to Policy
	 * Repositories that actually exist. So, Group objects that own
	 * repositories should be assigned extra implied usage scopes.
	 */
	public List<UsageScope> getUsageScopesForTarget(DeploymentTarget target) {
		// The target's own list is copied first, so adding the implied scope never changes the
		// target.
		List<UsageScope> usageScopes = new ArrayList<UsageScope> (target.getUsageScopes());
		if(target instanceof Group) {
			PolicyRepository repository = findByGroup((Group) target);
			if(repository != null) {
				usageScopes.add(UsageScope.REPOSITORY_GROUP);
			}	
		}
			
		return usageScopes;
	}

	/**
	 * This will return the closest PolicyRepository found up the tree of
	 * groups. In other words, if you call this with a group that has a
	 * repository set up explicity for it, it'll get it. But, if one
	 * is not set up for that group, it will search for the next highest
	 * repository. If the group, or any later parent group doesn't have
	 * a repository or doesn't exist, then the root repository will be
	 * returned.
	 */
	public PolicyRepository findRepositoryUsedBy(DeploymentTarget target) {
		GroupDao groupDao = new GroupDao(entityManager);
		Group group = null;
		// An agent is resolved through its deployment parent. An agent with no parent skips the
		// walk and falls back to the default repository.
		if(target instanceof Agent) {
			if(target.getDeploymentParentID() != null) {
				group = groupDao.find(target.getDeploymentParentID().intValue());
			}
		} else {
			group = entityManager.getReference(Group.class, target.getId());
		}
		
		// The walk stops at NONE_GROUP or at a group with no parent, then falls back to the root
		// repository, which is null if there is no root group.
		while(group != null && !group.equals(Group.NONE_GROUP)) {
			PolicyRepository policyRepository = findByGroup(group);
			if(policyRepository != null) {
				return policyRepository;
			}
			group = groupDao.findParent(group);
		}
	
		return findDefaultRepository();
	}

	/**
	 * When moving a whole group from one repository to an upper repository
	 * then all PolicyVersions deployed/scheduled from that repository need
	 * to be added to the history of that policy (the history is used to
	 * see if the user is permitted to deploy that version to the new group).
	 * This gets a list of all PolicyVersions deployed or scheduled for
	 * deployment by the group that have not been deployed by the receiving
	 * repository.
	 */
	public List<PolicyVersion> findDeployedPoliciesFromHigherRepository(Group group) {
		AgentDao agentDao = new AgentDao(entityManager);
		GroupDao groupDao = new GroupDao(entityManager);
		PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);
		
		List<Group> groups = new ArrayList<Group>();
		List<Agent> agents = new ArrayList<Agent>(); 
		// True lets the starting group be included even though it owns a repository. Every
		// descendant is passed false.
		findTargetsFromHigherRepository(group, groups, agents, agentDao, groupDao, true);

		return policyVersionDao.getDeployedOrScheduledVersions(groups, agents);
	}
	
	private void findTargetsFromHigherRepository(Group group, List<Group> groups, List<Agent> agents, AgentDao agentDao, GroupDao groupDao, boolean repositoryAtGroupOK) {									
		// A descendant that owns its own repository is skipped together with its whole subtree,
		// because those targets are served by that repository.
		if(repositoryAtGroupOK || findByGroup(group) == null) {  // fetch all lower nodes that aren't claimed by other repositories
			groups.add(group);
			agents.addAll(agentDao.getAgentsWithPolicyGroup(group.getId()));
			List<Group> children = groupDao.findChildren(group);
			for(Group child : children) {
				findTargetsFromHigherRepository(child, groups, agents, agentDao, groupDao, false);
			}
		}
	}

	/**
	 * Returns the root groups repository or null if there isn't a root group.
	 */
	public PolicyRepository findDefaultRepository() {
		GroupDao groupDao = new GroupDao(entityManager);
		Group rootGroup = groupDao.findRootGroup();
		return rootGroup == null ? null : findByGroup(rootGroup);
	}

	/**
	 * Returns the repositories that belong to a group (not to a single agent).
	 */
	public List<PolicyRepository> findGroupRepositories() {
		return find(createQuickQuery().alias("pr").where("pr.group is not null"));
	}

	public List<PolicyRepository> getAllRepositories() {
		return findAll();
	}

	/**
	 * Moves all of the deployments and policies from the child repository to
	 * the parent repository. This operation will automatically create the
	 * relevant deployment job records, but any new JMS notifications need to 
	 * be generated and is the responsibility of the caller.
	 */
	public RepositoryMergeResult mergeRepositories(PolicyRepository parentRepository, PolicyRepository childRepository, Set<PolicyVersion> newGlobalObjects, PolicyTransformer transformer, String commentFormat) throws ServiceException {
		try {
			PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);
			PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);
			PolicyDao policyDao = new PolicyDao(entityManager);
			// This is a mutable copy, because global-object deployments are removed from it before
			// new jobs are built.
			List<PolicyDeployment> currentDeployments = new ArrayList<PolicyDeployment>(policyDeploymentDao.getAllDeployedPolicy(childRepository));
			for(Policy childPolicy : childRepository.getPolicies()) {
				// Global objects are deleted rather than moved, since the parent keeps its own.
				// The caller supplies replacements in newGlobalObjects, which are created after
				// the child is removed.
				if(childPolicy.isGlobalObject()) {
					findAndRemoveDeployment(currentDeployments, childPolicy, policyDeploymentDao);
					policyDao.remove(childPolicy);
				} else {
					childPolicy.setPolicyRepository(parentRepository);
				}
			}
			// Names are resolved while the child still lists its moved policies, because the check
			// walks sourceRepository.getPolicies().
			resolveNameConflicts(childRepository, parentRepository);
			// The policy set is cleared and flushed before removal, so removing the repository
			// does not reach the policies now owned by the parent.
			childRepository.setPolicies(null);
			entityManager.flush();
			remove(childRepository);
			for(PolicyVersion globalObject : newGlobalObjects) {
				policyVersionDao.create(globalObject);
			}
			entityManager.flush();
			return makeNewDeploymentJobs(currentDeployments, parentRepository, childRepository, transformer, commentFormat);
	
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JDOMException e) {
			throw new ServiceException(e);
		} catch (ParseException e) {
			throw new ServiceException(e);
		} 
	}

	private void findAndRemoveDeployment(List<PolicyDeployment> currentDeployments, Policy childPolicy, PolicyDeploymentDao policyDeploymentDao) {
		List<PolicyDeployment> deploymentsToRemove = new ArrayList<PolicyDeployment>();
		for(PolicyDeployment currentDeployment : currentDeployments) {
			// Every deployment of the policy is removed, one for each target.
			if(currentDeployment.getPolicyVersion().getPolicy().equals(childPolicy)) {
				deploymentsToRemove.add(currentDeployment);
			}
		}
		for(PolicyDeployment deploymentToRemove : deploymentsToRemove) {
			currentDeployments.remove(deploymentToRemove);
			policyDeploymentDao.remove(deploymentToRemove);
		}
	}

	@Override
	public void remove(PolicyRepository policyRepository) {
		DeploymentJobDao deploymentJobDao = new DeploymentJobDao(entityManager);
		// Job references and deployments go first, and the owning group's link is cleared, so the
		// repository row can be deleted without dangling references.
		deploymentJobDao.removeRepositoryFromAllJobs(policyRepository);
		PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(entityManager);
		List<PolicyDeployment> deployments = deploymentDao.getDeployedPolicies(policyRepository);
		JpaUtil.removeAll(deployments, entityManager);
		DeploymentTarget owner = policyRepository.getOwner();
		if(owner instanceof Group) {
			((Group)owner).setPolicyRepository(null);
		}
		
		super.remove(policyRepository);
	}

	/**
	 * Since there is no way of transforming policy names (user can set them
	 * up any way he wants) it is possible that moving two repositories into one
	 * will result in two Policy objects with the same name, which would violate
	 * a business rule. Deleting one or renaming one are two options, but the user
	 * probably ought to have some say in how that happens. Instead, we prefix the
	 * name with that of the old repository.
	 */
	public void resolveNameConflicts(PolicyRepository sourceRepository, PolicyRepository destRepository) {
		boolean checkForNames = true;
		// The loop repeats until a full pass finds no clash, since a prefixed name can itself
		// collide. For example, "Base" from repository "Child" becomes "Child Base". If that
		// clashes too, it becomes "Child Child Base". Matches require both the same name and the
		// same document type.
		while(checkForNames) {
			checkForNames = false;
			for(Policy childPolicy : sourceRepository.getPolicies()) {
				if(!childPolicy.isGlobalObject()) {
					for(Policy parentPolicy : destRepository.getPolicies()) {
						if(childPolicy.getName().equals(parentPolicy.getName()) && 
								childPolicy.getDocumentTypeMemento().equals(parentPolicy.getDocumentTypeMemento())) {
							checkForNames = true;
							childPolicy.setName(sourceRepository.toString() + " " + childPolicy.getName());
						}
					}
				}
			}
		}
	}

	private RepositoryMergeResult makeNewDeploymentJobs(List<PolicyDeployment> currentDeployments,
			PolicyRepository parentRepository, PolicyRepository childRepository, PolicyTransformer transformer, String commentFormat)
		throws JDOMException, IOException, ParseException, ServiceException {
		PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);
		DeploymentJobDao deploymentJobDao = new DeploymentJobDao(entityManager);
		PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);
		List<PolicyDeployment> newDeployments = new ArrayList<PolicyDeployment>(currentDeployments.size());
		List<PolicyDeployment> removedDeployments = new ArrayList<PolicyDeployment>();
		List<Policy> modifiedPolicies = new ArrayList<Policy>();
		// This is keyed by old version id. Several deployments of one version share a single
		// transformed version instead of creating one version each.
		Map<Integer, PolicyVersion> versionReplacements = new HashMap<Integer, PolicyVersion>();
		for(PolicyDeployment deployment : currentDeployments) {
			PolicyVersion oldVersion = deployment.getPolicyVersion();
			Policy policy = oldVersion.getPolicy();
			policy.setPolicyRepository(parentRepository);
		    PolicyVersion newVersion = versionReplacements.get(oldVersion.getId());
    
			if(newVersion == null) {
				// A null result means no transformation is needed, and the existing deployment is
				// kept as it is.
				newVersion = transformer.transform(oldVersion);
				if(newVersion != null) {
					newVersion.update(User.getCurrentUser());
					newVersion.setUserComment(MessageFormat.format(commentFormat, oldVersion.getVersion(), childRepository));
					newVersion = policyVersionDao.save(newVersion);
					versionReplacements.put(oldVersion.getId(), newVersion);
					policy.setLatestVersion(newVersion);
				}
			}
			// If the transformed policy cannot go to the child's former owner, the old version is
			// undeployed. The job is flushed before it is marked complete.
			if(newVersion != null && !newVersion.getPolicy().isDeployableTo(childRepository.getOwner())) {
				DeploymentJob job = new DeploymentJob(deployment.getDeploymentTarget(), deployment.getPolicyVersion(), getVersionAndMode(newVersion));
				job.setAction(DeploymentJob.Action.UNDEPLOY);
				deploymentJobDao.create(job);
				policyDeploymentDao.removeDeployments(job);
				entityManager.flush();
				deploymentJobDao.setJobComplete(job);
				removedDeployments.add(deployment);
				modifiedPolicies.add(policy);
			} else if(newVersion != null) {
				// Otherwise the target is redeployed with the new version. The job is flushed so
				// that deploy() can see it.
				DeploymentJob job = new DeploymentJob(deployment.getDeploymentTarget(), newVersion, getVersionAndMode(newVersion));
				deploymentJobDao.create(job);
				entityManager.flush();
				newDeployments.addAll(policyDeploymentDao.deploy(job));
				deploymentJobDao.setJobComplete(job);
			} else {
				newDeployments.add(deployment);
			}
		}
		return new RepositoryMergeResult(newDeployments, removedDeployments, modifiedPolicies);
	}

	@SuppressWarnings("unused")
	private PolicyVersion createNextVersion(PolicyVersion oldVersion, String commentFormat, PolicyRepository childRepository) {
		PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);
		PolicyVersion latestVersion = oldVersion.getPolicy().getLatestVersion();
		if(latestVersion == null) { // kinda shouldn't happen
			latestVersion = policyVersionDao.getLatestVersion(oldVersion.getPolicy());
		}
		PolicyVersion newVersion = oldVersion.createNextVersion(latestVersion.getVersion());
		newVersion.update(User.getCurrentUser());
		newVersion.setUserComment(MessageFormat.format(commentFormat, oldVersion.getVersion(), childRepository));
		return newVersion;
	}

	private AgentVersionAndMode getVersionAndMode(PolicyVersion version) {
		Collection<AgentVersionAndMode> agentVersionAndModes = ServerSideRoleManager.getInstance().getRoleCache().getAgentVersionsForDocument(version.getDocumentTypeMemento());
		// This assumes the role cache returns at least one agent version for the document type. An
		// empty collection throws NoSuchElementException.
		return agentVersionAndModes.iterator().next();
	}
}
