package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.document.MigrateAgentData;
import net.talvomex.rssp.console.document.RepositoryMergeResult;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommandDocumentTypeContainer;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

/**
 * Remote service for policies, their versions, repositories, deployments and agents.
 */
public interface PolicyBroker extends Remote {

   public List<Policy> getPolicies(AgentVersionAndMode vAgent, PolicyRepository repository) throws ServiceException;

   public List<Policy> loadDependentPolicies(Policy policy) throws ServiceException;

   public String generatePolicyXml(List<PolicyVersion> versions) throws ServiceException, ResourceLoadingException;

   public Policy loadHistory(Policy policy) throws ServiceException;

   public PolicyVersion loadBinaryData(PolicyVersion version) throws ServiceException;

   /**
    * Save the instance of PolicyVersion.
    *
    * @param version         must be a fresh version that was just retrieved from the DB.
    * @param checkPermission
    * @param newParentId
    * @return
    * @throws ServiceException
    */
   public PolicyVersion savePolicyVersion(PolicyVersion version, Boolean checkPermission, Integer newParentId)
      throws ServiceException;

   /**
    * Special method for the Policy APIs in the Web Service layer.
    *
    * @param version
    * @param checkPermission
    * @param newParentId
    * @return
    * @throws ServiceException
    */
   public PolicyVersion savePolicyVersionNoPermissions(PolicyVersion version, Boolean checkPermission, Integer newParentId)
      throws ServiceException;

   /**
    * Special method for the Policy APIs in the Web Service layer.
    *
    * @param policy
    * @return
    * @throws ServiceException
    */
   public Policy createPolicyNoPermission(Policy policy) throws ServiceException;

   /**
    * Unlike createPolicyNoPermission, this variant's name carries no permission exemption.
    */
   public Policy createPolicy(Policy policy) throws ServiceException;

   /**
    * Creates the policies, each with the comment on its first version.
    */
   public void createPolicies(Collection<Policy> policies, String comment) throws ServiceException;

   /**
    * Saves each version as the next version of its policy.
    */
   public void savePolicyVersions(Collection<PolicyVersion> versions, boolean forceHeartbeat) throws ServiceException;

   /**
    * The source version and policy type are named by strings, with a reference version.
    */
   public Policy derivePolicy(String sourceVersionName, String policyTypeName, PolicyVersion referenceVersion)
      throws ServiceException;

   /**
    * Pasted versions target a transient repository passed in by the caller.
    */
   public List<Policy> pastePolicyVersions(List<PolicyVersion> versions, PolicyRepository transientRepository)
      throws ServiceException;

   /**
    * checkPermission is a Boolean wrapper, so a caller can pass null; the same holds for the other
    * Boolean flags here.
    */
   public void deletePolicy(List<Policy> policies, Boolean checkPermission) throws ServiceException;

   public Policy renamePolicy(Integer policyId, String newName) throws ServiceException;

   public void deletePolicyVersion(List<PolicyVersion> policyVersions, Boolean checkPermission) throws ServiceException;

   public List<PolicyDeployment> getPolicyDeployments(AgentVersionAndMode agent, DeploymentTarget target)
      throws ServiceException;

   /**
    * @param target
    * @param docType
    * @return A Pair object. The first element is a reference to the repository used by the target; the second element is a list
    *         of PolicyDeployment objects.
    * @throws ServiceException
    */
   public Pair<PolicyRepository, List<PolicyDeployment>> getAllDeployedPolicies(DeploymentTarget target, DocumentTypeMemento docType)
      throws ServiceException;

   public List<QuartzTriggerFiredRecord> getDeploymentJobs(DeploymentTarget target, DocumentType documentType, Date date)
      throws ServiceException;

   /**
    * Unlike its neighbours, this declares no ServiceException.
    */
   public List<DeploymentJob> getScheduledDeployments(PolicyVersion policy, DeploymentTarget target);

   public List<DeploymentJob> getEventDrivenDeployments() throws ServiceException;

   /**
    * Returns a boolean result rather than throwing for the outcome.
    */
   public boolean deletePolicyRepository(PolicyRepository repository) throws ServiceException;

   public DeploymentJob deploy(DeploymentJob job) throws ServiceException;

   public List<PolicyDeployment> removeDeployment(DeploymentJob job) throws ServiceException;

   public List<Agent> loadAgents(AgentVersionAndMode agent) throws ServiceException;

   public List<Agent> loadSandboxAgents(AgentVersionAndMode agent) throws ServiceException;

   /**
    * maxRows limits the number of agents returned.
    */
   public List<Agent> loadAgents(AgentVersionAndMode files, Integer maxRows) throws ServiceException;

   public List<Agent> loadAgentsByRoleId(Sensor rolesEntity) throws ServiceException;

   public Agent loadAgentPolicies(Agent agent) throws ServiceException;


   public Agent loadAgentById(Integer id) throws ServiceException;


   /**
    * Migrate an agent from one repository to another. Policy versions may be replaced in the destination repository.
    *
    * @param agent              agent to be migrated
    * @param versions           to be added to the destination repository. If they already exist there, they are replaced only if
    *                           they appear in the overwrite set.
    * @param versionsToOverwrite
    * @return
    * @throws ServiceException
    */
   public List<Policy> migrateAgent(Agent agent, List<PolicyVersion> versions, Set<PolicyVersion> versionsToOverwrite)
      throws ServiceException;


   public Policy loadAgentPolicy(Agent agent, DocumentTypeMemento docType, Boolean checkPermission)
      throws ServiceException;

   /**
    * The result maps each document type to its policy deployment.
    */
   public Map<DocumentTypeMemento, PolicyDeployment> doAgentHeartbeat(Agent agent) throws ServiceException;

   public boolean doesPolicyExist(String policyName, Policy fromPolicy) throws ServiceException;

   /**
    * @param id
    * @param autoCreateForXml true if the GAMUT needs to it, not for xpus or ngixs automatically create for xml, because it has its own data structure and manages it.
    * @return
    * @throws ServiceException
    */
   public BinaryData getBinaryData(Integer id, String autoCreateForXml) throws ServiceException;

   public void saveBinaryData(BinaryData policyBlob) throws ServiceException;

   public List<DeploymentJob> cancelDeploymentJobs(List<DeploymentJob> jobs) throws ServiceException;

   public DeploymentJob refresh(DeploymentJob job) throws ServiceException;

   /**
    * Returns a list of raw Lists, so callers must know the layout of each inner list.
    */
   public List<List> findUsages(PolicyVersion version) throws ServiceException;

   /**
    * @param type
    * @return will return null, if it is not a global object
    */
   public Policy getGlobalObject(DocumentTypeMemento type) throws ServiceException;


   /**
    * Overloads of getGlobalObject resolve by target or by repository; the no-scope form may return
    * null.
    */
   public Policy getGlobalObject(DocumentTypeMemento type, DeploymentTarget target) throws ServiceException;

   public Policy getGlobalObject(DocumentTypeMemento type, PolicyRepository repository) throws ServiceException;

   public Policy getGlobalObject(DocumentTypeMemento type, int repositoryId) throws ServiceException;

   public List<Policy> getPolicies(List<DocumentType> types, PolicyRepository selectedRepository, Boolean checkPermission)
      throws ServiceException;

   public List<PolicyVersion> loadBinaryData(List<PolicyVersion> versions) throws ServiceException;

   public PolicyRepository createNewPolicyRepository(Group group) throws ServiceException;

   public PolicyRepository getPolicyRepositoryAtGroup(Group group) throws ServiceException;

   public PolicyRepository getPolicyRepositoryUsedBy(DeploymentTarget target, Boolean checkPermission) throws ServiceException;

   public PolicyRepository getDefaultPolicyRepository() throws ServiceException;

   public PolicyRepository getPolicyRepositoryById(Integer id);

   /**
    * Unlike its neighbours, this declares no ServiceException.
    */
   public Map<Group, PolicyRepository> getUserPolicyRepositories();

   public List<GuidPolicy> getGuidPolicies(Group group, String agentType, Object keyValue, TaskCommandDocumentTypeContainer container)
      throws ServiceException;

   public GuidPolicy loadBinaryData(GuidPolicy policyBlob) throws ServiceException;

   /**
    * Save the guid policy.
    *
    * @param policy
    * @return
    * @throws ServiceException
    */
   public GuidPolicy saveGuidPolicy(GuidPolicy policy) throws ServiceException;

   /**
    * Given a specific group, returns the children under the group.
    *
    * @param group
    * @return
    * @throws ServiceException
    */
   public List<Group> getChildGroups(Group group) throws ServiceException;

   public List<PolicyRepository> getAllRepositories() throws ServiceException;

   /**
    * @return the latest committed version of the policy the context names, or null
    */
   public PolicyVersion getLatestPolicyVersionByContext(PolicyContext policyContext) throws ServiceException;

   public PolicyVersion getDeployedPolicyVersion(DeploymentTarget role, DocumentTypeMemento docType, Boolean checkPermission)
      throws ServiceException;

   /**
    * @param name
    * @param docType
    * @param fromRole
    * @return may return null if not such policy was found for fromRole or any parents of fromRole.
    * @throws ServiceException
    */
   public Policy getPolicy(String name, DocumentTypeMemento docType, DeploymentTarget fromRole) throws ServiceException;

   /**
    * Varargs, so a caller may pass zero or several repositories.
    */
   public Map<PolicyRepository, List<PolicyVersion>> getRepositoryGlobalObjects(PolicyRepository... repositories)
      throws ServiceException;

   /**
    * The user is passed as a name string.
    */
   public RepositoryMergeResult mergeRepositories(PolicyRepository srcRep, PolicyRepository destRep,
                                                  Set<PolicyVersion> selectedVersions, PolicyTransformer transformer, String user)
      throws ServiceException;

   public BinaryData getDefaultBinaryData(DeploymentTarget target, DocumentTypeMemento docType) throws ServiceException;

   public Collection<Agent> getAffectedAgents(DocumentTypeMemento docType, DeploymentTarget impactTarget,
                                              Collection<Agent> agents) throws ServiceException;

   /**
    * Same as above for the agents of the given versions and modes.
    */
   public Collection<Agent> getAffectedAgents(Collection<AgentVersionAndMode> agentVersionAndModes,
                                              DeploymentTarget impactTarget, Collection<Agent> agents) throws ServiceException;

   /**
    * Force each of these agents to do a heartbeat.
    *
    * @param agents
    * @throws ServiceException
    */
   public void forceHeartbeatAgents(Collection<Agent> agents) throws ServiceException;

   /**
    * Overloads count by repository plus a set of types, or by a single type.
    */
   public Long getPolicyCount(PolicyRepository repository, Collection<DocumentType> types) throws ServiceException;

   public MigrateAgentData getMigrateAgentData(Agent agent) throws ServiceException;

   public Policy loadLatestVersion(Policy policy) throws ServiceException;

   public List<Policy> getAllPolicies(DocumentType docType) throws ServiceException;

   public Long getPolicyCount(DocumentType docType) throws ServiceException;

   public List<DeploymentJob> getAllDeploymentJobsForUser(User user) throws ServiceException;

   /**
    * @param target
    * @param usages
    * @return if target is legal for repository, it returns target; otherwise it backs up the node tree until it finds a node
    *         that is consistent with the repository. If no node is found, that <i>should never happen</i> because the uppermost
    *         parent node should be the source of repository, whereas target must be consistent with one of the parents of its
    *         repository (or if not parents, is the repository itself)
    */
   public DeploymentTarget getLegalDelpoymentTarget(DeploymentTarget target, List<UsageScope> usages);


   /**
    * The document type is a plain string here, unlike the typed parameters elsewhere.
    */
   public List<String> getNonVulnParams(String docType) throws ServiceException;

   public List<String> getAppScanIps(Boolean checkpermission) throws ServiceException;

   /**
    * The server's security manager, for the web applications that match their requests to a
    * logged in user; local callers only.
    */
   public UserSecurityManager getUserSecurityManager();


}
