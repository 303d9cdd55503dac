/*
 * Deploys or undeploys a policy for a deployment job inside one JPA transaction. execute reloads
 * the job by id, removes its deployments when the action is UNDEPLOY and otherwise deploys it,
 * then commits. It then logs the count and broadcasts a PolicyDeployedMessage through the context.
 * On failure it rolls back, decrements the job's scheduled count in a second transaction, and
 * rethrows. The session is closed on every path.
 */
package net.talvomex.rssp.server.commands;

import java.util.List;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DeploymentJobDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyDeploymentDao;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

/**
 * Command execution for deploying a policy to the instances targeted by the specified deployment job
 */
public class DeploymentJobExecution implements CommandExecution {
   
    /**
     * Reassigned in execute to the reloaded instance; if the lookup fails, updateScheduledCount
     * works on the constructor's instance.
     */
    DeploymentJob job;

    /**
     * Create a new deployment job
     * @param deploymentJob deployment job to process
     */
    public DeploymentJobExecution(DeploymentJob deploymentJob) {
        job = deploymentJob;
    }

    @Override
    public void execute(CommandJobContext context) throws Exception {
        PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(JpaSessionManager.getEntityManager());
        DeploymentJobDao jobDao = new DeploymentJobDao(JpaSessionManager.getEntityManager());
        context.getCommandJobLogger().info("Deploying policy job " + job.getId() + ".");

        JpaSessionManager.manageTransaction();
        try {
            job = jobDao.find(job.getId());
            List<PolicyDeployment> deployments = null;
            // Set only on the UNDEPLOY path, so the broadcast message tells listeners whether the
            // listed deployments were removed or created.
            boolean removedDeployment = false;
            
            // Any action other than UNDEPLOY takes the deploy path.
            if (job.getAction().equals(DeploymentJob.Action.UNDEPLOY)) {
                deployments = deploymentDao.removeDeployments(job);
                removedDeployment = true;
            } else {
                deployments = deploymentDao.deploy(job);
            }
            // Commit comes before the broadcast, so clients hear only of deployments that were
            // stored.
            JpaSessionManager.commitTransaction();
            context.getCommandJobLogger().info("Deployed " + deployments.size() + " policy deployments");
            context.broadcast(new PolicyDeployedMessage(deployments, removedDeployment));
        } catch (Exception e) {
            context.getCommandJobLogger().error("Deployment failed.  Rolling back transaction.", e);
            JpaSessionManager.rollbackTransaction();
            
            // Runs after the rollback, in its own transaction, so the failed transaction cannot
            // undo the decrement.
            updateScheduledCount(context);
            throw e;
        } finally {
            JpaSessionManager.closeSession();
        }
    }
    
     /**
      * Errors here are logged and rolled back, not thrown, so the caller still rethrows the
      * original deployment exception.
      */
     private void updateScheduledCount(CommandJobContext context) {
         JpaSessionManager.manageTransaction();
         try {
             job.decrementAllScheduled();
             JpaSessionManager.commitTransaction();
         } catch (Exception e) {
             context.getCommandJobLogger().error("Could not decrement scheduled count ", e);
            JpaSessionManager.rollbackTransaction();
        }
      }
    
    @Override
    public void updateActionDetail(ActionDetailsDAO actionDetail) {
    }

    /**
     * @return none
     */
    @Override
    public String getCommandExecutionMessages() {
        // Always empty, since no messages are collected.
        return "";
    }

}
