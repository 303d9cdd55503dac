/*
 * Stores and looks up policy versions: finding the first or latest version of a policy, resolving
 * a version from a policy context, collecting the versions active on a set of groups and agents,
 * and creating new versions. Creating is the core path. It numbers the new version after the
 * latest stored one and records it as the policy's latest version and in its history. A global
 * object is then deployed to its repository's owner, while an agent-level policy only gets an
 * update notification. Saving goes through the same path, and removing a version first takes it
 * out of every deployment job.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.PolicyUpdatedMessage;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyDeploymentImpl;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class PolicyVersionDao extends JpaDaoImpl<PolicyVersion> {

	private static final Logger logger = Logger.getLogger(PolicyVersionDao.class);
	
    public PolicyVersionDao(EntityManager entityManager) {
        super(PolicyVersionImpl.class);
        setEntityManager(entityManager);
    }

    /**
     * Every query in this class refers to the entity as "pv", so this alias must stay in place.
     */
    @Override
    public QuickQuery createQuickQuery() {
        return super.createQuickQuery().alias("pv");
    }

    public PolicyVersion getFirstVersion(Policy policy) {
    	// Sorting ascending and taking a page of one gives the lowest number; with versions 1, 2
    	// and 3 this returns 1.
    	PolicyVersion policyVersion = findSingle(createQuickQuery().where("pv.policy = ?", policy).orderBy("pv.version ASC").page(1, 1));
        return policyVersion;
    }

    public PolicyVersion getLatestVersion(Policy policy) {

        // The policy is merged so the query and the latest-version update below work on the
        // instance the entity manager manages, not on the caller's detached copy.
        policy=entityManager.merge(policy);

        PolicyVersion policyVersion = findSingle(createQuickQuery().where("pv.policy = ?", policy).orderBy("pv.version DESC").page(1, 1));

        policyVersion.getPolicy().setLatestVersion(policyVersion);
        
        return policyVersion;
    }

    /**
     * The version the context names in its repository, by policy name and document type; a
     * context version of 0 stands for the latest one. Null when there is none.
     */
    public PolicyVersion getPolicyVersionByContext(PolicyContext policyContext) {
        Integer version = policyContext.getVersion();
        if (version == null || version.intValue() == 0) {
            return getLatestPolicyVersionByContext(policyContext);
        }
        return findSingle(createContextQuery(policyContext).where("pv.version = ?", version));
    }

    /**
     * The latest version of the policy the context names, whatever version the context holds.
     * Null when there is none.
     */
    public PolicyVersion getLatestPolicyVersionByContext(PolicyContext policyContext) {
        return findSingle(createContextQuery(policyContext).orderBy("pv.version DESC").page(1, 1));
    }

    private QuickQuery createContextQuery(PolicyContext policyContext) {
        // All four conditions apply together, so a policy is matched only by repository,
        // namespace, schema version and name at once.
        return createQuickQuery()
            .where("pv.policy.policyRepository.id = ?", policyContext.getRepositoryId())
            .where("pv.policy.namespace.namespace = ?", policyContext.getNamespace())
            .whereEquals("pv.policy.schemaVersion", policyContext.getSchemaVersion())
            .whereEquals("pv.policy.name", policyContext.getName());
    }

    /**
     * Finds all of the versions of policies and jobs that are currently
     * deployed or schedule to deploy for a list of groups and agents.
     */
    public List<PolicyVersion> getDeployedOrScheduledVersions(List<Group> groups, List<Agent> agents) {
    	// A set keeps one copy of a version that appears in several jobs or deployments, or in
    	// both.
    	Set<PolicyVersion> deployedVersions = new HashSet<PolicyVersion>();
    	List<DeploymentJob> jobs = new DeploymentJobDao(entityManager).findActiveJobsForTargets(groups, agents);
    	for(DeploymentJob job : jobs) {
    		// Versions from active jobs are all kept, while deployed versions below skip
    		// repository-level document types.
    		deployedVersions.addAll(job.getPolicyVersions());
    	}
    	List<PolicyDeployment> deployments = new PolicyDeploymentDao(entityManager).getDeployedPolicies(groups, agents);
    	for(PolicyDeployment deployment : deployments) {
    		if(!deployment.getPolicyVersion().getDocumentType().isRepositoryLevelPolicy()) {
    			deployedVersions.add(deployment.getPolicyVersion());
    		}
    	}
    	return new ArrayList<PolicyVersion>(deployedVersions);
    }
    
    @Override
    public PolicyVersion create(PolicyVersion policyVersion) {
    	// A version created this way has no binary data and no originating data store hash.
    	return create(policyVersion, null, null);
    }

	public PolicyVersion create(PolicyVersion policyVersion, BinaryData binaryData, Integer origPdsHash) {
    	// SET VERSION
    	PolicyVersion latestVersion = null;
    	// Only a stored policy, one with an id, can have earlier versions; a new policy passes 0
    	// as the previous number.
    	if(policyVersion.getPolicy().getId() != null) {
	        latestVersion = getLatestVersion(policyVersion.getPolicy());
    	}

    	if(latestVersion != null) {
    		// The version is attached to the managed policy returned by the lookup rather than the
    		// caller's instance.
    		policyVersion.setPolicy(latestVersion.getPolicy());
    	}
        // The result replaces the argument; for example, with a latest version of 3, the next
        // version is built from 3.
        policyVersion = policyVersion.createNextVersion(latestVersion!=null?latestVersion.getVersion():0, binaryData);
        policyVersion.update(User.getCurrentUser());
        policyVersion= super.create(policyVersion);
        
        // The in-memory policy is kept in step with the store so callers see the new version as
        // latest and in its history without reloading.
        policyVersion.getPolicy().setLatestVersion(policyVersion);
        policyVersion.getPolicy().getHistory().add(policyVersion);

		// A global object is deployed to its repository's owner as soon as it is created. A failed
		// notification is only logged, so the version and deployment stay.
		if(policyVersion.getPolicy().isGlobalObject()) {
	    	PolicyDeployment goDeployment = new PolicyDeploymentImpl(policyVersion, policyVersion.getPolicyRepository().getOwner());
	    	PolicyDeploymentDao policyDeploymentDao = new PolicyDeploymentDao(entityManager);
	    	PolicyDeployment savedDeployment = policyDeploymentDao.create(goDeployment);
	        JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
			if (jmsSender != null) {
				try {
					PolicyDeployedMessage message = new PolicyDeployedMessage(Collections.singletonList(savedDeployment), false);
					// The hash is keyed by the saved deployment, which is the only deployment in
					// the message.
					if (origPdsHash != null) {
						message.setOriginatingPolicyDataStoreHashCodes(Collections.singletonMap(savedDeployment, origPdsHash));
					}
					jmsSender.sendObjectMessage("topic/CommandUpdate", message);
				}
				catch (Exception e) {
					logger.error("sending JMS notifcation failed." + e.getMessage(), e);
				}
			}
		} else if (policyVersion.getPolicy().isAgentLevel()) {
			JMSSender jmsSender = LocalServiceFacade.getSessionManagedFacade().getJMSSender();
			if (jmsSender != null) {
				try {
					jmsSender.sendObjectMessage("topic/CommandUpdate", new PolicyUpdatedMessage(policyVersion));
				} catch (Exception e) {
					logger.error("sending JMS notifcation failed." + e.getMessage(), e);
				}
			}
		}
		
        return policyVersion;
    }

    @Override
    public PolicyVersion save(PolicyVersion policyVersion) {
    	// Saving always goes through create, so each save adds a new numbered version instead of
    	// updating the given one.
    	return create(policyVersion);
    }

    @Override
    public void remove(PolicyVersion policyVersion) {
    	DeploymentJobDao deploymentJobDao = new DeploymentJobDao(entityManager);
		// Each job loses this version; a job left with no versions is deleted after pending
		// changes are flushed, and the version itself is removed only after all its jobs are
		// handled.
		List<DeploymentJob> deploymentJobs = deploymentJobDao.getDeploymentJobs(policyVersion);
		for(DeploymentJob deploymentJob : deploymentJobs) {
			deploymentJob.getPolicyVersions().remove(policyVersion);
			if(deploymentJob.getPolicyVersions().size() == 0) {
				entityManager.flush();
				deploymentJobDao.remove(deploymentJob);
			}
		}
        super.remove(policyVersion);
    }

}
