package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.rssp.entity.policy.DeploymentJob;

/**
 * Listens for deployment job status changes
 */
public interface DeploymentJobUpdateListener {
    /**
     * Called when deployments are added
     *
     * @param deploymentJobs is a list of DeploymentJobs
     */
    public void deploymentJobsAdded(List<DeploymentJob> deploymentJobs);

    /**
     * Called when deployments are removed
     *
     * @param removedJobs is a list of DeploymentJobs
     */
    public void deploymentJobsRemoved(List<DeploymentJob> removedJobs);

    /**
     * Called when a deployment has been changed
     *
     * @param deploymentJob is the deployment job that changed
     */
    public void deploymentJobChanged(DeploymentJob deploymentJob);
}
