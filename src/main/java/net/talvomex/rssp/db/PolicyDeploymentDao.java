/*
 * Stores, looks up and removes policy deployments, each linking a policy version to a group or
 * sensor target. deploy runs every deployment of a job through create, which checks repository
 * match and deployability, replaces any deployment of the same document type on that target, and
 * adjusts the version's counters. removeDeployments undoes a job's deployments through
 * removeMatching and remove. After either job, group targets get a JMS notice and, if the job
 * asks, affected agents are forced to heartbeat. Lookups filter on namespace, schema version and
 * target column; getPolicyDeployment also climbs parent groups.
 */
package net.talvomex.rssp.db;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.persistence.EntityManager;

import net.talvomex.jms.GroupPolicyChangeMessage;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.RepositoryMismatchException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyDeploymentImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.OpenJPAEntityManager;

public class PolicyDeploymentDao extends JpaDaoImpl<PolicyDeployment> {

    public static final Logger logger = Logger.getLogger(PolicyDeploymentDao.class);

    /**
     * The helper DAOs built in the methods below are all given this same entity manager, so they
     * share one persistence context with this DAO.
     */
    public PolicyDeploymentDao(final EntityManager entityManager) {
        super(PolicyDeploymentImpl.class);
        setEntityManager(entityManager);
    }

    /**
     * The existing deployment is removed and flushed before the new one is created, so the delete
     * reaches the database ahead of the insert. The version then counts one more live deployment
     * and one fewer scheduled one.
     */
    @Override
    public PolicyDeployment create(final PolicyDeployment policyDeployment) {

        final PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(entityManager);
        PolicyRepository targetRepository = null;
        targetRepository = policyRepositoryDao.findRepositoryUsedBy(policyDeployment.getDeploymentTarget());
        final PolicyRepository deploymentRepository = policyDeployment.getPolicyVersion().getPolicy().getPolicyRepository();

        // a policy with a repository may only be deployed to targets using that repository
        if (deploymentRepository != null && !targetRepository.equals(deploymentRepository)) {
            throw new RepositoryMismatchException("Attempt to deploy policy from " + deploymentRepository
                + " to target accepting policies from " + targetRepository);
        }

        final Policy policy = policyDeployment.getPolicyVersion().getPolicy();

        // global objects do not have agent or usage scope restrictions
        if (!policy.isGlobalObject() && !policy.isDeployableTo(policyDeployment.getDeploymentTarget())) {
            throw new RuntimeException(policy + " cannot be deployed to " + policyDeployment.getDeploymentTarget());
        }

        // Each target keeps one deployment per namespace and schema version; the earlier one is
        // dropped here, and the overridden remove lowers its version's deployment count.
        final PolicyDeployment deployment =
            getDeployedPolicy(policyDeployment.getDeploymentTarget(), policy.getDocumentTypeMemento());
        if (deployment != null) {
            remove(deployment);

            JpaSessionManager.flushEm();
        }

        policyDeployment.setDeployTime(new Date());
        policyDeployment.setUser(User.getCurrentUser());

        policyDeployment.getPolicyVersion().incrementDeployment();
        policyDeployment.getPolicyVersion().decrementScheduled();

        return super.create(policyDeployment);
    }

    public List<PolicyDeployment> getDeployedPolicies(final PolicyRepository policyRepository) {
        return find(createQuickQuery().alias("p").where("p.policyVersion.policy.policyRepository = ?", policyRepository));
    }

    public List<PolicyDeployment> getDeployedPolicies(final DeploymentTarget target) {
        // A null agent mode means no document-type filter, so every deployment on the target is
        // matched.
        return getDeployedPolicies(null, target);
    }

    public List<PolicyDeployment> getDeployedPolicies(final AgentVersionAndMode agentVersionAndMode,
            final DeploymentTarget target) {
        final QuickQuery deployedPoliciesQuery = createGetDeployedPoliciesQuery(agentVersionAndMode, target);
        // A null query means the agent supports none of the target's document types, so an empty
        // list is returned without touching the database.
        return deployedPoliciesQuery == null ? Collections.<PolicyDeployment> emptyList() : find(deployedPoliciesQuery);
    }

    /**
     * Matches deployments whose group is in groups or whose sensor is in agents, and prefetches
     * version, policy and namespace so callers can read them without further loads.
     */
    public List<PolicyDeployment> getDeployedPolicies(final List<Group> groups, final List<? extends Agent> agents) {
        return createQuickQuery().alias("p")//
            .whereIn("p.targetGroup", groups)//
            .whereIn("p.targetSensor", agents, QuickQuery.Operator.OR)//
            .include("p.policyVersion", "p.policyVersion.policy", "p.policyVersion.policy.namespace") //
            .toQuery(entityManager).getResultList();
    }

    /**
     * With an agent, only document types it supports in the target's usage scopes are kept,
     * resolved through the role cache; none of them gives null. Without an agent the type list is
     * empty and adds no filter.
     */
    private QuickQuery createGetDeployedPoliciesQuery(final AgentVersionAndMode agentVersionAndMode,
            final DeploymentTarget target) {
        final List<UsageScope> usageScopes = new PolicyRepositoryDao(entityManager).getUsageScopesForTarget(target);
        List<DocumentType> documentTypes = null;
        if (agentVersionAndMode != null) {
            documentTypes =
                agentVersionAndMode.getDocumentTypes(
                    ServerSideRoleManager.getInstance().getRoleCache(), usageScopes
                        .toArray(new UsageScope[usageScopes.size()]));
            if (documentTypes.size() == 0) {
                return null;
            }
        } else {
            documentTypes = Collections.emptyList();
        }

        final QuickQuery query = createQuickQuery();
        addDocumentTypeWhere(query, documentTypes);

        // Groups are stored in targetGroup and all other targets in targetSensor, so the column is
        // picked by the target's runtime type.
        if (target instanceof Group) {
            return query.where("policyDeploymentImpl.targetGroup = ?", target);
        }
        return query.where("policyDeploymentImpl.targetSensor = ?", target);
    }

    /**
     * Builds one OR clause over the types' namespace and schema-version pairs and adds it to the
     * query; an empty list leaves the query unchanged.
     */
    private void addDocumentTypeWhere(final QuickQuery query, final List<DocumentType> documentTypes) {
        if (documentTypes.isEmpty()) {
            // no types
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < documentTypes.size(); i++) {
            final DocumentType docType = documentTypes.get(i);
            // For two types (A, 1) and (B, 2) this yields " ( ( ...namespace = 'A' and
            // ...schemaVersion = '1' ) OR ( ...namespace = 'B' and ...schemaVersion = '2' ) )";
            // the doubled quotes are how MessageFormat writes a literal single quote.
            sb.append(i == 0 ? " ( " : " OR ");
            sb.append(MessageFormat.format(
                "( policyDeploymentImpl.policyVersion.policy.namespace.namespace = ''{0}''"
                    + " and policyDeploymentImpl.policyVersion.policy.schemaVersion = ''{1}'' )", docType.getTypeMemento()
                    .getNamespace(), docType.getTypeMemento().getSchemaVersion()));
        }
        // Closes the bracket opened by the first iteration, so the OR chain is one term of the
        // outer query.
        sb.append(")");
        query.where(sb.toString());
    }

    public List<PolicyDeployment> findUsages(final PolicyVersion version) {
        // The fetch group is added to the entity manager's own fetch plan, so it also applies to
        // later loads through this entity manager, not just this query.
        final OpenJPAEntityManager oemEm = (OpenJPAEntityManager) entityManager;
        oemEm.getFetchPlan().addFetchGroup("permissions");
        final QuickQuery query = createQuickQuery().distinct().where("policyDeploymentImpl.policyVersion = ?", version);
        return find(query);
    }

    public List<PolicyDeployment> getAllDeployedPolicy(final PolicyRepository policyRepository) {
        return find(createFindForRepositoryQuery(policyRepository));
    }

    private QuickQuery createFindForRepositoryQuery(final PolicyRepository policyRepository) {
        return createQuickQuery().alias("p")//
            .where("p.policyVersion.policy.policyRepository = ?", policyRepository);
    }

    /**
     * The repository is found from the target, but the query matches deployments of that document
     * type from the whole repository on any target, not only this one. Binary data of each version
     * is loaded before returning, and the repository is returned too.
     */
    public Pair<PolicyRepository, List<PolicyDeployment>> getAllDeployedPolicies(final DeploymentTarget target,
            final DocumentTypeMemento docTypeMemento) {
        final PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(entityManager);
        final PolicyRepository policyRepository = policyRepositoryDao.findRepositoryUsedBy(target);

        final List<PolicyDeployment> deployments =
                find(createQuickQuery()
                    .alias("pd")
                    .where(
                            "pd.policyVersion.policy.policyRepository = ? and pd.policyVersion.policy.namespace.namespace = ? and pd.policyVersion.policy.schemaVersion = ?",
                            policyRepository, docTypeMemento.getNamespace(), docTypeMemento.getSchemaVersion()));

        for (final PolicyDeployment deployment : deployments) {
            deployment.getPolicyVersion().loadBinaryData();
        }
        return new Pair<PolicyRepository, List<PolicyDeployment>>(policyRepository, deployments);
    }

    /**
     * Returns the deployment of the type found nearest to the target, or null if none is found
     * before the walk stops.
     */
    public PolicyDeployment getPolicyDeployment(final DeploymentTarget target, final DocumentTypeMemento docTypeMemento,
            final boolean shouldWalkToParent) throws ServiceException {

        final DocumentType documentType =
            ServerSideRoleManager.getInstance().getRoleCache().getDocumentType(docTypeMemento);

        final PolicyRepositoryDao repositoryDao = new PolicyRepositoryDao(entityManager);
        final PolicyRepository policyRepository = repositoryDao.findRepositoryUsedBy(target);
        final PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(entityManager);

        final GroupDao groupDao = new GroupDao(entityManager);
        Integer parentId;

        DeploymentTarget current;
        // if the type is in site usage scope, the target must be site group
        // just use site group, i.e. the default policy repository group
        if (documentType.isInUsageScope(UsageScope.SITE)) {
            current = repositoryDao.findDefaultRepository().getGroup();
        } else {
            current = target;
        }

        // Example: a sensor in group G whose parent is repository group R is checked first, then
        // G, then R, where the walk stops. Without shouldWalkToParent only the starting target is
        // checked.
        while (current != null) {

            final PolicyDeployment deployment = deploymentDao.getDeployedPolicy(current, docTypeMemento);
            if (deployment != null) {
                // force the loading of the binary data
                deployment.getPolicyVersion().loadBinaryData();
                // Binary data is loaded here so the caller gets the version's content along with
                // the row.
                return deployment;
            }

            parentId = current.getDeploymentParentID();
            // The repository's group is the top of the walk; its own parent is never visited.
            if (current.equals(policyRepository.getGroup())) {
                break;
            }

            // no parent or should not walk to parent
            if (parentId == null || !shouldWalkToParent) {
                current = null;

            } else {
                current = groupDao.find(parentId.intValue());
            }
        }

        return null;
    }

    /**
     * The target column follows the same Group versus sensor rule as the list queries; create
     * keeps at most one match per type and target.
     */
    public PolicyDeployment getDeployedPolicy(final DeploymentTarget target, final DocumentTypeMemento docTypeMemento) {
        final String targetType = target instanceof Group ? "targetGroup" : "targetSensor";
        return findSingle(createQuickQuery().where(
            "policyDeploymentImpl.policyVersion.policy.namespace.namespace = ? and "
                + "policyDeploymentImpl.policyVersion.policy.schemaVersion = ? and "
                + "policyDeploymentImpl." + targetType + " = ?", docTypeMemento.getNamespace(),
            docTypeMemento.getSchemaVersion(), target));
    }

    /**
     * Every deployment is created before any notice is sent, so notifications and heartbeats run
     * only if the whole loop succeeds. A RuntimeException is logged and rethrown unchanged.
     */
    public List<PolicyDeployment> deploy(final DeploymentJob job) throws ServiceException {
        try {
            final List<PolicyDeployment> deployments = job.createDeployments();
            for (final PolicyDeployment deployment : deployments) {
                create(deployment);
            }

            notifyDeploymentsChanged(deployments);
            if (job.getForceHeartbeat()) {
                forceHeartbeat(deployments);
            }

            return deployments;
        } catch (final RuntimeException ex) {
            logger.info("Deployment Failed!", ex);
            throw ex;
        }
    }

    /**
     * removeMatching throws when a deployment has no stored match, which ends the job before any
     * notice is sent; the exception is logged and rethrown.
     */
    public List<PolicyDeployment> removeDeployments(final DeploymentJob job) throws ServiceException {
        final List<PolicyDeployment> removedDeployments = new ArrayList<PolicyDeployment>();
        try {

            final List<PolicyDeployment> deployments = job.getExistingDeployments();
            for (final PolicyDeployment deployment : deployments) {
                final PolicyDeployment removedDeployment = removeMatching(deployment);
                if (removedDeployment != null) {
                    removedDeployments.add(removedDeployment);
                }
            }

            notifyDeploymentsChanged(removedDeployments);
            if (job.getForceHeartbeat()) {
                forceHeartbeat(removedDeployments);
            }

            return removedDeployments;
        } catch (final RuntimeException ex) {
            logger.info("Remove Deployment Failed!", ex);
            throw ex;
        }
    }

    /**
     * Without a policy broker the heartbeat is skipped and only logged, and the job still returns
     * normally.
     */
    private void forceHeartbeat(final List<PolicyDeployment> deployments) throws ServiceException {
        final PolicyBroker policyBroker = LocalServiceFacade.getSessionManagedFacade().getPolicyBroker();
        if (policyBroker == null) {
            logger.info("Could Not get PolicyBroker to force refresh");
            return;
        }

        // A set, so an agent affected by several deployments is forced to heartbeat once; the set
        // built so far is passed to the broker with each call.
        final Collection<Agent> affectedAgents = new HashSet<Agent>();
        for (final PolicyDeployment deployment : deployments) {
            // only refresh agents for document types that require it
            final DocumentType docType =
                ServerSideRoleManager.getInstance().getRoleCache()
                    .getDocumentType(deployment.getPolicyVersion().getDocumentTypeMemento());
            // Document types that do not ask for an agent refresh add no agents.
            if (docType.shouldRefreshAgents()) {
                affectedAgents.addAll(policyBroker.getAffectedAgents(
                    docType.getTypeMemento(), deployment.getDeploymentTarget(), affectedAgents));

            }
        }

        // A permission failure on the heartbeat is logged rather than thrown, so the deployments
        // already made still stand and are returned.
        try {
            policyBroker.forceHeartbeatAgents(affectedAgents);
        } catch (final PermissionSecurityException e) {
            logger.info("Force Agent Refresh Failed!", e);
        }
    }

    /**
     * Finds the stored deployment with the same target and policy version. Removing it lowers the
     * version's deployment count through remove, and the scheduled count is lowered here as well.
     */
    private PolicyDeployment removeMatching(final PolicyDeployment deployment) {
        final DeploymentTarget target = deployment.getDeploymentTarget();
        final PolicyVersion policyVersion = deployment.getPolicyVersion();

        final String targetType = target instanceof Group ? "targetGroup" : "targetSensor";
        final PolicyDeployment deploymentToRemove =
            findSingle(new QuickQuery(PolicyDeploymentImpl.class).alias("deployment").where(
                "deployment." + targetType + " = ? and deployment.policyVersion = ?",
                target, deployment.getPolicyVersion()));
        if (deploymentToRemove != null) {
            remove(deploymentToRemove);
            policyVersion.decrementScheduled();
            return deploymentToRemove;
        } else {
            throw new RuntimeException(
                "No deployment matching " + deployment.getPolicyVersion()
                    + " on " + target + " was found. Could not execute this part of remove deployment job.");
        }
    }

    /**
     * Overrides the base remove so every removal, including the replacement in create, lowers the
     * version's deployment count and merges the version before the deployment row is deleted.
     */
    @Override
    public void remove(final PolicyDeployment deploymentToRemove) {
        deploymentToRemove.getPolicyVersion().decrementDeployment();
        entityManager.merge(deploymentToRemove.getPolicyVersion());
        super.remove(deploymentToRemove);
    }

    /**
     * Only group targets are announced; sensor targets get no message.
     */
    private void notifyDeploymentsChanged(final List<PolicyDeployment> deployments) {
        for (final PolicyDeployment deployment : deployments) {
            // only notify changes on group target.
            // no need to notify sensor targets.
            if (deployment.getDeploymentTarget() instanceof Group) {
                notifyDocumentChanged(deployment.getDeploymentTarget().getId(), deployment.getPolicyVersion()
                    .getDocumentTypeMemento());
            }
        }
    }

    /**
     * For sending JMS notification
     *
     * @param groupId
     * @param docTypeMemento
     */
    public void notifyDocumentChanged(final Integer groupId, final DocumentTypeMemento docTypeMemento) {
        // Does nothing when no sender is available. Each payload key is added only if its value is
        // non-null, and naming or JMS failures are logged, not thrown, so callers never fail on a
        // notice.
        final JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
        if (jmsSender != null) {
            final Properties payLoad = new Properties();
            if (groupId != null) {
                payLoad.put("GROUP_ID", groupId);
            }

            final String nameSpace = docTypeMemento.getNamespace();
            final String schemaVersion = docTypeMemento.getSchemaVersion();
            if (nameSpace != null) {
                payLoad.put("NAME_SPACE", nameSpace);
            }

            if (schemaVersion != null) {
                payLoad.put("SCHEMA_VERIONS", schemaVersion);
            }

            try {
                jmsSender.sendObjectMessage("topic/GroupPolicyDocChange", new GroupPolicyChangeMessage(payLoad));
            } catch (final NamingException e) {
                logger.error("sending JMS notifcation failed. Reason: NamingExcetion" + e.getMessage(), e);
            } catch (final JMSException e) {
                logger.error("sending JMS notifcation failed. Reason: JMSExceptino" + e.getMessage(), e);
            }
        }
    }
}
