/*
 * Data access for agent records stored as SensorInfo rows: it finds agents by policy group, role,
 * version and sandbox flag, and moves or redeploys their policies between policy repositories.
 * Most lookups start from createQuickQuery, which adds the alias and the not-deleted filter. The
 * policy operations create short-lived helper DAOs on the same EntityManager, so all their changes
 * share one persistence context. A deployment run always creates a DeploymentJob, deploys it, then
 * marks it complete. heartbeat resolves each document type's effective deployment by walking from
 * the agent up through its parent groups.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.exceptions.DuplicatePolicyException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;

public class AgentDao extends JpaDaoImpl<Agent> {

  private static final String NOT_DELETED = "agent.deleted=false";
  public static final String PERMISSIONS_FETCH_GROUP = "permissions";
  public static final String ALIAS = "agent";

  public AgentDao(EntityManager entityManager) {
    // Queries and persists run against SensorInfo, the entity that backs Agent, which is why
    // getAgent and the casts in create also name SensorInfo.
    super(SensorInfo.class);
    setEntityManager(entityManager);
  }
  
  @Override
  public QuickQuery createQuickQuery() {
    // Every query built from this one is restricted to live agents and must refer to the entity as
    // "agent" in its conditions.
    return super.createQuickQuery().alias(ALIAS).where(NOT_DELETED);
  }

  /**
   * When a version is given, both the exact version and its dotted sub-versions match: "8.1" finds
   * "8.1" and "8.1.3" but not "8.10", because the LIKE pattern becomes "8.1.%".
   */
  public List<Agent> getAgentsWithPolicyGroup(AgentVersionAndMode agentVersionAndMode, Integer policyGroupId) {
    // role id 12 never has agents with policies
    if ((agentVersionAndMode!=null) && (agentVersionAndMode.getAgentType().getRoleId()==ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION)) {
      return new ArrayList<>();
    }
    QuickQuery query = createQuickQuery().whereEquals("agent.policyGroupId", policyGroupId).addFetchGroup(PERMISSIONS_FETCH_GROUP);
    if (agentVersionAndMode!=null) {
      query.where("agent.roleId = ? and ( agent.version = ? OR agent.version like ? )", agentVersionAndMode.getAgentType().getRoleId(),agentVersionAndMode.getVersion(), agentVersionAndMode.getVersion().concat(".%"));
    }
    query.distinct();
    return find(query);
  }

  public List<Agent> getAgentsWithPolicyGroup(Integer policyGroupId) {
    return getAgentsWithPolicyGroup(null, policyGroupId);
  }

  public List<Agent> getAgentsInSandbox(AgentVersionAndMode agentVersionMode) {
    return getAgents(agentVersionMode, true);
  }

  /**
   * Returns an empty list for a null mode or for ROLE_DESKTOP_PROTECTION agents. Role, sandbox
   * flag and version are filtered in the database. The mode key can only be checked through
   * AgentVersionAndMode.matches, so it is applied in memory afterwards.
   */
  public List<Agent> getAgents(AgentVersionAndMode agentVersionMode, boolean sandbox) {
    if ((agentVersionMode == null) || (agentVersionMode.getAgentType().getRoleId()==ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION)) {
      return new ArrayList<>();
    }
        
    QuickQuery query = createQuickQuery().distinct()
        .where("agent.sandbox = ?", sandbox)
        .where("agent.roleId = ?", agentVersionMode.getAgentType().getRoleId())
        .where("agent.version = ? OR agent.version like ?", agentVersionMode.getVersion(),agentVersionMode.getVersion().concat(".%"))
        .addFetchGroup(PERMISSIONS_FETCH_GROUP);
    Query jpaQuery = query.toQuery(entityManager);
    List<Agent> agentsFromQuery = jpaQuery.getResultList();
    if (agentVersionMode.getModeKey()==null) {
      return agentsFromQuery;
    } else {
      List<Agent> agents = new ArrayList<>();
      for (Agent agent: agentsFromQuery) {
        if (agentVersionMode.matches(agent)) {
          agents.add(agent);
        }
      }
      return agents;
    }
  }

  public List<Agent> getAgentsByRoleId(Sensor agentType) {
    QuickQuery query = createQuickQuery().distinct()
        .where("agent.roleId = ?", agentType.getRoleId())
        .addFetchGroup(PERMISSIONS_FETCH_GROUP);
    Query jpaQuery = query.toQuery(entityManager);
    return jpaQuery.getResultList();
  }

  /**
   * Moves sandbox policies into the repository the agent uses and deploys them to that agent
   * alone, then takes the agent out of sandbox mode.
   */
  public List<PolicyDeployment> moveToPolicyRepository(Agent agent, Collection<PolicyVersion> policiesToMigrate) throws ServiceException {
    PolicyDao policyDao = new PolicyDao(entityManager);
    DeploymentJobDao deploymentJobDao = new DeploymentJobDao(entityManager);
    PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);
    PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);

    PolicyRepository destRepository = new PolicyRepositoryDao(entityManager).findRepositoryUsedBy(agent);

    Set<PolicyVersion> versionsToDeploy = new HashSet<>();
    new ArrayList<PolicyDeployment>(policiesToMigrate.size());

    for (PolicyVersion policyVersion: policiesToMigrate) {
      // merge returns the managed copy; the detached policy on the version is not changed by the
      // steps below.
      Policy policy = entityManager.merge(policyVersion.getPolicy());

      // A version with no id has not been saved yet, so it is created and becomes the latest. A
      // saved version instead takes whatever version the database reports as latest.
      if (policyVersion.getId() == null) {
        policyVersion.setPolicy(policy);
        PolicyVersion newVersion = policyVersionDao.create(policyVersion);
        policy.setLatestVersion(newVersion);
      } else {
        policy.setLatestVersion(policyVersionDao.getLatestVersion(policy));
      }

      // The duplicate check comes before the repository change, so when it throws, the policies
      // handled in earlier iterations have already been moved in this persistence context.
      if (policyDao.doesPolicyExist(policy.getName(), policy.getDocumentTypeMemento(), destRepository)) {
        throw new DuplicatePolicyException(policy.getName(), policy.getDocumentTypeMemento());
      }
      agent.changeEntryRepository(policy, destRepository);

      if (policy.isDeployableTo(agent)) {
        versionsToDeploy.add(policy.getLatestVersion());
      }
    }
    
    // Dependent sandbox entries are moved before the flush, so their repository and name changes
    // are written together with the main policies.
    createDependentPolicies(versionsToDeploy, agent, destRepository);
    // Flushing writes the new versions and repository changes before the job refers to them.
    entityManager.flush();

    HashSet<DeploymentTarget> targets = new HashSet<>();
    targets.add(agent);
    DeploymentJob job = new DeploymentJob(targets, versionsToDeploy, agent.getAgentVersionAndMode());
    deploymentJobDao.create(job);

    List<PolicyDeployment> deployments = policyDeploymentDao.deploy(job);

    deploymentJobDao.setJobComplete(job);
    

    agent.setSandbox(false);
    return deployments;
  }

  /**
   * For each dependency document type of a deployed policy, the agent's sandbox entry of that type
   * replaces any policy with the same name in the destination repository. The entry is then moved
   * there and renamed to match the policy that depends on it.
   */
  private List<Policy> createDependentPolicies(Set<PolicyVersion> policyVersions, Agent agent, PolicyRepository destRepository) {
    PolicyDao dao = new PolicyDao(entityManager);
    new PolicyVersionDao(entityManager);
    List<Policy> dependentPolicies = new ArrayList<>();
    
    for(PolicyVersion newPolicyVersion: policyVersions) {
      Policy newPolicy = newPolicyVersion.getPolicy();
      DocumentType docType = newPolicy.getDocumentType();
      for(DocumentTypeMemento dependentMemento: docType.getDependencies()) {
        Policy dependentEntry= agent.getSandboxEntryForDocType(dependentMemento);
        if(dependentEntry !=null) {
          Policy currentPolicy = dao.getPolicy(newPolicy.getName(), dependentMemento, destRepository);          
          if(currentPolicy!=null) {
            dao.remove(currentPolicy);
          }           
          agent.changeEntryRepository(dependentEntry, destRepository);
          dependentEntry.setName(newPolicy.getName());          
        }
      }    
    }
    return dependentPolicies;
  }

  /**
   * Builds one deployment per deployable document type. The search starts with deployments on the
   * agent itself and then moves to each parent group. A type is taken from the first, nearest
   * level that has it, because it is removed from docTypes once matched.
   */
  public Map<DocumentTypeMemento, PolicyDeployment> heartbeat(Agent agent) {
    AgentVersionAndMode avm = agent.getAgentVersionAndMode();
    List<DocumentType> docTypes = agent.getDeviceDescriptor().getDocumentTypes(ServerSideRoleManager.getInstance().getRoleCache(), UsageScope.DEPLOYABLE_SCOPES);
    Map<DocumentTypeMemento, PolicyDeployment> policies = new HashMap<DocumentTypeMemento, PolicyDeployment>(docTypes.size());

    PolicyDeploymentDao dao = new PolicyDeploymentDao(entityManager);
    PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(entityManager);
    PolicyRepository agentRepository = policyRepositoryDao.findRepositoryUsedBy(agent);

    DeploymentTarget current = agent;

    // The loop ends when every type has been resolved, when no parent is left, or when a group is
    // found below.
    while (!docTypes.isEmpty() && current != null) {
      // Moving up the tree
      List<PolicyDeployment> deployments = dao.getDeployedPolicies(avm, current);
      for (PolicyDeployment deployment : deployments) {
        if (current==agent) {
          deployment.getTargetSensor().getBestHostName();
        }
        DocumentType deploymentDocType = deployment.getDocumentType();
        if (docTypes.remove(deploymentDocType)) {
          policies.put(deploymentDocType.getTypeMemento(), deployment);
        }
      }
      Integer parentId = current.getDeploymentParentID();
      current = parentId == null ? null : entityManager.find(Group.class, parentId);

      // The repository check runs after moving to the parent, so a group with a different
      // repository is never searched. Its deployments do not override those of the agent's own
      // repository.
      PolicyRepository currentRepository = policyRepositoryDao.findByGroup((Group) current);
      if ((currentRepository != null) && !currentRepository.equals(agentRepository)) {
        break;  // Stop at a group that uses a different repository than the agent.
      }
    }
    return policies;
  }

  public List<Agent> getAgentsOfRoleIds(List<Integer> roleIds) {
    return find(createQuickQuery().whereIn("agent.roleId", roleIds));
  }

  public Agent getAgent(int componentId) {
    Agent agent;
    String qry;
    Query selectAgent;
    // getSingleResult throws NoResultException when no live agent has this id.
    qry = "Select agent from SensorInfo agent where agent.id = ?1 and agent.deleted = false ";
    selectAgent = entityManager.createQuery(qry).setParameter(1, componentId);
    agent = (Agent)selectAgent.getSingleResult();
    return agent;
  }

  /**
   * The agent always takes the new policy group and a fresh modification time. Policies are copied
   * only when the group's repository differs from the agent's. In that case the agent's current
   * deployments are recreated in the group repository and deployed again. Otherwise the result is
   * empty.
   */
  public List<PolicyDeployment> updatePolicyGroup(Agent agent, Group group) throws ServiceException {
    PolicyRepositoryDao repositoryDao = new PolicyRepositoryDao(entityManager);

    PolicyRepository agentRepository = repositoryDao.findRepositoryUsedBy(agent);
    PolicyRepository groupRepository = repositoryDao.findRepositoryUsedBy(group);

    agent.setPolicyGroupId(group.getPolicyGroupId());
    agent.setLastModifiedAt(new Date());

    if (!agentRepository.equals(groupRepository)) {
      return moveDeployments(agent, agentRepository, groupRepository);
    }
    
    return Collections.emptyList();
  }

  /**
   * Each deployed version becomes a new policy in the group repository, built from the same
   * document type and binary content. The original policies are left in place.
   */
  private List<PolicyDeployment> moveDeployments(Agent agent, PolicyRepository agentRepository, PolicyRepository groupRepository) throws ServiceException {
    PolicyDao policyDao = new PolicyDao(entityManager);

    PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);
    List<PolicyDeployment> deployments = policyDeploymentDao.getDeployedPolicies(agent);
    Set<PolicyVersion> newVersions = new HashSet<>(deployments.size());

    for (PolicyDeployment deployment: deployments) {
      PolicyVersion version = deployment.getPolicyVersion();
      // load the policy binary data so that .getBinaryData().getContent() below has it
      version.getBinaryData().readToContent();
      String name = createUniqueName(version, groupRepository, agentRepository, policyDao);
      Policy newPolicy = new PolicyImpl(groupRepository, name, version.getDocumentType(), version.getBinaryData().getContent());

      policyDao.create(newPolicy);
      newVersions.add(newPolicy.getLatestVersion());
    }
    
    return deployVersionsToAgent(agent, newVersions);
  }

  /**
   * Targets only this agent, under its own version and mode. The job is marked complete only after
   * deploy returns.
   */
  private List<PolicyDeployment> deployVersionsToAgent(Agent agent, Set<PolicyVersion> newVersions) throws ServiceException {
    DeploymentJobDao deploymentJobDao = new DeploymentJobDao(entityManager);
    PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);

    Set<DeploymentTarget> targetSet = new HashSet<>(1);
    targetSet.add(agent);
    DeploymentJob job = new DeploymentJob(targetSet, newVersions, agent.getAgentVersionAndMode());
    deploymentJobDao.create(job);

    List<PolicyDeployment> newDeployments = new ArrayList<PolicyDeployment>(newVersions.size());
    newDeployments.addAll(policyDeploymentDao.deploy(job));
    deploymentJobDao.setJobComplete(job);
    return newDeployments;
  }

  /**
   * Adds the agent repository's string form as a prefix until the name is unused in the group
   * repository. If that string were "R", a clash on "Base" would try "RBase", then "RRBase".
   */
  private String createUniqueName(PolicyVersion version, PolicyRepository groupRepository, PolicyRepository agentRepository, PolicyDao policyDao) {
    String name = version.getPolicy().getName();
    while (policyDao.repositoryContainsPolicyNamed(groupRepository, name, version.getPolicy().getDocumentTypeMemento())) {
        name = agentRepository.toString() + name;
    }
    return name;
  }

  public List<PolicyDeployment> updatePolicyGroup(List<Agent> agents, Group group) throws ServiceException {
    List<PolicyDeployment> newDeployments = new ArrayList<>();
    for (Agent agent: agents) {
      // Each agent is reloaded by id, so the changes apply to the managed instance and not to the
      // object passed in.
      agent = find(agent.getId().intValue());
      newDeployments.addAll(updatePolicyGroup(agent, group));
    }
    return newDeployments;
  }

  public Agent loadSandboxEntries(Agent agent) {
    // Fetches the agent's repository and its policies in the same query, so the loop below can
    // read them without more lookups.
    agent = findSingle(createQuickQuery().where("agent.id = ? ", agent.getId())
        .addFetchGroup(PERMISSIONS_FETCH_GROUP)
        .include("agent.agentRepository")
        .include("agent.agentRepository.policies")); // for the sandbox repository

    PolicyVersionDao policyVersionDao = new PolicyVersionDao(entityManager);
    for (Policy policy: agent.getAgentRepository().getPolicies()) {
      // The latest version is not loaded with the policy, so it is set here from the version
      // table.
      policy.setLatestVersion(policyVersionDao.getLatestVersion(policy));
    }

    return agent;
  }
  
  public List<AgentVersionAndMode> getAgentTypesRegistered() {
    // Lists each distinct role and version pair of live agents that have a version and whose
    // optionFlag is not 1, ordered by role and then version.
    String qry = "SELECT DISTINCT a.roleId, a.version FROM "+  SensorInfo.class.getName() + " a " +
              "WHERE (a.deleted=false AND a.optionFlag <> 1) " +
               " AND a.version is not null"+
               " ORDER BY a.roleId, a.version";
    Query qryDistype = entityManager.createQuery(qry);
    List<AgentVersionAndMode> list = new ArrayList<AgentVersionAndMode>();
    for (Object entry: qryDistype.getResultList()) {
      Object[] values = (Object []) entry;
      Integer roleId = (Integer) values[0];
      String version = (String) values[1];
      // Each row's role id is mapped to its Sensor through the role manager. The mode string is
      // left empty.
      list.add(new AgentVersionAndMode(ServerSideRoleManager.getInstance().getSensor(roleId),version,""));
    }
    return list;
  }
  
  @Override
  public Agent create(Agent obj) {
    ((SensorInfo) obj).setComponentId(null); //clear the ID before creating
    return super.create(obj);
  }

}
